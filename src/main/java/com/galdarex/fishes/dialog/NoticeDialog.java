/*
 * Shows an account-violation notice in a custom dialog with a close icon and a contact button. The
 * text depends on how the stored violation count compares with the ban threshold from
 * RemoteConfig, and the button can open AddGroupActivity before closing.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.my.widget.GradientView;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.usercenter.AddGroupActivity;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    TextView tipText;
    GradientView confirmButton;
    ImageView closeImage;
    ImageView noticeImage;
    /**
     * Set through the setters before the dialog is shown: violationCount is read once in onCreate,
     * actionType on each confirm tap.
     */
    int actionType;
    int violationCount;

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setViolationCount(int violationCount) {
        this.violationCount = violationCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                this.dismiss();
                break;
            case R.id.m_sure_tv:
                // Only action type 2 opens AddGroupActivity; every other value just closes the
                // dialog.
                if (actionType == 2) {
                    Intent intent = new Intent(context, AddGroupActivity.class);
                    context.startActivity(intent);
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public NoticeDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);

        closeImage = findViewById(R.id.m_close_iv);
        noticeImage = findViewById(R.id.m_notice_iv);
        tipText = findViewById(R.id.m_tip_tv);
        confirmButton = findViewById(R.id.m_sure_tv);

        noticeImage.setImageResource(R.mipmap.icon_speak_tip);

        // With a threshold of 3 and a count of 2, the warning names the threshold 3; a count of 3
        // or more gets the contact-support message instead.
        if (violationCount < RemoteConfig.getInstance().getBanNum()) {
            tipText.setText("您的账号存在违规，请注意违规" + (RemoteConfig.getInstance().getBanNum()) + "次后账号即将封禁。");
        } else {
            tipText.setText("您的账号存在违规，请联系客服解封");
        }
        confirmButton.setText("联系客服");

        confirmButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }
}
