/*
 * Saves a track to the cloud song service once and records the returned cloud id locally. save
 * runs onProgress, then either finishes at once through onDone or sends a Gson copy of the track
 * to SongCloudService.addSong. A parsed success, a failure, a thrown exception or a 65-second
 * timeout is each reported to requestGate.complete under the request id whose registered handler
 * is onCloudSaveResult. That handler drops the result if the account changed meanwhile, otherwise
 * stores the id through idSaver, then runs onDone unless cancel was called or the activity is
 * gone. Success and failure callbacks are posted to the main-thread handler.
 */
package com.galdarex.fishes.ui.exportshare;

import lib.log.core.Logger;

import com.google.gson.Gson;



import app.prefs.CacheStore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.SaveFileData;
import com.galdarex.fishes.core.export.CallbackRegistry;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.SongCloudService;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;

public final class CloudSaveShare {
    /**
     * Persists a cloud id for a track and returns a local row id; onCloudSaveResult copies that id
     * to uploadStatus only when it is positive.
     */
    public interface CloudIdSaver {
        int saveCloudId(TrackInfo work, int cloudId);
    }

    /**
     * Main-looper handler shared by the timeout and the posted service callbacks;
     * onCloudSaveResult clears every pending post on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CallbackRegistry requestGate = new CallbackRegistry();
    private final CloudIdSaver idSaver;
    /**
     * Set by cancel and cleared at the start of each save; it only suppresses onDone, while the
     * request and the id update still run.
     */
    private boolean cancelled;

    /**
     * The default saver writes the cloud id into the local record matched by recordName and
     * authorId through TTSDataManager.
     */
    public CloudSaveShare() {
        this((work, cloudId) -> TTSDataManager.getInstance(MyApplication.getInstance())
                .updateUploadIdWithDb(work.recordName, work.authorId, cloudId));
    }

    public CloudSaveShare(CloudIdSaver idSaver) {
        this.idSaver = idSaver;
    }

    public void save(Activity activity,
                     TrackInfo track,
                     Runnable onProgress,
                     Runnable onDone) {
        // One save at a time: while the registry reports a pending request, the call returns
        // without running onProgress or onDone.
        if (requestGate.isPending()) {
            return;
        }

        cancelled = false;

        // An empty authorId, or the literal text "null" in any letter case, is replaced with the
        // current user id before the track is used.
        if (TextUtils.isEmpty(track.authorId) || "null".equalsIgnoreCase(track.authorId)) {
            track.authorId = AccountSession.userId;
        }

        onProgress.run();

        // Skips the upload and finishes at once when the track already has a positive
        // uploadStatus, the session is logged out, or TextHelper.isSingleValue rejects voiceId
        // with rawPcmFileName; onProgress has already run in these cases.
        if (track.uploadStatus > 0
                || !AccountSession.getInstance().isLoggedIn()
                || !TextHelper.isSingleValue(track.voiceId, track.rawPcmFileName)) {
            onDone.run();
            return;
        }

        // Snapshot of user id, session id and stored access token; onCloudSaveResult compares them
        // with the live values, so a result arriving after a logout or account switch is not
        // written into the new account's data.
        final String expectedUserId = AccountSession.userId;
        final String expectedLogin = AccountSession.sessionId;
        final String expectedToken = CacheStore.get(MyApplication.getInstance(), "access_token", "");
        final int requestId = requestGate.register(cloudId ->
                onCloudSaveResult(expectedUserId, expectedLogin, expectedToken, track, activity, onDone, cloudId));

        // If no result arrives within 65 seconds, the request completes with cloud id 0. That
        // skips the id update but still reaches the onDone check.
        handler.postDelayed(() -> requestGate.complete(requestId, 0), 65000L);

        // A Gson round trip hands the service a separate object, so changes the service makes to
        // its copy do not reach the caller's track.
        TrackInfo cloudWork = new Gson().fromJson(new Gson().toJson(track), TrackInfo.class);

        try {
            new SongCloudService(activity).addSong(cloudWork, "", "", new ResultCallback() {
                @Override
                public void onSuccess(String data) {
                    handler.post(() -> {
                        // A missing, unparseable or null body leaves cloudId at 0, the same value
                        // that a failure reports.
                        int cloudId = 0;
                        try {
                            SaveFileData result = new Gson().fromJson(data, SaveFileData.class);
                            if (result != null) {
                                cloudId = result.data;
                            }
                        } catch (RuntimeException ignored) {
                        }
                        requestGate.complete(requestId, cloudId);
                    });
                }

                @Override
                public void onFailed(String code, String message) {
                    // The coded failure variant delegates to the message-only one, so both end in
                    // a completion with 0.
                    onFailed(message);
                }

                @Override
                public void onFailed(String message) {
                    handler.post(() -> requestGate.complete(requestId, 0));
                }
            });
        } catch (RuntimeException e) {
            // A synchronous throw from creating the service or calling addSong completes right
            // away with 0. This happens on the calling thread rather than through the handler.
            requestGate.complete(requestId, 0);
        }
    }

    /**
     * True while requestGate still holds the current save.
     */
    public boolean isBusy() {
        return requestGate.isPending();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Result handler registered for each save; cloudId is 0 after a failure, a timeout or an
     * unparsed success.
     */
    private void onCloudSaveResult(String expectedUserId,
                                   String expectedLogin,
                                   String expectedToken,
                                   TrackInfo track,
                                   Activity activity,
                                   Runnable onDone,
                                   int cloudId) {
        // Clears the pending timeout, along with any other post on this handler, so a late timeout
        // does not complete again.
        handler.removeCallbacksAndMessages(null);
        // Returns without calling onDone when the user or session differs from the values captured
        // when save started.
        if (!TextUtils.equals(expectedUserId, AccountSession.userId)
                || !TextUtils.equals(expectedLogin, AccountSession.sessionId)) {
            return;
        }
        if (!expectedToken.equals(CacheStore.get(MyApplication.getInstance(), "access_token", ""))) {
            return;
        }

        if (cloudId > 0) {
            try {
                int dbId = idSaver.saveCloudId(track, cloudId);
                // The local id becomes uploadStatus only when positive. Once it is set, a later
                // save of this track takes the early-finish path at the uploadStatus check.
                if (dbId > 0) {
                    track.uploadStatus = dbId;
                }
            } catch (RuntimeException exception) {
                // A failing local update is logged by exception type only, and the flow still
                // continues to the onDone check.
                Logger.error("CloudSave ID update failed: " + exception.getClass().getSimpleName());
            }
        }

        // onDone runs only if cancel was not called and the activity is neither finishing nor
        // destroyed.
        if (!cancelled && !activity.isFinishing() && !activity.isDestroyed()) {
            onDone.run();
        }
    }
}
