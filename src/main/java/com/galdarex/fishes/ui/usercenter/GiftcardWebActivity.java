/*
 * Shows the gift card web page in a WebView, addressed by the remotely configured URL with the
 * current account's user id and session id appended, and closes when the back view is tapped.
 */
package com.galdarex.fishes.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.R;

public class GiftcardWebActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGiftcardPage();
    }

    void loadGiftcardPage() {
        // The layout must be set first, since the lookups below search it.
        setContentView(R.layout.activity_giftcard_webview);
        findViewById(R.id.back).setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.giftcard_webview);
        // A base URL X with user 42 and session abc yields X?userid=42&sid=abc.
        webView.loadUrl(String.format("%s?userid=%s&sid=%s",
                RemoteConfig.getInstance().getGiftCardUrl(), AccountSession.getInstance().userId,
                AccountSession.getInstance().sessionId));
    }

    @Override
    public void onClick(View view) {
        // Only the back view finishes the screen; other ids do nothing.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
