/*
 * Drives sharing of a track from one activity. share checks the activity, track, login and order
 * access. prepareShare then requires a bound phone, opens a RequestGuard request keyed by the
 * track object and the account, and either launches the share directly or uses CheckShareDialog to
 * offer an export screen or a cloud share. The cloud path shows a progress dialog with a 90-second
 * timeout and hands a cloned track to ShareService.shareWork, whose callbacks write results back
 * into the caller's track. Every deferred step rechecks requestSnapshot, and release tears down
 * the guard, dialogs and service.
 */
package com.galdarex.fishes.ui.exportshare;

import com.google.gson.Gson;


import app.prefs.CacheStore;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.dialog.BindPhoneDialog;
import com.galdarex.fishes.dialog.CheckShareDialog;

public final class ShareController {
    /**
     * Reports from shareWork. onReady gives an interim track whose fields are copied without
     * ending the request. onCloudSaved ends the request and launches the share. onError ends it
     * with a toast.
     */
    public interface ShareCallback {
        void onReady(TrackInfo work);

        void onCloudSaved(TrackInfo work);

        void onError(String message);
    }

    /**
     * Polled by the service to learn whether the request it was given is still current.
     */
    public interface ShareCondition {
        boolean getAsBoolean();
    }

    /**
     * Performs the actual share work; cancel is called before each new request, on errors and on
     * release.
     */
    public interface ShareService {
        void shareWork(Activity activity,
                       TrackInfo work,
                       ShareCondition isCurrent,
                       ShareCallback callback);

        void launch(Activity activity, TrackInfo work);

        void cancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RequestGuard requestGuard = new RequestGuard();
    /**
     * Order checker whose verifyOrder receives the next step as a continuation, both before
     * prepareShare and before the export screen opens.
     */
    private final PlaybackAccessChecker shareGate = new PlaybackAccessChecker();
    private final ShareService shareService;
    /**
     * The dialogs are kept so that a second bind prompt is not stacked, an older choice dialog is
     * dismissed, and release can close all of them.
     */
    private BindPhoneDialog tokenDialog;
    private CheckShareDialog shareTypeDialog;
    private AlertDialog progressDialog;

    public ShareController() {
        this(new com.galdarex.fishes.audio.export.ShareDispatcher());
    }

    public ShareController(ShareService shareService) {
        this.shareService = shareService;
    }

    /**
     * Public entry point. It stops silently on a dead activity, and with a toast on a null track
     * or a track that TextHelper.isSingleValue rejects. An automatic guest login or a redirect to
     * login also ends this attempt.
     */
    public void share(Activity activity,
                      TrackInfo track,
                      PlaybackAccessChecker.OrderProvider orderProvider) {
        if (!isActivityAlive(activity)) {
            return;
        }
        if (track == null) {
            ToastUtil.showToast(activity, "数据加载失败，请返回重试");
            return;
        }
        if (!TextHelper.isSingleValue(track.voiceId, track.rawPcmFileName)) {
            ToastUtil.showToast(activity, "录音或多人配音作品暂不支持分享");
            return;
        }
        if (GuestLoginManager.getInstance().autoGuestLogin(activity)) {
            return;
        }
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(activity);
            return;
        }
        // The continuation receives the same orderProvider, so prepareShare can check that the
        // provider still returns this exact track object.
        shareGate.verifyOrder(
                activity,
                track,
                orderProvider,
                () -> shareAfterCheck(activity, track, orderProvider));
    }

    private void shareAfterCheck(Activity activity,
                                 TrackInfo track,
                                 PlaybackAccessChecker.OrderProvider orderProvider) {
        prepareShare(activity, track, orderProvider);
    }

    private void prepareShare(Activity activity,
                              TrackInfo track,
                              PlaybackAccessChecker.OrderProvider orderProvider) {
        // Identity check: if the screen moved to another track while the order check ran, the
        // stale share is dropped.
        if (!isActivityAlive(activity) || orderProvider.get() != track) {
            return;
        }
        // Without a phone number, a bind dialog is shown once; its callback restarts the whole
        // flow through retryShare.
        if (TextUtils.isEmpty(AccountSession.getInstance().telephone)) {
            if (tokenDialog != null && tokenDialog.isShowing()) {
                return;
            }
            tokenDialog = new BindPhoneDialog(activity);
            tokenDialog.setCallback(() -> retryShare(activity, orderProvider, track));
            tokenDialog.show();
            return;
        }
        // Zero means this track and account already have an active request, as with a double tap,
        // so nothing new is started.
        final int requestId = requestGuard.begin(track, buildRequestKey());
        if (requestId == 0) {
            return;
        }
        // Stops earlier service work and progress UI, because begin has just superseded that
        // request.
        shareService.cancel();
        dismissProgress();

        // Re-evaluated at each deferred step. It is true only while the activity lives, the
        // provider still returns this track and the guard request is current.
        final ShareCondition requestSnapshot = () -> isPendingRequest(activity, orderProvider, track, requestId);
        TrackInfo cloudWork = cloneForCloud(track);
        // When TextHelper.isValidPayState accepts the clone's uploadStatus, musicVolumeRatio and
        // loopTime, the dialog is skipped. The request is consumed and the clone is shared
        // directly.
        if (TextHelper.isValidPayState(cloudWork.uploadStatus, cloudWork.musicVolumeRatio, cloudWork.loopTime)) {
            if (requestSnapshot.getAsBoolean() && requestGuard.consume(requestId, track, buildRequestKey())) {
                launchShare(activity, cloudWork);
            }
            return;
        }

        // An older choice dialog is dismissed, not cancelled, so its listener does not run; its
        // request was already superseded by begin.
        if (shareTypeDialog != null) {
            shareTypeDialog.dismiss();
        }
        shareTypeDialog = new CheckShareDialog(activity);
        shareTypeDialog.setShareType("cloud");
        shareTypeDialog.setOnCancelListener(dialog -> cancelPending(requestId, track, dialog));
        shareTypeDialog.setListener(isCloud -> {
            if (!requestSnapshot.getAsBoolean()) {
                return;
            }
            // Choice 0 ends the guard request and, after another order check, opens the export
            // screen with the original track. Any other value goes to the cloud share.
            if (isCloud == 0) {
                requestGuard.consume(requestId, track, buildRequestKey());
                shareGate.verifyOrder(
                        activity,
                        track,
                        orderProvider,
                        () -> ExportActivity.startForTtsData(activity, "tts", track));
                return;
            }
            startCloudShare(activity, track, cloudWork, requestId, requestSnapshot);
        });
        shareTypeDialog.show();
    }

    private void startCloudShare(Activity activity,
                                 TrackInfo track,
                                 TrackInfo cloudWork,
                                 int requestId,
                                 ShareCondition requestSnapshot) {
        // The cancel button and a back-cancel both call release, which resets the guard so that
        // later callbacks for this request are ignored.
        progressDialog = new AlertDialog.Builder(activity)
                .setMessage("正在准备分享…")
                .setNegativeButton("取消", (dialog, which) -> release())
                .create();
        progressDialog.setOnCancelListener(dialog -> release());
        progressDialog.show();
        // The timeout acts only if the request is still current after 90 seconds; dismissProgress
        // removes it once a result is handled.
        handler.postDelayed(() -> {
            if (!requestSnapshot.getAsBoolean()) {
                return;
            }
            release();
            ToastUtil.showToast(activity, "分享准备超时，请重试");
        }, 90000L);

        try {
            shareService.shareWork(activity, cloudWork, requestSnapshot, new ShareCallback() {
                @Override
                public void onReady(TrackInfo readyWork) {
                    // Interim update: copies server fields into the caller's track and persists
                    // them, but leaves the request open and the progress dialog shown.
                    Runnable applyReady = () -> {
                        if (!requestSnapshot.getAsBoolean() || readyWork == null) {
                            return;
                        }
                        copyWorkFields(track, readyWork);
                        TTSDataManager.getInstance(activity).updateRecordFields(track);
                    };
                    // Runs inline when already on the main thread and posts otherwise, so the
                    // track is only written on the main thread.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        applyReady.run();
                    } else {
                        handler.post(applyReady);
                    }
                }

                @Override
                public void onCloudSaved(TrackInfo savedWork) {
                    handler.post(() -> {
                        if (!requestSnapshot.getAsBoolean()) {
                            return;
                        }
                        // A saved work without a positive uploadStatus is routed to this
                        // callback's onError, which posts again and consumes the request there.
                        if (savedWork == null || savedWork.uploadStatus <= 0) {
                            onError("作品分享信息不完整，请重试");
                            return;
                        }
                        // consume makes sure only the first of onCloudSaved, onError or the
                        // exception path finishes the request.
                        if (!requestGuard.consume(requestId, track, buildRequestKey())) {
                            return;
                        }
                        dismissProgress();
                        // Once progress is closed, PlaybackAccessChecker.ensurePurchased must
                        // pass; otherwise the saved fields are not copied and nothing is launched.
                        if (!PlaybackAccessChecker.ensurePurchased(activity, track)) {
                            return;
                        }
                        // Unlike onReady, this path also takes musicVolumeRatio and loopTime, the
                        // fields the direct-share check reads. It then persists the track, posts a
                        // refresh event over RxBus and launches.
                        copyWorkFields(track, savedWork);
                        track.musicVolumeRatio = savedWork.musicVolumeRatio;
                        track.loopTime = savedWork.loopTime;
                        TTSDataManager.getInstance(activity).updateRecordFields(track);
                        com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("updatacloud"));
                        launchShare(activity, track);
                    });
                }

                @Override
                public void onError(String message) {
                    handler.post(() -> {
                        if (!requestSnapshot.getAsBoolean()) {
                            return;
                        }
                        if (!requestGuard.consume(requestId, track, buildRequestKey())) {
                            return;
                        }
                        dismissProgress();
                        shareService.cancel();
                        ToastUtil.showToast(activity, TextUtils.isEmpty(message) ? "分享失败，请重试" : message);
                    });
                }
            });
        } catch (Exception e) {
            // A synchronous throw from shareWork is handled like onError, but without posting and
            // with a generic message.
            if (!requestGuard.consume(requestId, track, buildRequestKey())) {
                return;
            }
            dismissProgress();
            shareService.cancel();
            ToastUtil.showToast(activity, "分享失败，请重试");
        }
    }

    /**
     * A launch failure is caught and shown as a toast; the request has already been consumed by
     * this point.
     */
    private void launchShare(Activity activity, TrackInfo track) {
        try {
            shareService.launch(activity, track);
        } catch (Exception e) {
            ToastUtil.showToast(activity, "无法打开微信分享，请重试");
        }
    }

    /**
     * Used by the phone-binding callback; it reruns share only if the screen still shows this
     * track.
     */
    private void retryShare(Activity activity,
                            PlaybackAccessChecker.OrderProvider orderProvider,
                            TrackInfo track) {
        if (!isActivityAlive(activity) || orderProvider.get() != track) {
            return;
        }
        share(activity, track, orderProvider);
    }

    private boolean isPendingRequest(Activity activity,
                                     PlaybackAccessChecker.OrderProvider orderProvider,
                                     TrackInfo track,
                                     int requestId) {
        return isActivityAlive(activity)
                && orderProvider.get() == track
                && requestGuard.isCurrent(requestId, track, buildRequestKey());
    }

    /**
     * Consumes only if the id is still current, so cancelling a superseded dialog leaves a newer
     * request alone.
     */
    private void cancelPending(int requestId, TrackInfo track, DialogInterface dialog) {
        requestGuard.consume(requestId, track, buildRequestKey());
    }

    /**
     * removeCallbacksAndMessages(null) also drops the timeout and any queued posts on this
     * handler, such as a pending onReady update.
     */
    private void dismissProgress() {
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Public teardown: the guard reset invalidates every outstanding request id, and the service,
     * progress dialog and both dialogs are then closed.
     */
    public void release() {
        requestGuard.reset();
        shareGate.reset();
        shareService.cancel();
        dismissProgress();
        if (shareTypeDialog != null) {
            shareTypeDialog.dismiss();
        }
        shareTypeDialog = null;
        if (tokenDialog != null) {
            tokenDialog.dismiss();
        }
        tokenDialog = null;
    }

    private static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // Identifies the signed-in account; a different key invalidates a pending request.
    private static String buildRequestKey() {
        AccountSession userInfo = AccountSession.getInstance();
        String userId = AccountSession.userId;
        String guestId = userInfo.guestId;
        String sessionId = AccountSession.sessionId;
        String token = CacheStore.get(MyApplication.getInstance(), "access_token", "");
        // String concatenation renders a null part as "null", so a missing guest id still yields a
        // stable key. A change in any of the four parts makes isCurrent fail.
        return userId + "\n" + guestId + "\n" + sessionId + "\n" + token;
    }

    /**
     * The Gson round trip yields a separate copy for the service. uploadId goes through
     * TextHelper.defaultIfBlank with a fixed fallback URL, and an empty authorId takes the current
     * user id.
     */
    private static TrackInfo cloneForCloud(TrackInfo track) {
        TrackInfo cloned = new Gson().fromJson(new Gson().toJson(track), TrackInfo.class);
        cloned.uploadId = TextHelper.defaultIfBlank(cloned.uploadId, "https://static.example/app/default.png");
        if (TextUtils.isEmpty(cloned.authorId)) {
            cloned.authorId = AccountSession.userId;
        }
        return cloned;
    }

    /**
     * Copies server-side identity fields back into the local track; musicVolumeRatio and loopTime
     * are copied only on the onCloudSaved path.
     */
    private static void copyWorkFields(TrackInfo target, TrackInfo source) {
        target.uploadStatus = source.uploadStatus;
        target.authorId = source.authorId;
        // The works list and the review screen read the cloud work's author from here (authorid).
        target.mixPcmFileName = source.authorId;
        target.uploadId = source.uploadId;
        target.pathUrl = source.pathUrl;
        target.name = source.name;
    }
}
