/* Stand-in for com.arthenica.mobileffmpeg.util.ExecuteCallback (mobile-ffmpeg, native ffmpeg for Android, not usable here): the end of an asynchronous command. */
package com.arthenica.mobileffmpeg.util;

public interface ExecuteCallback {
    void apply(int returnCode, String commandOutput);
}
