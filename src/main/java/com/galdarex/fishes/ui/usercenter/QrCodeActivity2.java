/*
 * Builds an invite screen: it reads two commission rates from RemoteConfig, formats each with its
 * last three characters in red, then fetches an access token and, with it, a QR bitmap from
 * WeChatLinkClient. Once the bitmap is shown, the content layout is captured and saved, and the
 * save callback sets permissionGranted and opens the share dialog. The share button reopens that
 * dialog only after a save has succeeded; otherwise it toasts and closes. On destroy, the file at
 * qrFilePath is deleted.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.ToastUtil;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.Callbacks;
import com.galdarex.fishes.api.request.WeChatLinkClient;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.ShareInviteDialog;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

public class QrCodeActivity2 extends BaseActivity implements View.OnClickListener {

    ImageView qrIv;
    ImageView backIv;
    ImageView shareIv;
    RelativeLayout rootLayout;
    String qrCodeContent;
    String qrFilePath = PathConfig.qrCodePath();
    private TextView tierOneCommissionTv;
    private TextView tierTwoCommissionTv;
    ConstraintLayout contentLayout;
    boolean pending;
    /**
     * Set only in the save callback; onClick reads it to decide between reopening the dialog and
     * closing.
     */
    boolean permissionGranted = false;

    // Saves a snapshot of the invite layout; once saved, sharing is enabled.
    private void requestPermission() {
        try {
            // Runs from the QR callback after setImageBitmap, so the capture comes after the
            // bitmap is set.
            Bitmap bitmap = CommonUtils.captureView(contentLayout);
            CommonUtils.saveInviteImage(bitmap, this, new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // The flag is set before the dialog opens, so a later share tap can reopen it
                    // instead of closing the screen.
                    permissionGranted = true;
                    ShareInviteDialog dialog = new ShareInviteDialog(QrCodeActivity2.this);
                    dialog.setCancelable(false);
                    dialog.setCancelListener(v -> {
                        finish();
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            // Any capture or save exception leaves permissionGranted false, so a share tap then
            // toasts and finishes.
            e.printStackTrace();
        }
    }

    private void loadQrCode() {
        WeChatLinkClient weChatLinkClient = new WeChatLinkClient(this);
        // Two chained requests: the token from this call is the value passed to
        // getUnlimitedQrCode.
        weChatLinkClient.fetchAccessToken(new ResultCallback() {
            @Override
            public void onSuccess(String value) {
                weChatLinkClient.getUnlimitedQrCode(value, new WeChatLinkClient.BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        // Posts to the UI thread so the view update and capture run there whatever
                        // thread delivers the bitmap.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The response can arrive after the user has left, so a finishing
                                // or destroyed activity is not touched.
                                if (isFinishing() || isDestroyed()) return;
                                qrIv.setImageBitmap(bitmap);
                                requestPermission();
                            }
                        });
                    }

                    @Override
                    public void onFailed(String message) {
                        Callbacks.deliverString(this, message);
                    }
                });
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFailed(String key, String message) {
                // Keyed failures go to CallbackDispatcher with this token callback as the source.
                CallbackDispatcher.notifyFailed(this, key, message);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode2;
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarDarkIcon(false).init();
        qrCodeContent = getIntent().getStringExtra("qrcode");
        qrIv = (ImageView) findViewById(R.id.m_qr_iv);
        backIv = (ImageView) findViewById(R.id.m_back_iv);
        contentLayout = (ConstraintLayout) findViewById(R.id.layout);
        shareIv = (ImageView) findViewById(R.id.m_share_iv);
        tierOneCommissionTv = (TextView) findViewById(R.id.tier_one_commission_rate_tv);
        tierTwoCommissionTv = (TextView) findViewById(R.id.tier_two_commission_rate_tv);
        String proxyReward = RemoteConfig.getInstance().getProxyReward();
        // proxyReward must hold at least two ';'-separated entries; index 0 feeds the first tier
        // and index 1 the second, or indexing throws.
        String[] rewardArray = proxyReward.split(";");
        // Each entry goes to CommonUtils.multiplyDecimal with "100" and 0, and the result fills
        // the format string.
        String s1 = String.format(getString(R.string.lower_commission_rate), CommonUtils.multiplyDecimal(rewardArray[0], "100", 0));
        String s2 = String.format(getString(R.string.subordinate_commission_rate), CommonUtils.multiplyDecimal(rewardArray[1], "100", 0));
        // Highlight the trailing rate text in red
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.base_red));
        SpannableStringBuilder ssb = new SpannableStringBuilder(s1);
        // Colors the last three characters: for a 10-character s1 the span covers indices 7 to 10,
        // so each string needs at least three characters.
        ssb.setSpan(span, s1.length() - 3, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tierOneCommissionTv.setMovementMethod(LinkMovementMethod.getInstance());
        tierOneCommissionTv.setText(ssb);
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(s2);
        ssb2.setSpan(span, s2.length() - 3, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tierTwoCommissionTv.setMovementMethod(LinkMovementMethod.getInstance());
        tierTwoCommissionTv.setText(ssb2);

        // Creates the images directory if it is absent, before the QR fetch starts the
        // capture-and-save chain.
        File file = new File(PathConfig.imagesDirPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        backIv.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        loadQrCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_share_iv:
                // Without a successful save there is nothing to share, so the screen closes
                // instead.
                if (permissionGranted) {
                    ShareInviteDialog dialog = new ShareInviteDialog(this);
                    dialog.setCancelable(false);
                    // Cancelling the dialog closes the activity, as the dialog opened in
                    // requestPermission does.
                    dialog.setCancelListener(this::onBackClick);
                    dialog.show();
                } else {
                    ToastUtil.showToast(this, "分享失败");
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The path was taken from PathConfig when the field was set; delete's result is ignored,
        // so a missing file is silently skipped.
        File file = new File(qrFilePath);
        file.delete();
    }
}
