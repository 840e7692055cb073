// Stand-in for part of Hawk 1.x (com.orhanobut:hawk), not served by Maven Central: the form in which a
// value is stored, as the value meta DataInfo carries it.
package com.orhanobut.hawk;

enum DataType {
  /** A single object, read back as its own class. */
  OBJECT,
  /** A collection, read back as its class with the element class as its type argument. */
  LIST
}
