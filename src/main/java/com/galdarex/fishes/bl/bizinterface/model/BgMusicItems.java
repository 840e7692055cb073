/*
 * Serializable type id and name with an item list that starts empty rather than null.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BgMusicItems implements Serializable{

    private static final long serialVersionUID = 1L;
    public String typeid;
    public String typename;
    public ArrayList<BgMusicItem> item = new ArrayList<BgMusicItem>();

}
