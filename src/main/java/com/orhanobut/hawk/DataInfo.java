/*
 * Immutable description of one stored value: its key, data type, raw class, for collections an
 * element class, and whether it was encrypted. The two constructors are the only way to set these,
 * and they fix the flags between them: a plain value may be encrypted or not, while a collection
 * is always recorded unencrypted and carries an element class.
 */
package com.orhanobut.hawk;

final class DataInfo {

  private final DataType dataType;
  private final String key;
  private final Class rawType;
  private final Class elementType;
  private final boolean isCollection;
  private final boolean encrypted;

  /**
   * The element type stays null and isCollection is false. Only the encrypted flag varies.
   */
  DataInfo(DataType dataType, boolean encrypted, String key, Class rawType) {
    this.key = key;
    this.rawType = rawType;
    this.elementType = null;
    this.dataType = dataType;
    this.encrypted = encrypted;
    this.isCollection = false;
  }

  /**
   * Forces encrypted to false and isCollection to true.
   */
  DataInfo(DataType dataType, String key, Class rawType, Class elementType) {
    this.key = key;
    this.rawType = rawType;
    this.elementType = elementType;
    this.dataType = dataType;
    this.encrypted = false;
    this.isCollection = true;
  }

  public boolean isEncrypted() {
    return encrypted;
  }

  public DataType getDataType() {
    return dataType;
  }

  public boolean isCollection() {
    return isCollection;
  }

  String getKey() {
    return key;
  }

  public Class getElementType() {
    return elementType;
  }

  Class getRawType() {
    return rawType;
  }
}
