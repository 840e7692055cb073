package com.orhanobut.hawk;

/**
 * <p>
 *   Handles the encoding and decoding of a value
 * </p>
 */
interface Encoder {

  /**
   * encodes any value to byte array
   *
   * @param value the value to be encoded
   * @param <T>   it can be any kind of object
   * @return byte array of the given object
   */
  <T> byte[] encode(T value);

  /**
   * decodes the given byte array to original object
   *
   * @param bytes the encoded value
   * @param <T>   it can be any kind of object
   * @return original object which is given before encoding
   */
  <T> T decode(byte[] bytes, DataInfo meta) throws Exception;
}
