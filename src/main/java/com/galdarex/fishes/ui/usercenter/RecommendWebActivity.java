/*
 * Opens a recommendation page in a WebView. The page address is the remote-config URL with the
 * current user id and session id added as query parameters. A rights refresh starts before the
 * page load. The loading overlay hides when progress reaches 100, and the header takes the page
 * title once loading finishes. Every link opens inside the same WebView, so the back button first
 * walks the WebView history and finishes the activity only when no history is left.
 */
package com.galdarex.fishes.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.R;

public class RecommendWebActivity extends Activity implements View.OnClickListener {

    private RelativeLayout loadingLayout;
    WebView webView;
    TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWebView();
    }

    void setupWebView() {
        setContentView(R.layout.activity_recommend_webview);
        findViewById(R.id.back).setOnClickListener(this);
        titleTv = findViewById(R.id.title);
        loadingLayout = findViewById(R.id.loading_layout);
        webView = findViewById(R.id.webView1);
        RightsManager instance = RightsManager.getInstance(this);
        // The refresh is started with no callback, so the page load does not wait for it.
        instance.refreshRights("", null);
        // Values are inserted without encoding. A base BASE with user 42 and session S gives
        // BASE?userid=42&sid=S.
        String url = String.format("%s?userid=%s&sid=%s", RemoteConfig.getInstance().getRecommendCodeUrl(),
                AccountSession.getInstance().userId, AccountSession.getInstance().sessionId);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a report of exactly 100 hides the overlay, and the overlay is never shown
                // again.
                if (100 == newProgress) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleTv.setText(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this WebView and true is returned. This adds history
                // entries that the back button later steps through.
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Back steps one page back in the WebView history and closes the screen only on the
            // first page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
}
