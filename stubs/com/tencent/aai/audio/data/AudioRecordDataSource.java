/* Stand-in for com.tencent.aai.audio.data.AudioRecordDataSource (Tencent Cloud real-time speech recognition SDK, a cloud service that can't be had here): the microphone as the audio source. */
package com.tencent.aai.audio.data;

public class AudioRecordDataSource {
    public final boolean saveAudio;

    public AudioRecordDataSource(boolean saveAudio) {
        this.saveAudio = saveAudio;
    }
}
