package com.orhanobut.hawk;

/**
 * Hawk configurations is stored/initialized in this class
 */
public class ILu4e28L {

  private l1iL iiLl丨11LI;
  private LiLl1L_2 LliL;
  private u4e28lLlLI_2 l丨;
  private Iu4e28IL11 ilL1lLl丨;

  /**
   * Reads each builder value only here, once.
   */
  ILu4e28L(HawkBuilder builder) {
    iiLl丨11LI = builder.getStorage();
    LliL = builder.getEncoder();
    l丨 = builder.getEncryption();
    ilL1lLl丨 = builder.getLogLevel();
  }

  u4e28lLlLI_2 LliL() {
    return l丨;
  }

  LiLl1L_2 iiLl丨11LI() {
    return LliL;
  }

  l1iL ilL1lLl丨() {
    return iiLl丨11LI;
  }

  Iu4e28IL11 l丨() {
    return ilL1lLl丨;
  }
}
