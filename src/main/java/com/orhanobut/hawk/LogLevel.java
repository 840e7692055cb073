/*
 * Logging switch, with no level between silent and full.
 */
package com.orhanobut.hawk;

/**
 * Only two values. HawkConfig takes one from its builder.
 */
public enum LogLevel {
  NONE, FULL;
}
