/*
 * Shows a spinning loading indicator with an optional caption. Text and visibility are stored in
 * fields until onCreate builds the views, and onStart restarts the animation on each show. Back is
 * swallowed unless a BackPressedListener allows it. When it does, a reset message is posted on the
 * RxBus "refresh" tag before the dialog closes.
 */
package com.galdarex.fishes.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;

public class LoadingDialog extends AlertDialog {
    Context context;
    private TextView mTextView;
    private ImageView mImageView;
    private ProgressBar mProgressView;
    private boolean isShowText = true;
    /**
     * Default caption, replaced by the two-argument constructor or by showDialogWithText.
     */
    private String mText = "正在合成...";
    public interface BackPressedListener {
        boolean shouldIntercept();
    }
    BackPressedListener mBackPressedLister;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.Loading_Layout);
        this.context = context;
    }

    public LoadingDialog(@NonNull Context context, String text) {
        super(context, R.style.Loading_Layout);
        this.context = context;
        this.mText = text;
    }

    public void hideDialog() {
        // Does nothing if the dialog is not showing.
        if (isShowing()) {
            this.dismiss();
        }
    }

    // Back closes the dialog only when the listener allows it
    @Override
    public void onBackPressed() {
        // With no listener set, back does nothing at all.
        if (null != mBackPressedLister && mBackPressedLister.shouldIntercept()) {
            RxBus.get().post("refresh", new TagMessage("reset"));
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_loading);
        //内容 文案
        mTextView = (TextView) window.findViewById(R.id.txt_info);
        mImageView = (ImageView) window.findViewById(R.id.imageView);
        // isShowText is read only here, so setTextGone takes effect only if it is called before
        // the first show.
        if (!isShowText) {
            mTextView.setVisibility(View.GONE);
        }
        mTextView.setText(mText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads a fresh animation on every start, so the image spins again each time the dialog
        // reappears.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.progressbar);
        animation.start();
        mImageView.startAnimation(animation);
    }

    public void setBackPressedLister(BackPressedListener backPressedLister) {
        mBackPressedLister = backPressedLister;
    }

    public void setTextGone() {
        isShowText = false;
    }

    /**
     * The isShowing guard keeps repeated calls from showing the dialog twice.
     */
    public void showDialog() {
        if (!isShowing()) {
            this.show();
        }
    }

    public void showDialogWithText(final String str) {
        // Before creation the text view is null, so the text is kept in mText for onCreate to
        // set.
        mText = str;
        if (null != mTextView) mTextView.setText(str);
        if (!isShowing()) {
            this.show();
        }
    }
}
