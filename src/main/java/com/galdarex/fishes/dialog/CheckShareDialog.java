/*
 * Shows a confirmation dialog for sharing and reports the user's choice through an IndexCallback.
 * The confirm button reports index 1 and closes the dialog. The cancel button reports index 0 only
 * when the share type is "cloud", where it is relabelled as an export action; otherwise it just
 * closes. setShareType and setListener must be called before the dialog is shown, because onCreate
 * and onClick read both without checks.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.prefs.DisplayUtil;
import com.my.widget.GradientView;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.DisplayHelper;

public class CheckShareDialog extends Dialog implements View.OnClickListener {
    Context context;
    GradientView cancelButton, sureButton;
    String shareType;
    TextView tipText;
    IndexCallback listener;

    public CheckShareDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Both handled buttons dismiss after notifying, so the listener runs while the dialog is
        // still showing.
        switch (view.getId()) {
            case R.id.m_cancle_tv:
                // For any share type other than "cloud", cancel closes the dialog without calling
                // the listener.
                if (shareType.equals("cloud")) {
                    listener.onIndex(0);
                }
                dismiss();
                break;
            case R.id.m_sure_tv:
                listener.onIndex(1);
                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_check_share);
        Window dialogWindow = this.getWindow();
        // The width is the screen width minus 80 dp. For example, a 1080 px screen at 3x density
        // gives 1080 - 240 = 840 px. The height follows the content.
        dialogWindow.setLayout(DisplayHelper.getScreenWidth(context) - DisplayUtil.dipToPx(context, 80.0F),
                WindowManager.LayoutParams.WRAP_CONTENT);
        cancelButton = findViewById(R.id.m_cancle_tv);
        sureButton = findViewById(R.id.m_sure_tv);
        tipText = findViewById(R.id.m_tip_tv);

        // shareType is read here during creation, so changing it after the dialog is first shown
        // does not relabel the button.
        if (shareType.equals("cloud")) {
            cancelButton.setText("导出MP3");
        } else {
            cancelButton.setText("取消");
        }

        // The tip is built from HTML so that its leading label is drawn in red and the rest in the
        // default text colour.
        Spanned spanned = Html.fromHtml("<font color='#FF3333'>注：</font>下载音频文件直接选择 “导出mp3”按钮，下载音 频无需分享。");
        tipText.setText(spanned);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }
}
