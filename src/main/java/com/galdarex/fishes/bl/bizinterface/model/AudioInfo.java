/*
 * Public-field holder for an audio item's title, anchor, background music and duration.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class AudioInfo {
    public String anchorname;
    public String title;
    public int type;
    public String bgmurl;
    public String bgmname;
    public int duration;
}
