/*
 * A tip dialog whose title the caller sets before showing it. onCreate sizes the window, shows the
 * title, and builds the message by comparing the title with one string resource. If they match,
 * the message is the first statement text joined with the app name and the service-agreement text;
 * any other title gets the other statement text. One click target only dismisses.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarex.fishes.R;

public class TipDilalog extends Dialog {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;

    /**
     * onCreate calls equals on this value, so setTipTitle must be called before the dialog is
     * shown.
     */
    String tipTitle;
    String tipMessage;
    Context hostContext;

    public TipDilalog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        hostContext = context;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_tip);
        ButterKnife.bind(this);
        // The width is the screen width less 60sp converted to pixels; the height wraps the
        // content.
        getWindow().setLayout(DisplayUtil.getScreenWidth(hostContext) - DisplayUtil.spToPx(60, hostContext), WindowManager.LayoutParams.WRAP_CONTENT);
        mTitleTv.setText(tipTitle);
        // Only an exact match with that resource's text picks the first message.
        if (tipTitle.equals(hostContext.getString(R.string.成品录音使用声明)))
            mTipTv.setText(hostContext.getString(R.string.您对成品录音功能的使用) +
                    hostContext.getString(R.string.app_name) + hostContext.getString(R.string.用户服务协议_));
        else
            mTipTv.setText(hostContext.getString(R.string.您对背景音乐功能的使用即表示)
                    + hostContext.getString(R.string.app_name) + hostContext.getString(R.string.用户服务协议_));
    }

    /**
     * Bound by raw resource id; the click only dismisses.
     */
    @OnClick(2131231637)
    public void onViewClicked() {
        dismiss();
    }
}
