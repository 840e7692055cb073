package com.orhanobut.hawk;

/**
 * <p>
 *   Handles the encoding and decoding of a value
 * </p>
 */
interface LiLl1L_2 {

  /**
   * encodes any value to byte array
   *
   * @param value the value to be encoded
   * @param <T>   it can be any kind of object
   * @return byte array of the given object
   */
  <T> byte[] LliL(T value);

  /**
   * decodes the given byte array to original object
   *
   * @param bytes the encoded value
   * @param <T>   it can be any kind of object
   * @return original object which is given before encoding
   */
  <T> T iiLl丨11LI(byte[] bytes, ILiL_2 meta) throws Exception;
}
