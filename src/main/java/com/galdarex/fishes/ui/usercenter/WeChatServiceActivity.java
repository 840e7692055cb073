/*
 * Shows a customer-service QR code for the signed-in account and lets the user save it to the
 * album or share it to WeChat. On start it parses a cached JSON entry keyed by the account; if
 * that yields nothing it asks the server for a new code. The resulting bean's image is loaded
 * through Glide into a bitmap, cached, and a delayed check marks it expired at its expire time.
 * The requesting, loadingQr, saving and sharing flags block one another and drive updateButtons.
 * requestId drops stale loads and sequence drops stale save or share results. Every callback
 * re-checks the identity snapshot taken at start.
 */
package com.galdarex.fishes.ui.usercenter;

import io.reactivex.rxjava3.disposables.Disposable;

import app.prefs.ChannelConfig;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.login.WxQrCodeUtils;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.common.util.Constants;
import com.galdarex.fishes.LiliIlll.BoundedThreadPool;
import com.galdarex.fishes.bl.bizinterface.model.WxQrCodeBean;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * <pre>
 *     desc: 微信客服二维码落地页。
 * </pre>
 */
public class WeChatServiceActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult to resume a save that waited on the storage
     * permission.
     */
    private static final int REQUEST_CODE_STORAGE = 701;

    /**
     * Glide, share and save callbacks post through this main-looper handler so flags and views
     * change on the UI thread; it also schedules the expiry check.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks in resetQrState can cancel exactly the expiry check
     * that applyQrBitmap scheduled.
     */
    private final Runnable refreshRunnable = this::refreshIfExpired;
    private TextView wechatButton;
    private TextView saveButton;
    private TextView contactButton;
    private ImageView qrImage;
    private TextView statusText;
    private TextView rightButton;
    private RequestManager requestManager;
    private CustomTarget<Bitmap> glideTarget;
    private AccountSession session;
    /**
     * Volatile because isBeanValid reads it from the save worker thread while the UI thread may
     * replace it.
     */
    private volatile WxQrCodeBean qrCodeBean;
    private Disposable pendingRequest;
    private Bitmap qrBitmap;
    /**
     * With userId, channel and accessToken, the identity captured in initView that isSessionValid
     * compares against the current session and stored token.
     */
    private String wechatAccount;
    private String userId;
    private String channel;
    private String accessToken;
    /**
     * JSON array of a fixed tag, the account and the user id. It is written into the cached JSON,
     * passed back when parsing it, and forms cacheKey, so each account has its own cache entry.
     */
    private String paramsKey;
    private String cacheKey;
    // Incremented to invalidate in-flight QR requests and image loads.
    private int requestId;
    // Incremented to invalidate pending share and save results.
    private int sequence;
    /**
     * Set once by cancelPending; volatile because isSessionValid also runs on the save worker
     * thread.
     */
    private volatile boolean finishing;
    /**
     * Set by showQrExpired and cleared by requestQrCode; onResume uses it to fetch a fresh code
     * after the expiry check fired.
     */
    private boolean expired;
    /**
     * True from sending the QR request until its response is handled.
     */
    private boolean requesting;
    /**
     * True while Glide loads the QR image; cleared in applyQrBitmap, onLoadCleared or
     * resetQrState.
     */
    private boolean loadingQr;
    private boolean saving;
    private boolean sharing;
    /**
     * Set when the screen pauses during a share, so onResume can stop waiting for a share
     * callback.
     */
    private boolean shareInterrupted;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wechat_service;
    }

    @Override
    protected void initView() {
        // Views are bound and listeners wired before the login check, so finish() below can still
        // reset the image views without a null reference.
        CommonUtils.setStatusBarPadding(this,
                findViewById(R.id.m_root_ll));
        ((TextView) findViewById(R.id.m_title_tv)).setText("");
        wechatButton = findViewById(R.id.wx_tv);
        saveButton = findViewById(R.id.save_tv);
        contactButton = findViewById(R.id.m_contact_tv);
        qrImage = findViewById(R.id.qr_iv);
        statusText = findViewById(R.id.qr_status_tv);
        rightButton = findViewById(R.id.m_right_tv);
        requestManager = Glide.with(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("");
        findViewById(R.id.m_back_iv).setOnClickListener(this::onBackClick);
        rightButton.setOnClickListener(this::onRightButtonClick);
        statusText.setOnClickListener(this::onStatusClick);
        saveButton.setOnClickListener(this::onSaveClick);
        wechatButton.setOnClickListener(this::onWeChatClick);
        contactButton.setOnClickListener(this::onContactClick);
        // The contact entry shows only when the remote list contains the customer-service
        // constant; a null list hides it.
        List<String> customerList =
                RemoteConfig.getInstance().getCustomerServiceList();
        contactButton.setVisibility(customerList != null
                && customerList.contains(Constants.CUSTOMER_SERVICE)
                ? View.VISIBLE : View.GONE);
        session = AccountSession.getInstance();
        // Returns before the identity snapshot is filled; finish() sets finishing, so any later
        // isSessionValid call fails.
        if (!session.isLoggedIn()) {
            showToast("");
            CommonUtils.goToLogin(this);
            finish();
            return;
        }
        wechatAccount = AccountSession.userId;
        userId = session.userId;
        channel = AccountSession.getInstance().guestId;
        accessToken = getAccessToken();
        // For account "a1" and user "u1" this gives ["andpyy","a1","u1"], and cacheKey becomes
        // customer_qr_v9_ followed by that array.
        paramsKey = new Gson().toJson(Arrays.asList(
                "andpyy", wechatAccount, userId));
        cacheKey = "customer_qr_v9_" + paramsKey;
        // A missing entry reads as the default value; whenever parsing returns null, for whatever
        // reason, a network request follows.
        String cachedQr = (String) ChannelConfig.get(this, cacheKey, "");
        qrCodeBean = WxQrCodeUtils.parseWxQrCode(cachedQr, paramsKey,
                System.currentTimeMillis());
        if (qrCodeBean == null) {
            requestQrCode();
        } else {
            showQrCode(qrCodeBean);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRightButtonClick(View view) {
        requestQrCode();
    }

    private void onStatusClick(View view) {
        requestQrCode();
    }

    private void onSaveClick(View view) {
        saveQrToAlbum();
    }

    private void onWeChatClick(View view) {
        shareToWeChat();
    }

    private void onContactClick(View view) {
        if (!ensureLoggedIn()) {
            return;
        }
        CommonUtils.openCustomerService(0, this);
    }

    private void requestQrCode() {
        // A refresh is refused while any other operation runs, so a save or share never loses the
        // bitmap it is using.
        if (requesting || loadingQr || saving || sharing
                || !ensureLoggedIn()) {
            return;
        }
        // resetQrState increments requestId before the snapshot below is taken, so responses to
        // earlier requests no longer match.
        resetQrState();
        qrCodeBean = null;
        expired = false;
        requesting = true;
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("");
        updateButtons();
        // Any later resetQrState (retry, error or finish) changes requestId. With a snapshot of 3,
        // leaving the screen sets requestId to 4 and the late response is ignored.
        int snapshotId = requestId;
        // The submit time, not the arrival time, is given to the parser, so a slow response cannot
        // stretch the code's lifetime.
        long submitTime = System.currentTimeMillis();
        pendingRequest = ShareRequest.requestDefault(this,
                com.galdarex.fishes.share.ShareApiPath.BASE_API.getPath(), "",
                new Gson().toJson(WxQrCodeUtils.buildRemarkParams(
                        getString(R.string.app_name), wechatAccount)),
                new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (snapshotId == requestId && ensureLoggedIn()) {
                            requesting = false;
                            WxQrCodeBean bean;
                            // A parse failure shows the exception's message as the error text.
                            try {
                                bean = WxQrCodeUtils.parseServiceQrCode(
                                        response, submitTime);
                            } catch (IllegalArgumentException e) {
                                showQrError(e.getMessage());
                                return;
                            }
                            // Checked again against the current time because a bean that parses
                            // can already be past its expiry.
                            if (!WxQrCodeUtils.isQrCodeValid(bean,
                                    System.currentTimeMillis())) {
                                showQrError("\u4e8c\u7ef4\u7801\u5df2\u8fc7\u671f\uff0c\u70b9\u51fb\u91cd\u8bd5");
                                return;
                            }
                            qrCodeBean = bean;
                            showQrCode(bean);
                        }
                    }

                    @Override
                    public void onFailed(String failMsg) {
                        if (snapshotId == requestId && ensureLoggedIn()) {
                            showQrError(failMsg);
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String failMsg) {
                        onFailed(failMsg);
                    }
                });
    }

    /**
     * Used for both cached and freshly requested beans; loadingQr blocks save, share and refresh
     * until the image resolves.
     */
    private void showQrCode(WxQrCodeBean qrBean) {
        loadingQr = true;
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("");
        updateButtons();
        int snapshotId = requestId;
        glideTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                                        @Nullable Transition<? super Bitmap> transition) {
                // The bitmap is handed over through the main handler, and applyQrBitmap re-checks
                // the snapshot because a reset may happen between delivery and execution.
                mainHandler.post(() -> applyQrBitmap(snapshotId, resource,
                        qrBean));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // resetQrState increments requestId before clearing this target, so this branch
                // only acts when Glide clears a target that is still current.
                if (snapshotId != requestId) {
                    return;
                }
                qrBitmap = null;
                loadingQr = false;
                if (!finishing) {
                    updateButtons();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                mainHandler.post(() -> handleLoadFailed(snapshotId));
            }
        };
        // Both caches are skipped, so each display downloads the image again instead of reusing
        // bytes for a code that may have been replaced.
        requestManager.asBitmap()
                .load(qrBean.getQr_code())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(glideTarget);
    }

    /**
     * Writes the cache only after the image is shown, so a code whose image failed to load never
     * remains in the cache.
     */
    private void applyQrBitmap(int snapshotId, Bitmap resource,
                               WxQrCodeBean qrBean) {
        if (snapshotId != requestId || !ensureLoggedIn()) {
            return;
        }
        loadingQr = false;
        // The code may expire while its image loads; in that case the bitmap is discarded and the
        // expired state is shown.
        if (!isQrValid()) {
            showQrExpired();
            return;
        }
        qrBitmap = resource;
        qrImage.setImageBitmap(resource);
        statusText.setVisibility(View.GONE);
        ChannelConfig.save(this, cacheKey,
                WxQrCodeUtils.buildQrCodeJson(qrBean, paramsKey));
        // Schedules the expiry check for the bean's expire time. If it is 60,000 ms away, the
        // check runs in 60 s; a time already past is clamped to 1 ms.
        mainHandler.postDelayed(refreshRunnable, Math.max(1,
                qrBean.getExpire_time() - System.currentTimeMillis()));
        updateButtons();
    }

    private void handleLoadFailed(int snapshotId) {
        if (snapshotId != requestId || !ensureLoggedIn()) {
            return;
        }
        showQrError("");
    }

    /**
     * Removes the cache entry, so the next start requests a new code instead of reusing a failed
     * one.
     */
    private void showQrError(String message) {
        requesting = false;
        resetQrState();
        qrCodeBean = null;
        ChannelConfig.remove(this, cacheKey);
        statusText.setVisibility(View.VISIBLE);
        // A null or blank message is replaced by the default text.
        statusText.setText(message == null || message.trim().isEmpty()
                ? "" : message + "");
        updateButtons();
    }

    /**
     * expired is set after the error is shown and stays true until requestQrCode clears it.
     */
    private void showQrExpired() {
        showQrError("\u4e8c\u7ef4\u7801\u5df2\u5931\u6548\uff0c\u8bf7\u5237\u65b0\u540e\u4f7f\u7528");
        expired = true;
    }

    /**
     * Only marks the code expired; fetching a new one waits for onResume or a user tap.
     */
    private void refreshIfExpired() {
        if (isSessionValid() && !isQrValid()) {
            showQrExpired();
        }
    }

    /**
     * The order of checks matters: busy states return silently, an invalid code shows the expired
     * state, and a missing bitmap shows a toast before any share state is set.
     */
    private void shareToWeChat() {
        if (!ensureLoggedIn() || saving || sharing) {
            return;
        }
        if (!isQrValid()) {
            showQrExpired();
            return;
        }
        if (qrBitmap == null || requesting || loadingQr) {
            showToast("\u4e8c\u7ef4\u7801\u56fe\u7247\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            return;
        }
        try {
            // Confirms the WeChat package is installed before the share starts.
            getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            showToast("");
            return;
        }
        // Each share takes a new sequence; a callback with an older number is ignored in
        // onShareFinished.
        int nextSequence = ++sequence;
        sharing = true;
        shareInterrupted = false;
        updateButtons();
        try {
            // Shares a copy so resetQrState clearing qrBitmap cannot affect the image being
            // shared; a null copy is thrown so the catch block below clears the sharing state.
            Bitmap shareBitmap = qrBitmap.copy(Bitmap.Config.ARGB_8888,
                    false);
            if (shareBitmap == null) {
                throw new IllegalStateException();
            }
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(new UMImage(this, shareBitmap))
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            // Success and cancel pass null, so they clear the state without a
                            // toast.
                            postShareResult(nextSequence, null);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media,
                                            Throwable throwable) {
                            postShareResult(nextSequence,
                                    "");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            postShareResult(nextSequence, null);
                        }
                    }).share();
        } catch (RuntimeException e) {
            // A failure thrown before the share starts goes through the same posted path, so
            // sharing is always cleared on the main thread.
            postShareResult(nextSequence,
                    "");
        }
    }

    private void saveQrToAlbum() {
        if (!ensureLoggedIn() || saving || sharing) {
            return;
        }
        if (!isQrValid()) {
            showQrExpired();
            return;
        }
        if (qrBitmap == null || requesting || loadingQr) {
            showToast("\u4e8c\u7ef4\u7801\u56fe\u7247\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            return;
        }
        // The write permission is only requested below API 29; once it is granted,
        // onRequestPermissionsResult calls this method again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_STORAGE);
            return;
        }
        Bitmap bitmap;
        try {
            // The worker recycles its bitmap, so it gets a copy and the displayed qrBitmap stays
            // intact.
            bitmap = qrBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (bitmap == null) {
                throw new IllegalStateException();
            }
        } catch (RuntimeException e) {
            showToast("");
            return;
        }
        // The bean is captured so onSaveFinished can tell whether the displayed code changed
        // during the save.
        WxQrCodeBean targetBean = qrCodeBean;
        int nextSequence = ++sequence;
        saving = true;
        updateButtons();
        try {
            // If the pool rejects the task, the copy is recycled here because the worker will
            // never run.
            BoundedThreadPool.getInstance().execute(() ->
                    saveBitmapToAlbum(bitmap, targetBean, nextSequence));
        } catch (RuntimeException e) {
            bitmap.recycle();
            saving = false;
            updateButtons();
            showToast("");
        }
    }

    /**
     * Runs on the pool thread. The saver gets a check it can call to see whether this bean is
     * still current; any exception leaves uri null, and the bitmap is recycled whatever happens.
     */
    private void saveBitmapToAlbum(Bitmap bitmap, WxQrCodeBean targetBean,
                                   int saveSequence) {
        Uri uri = null;
        try {
            uri = GalleryImageSaver.saveImage(getApplicationContext(),
                    bitmap, () -> isBeanValid(targetBean));
        } catch (Exception ignored) {
        } finally {
            bitmap.recycle();
        }
        Uri finalUri = uri;
        mainHandler.post(() -> onSaveFinished(saveSequence, targetBean,
                finalUri));
    }

    private void onSaveFinished(int saveSequence, WxQrCodeBean targetBean,
                                Uri uri) {
        // A result is stale if the session changed, a newer sequence started, the bean was
        // replaced or the code expired; any image it saved is deleted so the album keeps no
        // outdated code.
        if (!isSessionValid() || saveSequence != sequence
                || qrCodeBean != targetBean || !isQrValid()) {
            if (uri != null) {
                GalleryImageSaver.deleteImage(getApplicationContext(), uri);
            }
            // An invalid session finishes the screen; a valid one clears saving and shows either
            // the expired state or the updated buttons.
            if (!isSessionValid() && !finishing) {
                ensureLoggedIn();
            } else if (!finishing && isSessionValid()) {
                saving = false;
                if (!isQrValid()) {
                    showQrExpired();
                } else {
                    updateButtons();
                }
            }
            return;
        }
        saving = false;
        updateButtons();
        // A null uri means the save failed or was stopped, so the failure text is shown.
        showToast(uri == null ? ""
                : "\u6210\u529f\u4fdd\u5b58\u5230\u76f8\u518c");
    }

    /**
     * Finishes at most once with a toast; later calls return false quietly because finishing is
     * already set.
     */
    private boolean ensureLoggedIn() {
        if (isSessionValid()) {
            return true;
        }
        if (!finishing) {
            showToast("\u767b\u5f55\u72b6\u6001\u5df2\u53d8\u5316\uff0c\u8bf7\u8fd4\u56de\u540e\u91cd\u8bd5");
            finish();
        }
        return false;
    }

    /**
     * Any change in the captured identity makes this false, for example the stored access token
     * being rewritten by a new login. Every async callback checks it before touching state.
     */
    private boolean isSessionValid() {
        return !finishing && !isFinishing() && !isDestroyed()
                && session != null
                && session == AccountSession.getInstance()
                && Objects.equals(wechatAccount,
                AccountSession.userId)
                && Objects.equals(userId, session.userId)
                && Objects.equals(channel,
                AccountSession.getInstance().guestId)
                && Objects.equals(accessToken, getAccessToken());
    }

    private String getAccessToken() {
        return (String) ChannelConfig.get(this, "access_token", "");
    }

    /**
     * Called from the save worker thread; it also fails once a different bean has replaced the
     * target.
     */
    private boolean isBeanValid(WxQrCodeBean targetBean) {
        return isSessionValid() && qrCodeBean == targetBean
                && WxQrCodeUtils.isQrCodeValid(targetBean,
                System.currentTimeMillis());
    }

    private boolean isQrValid() {
        return WxQrCodeUtils.isQrCodeValid(qrCodeBean,
                System.currentTimeMillis());
    }

    /**
     * Share callbacks are posted to the main handler before they change flags or views.
     */
    private void postShareResult(int targetSequence, String message) {
        mainHandler.post(() -> onShareFinished(targetSequence, message));
    }

    private void onShareFinished(int targetSequence, String message) {
        // A result whose sequence was replaced by onResume, cancelPending or a later share is
        // dropped.
        if (!isSessionValid() || targetSequence != sequence) {
            return;
        }
        sharing = false;
        updateButtons();
        if (message != null) {
            showToast(message);
        }
    }

    /**
     * requestId is incremented before the Glide target is cleared, so the onLoadCleared triggered
     * by that clear sees a stale id and returns.
     */
    private void resetQrState() {
        requestId++;
        mainHandler.removeCallbacks(refreshRunnable);
        qrBitmap = null;
        qrImage.setImageDrawable(null);
        if (glideTarget != null) {
            requestManager.clear(glideTarget);
            glideTarget = null;
        }
        loadingQr = false;
    }

    private void updateButtons() {
        boolean valid = isSessionValid();
        // Save and share need a valid session, an unexpired code, a loaded bitmap and no other
        // operation running.
        boolean shareReady = valid && isQrValid()
                && qrBitmap != null && !requesting && !loadingQr
                && !saving && !sharing;
        wechatButton.setEnabled(shareReady);
        saveButton.setEnabled(shareReady);
        wechatButton.setAlpha(shareReady ? 1.0f : 0.45f);
        saveButton.setAlpha(shareReady ? 1.0f : 0.45f);
        saveButton.setText(saving ? "" : "");
        wechatButton.setText(sharing ? "\u6b63\u5728\u6253\u5f00\u5fae\u4fe1\u2026" : "");
        // Refresh ignores QR validity, so an expired or failed code can always be retried when
        // nothing else is running.
        boolean actionReady = isSessionValid() && !requesting && !loadingQr
                && !saving && !sharing;
        rightButton.setEnabled(actionReady);
        statusText.setEnabled(actionReady);
    }

    @Override
    protected void onPause() {
        // Opening WeChat pauses this screen; the flag lets onResume treat the return as the end of
        // the share.
        if (sharing) {
            shareInterrupted = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (session == null || finishing || !ensureLoggedIn()) {
            return;
        }
        // If no share callback arrived, sharing is cleared and sequence incremented, so a late
        // callback for that share is ignored.
        if (sharing && shareInterrupted) {
            sharing = false;
            sequence++;
            updateButtons();
        }
        // Shows the expired state and then requests a new code; requestQrCode's guards pass
        // because every flag is clear here.
        if ((expired || (qrCodeBean != null && !isQrValid()))
                && !requesting && !loadingQr && !saving && !sharing) {
            showQrExpired();
            requestQrCode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // A result that arrives after the session changed is ignored.
        if (requestCode != REQUEST_CODE_STORAGE || !isSessionValid()) {
            return;
        }
        // An empty result array counts as denied.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveQrToAlbum();
        } else {
            showToast("");
        }
    }

    /**
     * Runs once, from finish or onDestroy. It increments sequence to drop pending share and save
     * results, cancels the network request, and resetQrState drops the image load.
     */
    private void cancelPending() {
        if (finishing) {
            return;
        }
        finishing = true;
        sequence++;
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
        resetQrState();
    }

    @Override
    public void finish() {
        cancelPending();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        cancelPending();
        super.onDestroy();
    }
}
