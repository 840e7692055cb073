package com.orhanobut.hawk;

final class ILiL_2 {

  private final GalriTix_2 iiLl丨11LI;
  private final String LliL;
  private final Class l丨;
  private final Class ilL1lLl丨;
  private final boolean ILiL;
  private final boolean Ll丨iiL;

  /**
   * The element type stays null and the second flag is false. Only the encrypted flag varies.
   */
  ILiL_2(GalriTix_2 storage, boolean encrypted, String key, Class rawType) {
    this.LliL = key;
    this.l丨 = rawType;
    this.ilL1lLl丨 = null;
    this.iiLl丨11LI = storage;
    this.Ll丨iiL = encrypted;
    this.ILiL = false;
  }

  /**
   * Forces encrypted to false and the second flag to true.
   */
  ILiL_2(GalriTix_2 storage, String key, Class rawType, Class elementType) {
    this.LliL = key;
    this.l丨 = rawType;
    this.ilL1lLl丨 = elementType;
    this.iiLl丨11LI = storage;
    this.Ll丨iiL = false;
    this.ILiL = true;
  }

  /**
   * Returns the encrypted flag, not the field of this name.
   */
  public boolean ILiL() {
    return Ll丨iiL;
  }

  public GalriTix_2 LliL() {
    return iiLl丨11LI;
  }

  public boolean Ll丨iiL() {
    return ILiL;
  }

  String iiLl丨11LI() {
    return LliL;
  }

  public Class ilL1lLl丨() {
    return ilL1lLl丨;
  }

  Class l丨() {
    return l丨;
  }
}
