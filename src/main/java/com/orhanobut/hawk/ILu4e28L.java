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
  ILu4e28L(Iu4e28L1I_2 builder) {
    iiLl丨11LI = builder.I丨L1I();
    LliL = builder.Ll丨iiL();
    l丨 = builder.ILiL();
    ilL1lLl丨 = builder.丨lLlLI();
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
