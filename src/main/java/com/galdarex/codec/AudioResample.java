/*
 * Native mono and stereo PCM resampling calls, backed by the audiosample library that loads when
 * the class initializes.
 */
package com.galdarex.codec;

public class AudioResample {

    static {
        System.loadLibrary("audiosample");
    }

    public static native int resampleMono(String pcmIn, int inSampleRate, String pcmOut);

    public static native int resampleStereo(String pcmIn1, String pcmIn2, int inSampleRate, String pcmOut);
}
