/*
 * Runs a one-off audio preview for AudioBaseActivity. startPreview validates the file, claims the
 * FmodSound preview slot with this controller's token, shows a cancellable loading dialog and
 * hands the work to a background thread. That thread copies or converts the input into
 * preview.audio inside a fresh directory, closes the dialog and asks FmodSound to play it, posting
 * any failure to the UI thread. Account values captured at construction let isStillValid skip UI
 * work once the user, session or access token has changed. cancelled and failed are volatile
 * because both the caller's thread and the worker read and write them.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.ChannelConfig;
import audio.wav.WavAudioUtils;

import com.demon.fmodsound.FmodSound;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

final class AudioPreviewController {
    private final AudioBaseActivity activity;
    /**
     * One token per controller identifies this preview to FmodSound in claimPreview, playPreview
     * and cancelPreview.
     */
    private final long previewToken = IdGenerator.next();
    /**
     * These account values are captured once at construction and later compared by isStillValid to
     * detect a changed session.
     */
    private final String appId = AccountSession.sessionId;
    private final String appKey = AccountSession.userId;
    private final Object accessToken;
    private final AccountSession session = AccountSession.getInstance();
    private final String sessionId = session.guestId;
    private volatile boolean cancelled;
    private volatile boolean failed;
    
    AudioPreviewController(AudioBaseActivity activity) {
        this.activity = activity;
        accessToken = ChannelConfig.getString(
                activity, "access_token", "");
    }
    
    /**
     * Becomes false after cancel, after input validation fails, or once a run has finished,
     * whatever its outcome.
     */
    boolean isPlayable() {
        return !cancelled && !failed;
    }

    private void reportPlayFailure() {
        if (isStillValid()) {
            activity.showToast("音频播放失败，请重试");
        }
    }

    
    void cancel() {
        // The flag is set before cancelPreview, so the worker's isStillValid check already sees
        // the cancellation.
        cancelled = true;
        FmodSound.INSTANCE.cancelPreview(previewToken);
    }
    
    void startPreview(String audioPath, int amount) {
        // A null path, a path that is not a regular file, or an empty file is rejected before any
        // slot is claimed or thread started.
        if (audioPath == null || !new File(audioPath).isFile()
                || new File(audioPath).length() == 0L) {
            failed = true;
            activity.showToast("请选择有效的音频文件");
            return;
        }
        FmodSound.INSTANCE.claimPreview(previewToken);
        activity.showLoadingDialog("处理中...");
        // Cancelling the dialog both stops the preview and dismisses the dialog.
        activity.loadingDialog6
                .setCancelAction(() -> cancelAndClose());
        // A random directory per call keeps concurrent previews from sharing or deleting each
        // other's files.
        File packageSandbox = new File(activity.getFilesDir(), "audio-tools/" + UUID.randomUUID());
        new Thread(() -> runPreview(packageSandbox, audioPath, amount), "audio-voice-preview")
                .start();
    }
    
    private void runPreview(File directory, String audioPath, int amount) {
        File base = new File(directory, "preview.audio");
        try {
            if (!directory.mkdirs()) {
                throw new IOException("Cannot prepare input");
            }
            // The branch is chosen by extension: ".pcm" goes through WavAudioUtils, ".mykj"
            // through CryptoUtil, and anything else is copied byte for byte.
            if (audioPath.endsWith(".pcm")) {
                WavAudioUtils.convertRawToWav(audioPath, base.getPath(), 16000, 1, 16);
            } else if (audioPath.endsWith(".mykj")) {
                CryptoUtil.writeBase64ToFile(audioPath, base.getPath());
            } else {
                try (FileInputStream input = new FileInputStream(audioPath);
                     FileOutputStream output = new FileOutputStream(base)) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                }
            }
            // The dialog is closed before playback is requested, and playPreview is called on this
            // worker thread.
            activity.runOnUiThread(() -> closeIfActive());
            // Playback is skipped if the preview became stale during preparation, and a nonzero
            // result counts as a failure.
            if (isStillValid()
                    && FmodSound.INSTANCE.playPreview(
                            base.getPath(), amount, previewToken) != 0) {
                activity.runOnUiThread(() -> reportPlayFailure());
            }
        } catch (Exception | LinkageError e) {
            activity.runOnUiThread(() -> dismissAndReportError());
        } finally {
            // The file is deleted before the directory because File.delete removes a directory
            // only when it is empty.
            failed = true;
            base.delete();
            directory.delete();
        }
    }
    
    private void dismissAndReportError() {
        // The dismiss is skipped when cancelled, because cancelAndClose has already dismissed the
        // dialog, and when the activity is going away.
        if (!cancelled && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.dismissLoadingDialog();
        }
        if (isStillValid()) {
            activity.showToast("音频播放失败，请重试");
        }
    }
    
    private void cancelAndClose() {
        cancel();
        activity.dismissLoadingDialog();
    }
    
    private void closeIfActive() {
        if (!cancelled && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.dismissLoadingDialog();
        }
    }
    
    // True while the preview is not cancelled, the activity is alive and the account state is unchanged.
    private boolean isStillValid() {
        // The == check catches a replaced AccountSession singleton. Objects.equals lets null field
        // values compare without throwing.
        return !cancelled && !activity.isFinishing() && !activity.isDestroyed()
                && session == AccountSession.getInstance()
                && Objects.equals(appKey, AccountSession.userId)
                && Objects.equals(appId, AccountSession.sessionId)
                && Objects.equals(sessionId, session.guestId)
                && Objects.equals(accessToken, ChannelConfig.getString(
                activity, "access_token", ""));
    }
}
