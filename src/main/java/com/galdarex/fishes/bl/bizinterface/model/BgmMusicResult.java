/*
 * BaseResult extended with a list of music groups that stays null until set.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.ArrayList;

public class BgmMusicResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    public ArrayList<BgMusicItems> items;

}
