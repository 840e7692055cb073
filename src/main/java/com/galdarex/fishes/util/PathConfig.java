/*
 * Builds every storage path as a string from two roots: the app's private files folder plus
 * "fishes/", and a folder named by EXTERNAL_DIR_NAME in shared storage. The getters only join
 * strings and never create folders; ensureRootDir creates only the private root, so a subfolder
 * must exist before a file is written into it. The audio steps' outputs (content, combine, mix,
 * mixhead) have fixed names under the tmp root, so each new work overwrites the files of the one
 * before.
 */
package com.galdarex.fishes.util;

import android.os.Environment;

import com.galdarex.fishes.MyApplication;

import java.io.File;

import text.util.chars.StringUtil;

/**
 * The app's folders and files. Working data (voice data, music, samples, works, temporary files,
 * configuration and caches) lives under the app's private storage; only the exported works, the
 * tools' outputs, the config copy and the random device id live in the shared storage folder,
 * where they outlive a reinstall. Every folder path ends with "/", so a file name can be appended.
 */
public class PathConfig {

    /**
     * Renaming this moves the shared folder, and earlier exports and the device id file would no
     * longer be found.
     */
    private static final String EXTERNAL_DIR_NAME = "Fishes";

    private static String rootDirPath() {
        // Calls getFilesDir through the MyApplication instance on every call, so no path is
        // cached.
        return MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/fishes/";
    }

    private static String externalRootPath() {
        // Uses the legacy shared-storage root from Environment.getExternalStorageDirectory;
        // whether writes there succeed depends on the storage permissions of the Android version.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + EXTERNAL_DIR_NAME + "/";
    }

    public static void ensureRootDir() {
        File root = new File(rootDirPath());
        // mkdirs also creates any missing parent folders; no subfolder is made here.
        if (!root.exists()) {
            root.mkdirs();
        }
    }

    /**
     * The root of the app's data; it is missing until createAppDirectories first runs.
     */
    public static String appDataDirPath() {
        return rootDirPath();
    }

    public static String voiceDataDirPath() {
        return rootDirPath() + "voicedata/";
    }

    public static String musicDirPath() {
        return rootDirPath() + "music/";
    }

    public static String samplesDirPath() {
        return rootDirPath() + "samples/";
    }

    public static String worksDirPath() {
        return rootDirPath() + "works/";
    }

    public static String imagesDirPath() {
        return rootDirPath() + "images/";
    }

    public static String fontsDirPath() {
        return rootDirPath() + "fonts/";
    }

    public static String logDirPath() {
        return rootDirPath() + "log/";
    }

    /**
     * Data files of the sign-in and the silence clips.
     */
    public static String signDirPath() {
        return rootDirPath() + "sign/";
    }

    /**
     * Silence clips named by length in tenths of a second, e.g. 600.mp3 for one minute.
     */
    public static String delayDirPath() {
        // The dot prefix hides the folder from ordinary folder listings.
        return signDirPath() + ".delay/";
    }

    public static String internalConfDirPath() {
        return rootDirPath() + "conf/";
    }

    public static String externalConfDirPath() {
        return externalRootPath() + ".conf/";
    }

    /**
     * Where exported works are saved for the user.
     */
    public static String externalAppDirPath() {
        return externalRootPath();
    }

    public static String externalToolsDirPath() {
        return externalRootPath() + "tools/";
    }

    public static String randomDeviceIdPath() {
        // The only shared path here without a trailing slash, since it names a file.
        return externalRootPath() + ".deviceid";
    }

    public static String tmpDirRootPath() {
        return rootDirPath() + "tmp/";
    }

    /**
     * Working folders of the extraction and watermark tasks.
     */
    public static String tmpDirPath() {
        // Nested under the tmp root, so deleting that root recursively also removes these task
        // folders and the audio files.
        return tmpDirRootPath() + "work/";
    }

    public static String tmpMusicDirPath() {
        return tmpDirRootPath() + "music/";
    }

    /**
     * The cut background music.
     */
    public static String tmpMp3Path() {
        return tmpMusicDirPath() + "tmp.mp3";
    }

    /**
     * The synthesized speech of a work before it is mixed.
     */
    public static String contentMp3Path() {
        return tmpDirRootPath() + "content.mp3";
    }

    /**
     * The speech joined with its gaps and loops.
     */
    public static String combineMp3Path() {
        return tmpDirRootPath() + "combine.mp3";
    }

    /**
     * The speech mixed with the background music.
     */
    public static String mixMp3Path() {
        return tmpDirRootPath() + "mix.mp3";
    }

    /**
     * The mix with the AI-content notice put in front.
     */
    public static String mixHeadPath() {
        return tmpDirRootPath() + "mixhead.mp3";
    }

    /**
     * The spoken notice that marks AI-generated content.
     */
    public static String aigcHeadPath() {
        return musicDirPath() + "aigc_head.mp3";
    }

    /**
     * The local copy of a remote sample or work, named by the MD5 of its URL.
     */
    public static String getSamplePath(String url) {
        // The hashed name has no file extension, and the same URL always gives the same path, so a
        // copy fetched once is found again.
        return samplesDirPath() + StringUtil.md5Hex(url);
    }

    public static String qrCodePath() {
        return imagesDirPath() + "qrcode.png";
    }

    public static String couponDataPath() {
        // These data files sit in the private conf folder, not in externalConfDirPath, so they are
        // removed with the app's data.
        return internalConfDirPath() + "coupon.data";
    }

    public static String chargeDataPath() {
        return internalConfDirPath() + "charge.data";
    }

    public static String charDataPath() {
        return internalConfDirPath() + "char.data";
    }

    public static String consumeCachePath() {
        return internalConfDirPath() + "consume.data";
    }

    public static String textSamplesPath() {
        return internalConfDirPath() + "textsamples.json";
    }

    public static String textSamplesTypeFile() {
        return internalConfDirPath() + "textsamplestype.json";
    }

    public static String recordSamplesPath() {
        return internalConfDirPath() + "recordsamples.json";
    }

    public static String recordSamplesTypePath() {
        return internalConfDirPath() + "recordsamplestype.json";
    }
}
