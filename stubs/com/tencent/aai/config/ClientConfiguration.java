/* Stand-in for com.tencent.aai.config.ClientConfiguration (Tencent Cloud real-time speech recognition SDK, a cloud service that can't be had here): request timeouts in ms. */
package com.tencent.aai.config;

public class ClientConfiguration {
    /**
     * These values are stored but never applied, since no connection is made. In the SDK they
     * bound the recognition requests.
     */
    private static int connectTimeout = 5000;
    private static int writeTimeout = 5000;

    public static void setAudioRecognizeConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public static void setAudioRecognizeWriteTimeout(int millis) {
        writeTimeout = millis;
    }
}
