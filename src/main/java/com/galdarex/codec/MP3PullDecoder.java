/*
 * Native decoding calls backed by the mad library, which loads when the class initializes;
 * initDecoder returns a long handle that every other method takes, and Mp3Decoder holds one such
 * handle per instance.
 */
package com.galdarex.codec;

import java.io.InputStream;
import java.io.OutputStream;

public class MP3PullDecoder {

    static {
        System.loadLibrary("mad");
    }

    public static native long initDecoder();

    public static native void unInitDecoder(long handle);

    public static native boolean registerInputStream(long handle, InputStream stream);

    public static native boolean registerOutputStream(long handle, OutputStream stream);

    public static native int startDecode(long handle);

    public static native int stopDecode(long handle);

    public static native long getDecodeProgress(long handle);
}
