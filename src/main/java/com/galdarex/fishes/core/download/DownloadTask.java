/*
 * Describes one downloadable audio file as a bag of public mutable fields. DownloadManager and
 * FileDownloader's callbacks update state and progress in place. Being Serializable, it is written
 * with default Java serialization, so renaming or removing a field changes what earlier saved
 * copies read back into.
 */
package com.galdarex.fishes.core.download;

import java.io.Serializable;

/**
 * One music or sound-effect file known to DownloadManager: where it comes from, where it is
 * stored, and how far its download has got. A task is identified by taskId plus source.
 */
public class DownloadTask implements Serializable {

    public enum DownloadState {
        Waiting,
        Downloading,
        Paused,
        Finished,
        Failed
    }

    /**
     * Raw is the track bundled in res/raw, Local a file the user imported, Store a track from the
     * online music store.
     */
    public enum MusicSource {
        Raw,
        Local,
        Store
    }

    /**
     * Together with source it identifies the task, so the same taskId may appear once per source.
     */
    public String taskId;
    public String name;
    public String url;
    public String filePath;
    /** The file's type, e.g. "mp3". */
    public String fileType;
    /** The name the task was last looked up with. */
    public String extra;
    /** A key the task can be found by, see DownloadManager.findTaskByTag. */
    public String tag;
    /** Size in MB as shown, e.g. "3.9". */
    public String size;
    public String duration;
    /** Coins needed to unlock the music; 0 once it is free or bought. */
    public int price;
    /** Resource id of the bundled track for the Raw source, else 0. */
    public int rawResId;
    public int delayMs;
    public int totalSize;
    public float progress;
    /** New tasks wait, so the scheduler starts them once queued. */
    public DownloadState state = DownloadState.Waiting;
    /**
     * Tasks are assumed to come from the store unless set otherwise.
     */
    public MusicSource source = MusicSource.Store;
}
