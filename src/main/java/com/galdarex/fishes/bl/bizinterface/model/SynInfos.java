/*
 * Synthesis task result holding audio, lyric and subtitle urls, frame counters and a list of
 * server uris.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class SynInfos {

    public String taskId;
    public String ossMp3Url;
    public String ossLrcUrl;
    public String srtUrl;
    public String intactOssUrl;
    public String rawMp3Url;
    public String intactRawUrl;
    public String currentMp3Url;
    public String lrcUrl;
    public int currentFrame;
    public int totalFrame;
    /**
     * Separate from totalFrame; read whichever field the filler sets.
     */
    public int totalFrames;
    public List<String> serverUri;
}
