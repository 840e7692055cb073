/*
 * Shares images and web links to a chosen platform with the Umeng share SDK, through one shared
 * helper that holds the last context passed to getInstance. Both share methods first resolve that
 * context to a live Activity and do nothing when it is not one or is finishing. Each share gets
 * its own ShareListener, which turns the SDK's result into a toast on that Activity.
 */
package com.galdarex.fishes.share;

import android.app.Activity;
import android.content.Context;

import app.prefs.ToastUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares an image or a web page to WeChat, WeChat Moments or QQ through the share SDK.
 */
public class ShareHelper {
    private static ShareHelper instance;
    private Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * The context of the latest call replaces the earlier one; sharing needs it to be an Activity.
     */
    public static synchronized ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }
        instance.context = context;
        return instance;
    }

    /** Shares the image at imgUrl, with title as its text. */
    public void shareImage(String imgUrl, SHARE_MEDIA platform, String title) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        new ShareAction(activity)
                .setPlatform(platform)
                .withText(title)
                .withMedia(new UMImage(activity, imgUrl))
                .setCallback(new ShareListener(activity))
                .share();
    }

    /** Shares a link to the page at url with its title and description. */
    public void shareWebPage(SHARE_MEDIA platform, String url, String title, String description) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The link card carries the title and description; unlike shareImage, no separate text is
        // set.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(new ShareListener(activity))
                .share();
    }

    /**
     * Returns null for a context that is not an Activity, such as the application context, and for
     * an Activity that is finishing; callers then skip the share.
     */
    private Activity getActivity() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return (Activity) context;
        }
        return null;
    }

    private static final class ShareListener implements UMShareListener {
        /**
         * The Activity captured when the share started; later getInstance calls do not change
         * where this share's toasts appear.
         */
        private final Activity activity;

        ShareListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showToast(activity, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Only the error toast is skipped once the Activity is finishing.
            if (!activity.isFinishing()) {
                ToastUtil.showToast(activity, "分享失败，请重试");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showToast(activity, "已取消分享");
        }
    }
}
