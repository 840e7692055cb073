/* Stand-in for com.tencent.aai.model.AudioRecognizeResult (Tencent Cloud real-time speech recognition SDK, a cloud service that can't be had here): recognized text of one slice. */
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
