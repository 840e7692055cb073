/*
 * Wraps a ZLoadingDialog spinner with a hint text, which callers show with showLoading and close
 * with dismissLoading or cancel. The spinner cannot be closed by the back key or by an outside
 * touch; a tap on it cancels it, runs the dismiss callback and then runs the cancel action.
 * setProgress updates the hint from any thread by posting to the UI thread, which requires the
 * context to be an Activity.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

public class LoadingDialog2 {
    private ZLoadingDialog loadingDialog;
    private Context context;
    private LoadingCallback callback;
    private Dialog dialog;

    public interface LoadingCallback {

        void onDismiss2();

        void onCancel2();
    }

    public LoadingDialog2(final Context context, LoadingCallback callback) {
        this.context = context;
        this.callback = callback;
        loadingDialog = new ZLoadingDialog(context);
        loadingDialog.setLoadingBuilder(Z_TYPE.CIRCLE_CLOCK)
                .setLoadingColor(Color.parseColor("#3A9FFB"))
                .setHintText("处理中...")
                .setHintTextSize(16)
                .setDurationTime(0.5D)
                .setCanceledOnTouchOutside(false)
                .setDialogBackgroundColor(Color.parseColor("#cc111111"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order matters: cancel() runs dismissCallback before cancelAction
                        // runs here.
                        cancel();
                        if (cancelAction != null) {
                            cancelAction.run();
                        }
                    }
                });
        // Together with the builder settings, these leave the tap listener as the only user action
        // that closes the spinner.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setHintTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Simulates progress on a background thread. After 1.5 s it steps from 0 to 100 every 65 ms,
     * about 6.6 s in total, and posts each step to the UI through setProgress.
     */
    private void startProgress() {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1500);
                    int m = 0, n = 100;
                    for (int i = m; i <= n; i++) {
                        Thread.sleep(65);
                        setProgress(i);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);//创建线程对象
        thread.start();
    }

    public void setCallback(LoadingCallback callback) {
        this.callback = callback;
    }

    /**
     * Changes the hint on the wrapped dialog; a later setProgress call replaces it.
     */
    public void setLoadingText(String msg) {
        if (loadingDialog != null) {
            loadingDialog.setHintText(msg);
        }
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    private Runnable cancelAction;

    public void hideLoading() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void cancel() {
        // Unlike a tap, this runs only dismissCallback and not cancelAction.
        loadingDialog.cancel();
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    /** Runs after the dialog is cancelled (the tap that closes it). */
    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    private Runnable dismissCallback;

    public void showLoading() {
        loadingDialog.show();
    }

    public void setProgress(final int progress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values below 99 show as a percentage, so 42 gives a hint ending in "42%"; 99 and
                // above switch to the finishing text.
                if (progress < 99) {
                    loadingDialog.setHintText("处理中" + progress + "%");
                } else {
                    loadingDialog.setHintText("即将完成。。。");
                }
            }
        });
    }

    public void dismissLoading() {
        loadingDialog.dismiss();
    }
}
