/*
 * Plain mutable track record: only key is set by the constructor, and other fields read null, 0 or
 * false until set. It is not the TrackInfo that TagMessage imports.
 */
package com.galdarex.fishes.business.rxbus;

public class TrackInfo {
    public boolean selected = false;
    public String path;
    public String key;
    public String title;
    public String artist;
    public String album;
    public String genre;
    public String lyrics;
    public int duration;
    public int bitrate;
    public int trackNumber;
    public boolean favorite;
    public int playMode;

    public TrackInfo(String key) {
        this.key = key;
    }
}
