package com.orhanobut.hawk;

/**
 * Only two values. ILu4e28L takes one from its builder.
 */
public enum Iu4e28IL11 {
  NONE, FULL;
}
