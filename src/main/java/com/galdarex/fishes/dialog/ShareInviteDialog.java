/*
 * Shows a share sheet whose rows send either a web page or an image to the WEIXIN, WEIXIN_CIRCLE
 * or QQ targets through ShareHelper, plus a cancel button. Callers set the content with
 * setShareContent before the first show. onCreate, which runs once, sizes the window, binds the
 * views and fills in a default title and description.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.DisplayUtil;
import text.util.chars.StringUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.share.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareInviteDialog extends Dialog implements View.OnClickListener {

    LinearLayout wechatLayout;
    LinearLayout qqLayout;
    LinearLayout circleLayout;
    LinearLayout copyLinkLayout;
    TextView cancelView;

    String shareText;
    String shareTitle;
    String shareDesc;
    String shareUrl;
    String shareImage;

    private View.OnClickListener cancelListener;

    public ShareInviteDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    Context context;

    private void initViews() {
        wechatLayout = findViewById(R.id.m_wechat_ll);
        qqLayout = findViewById(R.id.m_qq_ll);
        circleLayout = findViewById(R.id.m_circle_ll);
        cancelView = findViewById(R.id.m_cancle_tv);

        // The QQ row is hidden here, so only the two remaining share rows and cancel receive taps.
        qqLayout.setVisibility(View.GONE);

        wechatLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    // Points storage bucket URLs at the configured CDN host.
    public static String replaceOssHost(String replaceUrl) {
        // Each fixed storage prefix, over either scheme, is replaced wherever it occurs by the
        // host from RemoteConfig; a URL holding none of them comes back unchanged. For example, a
        // URL that starts with the https bucket prefix and ends in /a.png becomes the CDN host
        // followed by /a.png.
        String cdnHost = RemoteConfig.getInstance().getCdnUrl();
        replaceUrl = replaceUrl.replace("https://media-bucket.example", cdnHost);
        replaceUrl = replaceUrl.replace("http://media-bucket.example", cdnHost);
        replaceUrl = replaceUrl.replace("http://oss-cn-qingdao.aliyuncs.com/media-bucket", cdnHost);
        return replaceUrl;
    }

    public void setShareContent(String title, String desc, String url, String imageUrl) {
        this.shareTitle = title;
        this.shareDesc = desc;
        this.shareUrl = url;
        this.shareImage = imageUrl;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_wechat_ll:
                // When StringUtil.isEmptyText reports shareUrl empty, shareImage is shared under
                // shareTitle with a compact timestamp appended; otherwise the page is shared with
                // its title and description. The dialog stays open after a share.
                if (StringUtil.isEmptyText(shareUrl)) {
                    ShareHelper.getInstance(context).shareImage(shareImage, SHARE_MEDIA.WEIXIN, shareTitle + StringUtil.compactTimestamp());
                } else {
                    ShareHelper.getInstance(context).shareWebPage(SHARE_MEDIA.WEIXIN, shareUrl, shareTitle, shareDesc);
                }
                break;

            case R.id.m_qq_ll:
                if (StringUtil.isEmptyText(shareUrl)) {
                    ShareHelper.getInstance(context).shareImage(shareImage, SHARE_MEDIA.QQ, shareTitle + StringUtil.compactTimestamp());
                } else {
                    ShareHelper.getInstance(context).shareWebPage(SHARE_MEDIA.QQ, shareUrl, shareTitle, shareDesc);
                }
                break;
            case R.id.m_circle_ll:
                if (StringUtil.isEmptyText(shareUrl)) {
                    ShareHelper.getInstance(context).shareImage(shareImage, SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle + StringUtil.compactTimestamp());
                } else {
                    ShareHelper.getInstance(context).shareWebPage(SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl, shareTitle, shareDesc);
                }
                break;
            case R.id.m_cancle_tv:
                // The optional cancel listener runs before the dialog closes.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_invite);

        // Width is the screen width less 30 sp converted to pixels; height wraps the content.
        getWindow().setLayout(DisplayUtil.getScreenWidth(context) - DisplayUtil.spToPx(30F, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();

        // Fall back to the default share text when nothing was set.
        if (shareTitle == null || shareTitle.isEmpty()) {
            // The defaults apply only when title and description are both empty; a description
            // without a title keeps the empty title.
            if (shareDesc == null || shareDesc.isEmpty()) {
                shareTitle = context.getString(R.string.app_name);
                shareDesc = context.getString(R.string.share_desc);
            }
        }

    }
}
