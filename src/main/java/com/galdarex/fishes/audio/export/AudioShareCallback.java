/*
 * Continues a share once the audio export finishes. It uploads the temp MP3 as "audio", uploads
 * lyrics when the track has a valid lrcPath, creates the share link with uploadToCloud and then
 * opens the share dialog. All state lives in the ShareManager passed in. Its cancelled flag is
 * read again before each stage, so setCancelled stops the chain at the next stage boundary rather
 * than interrupting an upload already running.
 */
package com.galdarex.fishes.audio.export;

import android.content.Context;

import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.FileUtil;

/**
 * Built by ShareManager.share when the track has no pathUrl or name yet, and handed to
 * exportAudioAsync as its completion callback.
 */
class AudioShareCallback implements AudioExportHelper.ResultCallback {
    final Context context;
    final ShareManager manager;
    final TrackInfo trackInfo;

    AudioShareCallback(ShareManager manager, TrackInfo trackInfo, Context context) {
        super();
        this.manager = manager;
        this.trackInfo = trackInfo;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        if (!this.manager.cancelled) {
            final Context context = this.context;
            final TrackInfo trackInfo = this.trackInfo;
            this.manager.uploadAudio(trackInfo, "audio", this.manager.getTempMp3Path(), true, new AudioExportHelper.ResultCallback() {
                @Override
                public void onSuccess() {
                    FileUtil.createDir(AudioShareCallback.this.manager.getTempMp3Path());
                    if (!AudioShareCallback.this.manager.cancelled) {
                        // Without a valid lyrics file the lyrics upload is skipped and the link is
                        // created straight away; the return keeps the uploadLrc branch below from
                        // also running.
                        if (!FileUtil.isValidFile(AudioShareCallback.this.trackInfo.lrcPath)) {
                            if (!AudioShareCallback.this.manager.cancelled) {
                                AudioShareCallback.this.manager.uploadToCloud(AudioShareCallback.this.trackInfo, new AudioExportHelper.SuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        AudioShareCallback.this.manager.showShareDialog(AudioShareCallback.this.trackInfo);
                                    }
                                });
                            }
                            return;
                        }
                        AudioShareCallback.this.manager.uploadLrc(AudioShareCallback.this.trackInfo, true, new AudioExportHelper.SuccessCallback() {
                            @Override
                            public void onSuccess() {
                                // Checked again because setCancelled may have been called while
                                // the lyrics upload ran.
                                if (!AudioShareCallback.this.manager.cancelled) {
                                    AudioShareCallback.this.manager.uploadToCloud(AudioShareCallback.this.trackInfo, new AudioExportHelper.SuccessCallback() {
                                        @Override
                                        public void onSuccess() {
                                            AudioShareCallback.this.manager.showShareDialog(AudioShareCallback.this.trackInfo);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(String message) {
                }
            }, context);
        }
    }

    @Override
    public void onError(String message) {
    }
}
