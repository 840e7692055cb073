/*
 * Builds an invite card. initView fills in the signed-in user's photo, nickname and user id from
 * AccountSession, writes a QR image for the "qrcode" intent extra to a file, shows it, and
 * schedules a save 1.5 seconds later. The delayed message captures the card layout as a bitmap and
 * saves it; only the save callback sets saved and opens the share dialog. The share button relies
 * on that flag, so a tap before the save finishes, or after a failed save, shows a failure toast
 * and closes the screen.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.DisplayUtil;
import app.prefs.ToastUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.QrCodeGenerator;
import com.galdarex.fishes.dialog.ShareInviteDialog;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.io.File;

public class QrCodeActivity extends BaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.m_head_iv)
    CircleImageView mHeadIv;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_invite_code_tv)
    TextView mInviteCodeTv;
    @BindView(R.id.m_qr_iv)
    ImageView mQrIv;
    String qrContent;
    /**
     * Resolved once when the activity is constructed; initView writes the QR image here and
     * onDestroy deletes it.
     */
    String qrFilePath = PathConfig.qrCodePath();
    boolean qrGenerated;
    boolean saved = false;


    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the activity.
     * Returning false passes the message on to the Handler's own handleMessage, which a plain
     * Handler leaves empty.
     */
    Handler delayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                saveQrImage();
            }
            return false;
        }
    });

    /**
     * Any exception during capture or saving is printed and swallowed, and saved stays false.
     */
    private void saveQrImage() {
        try {
            Bitmap bitmap = CommonUtils.captureScreenArea(this, layout);
            CommonUtils.saveInviteImage(bitmap, this, new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // Set only on this callback, which is what lets the share button open the
                    // dialog again later.
                    saved = true;
                    new ShareInviteDialog(QrCodeActivity.this).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode;
    }


    @Override
    protected void initView() {
        qrContent = getIntent().getStringExtra("qrcode");
        CommonUtils.setStatusBarPadding(this, mRootLl);
        ImageLoader.with(this).useDefaultOptions().setModel(AccountSession.getInstance().photo).intoView(mHeadIv);
        mNameTv.setText(AccountSession.getInstance().nickname + " 给你推荐一款");
        mInviteCodeTv.setText("我的邀请码:" + AccountSession.getInstance().userId);

        File dir = new File(PathConfig.imagesDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launch);
        // The image is square, 135 sp converted to pixels on each side, with the launch icon
        // passed in; the file is decoded and shown only when generation reports success.
        qrGenerated = QrCodeGenerator.createQrImage(this, "black", qrContent, DisplayUtil.spToPx(135.0F, this), DisplayUtil.spToPx(135.0F, this),
                icon, qrFilePath);
        if (qrGenerated) {
            mQrIv.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
        }

        // Message 1000 runs saveQrImage after 1500 ms, unless onDestroy removes it first.
        delayHandler.sendEmptyMessageDelayed(1000, 1500);
    }

    @Override
    protected void onDestroy() {
        // The generated QR file is temporary and is removed when the screen closes. The delayed
        // save message is cancelled.
        delayHandler.removeMessages(1000);
        super.onDestroy();
        // The file is removed even if generation failed; delete's result is not checked.
        File qrFile = new File(qrFilePath);
        qrFile.delete();
    }

    @OnClick({R.id.m_back_iv, R.id.m_share_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_share_iv:
                // Before a successful save there is nothing to share, so the screen closes
                // instead.
                if (saved) {
                    new ShareInviteDialog(this).show();
                } else {
                    ToastUtil.showToast(this, "分享失败");
                    finish();
                }
                break;
        }
    }
}
