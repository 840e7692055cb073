/*
 * Shares a WeChat mini-program card through the Umeng share SDK, using a thumbnail loaded by
 * Glide. share2 moves to the main thread, checks that the activity is alive, started and
 * configured, cancels any earlier share for that activity, and starts a ShareTask. The task loads
 * the cover, or uses the bundled default, within a 6-second limit. It then encodes the thumbnail
 * and calls shareInvoker at most once. activeShares keeps one task per activity. A snapshot of
 * account, session and token drops the share if they change while the image loads.
 */
package com.galdarex.fishes.ui.exportshare;

import lib.log.core.Logger;

import app.prefs.ChannelConfig;
import app.prefs.ToastUtil;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.session.AccountSession;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 微信分享简化类。
 */
public final class WechatShareHelper {
    /**
     * Weak keys let a destroyed activity be collected even if its task is never cleaned up. The
     * map is only touched on the main thread.
     */
    private static final Map<Activity, ShareTask> activeShares = new WeakHashMap<>();
    /**
     * The single place the SDK call is made; it defaults to doShareWechat.
     */
    private static ShareInvoker shareInvoker = WechatShareHelper::doShareWechat;

    public interface ShareInvoker {
        void invoke(Activity activity, String url, String text, byte[] image);
    }

    private WechatShareHelper() {
    }

    private static String buildShareKey() {
        // Joins user id, session id and stored access token with newlines; any change in the three
        // between start and send makes the keys differ.
        return AccountSession.userId + "\n"
                + AccountSession.sessionId + "\n"
                + ChannelConfig.getString(MyApplication.getInstance(), "access_token", "");
    }

    private static void doShareWechat(Activity activity, String url, String text, byte[] image) {
        // The card carries a fixed web page URL, the thumbnail bytes, the text as both title and
        // description, the share path, and the mini-program id from remote config.
        UMMin min = new UMMin("http://www.qq.com");
        min.setThumb(new UMImage(activity, image));
        min.setTitle(text);
        min.setDescription(text);
        min.setPath(url);
        min.setUserName(RemoteConfig.getInstance().getDefaultShareVipSmallId());

        new ShareAction(activity)
                .withMedia(min)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Logger.info("WechatShare cancelled");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Logger.error("WechatShare failed: " + throwable);
                        // The activity is checked both before and after the post to the main
                        // thread, so no toast is shown on a closing screen.
                        if (activity.isFinishing() || activity.isDestroyed()) return;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (activity.isFinishing() || activity.isDestroyed()) return;
                            ToastUtil.showToast(activity, "微信分享失败，请重试");
                        });
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Logger.info("WechatShare success");
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Logger.info("WechatShare start");
                    }
                })
                .share();
    }

    public static void share2(Activity activity, String scheme, String title, String imgUrl) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts itself to the main thread so the map, the Glide target and the lifecycle
            // observer are all used from one thread.
            new Handler(Looper.getMainLooper()).post(() -> share2(activity, scheme, title, imgUrl));
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // A share requested while the activity is below STARTED is dropped without a message.
        if (activity instanceof LifecycleOwner
                && !((LifecycleOwner) activity).getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        // Both the share path and the mini-program id are required before any image work starts.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(RemoteConfig.getInstance().getDefaultShareVipSmallId())) {
            ToastUtil.showToast(activity, "分享配置不完整，请稍后重试");
            return;
        }

        ShareTask previous = activeShares.remove(activity);
        // Cancelling the earlier task stops its load and timeout, so only the latest request for
        // this activity is sent.
        if (previous != null) previous.cancel();

        ShareTask task = new ShareTask(activity, scheme, title);
        activeShares.put(activity, task);
        task.start(imgUrl);
    }

    private static final class ShareTask {
        final Activity activity;
        final String path;
        final String title;
        /**
         * Captured when the task is created and compared again just before sending.
         */
        final String contextKey = buildShareKey();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final LifecycleEventObserver lifecycleObserver;

        RequestManager requestManager;
        CustomTarget<Bitmap> bitmapTarget;
        boolean finished;

        ShareTask(Activity activity, String path, String title) {
            this.activity = activity;
            this.path = path;
            this.title = title;
            this.lifecycleObserver = (LifecycleOwner source, Lifecycle.Event event) -> {
                // Leaving the screen cancels the task, so the share dialog never opens over
                // another screen.
                if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
                    cancel();
                }
            };
        }

        void start(String imgUrl) {
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycleObserver);
            }
            if (finished) return;

            // The bundled default cover is used instead of downloading the default image
            if (CoverUrlMatcher.matches(imgUrl, "https://cdn.share.example/app/default.png")) {
                onBitmapReady(null);
                return;
            }

            // Loads into a 320×320 target. Success and failure are both posted to the main
            // handler, and a failure falls back to the bundled thumbnail.
            bitmapTarget = new CustomTarget<Bitmap>(320, 320) {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap,
                                            @Nullable Transition<? super Bitmap> transition) {
                    mainHandler.post(() -> onBitmapReady(bitmap));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Logger.info("WechatShare custom cover failed; using bundled thumbnail");
                    mainHandler.post(() -> onBitmapReady(null));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            };

            // This 6000 ms guard is longer than Glide's 5000 ms timeout. The first result to
            // arrive wins, and cancel removes this pending post.
            mainHandler.postDelayed(this::onTimeout, 6000L);
            try {
                requestManager = Glide.with(activity.getApplicationContext());
                requestManager.asBitmap()
                        .load(imgUrl)
                        .timeout(5000)
                        .into(bitmapTarget);
            } catch (RuntimeException e) {
                // If Glide cannot even start, the share continues at once with the default
                // thumbnail.
                onBitmapReady(null);
            }
        }

        private void onTimeout() {
            onBitmapReady(null);
        }

        void onBitmapReady(Bitmap result) {
            if (finished) return;
            // Drops the share if the activity is closing or the account context differs from the
            // one captured at start.
            if (activity.isFinishing() || activity.isDestroyed() || !contextKey.equals(buildShareKey())) {
                cancel();
                return;
            }

            byte[] bytes;
            try {
                bytes = result == null
                        ? ThumbnailEncoder.createDefaultThumbnail(activity)
                        : ThumbnailEncoder.compressThumbnail(result);
            } catch (RuntimeException e) {
                // If compression fails, the default thumbnail is tried. If that fails as well, the
                // task ends with a toast.
                try {
                    bytes = ThumbnailEncoder.createDefaultThumbnail(activity);
                } catch (RuntimeException fallback) {
                    cancel();
                    ToastUtil.showToast(activity, "分享封面准备失败，请重试");
                    return;
                }
            }

            // Cancelling before sending marks the task finished, removes the timeout, and releases
            // the Glide target. Any late callback is then ignored; the bitmap is already copied
            // into bytes.
            cancel();
            Logger.info("WechatShare thumbnail bytes=" + bytes.length);
            try {
                shareInvoker.invoke(activity, path, title, bytes);
            } catch (RuntimeException e) {
                Logger.error("WechatShare SDK error: " + e);
                ToastUtil.showToast(activity, "无法打开微信分享，请重试");
            }
        }

        void cancel() {
            // Idempotent: the flag makes repeat calls from timeout, lifecycle or replacement do
            // nothing.
            if (finished) return;
            finished = true;
            mainHandler.removeCallbacksAndMessages(null);
            // The entry is only removed while it still points to this task, so cancelling a
            // replaced task leaves the newer one in place.
            if (activeShares.get(activity) == this) activeShares.remove(activity);
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().removeObserver(lifecycleObserver);
            }
            if (bitmapTarget != null && requestManager != null) {
                // Clearing the target stops an in-flight load and releases its bitmap.
                requestManager.clear(bitmapTarget);
            }
        }
    }
}
