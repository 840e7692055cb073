/*
 * Holds one voice entry and tracks whether its synthesized audio file on disk still matches the
 * current settings. getPath lazily assigns a temporary file path inside a folder named after ID.
 * markSynthesized snapshots the text, id, emotion and degree that were used. isSynthesized checks
 * that the file exists and is non-empty, then compares that snapshot with the current values.
 * Entries with type 2 skip the snapshot check and the cleanup, and use soundPath instead.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import com.galdarex.fishes.util.PathConfig;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

public class VoicePerson {
    /**
     * Random UUID without dashes, so 32 hex characters; getPath uses it as the name of the folder
     * that holds the synthesized file.
     */
    public String ID = UUID.randomUUID().toString().replace("-", "");

    public String name;
    public int type; // 2：转发的语音
    public String soundPath; //语音转发的URL(只有type == 2 才有)
    public int icon;

    private String path;
    public String input;
    public String intput;
    public String id;
    public String degree;
    public String emotion;
    public String duration;// 语音时长
    public String iconUrl;
    public boolean issvip;

    /**
     * 合成文件所在的文件夹
     */
    public transient String synthesisDirectory;

    /**
     * Written only by markSynthesized; clearPathFiles nulls synthesisText so the next
     * isSynthesized check fails.
     */
    private String synthesisText;
    private String synthesisVoiceId;
    private String synthesisEmotion;
    private String synthesisDegree;
    public transient boolean isExpand;
    public transient int playType;

    public VoicePerson() {

    }

    /**
     * Deletes children before the folder itself because File.delete fails on a non-empty
     * directory; failed deletes are not reported.
     */
    private static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Calling getPath may first assign the default path. When the file sits in a folder named
     * after ID, the whole folder is removed; otherwise only the file is removed.
     */
    public void clearPathFiles() {
        if (type == 2) return;
        File file = new File(getPath());
        File parent = file.getParentFile();

        if(parent != null && parent.getName().equals(ID)) {
            deleteDirectory(parent);
        } else {
            file.delete();
        }

        synthesisText = null;
        playType = 0;
    }

    public String getPath() {
        if (type == 2) {
            if (soundPath == null) {
                return path;
            } else {
                return soundPath;
            }
        } else {
            if (path == null || path.length() == 0) {
                // An ID that is not 32 hex characters is replaced before it becomes part of the
                // path, e.g. ID "abc" yields a fresh UUID and a path ending in that new ID plus
                // "/.synthesizer.mp3".
                if (ID == null || !ID.matches("[a-fA-F0-9]{32}")) {
                    ID = UUID.randomUUID().toString().replace("-", "");
                }
                path = PathConfig.tmpMusicDirPath() + ID + File.separator + ".synthesizer.mp3";
            }
            return path;
        }
    }

    /**
     * 是否已合成到本地
     * @return true：已合成到本地
     */
    public boolean isSynthesized() {
        // Null input becomes "" and whitespace is trimmed, so a null input and a blank input
        // compare alike.
        return isSynthesized(input == null ? "" : input.trim());
    }

    public void markSynthesized(String text) {
        synthesisText = text;
        synthesisVoiceId = id;
        synthesisEmotion = emotion;
        synthesisDegree = degree;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSynthesized(String text) {
        String path = getPath();
        if (path == null || path.length() == 0) return false;

        File file = new File(path);
        // A missing, non-regular or zero-length file means not synthesized, whatever the snapshot
        // says.
        if (!file.isFile() || file.length() == 0) return false;
        if(type == 2) return true;

        // Any change of text, id, emotion or degree since markSynthesized makes the local file
        // count as stale.
        return Objects.equals(text, synthesisText)
            && Objects.equals(id, synthesisVoiceId)
            && Objects.equals(emotion, synthesisEmotion)
            && Objects.equals(degree,synthesisDegree);
    }

}
