/*
 * Handles the result of a speech synthesis run for MultiDubbingFragment, reading and writing that
 * fragment's fields directly. On failure it closes the fragment's loading dialog, shows the error
 * text and resets the fragment. On success it converts the synthesized file and stores it encoded.
 * It then fills the fragment's synthesisParams with timestamp names and the audio and lyric paths,
 * and opens TTsSettingsActivity2 with those params, the subtitle texts, the durations and the head
 * and tail durations. Only after the activity is started does it stop synthesis and reset the
 * fragment.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.AudioTimeUtils;
import app.prefs.ToastUtil;

import android.app.AlertDialog;
import android.content.Intent;

import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity2;

import java.util.ArrayList;
import java.util.Arrays;

class SynthesizeCallback implements ResultCallback {
    /**
     * Only its size is used; it sets how many durations are sent on.
     */
    final ArrayList timeList;
    /**
     * Copied to timeList's size, so it is cut short when longer and padded with zeros when
     * shorter.
     */
    final long[] durations;
    final ArrayList subtitleTexts;
    final MultiDubbingFragment fragment;

    SynthesizeCallback(MultiDubbingFragment fragment, ArrayList subtitleTexts, long[] durations, ArrayList timeList) {
        this.fragment = fragment;
        this.subtitleTexts = subtitleTexts;
        this.durations = durations;
        this.timeList = timeList;
    }

    @Override
    public void onFailed(String errNo) {
        AlertDialog alertDialog = this.fragment.loadingDialog3;
        // Dismisses only when the dialog exists and is showing.
        if (alertDialog != null && alertDialog.isShowing()) {
            this.fragment.loadingDialog3.dismiss();
        }
        // The error code itself is the toast text.
        ToastUtil.showToast(this.fragment.getActivity(), errNo);
        // Resets the fragment after any failure, including a failed conversion in onSuccess.
        this.fragment.resetState();
    }

    // Falls back to the shared failure handling of the callback interface.
    @Override
    public void onFailed(String errNo, String message) {
        CallbackDispatcher.notifyFailed(this, errNo, message);
    }

    @Override
    public void onSuccess(String result) {
        // Converts the synthesized file into temp.mp3; the rest of the flow runs on the result
        // callback, and a failed conversion ends it through onFailed.
        MediaProcessor.adjustQuality(PathConfig.tmpMusicDirPath() + ".synthesizer.mp3", PathConfig.voiceDataDirPath() + "temp.mp3", new MediaProcessor.ProgressListener() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onResult(int i, String message) {
                // Any nonzero result code counts as failure and goes through the one-argument
                // onFailed, which closes the dialog and resets the fragment.
                if (i != 0) {
                    SynthesizeCallback.this.onFailed("音频处理失败，请重试");
                    return;
                }
                // Both names come from the current time; musicData also serves as the file name
                // prefix for the encoded audio and the lyric file.
                fragment.synthesisParams.recordName = AudioTimeUtils.currentTimestampString();
                fragment.synthesisParams.musicData = AudioTimeUtils.getCompactTimestamp();
                // Store the processed audio as an encoded .mykj file and drop the temporary mp3.
                CryptoUtil.encodeFileToBase64(PathConfig.voiceDataDirPath() + "temp.mp3", PathConfig.voiceDataDirPath() + fragment.synthesisParams.musicData + ".mykj");
                // Each run reuses the same fixed temp.mp3 path for its intermediate file.
                FileUtil.deleteFile(PathConfig.voiceDataDirPath() + "temp.mp3");
                fragment.synthesisParams.choiceMusic = PathConfig.voiceDataDirPath() + fragment.synthesisParams.musicData + ".mykj";
                // The lyric path is musicData followed directly by "lrc.lrc", with no separator.
                fragment.synthesisParams.lrcPath = PathConfig.voiceDataDirPath() + fragment.synthesisParams.musicData + "lrc.lrc";
                AlertDialog alertDialog = fragment.loadingDialog3;
                if (alertDialog != null && alertDialog.isShowing()) {
                    fragment.loadingDialog3.dismiss();
                }
                // Takes the first voice person as the anchor, so voicePersons must not be empty
                // here or get(0) throws.
                fragment.synthesisParams.anchorId = ((VoicePerson) fragment.voicePersons.get(0)).id;
                Intent intent = new Intent();
                intent.setClass(fragment.requireActivity(), TTsSettingsActivity2.class);
                intent.putExtra("key_tts_data", fragment.synthesisParams);
                intent.putStringArrayListExtra("dialogue_subtitle_texts", subtitleTexts);
                // For example, 5 durations with 3 time entries send the first 3, while 2 durations
                // send both plus one trailing 0.
                intent.putExtra("dialogue_subtitle_durations", Arrays.copyOf(durations, timeList.size()));
                intent.putExtra("start", fragment.headDuration);
                intent.putExtra("end", fragment.tailDuration);
                fragment.startActivity(intent);
                // Runs after the activity is started, so the fragment's state is still intact when
                // synthesisParams is put in the intent.
                fragment.stopSynthesis();
                fragment.resetState();
            }
        });
    }
}
