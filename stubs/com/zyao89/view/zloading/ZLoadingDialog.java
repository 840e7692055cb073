/*
 * Stand-in for com.zyao89.view.zloading.ZLoadingDialog (ZLoading, not served by Maven Central): a dialog
 * with a spinning progress circle and a hint text, in the colours and size it is given.
 */
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Dialog dialog;
    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private Z_TYPE type;
    private double durationTime = 1.0;

    public ZLoadingDialog(Context context) {
        dialog = new Dialog(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        content.addView(progressBar);
        content.addView(hintView);
        dialog.setContentView(content);
    }

    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        this.type = type;
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintView.setText(text);
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        hintView.setTextSize(size);
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintView.setTextColor(color);
        return this;
    }

    public ZLoadingDialog setDurationTime(double times) {
        this.durationTime = times;
        return this;
    }

    public ZLoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        content.setBackground(new ColorDrawable(color));
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return this;
    }

    /** Clicks on the dialog's content go to the listener. */
    public ZLoadingDialog setOnClickListener(View.OnClickListener listener) {
        content.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
