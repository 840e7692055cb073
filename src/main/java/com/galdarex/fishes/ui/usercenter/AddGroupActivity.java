/*
 * Shows a web help or customer-service page in an embedded WebView and lets scripts on that page
 * trigger native actions. initView reads the target url and title from the launching Intent and
 * falls back to a fixed help page when the url is empty or not http/https. It then configures the
 * WebView and registers JoinGroupInterface as "GroupHandler" before loading. Page scripts call
 * that bridge to open a QQ group join, share an image to WeChat through ShareHelper, or open a
 * WeChat customer-service chat. Back navigation walks the WebView history before finishing, and
 * pause and resume are forwarded to the WebView.
 */
package com.galdarex.fishes.ui.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.widget.ProgressWheel;
import com.galdarex.fishes.share.ShareHelper;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import text.util.chars.StringUtil;
import lib.log.core.Logger;

public class AddGroupActivity extends BaseActivity implements View.OnClickListener {
    String url;
    WebView webView;
    private ProgressWheel progressWheel;
    LinearLayout rootLayout;
    TextView titleTextView;
    TextView rightTextView;
    private RelativeLayout loadingLayout;
    String title;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        // Either extra may be absent and come back null; both are checked below before use.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        rootLayout = findViewById(R.id.m_root_ll);
        CommonUtils.setStatusBarPadding(this, rootLayout);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        rightTextView = findViewById(R.id.m_right_tv);
        titleTextView = findViewById(R.id.m_title_tv);
        loadingLayout = findViewById(R.id.loading_layout);
        if (StringUtil.isEmptyText(url) || !isWebUrl(url)) {
            url = "http://help.example/app/android/help/index.html";
        }
        // With a supplied title the right-hand text, which opens FeedBackActivity in onClick, is
        // hidden. Without one the default title resource shows and that button stays visible.
        if (StringUtil.isEmptyText(title)) {
            titleTextView.setText(R.string.智能客服);
        } else {
            titleTextView.setText(title);
            rightTextView.setVisibility(View.GONE);
        }

        webView = findViewById(R.id.webView1);
        // Clears every origin's JavaScript storage held by WebStorage, so the page starts without
        // DOM or database data left from earlier visits.
        WebStorage.getInstance().deleteAllData();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings setting = webView.getSettings();
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);
        // LOAD_NO_CACHE makes each load go to the network instead of reusing cached responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);

        progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(DimensionUtils.dp2px(1.5f));

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        loadingLayout.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.log("error==" + error.toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error instead of continuing.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    // Only the help page's own site stays in this view, which holds the GroupHandler
                    // bridge; a link to another site opens in the browser.
                    if (java.util.Objects.equals(Uri.parse(url).getHost(), Uri.parse(AddGroupActivity.this.url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Registered before loadUrl so the first page's scripts can already reach GroupHandler.
        webView.addJavascriptInterface(new JoinGroupInterface(), "GroupHandler");

        webView.loadUrl(url);

    }

    private static boolean isWebUrl(String value) {
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }


    /****************
     *
     * 发起手Q客户端申请加群流程
     *
     * @param key 加群key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String uin, String key) {
        // The key is appended to the prebuilt query as given. Any exception from startActivity,
        // such as no app handling the scheme, shows the toast and returns false.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(this, " 未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back icon in onClick: step back in page history first, finish only at
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else finish();
                break;
            case R.id.m_right_tv:
                startActivity(new Intent(this, FeedBackActivity.class));
                // Finishing here means returning from the feedback screen does not come back to
                // this page.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and replaces the page with an empty HTML document.
        webView.loadData("", "text/html; charset=UTF-8", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause lets the WebView suspend its extra processing while the activity is in
        // the background; onResume reverses it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    public class JoinGroupInterface {

        /**
         * Bridge methods are called from the WebView's JavaScript thread, not the UI thread. Only
         * the first and third arguments are passed on, and a null key does nothing.
         */
        @JavascriptInterface
        public void jointQQ(String s, String s1, String key) {
            if (key != null) {
                joinQQGroup(s, key);
            }
        }

        @JavascriptInterface
        public void jointWX(String desc, String imgUrl) {
            // A null image url skips the share entirely.
            if (imgUrl != null) {
                shareToWeixin(desc, imgUrl);
            }
        }

        @JavascriptInterface
        public void jointWX2(String no) {
            // A fresh IWXAPI is created on each call. When the installed WeChat reports a
            // supported API level below the threshold, only a toast is shown.
            IWXAPI api = WXAPIFactory.createWXAPI(AddGroupActivity.this, "YOUR_WECHAT_APP_ID");
            if (api.getWXAppSupportAPI() >= 0x2800073A) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = "YOUR_CORP_ID";
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                api.sendReq(req);
            } else {
                showToast("请安装微信，或使用扫码联系客服");
            }
        }
    }

    public boolean shareToWeixin(String desc, String imgUrl) {
        // The description gets StringUtil.compactTimestamp() appended. True is returned whatever
        // the share's outcome.
        ShareHelper.getInstance(this).shareImage(imgUrl, SHARE_MEDIA.WEIXIN, desc + StringUtil.compactTimestamp());
        return true;
    }
}
