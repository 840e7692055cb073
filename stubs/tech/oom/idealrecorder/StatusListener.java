/* Stand-in for tech.oom.idealrecorder.StatusListener (IdealRecorder, not served by Maven Central): recorder events; override the ones wanted. */
package tech.oom.idealrecorder;

/**
 * Unlike IdealRecorder's listener, there is no onVoiceVolume or file-save callback.
 */
public abstract class StatusListener {
    public void onStartRecording() {
    }

    public void onRecordData(short[] data, int length) {
    }

    public void onRecordError(int code, String errorMsg) {
    }

    public void onStopRecording() {
    }
}
