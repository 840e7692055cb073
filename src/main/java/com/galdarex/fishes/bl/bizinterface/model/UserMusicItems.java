/*
 * Result carrying BaseResult's status with an item list that starts empty, not null.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.ArrayList;

public class UserMusicItems extends BaseResult{

    private static final long serialVersionUID = 1L;
    public ArrayList<BgMusicItem> items = new ArrayList<BgMusicItem>();

}
