/*
 * Serializable holder of one background music entry; score, url and size are all kept as strings.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;

public class BgMusicItem implements Serializable{

    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String score;
    public String url;
    public String size;

}
