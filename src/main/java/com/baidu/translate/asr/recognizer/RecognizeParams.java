/*
 * Mutable settings that a recognizer reads on each start, result and TTS call.
 */
package com.baidu.translate.asr.recognizer;

public class RecognizeParams {
    public String appId;
    public int soundStart;
    public boolean ttsEnabled;
    /**
     * Package-private, so only code in this package can enable the held-third-result and TTS
     * request paths.
     */
    boolean debug = false;
    public String language;
    public int mode;
    public boolean vadEnabled;
}
