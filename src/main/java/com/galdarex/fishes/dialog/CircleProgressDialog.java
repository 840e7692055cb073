/*
 * Shows a progress view inside a styled dialog and keeps the latest progress value in a field.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.my.widget.CircleProgress;
import com.galdarex.fishes.R;

public class CircleProgressDialog extends Dialog {
    Context context;
    int progress;
    CircleProgress progressView;

    public CircleProgressDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // progressView stays null until onCreate runs on the first show. Values set before then
        // are only stored, and onCreate applies them.
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_circle_progress);
        progressView = findViewById(R.id.m_progress_tv);
        progressView.setProgress(progress);
    }
}
