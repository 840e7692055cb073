/*
 * Describes one local media file for the lists. Setters fill it field by field and the screens
 * read it back; nothing here checks that a field was ever set.
 */
package com.galdarex.fishes.bl.bizinterface.model;

/**
 * A local audio or video file as the pickers and tool screens list it: url is the file path,
 * duration is in milliseconds.
 */
public class Mp3Info {

    private String title;
    private String artist;
    private String url;
    private String fileName;
    /**
     * Size and creation time are kept as ready-made strings; this class neither formats nor parses
     * them.
     */
    private String fileSize;
    private String createTime;
    /**
     * Milliseconds as a long: a 3 min 25 s file gives 205000. It stays 0 when never set.
     */
    private long duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
