/*
 * Static native MP3 encoding calls backed by the lame library; no method takes a handle or returns
 * an encoder object, and initEncoder and unInit bracket the encoding calls.
 */
package com.galdarex.codec;

public class Mp3Encoder {
    public static final int BITRATE = 192;

    static {
        System.loadLibrary("lame");
    }

    private static native int init(int inSampleRate, int channelCount, int defaultBitRate, int bitRate, int quality);

    public static int initEncoder(int inSampleRate, int channelCount, int bitRate, int quality) {
        // Passes BITRATE, which is 192, as the default bit rate alongside the caller's own
        // bitRate.
        return init(inSampleRate, channelCount, 192, bitRate, quality);
    }

    public static native int encodeBuffer(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3Buffer);

    public static native int encodeBufferInterleaved(short[] pcm, int samples, byte[] mp3Buffer);

    public static native int getMP3BufferSize();

    public static native int getPCMBufferSize();

    public static native int encodeFlush(byte[] mp3Buffer);

    public static native int unInit();
}
