/*
 * Shows a web page passed in by intent inside a WebView and exposes a JavaScript bridge named
 * shareObj that the invite page uses to ask for account data and actions. Bridge calls arrive off
 * the UI thread and start UserBindingApi requests. Their callbacks post Messages to the handler,
 * which runs on the main looper and either calls a JavaScript function in the page or shows a
 * toast. currentPageUrl is written by the WebViewClient and read by the bridge to gate requests.
 * The activity registers with RxBus in initView and unregisters in onDestroy, so a login refresh
 * can reload the invite page.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.ProgressWheel;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.UserBindingApi;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.RuleDialog;
import com.galdarex.fishes.dialog.ShareInviteDialog;
import com.galdarex.fishes.ui.main.BaseActivity;

import text.util.chars.StringUtil;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_TITLE = "title";
    String title;
    private static final String KEY_URL = "key_url";
    String url;
    WebView webView;
    LinearLayout rootLayout;
    private RelativeLayout loadingLayout;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods read it on
     * the WebView's JavaScript thread.
     */
    private volatile String currentPageUrl;
    TextView titleView;
    /**
     * Created during field initialisation on the main thread, so every message is handled there
     * and may touch the WebView. The what codes are 100 for balance info, 200 for invite records,
     * 300 for award records and 400 for a toast.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    String t = (String) msg.obj;
                    // Expects the result as at least three values separated by semicolons: "1;2;3"
                    // becomes javascript:showData(1,2,3). Each part is inserted as written, so
                    // each must already be a JavaScript literal.
                    String[] tt = t.split(";");
                    webView.loadUrl("javascript:showData(" + tt[0] + "," + tt[1] + "," + tt[2] + ")");
                    break;
                case 200:
                    String m = (String) msg.obj;
                    // The raw server result becomes the function argument, so it has to be valid
                    // JavaScript such as JSON.
                    webView.loadUrl("javascript:showInviteRecord(" + m + ")");
                    break;
                case 300:
                    String m1 = (String) msg.obj;
                    webView.loadUrl("javascript:showAwardRecord(" + m1 + ")");
                    break;
                case 400:
                    String tt1 = (String) msg.obj;
                    ToastUtil.showToast(HelpActivity.this, tt1);
                    // Only requestWithdraw sets arg1 to 100. After a withdrawal succeeds or fails,
                    // this closes the page's box and reloads the balance.
                    if (msg.arg1 == 100) {
                        webView.loadUrl("javascript:closeBox()");
                        loadInviteInfo();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; the plain Handler there does
            // nothing.
            return false;
        }
    });
    private ProgressWheel progressWheel;
    @Override
    protected void initView() {
        RxBus.get().register(this);
        rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);
        CommonUtils.setStatusBarPadding(this, rootLayout);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.m_title_tv);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        Intent intent = getIntent();
        // The URL was put as a String, which is Serializable, so the cast holds. There is no null
        // check, so a launch without it fails at the startsWith call below.
        url = (String) intent.getSerializableExtra(KEY_URL);
        title = intent.getStringExtra(KEY_TITLE);
        if (StringUtil.hasText(title)) {
            titleView.setText(title);
        } else {
            // An empty title makes onPageFinished show the page's own title, and it keeps the
            // equals call in onClick from receiving null.
            title = "";
        }
        webView = (WebView) findViewById(R.id.webView1);

        // Clearing the cache, form data, history and all WebStorage data makes each opening start
        // without web data stored from earlier visits.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();

        WebStorage.getInstance().deleteAllData();
        final WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setDomStorageEnabled(true);
        // The page reaches the JsBridge methods as window.shareObj. This works only because
        // JavaScript is enabled just above.
        webView.addJavascriptInterface(new JsBridge(), "shareObj");
        progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(DimensionUtils.dp2px(1.5f));
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading layout stays visible while progress is below 100 and is hidden once
                // the page reports full progress.
                if (newProgress == 100) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recording the URL as loading starts means bridge checks see the new page even
                // before it finishes.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (StringUtil.isEmptyText(title)) {
                    titleView.setText(view.getTitle());
                }
            }
        });
        // Invite pages get a fixed title, so onPageFinished never replaces it with the page title.
        if (url.startsWith("http://www.promo.example/invite/")) {
            title = "产品推荐官";
            titleView.setText("产品推荐官");
            // The page still loads behind the dialog. Cancelling closes the activity; confirming
            // opens login, whose refresh event onRefresh handles.
            if (!AccountSession.getInstance().isLoggedIn()) {
                AskDialog askDialog = new AskDialog(this, "", "您还未登录，请先去登录!", "登录", "取消");
                askDialog.setCanceledOnTouchOutside(false);
                askDialog.setListener(new AskDialog.AskDialogListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        CommonUtils.goToLogin(HelpActivity.this);
                    }
                });
                askDialog.show();
            }
        }
        webView.loadUrl(url);

    }
    private boolean isInvitePageLoaded() {
        String current = currentPageUrl;
        // Gates every data and withdrawal request so that they run only while an invite URL is the
        // current page.
        return current != null && current.startsWith("http://www.promo.example/invite/");
    }

    /**
     * The type string from the page goes straight to fetchByType. Success is rendered by
     * showAwardRecord and failure becomes a toast.
     */
    private void loadAwardRecord(String s) {
        new UserBindingApi(this).fetchByType(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onFailed(String errorMsg) {
                Message message = new Message();
                message.what = 400;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 300;
                message.obj = result;
                handler.sendMessage(message);
            }
        }, s);
    }
    private void bindInviteCode(String s) {
        new UserBindingApi(this).bindUser(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onFailed(String errorMsg) {
                Message message = new Message();
                message.what = 400;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }

            // Success shows a fixed toast and leaves arg1 unset, so the page's box stays open and
            // the balance is not refreshed.
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 400;
                message.obj = "绑定邀请人成功!";
                handler.sendMessage(message);
            }
        }, s);
    }
    private void loadInviteRecord() {
        new UserBindingApi(this).fetchStatus(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onFailed(String errorMsg) {
                Message message = new Message();
                message.what = 400;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 200;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }
    private void loadInviteInfo() {
        new UserBindingApi(this).fetchBalance(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 100;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * The arguments are cash, account, name and type in the order the page supplies them.
     */
    private void requestWithdraw(String s, String s1, String s2, String s3) {
        new UserBindingApi(this).withdrawCash(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onFailed(String errorMsg) {
                Message message = new Message();
                message.what = 400;
                message.obj = errorMsg;
                message.arg1 = 100;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = 400;
                message.obj = "提现成功!";
                message.arg1 = 100;
                handler.sendMessage(message);
            }
        }, s, s1, s2, s3);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.m_back_iv)) {
            // On the invite page the back icon closes the activity without walking back through
            // web history.
            if (title.equals("产品推荐官")) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the back icon, the system back key always steps back through web history first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause and resume to the WebView so that page processing stops
        // and restarts with it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Loading an empty HTML document replaces the current page after the bridge's listener is
        // gone.
        webView.loadData("", "text/html; charset=UTF-8", null);
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
        // Only a "userinfo" refresh on an activity opened for an invite URL reloads the page. It
        // uses the current user id, and clearing history keeps back navigation from returning to
        // the logged-out page.
        if (tagMessage.tag.equals("userinfo") && url.startsWith("http://www.promo.example/invite/")) {
            webView.clearHistory();
            webView.loadUrl("http://www.promo.example/invite/share/index.html?osid=android&userid=" + AccountSession.getInstance().userId);
        }
    }

    /**
     * The title may be null or empty; the page title is then shown once loading ends. Launch
     * failures are printed and swallowed.
     */
    public static void startWithTitle(Activity activity, String s,String url){
        try {
            Intent intent = new Intent(activity, HelpActivity.class);
            intent.putExtra(KEY_TITLE, s);
            intent.putExtra(KEY_URL, url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWithUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent(activity, HelpActivity.class);
            intent.putExtra(KEY_URL, url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Methods here run on the WebView's JavaScript thread, so share and activeRules move dialog
     * creation onto the UI thread. Data requests only post their results back through the handler.
     */
    private class JsBridge {

        @JavascriptInterface
        public void share(String title, String content, String shareUrl, String picUrl) {
            runOnUiThread(() -> {
                ShareInviteDialog dialog = new ShareInviteDialog(HelpActivity.this);
                // setShareContent takes the picture URL before the share URL, the reverse of the
                // order in this method's parameters.
                dialog.setShareContent(title, content, picUrl, shareUrl);
                dialog.show();
            });
        }

        @JavascriptInterface
        public void activeRules() {
            runOnUiThread(() -> {
                RuleDialog dialog = new RuleDialog(HelpActivity.this);
                dialog.show();
            });
        }

        @JavascriptInterface
        public void qrcode(String text) {
            Intent intent = new Intent(HelpActivity.this, QrCodeActivity.class);
            // The text reaches QrCodeActivity under the extra key "qrcode".
            intent.putExtra("qrcode", text);
            startActivity(intent);
        }

        @JavascriptInterface
        public void getInviteInfo() {
            if (!isInvitePageLoaded()) {
                return;
            }
            loadInviteInfo();
        }

        @JavascriptInterface
        public void getInviteRecord() {
            if (!isInvitePageLoaded()) {
                return;
            }
            loadInviteRecord();
        }

        @JavascriptInterface
        public void inviteCode(String userId) {
            if (!isInvitePageLoaded()) {
                return;
            }
            // The value the page passes as userId is sent to bindUser as the invite code.
            bindInviteCode(userId);
        }

        @JavascriptInterface
        public void getAwardRecord(String type) {
            if (!isInvitePageLoaded()) {
                return;
            }
            loadAwardRecord(type);
        }

        @JavascriptInterface
        public void withdraw(String cash, String account, String name, String type) {
            if (!isInvitePageLoaded()) {
                return;
            }
            requestWithdraw(cash, account, name, type);
        }
    }
}
