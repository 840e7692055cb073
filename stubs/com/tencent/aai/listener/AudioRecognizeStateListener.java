/* Stand-in for com.tencent.aai.listener.AudioRecognizeStateListener (Tencent Cloud real-time speech recognition SDK, a cloud service that can't be had here). */
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onSilentDetectTimeOut();

    void onNextAudioData(short[] data, int finalFlag);

    void onVoiceVolume(AudioRecognizeRequest request, int volume);
}
