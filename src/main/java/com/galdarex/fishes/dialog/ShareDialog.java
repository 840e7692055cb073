/*
 * Lets the user share a TrackInfo through the Umeng social SDK as a WeChat mini program card, a
 * web link card, plain text, or through the system share chooser. The caller sets the track and
 * the two flags, then shows the dialog. onCreate picks the visible button rows from remote config
 * and builds shareUrl, shareTitle, shareDesc and, unless textOnly, the UMWeb card. onViewClicked
 * routes each click to one of the share methods, which read those fields, and every SDK share
 * reports back to shareListener.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import app.prefs.util.PrefsUtil;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.Random;

public class ShareDialog extends Dialog {
    /**
     * Must be an Activity for the SDK shares, because shareToPlatform and shareMiniProgram cast
     * it.
     */
    Context hostContext;
    @BindView(R.id.m_small_ll)
    LinearLayout mSmallLl;
    @BindView(R.id.m_circle_ll)
    LinearLayout mCircleLl;
    @BindView(R.id.m_other_ll)
    LinearLayout mOtherLl;
    @BindView(R.id.m_circle1_ll)
    LinearLayout mCircle1Ll;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.view)
    View view;
    /**
     * onCreate reads this without a null check, so setShareInfo has to be called before the dialog
     * is first shown.
     */
    TrackInfo shareInfo;
    /**
     * When true, the mini program row is hidden, no UMWeb is built, and platform shares send
     * shareInfo.name as plain text.
     */
    boolean textOnly = false;
    /**
     * When true, onCreate skips the host rewrite and uses the path, or the share host plus
     * uploadId, directly.
     */
    boolean skipUrlLookup = false;
    String shareTitle, shareDesc, shareUrl, shareText;
    /**
     * Stays null when textOnly, and shareToPlatform reads it only in its non-text branch.
     */
    UMWeb shareWeb;

    public ShareDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.hostContext = context;
    }

    public void setShareInfo(TrackInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }


    public void setSkipUrlLookup(boolean skipUrlLookup) {
        this.skipUrlLookup = skipUrlLookup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        ButterKnife.bind(this);
        // The width is the screen width less 30sp converted to pixels, which leaves a side margin;
        // the height wraps the content.
        getWindow().setLayout(DisplayUtil.getScreenWidth(hostContext) - DisplayUtil.spToPx(30, hostContext), WindowManager.LayoutParams.WRAP_CONTENT);
        int smallApp = RemoteConfig.getInstance().getShareWxSmallApp();
        boolean sharefriend = RemoteConfig.getInstance().isShareFriendEnabled();

        if (textOnly) smallApp = 0;

        // Without a mini program row, the other-share row shows and the circle row follows the
        // friend flag. With one, the small row and layout show, the first circle and other rows
        // hide, and the friend flag picks either mCircle1Ll or view.
        if (smallApp == 0) {
            mSmallLl.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            if (sharefriend) {
                mCircleLl.setVisibility(View.VISIBLE);
            } else {
                mCircleLl.setVisibility(View.GONE);
            }
            mOtherLl.setVisibility(View.VISIBLE);
        } else {
            mSmallLl.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            mCircleLl.setVisibility(View.GONE);
            mOtherLl.setVisibility(View.GONE);
            if (sharefriend) {
                mCircle1Ll.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            } else {
                mCircle1Ll.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        }
        this.shareTitle = shareInfo.delAd;
        this.shareDesc = shareInfo.mixFileName;
        ChargeCache.getInstance().fillStatus(shareInfo);
        if (!skipUrlLookup) {
            String host = RemoteConfig.getInstance().getShareHost();
            // Example: with host "h.example/s" and path "cdn.example/p?id=42", the path lacks the
            // host but has "id=", so shareUrl becomes "h.example/s?id=42". A path already on the
            // share host keeps its form and only has its asset hosts replaced.
            if (shareInfo.path != null) {
                if (!shareInfo.path.contains(host) && shareInfo.path.contains("id=")) {
                    // Rewrites a foreign host onto the share host while keeping only what follows
                    // the first "id=". A path without "id=" is kept as is and goes through
                    // replaceOssHost below.
                    shareUrl = host + "?id=" + shareInfo.path.split("id=")[1];
                } else {
                    shareUrl = shareInfo.path == null ? String.format(RemoteConfig.getInstance().getShareHost() + "?id=%s", shareInfo.uploadId) : shareInfo.path;
                    shareUrl = replaceOssHost(shareUrl);
                }

            } else {
                // With no path, the URL is the share host plus "?id=" and uploadId, for example
                // "h.example/s?id=42".
                shareUrl = shareInfo.path == null ? String.format(RemoteConfig.getInstance().getShareHost() + "?id=%s", shareInfo.uploadId) : shareInfo.path;
                shareUrl = replaceOssHost(shareUrl);
            }
        } else {
            shareUrl = shareInfo.path == null ? String.format(RemoteConfig.getInstance().getShareHost() + "?id=%s", shareInfo.uploadId) : shareInfo.path;
            shareUrl = replaceOssHost(shareUrl);
        }

        // pathUrl gets the same asset-host substitution as the share URL.
        shareText = shareInfo.pathUrl;
        shareText = replaceOssHost(shareText);
        // A title that StringUtil counts as empty becomes the app name. The next check also swaps
        // in the share_desc resource when the title and the description are both still empty.
        if (StringUtil.isEmptyText(shareTitle))
            shareTitle = hostContext.getString(R.string.app_name);
        if (shareTitle == null || shareTitle.isEmpty())
            if (shareDesc == null || shareDesc.isEmpty()) {
                shareTitle = hostContext.getString(R.string.app_name);
                shareDesc = hostContext.getString(R.string.share_desc);
            }
        // Any description that is still empty gets a fixed fallback text.
        if (shareDesc == null || shareDesc.isEmpty()) shareDesc = "专业配音服务软件";
        // The title is capped at 10 characters, so a 14-character title keeps its first 10.
        if (shareTitle.length() > 10) {
            shareTitle = shareTitle.substring(0, 10);
        }
        if (!shareUrl.startsWith("http")) {
            shareUrl = "http://" + shareUrl;
        }
        if (!textOnly) {
            shareWeb = new UMWeb(shareUrl);
            shareWeb.setTitle(shareTitle);//标题
            shareWeb.setThumb(new UMImage(hostContext, "https://assets.example/android/logo/wzzyy.png"));
            shareWeb.setDescription(shareDesc);//描述
        }

    }

    public static String replaceOssHost(String iUrl) {
        String host = RemoteConfig.getInstance().getOssHost();

        String result = iUrl.replace("https://assets.example", host).replace("http://assets.example", host).replace("http://storage.example/assets", host);
        return result;
    }

    /**
     * The circle and other actions each have two ids because onCreate shows one of two row
     * layouts.
     */
    @OnClick({R.id.m_small_ll, R.id.m_circle_ll, R.id.m_other_ll, R.id.m_cancle_tv, R.id.m_circle1_ll, R.id.m_wechat_ll, R.id.m_qq_ll, R.id.m_other1_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_small_ll:
                shareWithIdCheck();
                break;
            case R.id.m_circle_ll:
            case R.id.m_circle1_ll:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.m_other_ll:
            case R.id.m_other1_ll:
                shareByIntent();
                break;
            case R.id.m_cancle_tv:
                dismiss();
                break;
            case R.id.m_wechat_ll:

                shareWechatMaybeMini();
                break;
            case R.id.m_qq_ll:
                shareToPlatform(SHARE_MEDIA.QQ);
                break;
        }
    }

    // Shares as a mini program for a configured percentage of clicks, otherwise as a normal WeChat share.
    private void shareWechatMaybeMini() {

        // The ratio acts as a percentage. nextInt(100) yields 0 to 99, so a ratio of 30 sends the
        // 30 values 0 to 29 to the mini program path. A ratio of 0 never does, and 100 or more
        // always does.
        int mini_ratio = RemoteConfig.getInstance().getMiniProgramRatio();

        int value = new Random().nextInt(100);
        if (value < mini_ratio) {
            shareWithIdCheck();
        } else {

            shareToPlatform(SHARE_MEDIA.WEIXIN);
        }
    }

    private void shareWithIdCheck() {
        String[] str = shareUrl.split("id=");
        if (str.length > 1) {
            shareMiniProgram(str);
        } else {
            shareToPlatform(SHARE_MEDIA.WEIXIN);
        }
    }


    /**
     * Sends the share URL as plain text through the system chooser, whatever textOnly is, without
     * the SDK or shareListener.
     */
    private void shareByIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        hostContext.startActivity(Intent.createChooser(shareIntent, "分享到:"));
    }

    /**
     * The cast to Activity throws ClassCastException if the dialog was built with any other
     * Context.
     */
    private void shareToPlatform(SHARE_MEDIA target) {
        if (textOnly)
            new ShareAction((Activity) hostContext).setPlatform(target).withText(shareInfo.name).setCallback(shareListener).share();
        else
            new ShareAction((Activity) hostContext).setPlatform(target).withMedia(shareWeb).setCallback(shareListener).share();
    }


    private void shareMiniProgram(String[] pid) {

        UMMin umMin = new UMMin(shareUrl);
        umMin.setThumb(new UMImage(hostContext, "https://static.example/app/small_wx/wechat_small.png"));
        umMin.setTitle(shareTitle);
        umMin.setDescription(shareDesc);
        // pid[1] is the text between the first and second "id=" in shareUrl. With pid[1] "42" and
        // no "homesample.php" in the URL, the path is "pages/share/share?id=42&type=2".
        if (shareUrl.contains("homesample.php")) {
            umMin.setPath("pages/share/share?id=" + pid[1] + "&type=1");
        } else {
            umMin.setPath("pages/share/share?id=" + pid[1] + "&type=2");
        }

        // The configured mini program id goes through PrefsUtil.decode before it is set as the
        // user name.
        String mpid = PrefsUtil.decode(RemoteConfig.getInstance().getMiniProgramId());
        umMin.setUserName(mpid);


        new ShareAction((Activity) hostContext)
                .withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share();
    }


    /**
     * Shows a short toast for result, error and cancel, and does nothing on start.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            ToastUtil.showToast(hostContext, "成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(hostContext, "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showToast(hostContext, "取消");
        }
    };
}
