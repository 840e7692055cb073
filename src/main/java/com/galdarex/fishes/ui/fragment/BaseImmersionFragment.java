/*
 * Applies ImmersionBar styling to the status and navigation bars around a given title view, and
 * shows or hides one reusable loading dialog on the activity's UI thread. It also forwards the
 * Toaster2 toast and event calls to ToastUtils, passing this fragment as the owner. The dialog is
 * created lazily on the first showLoading call and reused after that. hideLoading acts only once a
 * dialog exists and while the destroyed flag set in onDestroy is still false.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.fenvero.common.toast.ToastUtils;
import com.galdarex.fishes.toast.Toaster2;
import com.galdarex.fishes.dialog.LoadingDialog2;

public class BaseImmersionFragment extends Fragment implements Toaster2 {

    protected LoadingDialog2 loadingDialog;

    /**
     * Shortcut for initImmersionBar with dark status bar font and dark navigation icons.
     */
    protected void initImmersionBarDefault(View view) {
        initImmersionBar(view, true);
    }

    /**
     * Uses titleBarMarginTop on the view where initImmersionBar uses titleBar; otherwise the two
     * builders are the same, with isStatusBarDark setting both the status font and the navigation
     * icon darkness.
     */
    protected void initTitleImmersion(View view, boolean isStatusBarDark) {
        ImmersionBar.with(this)
                .titleBarMarginTop(view)
                .statusBarDarkFont(isStatusBarDark)
                .navigationBarDarkIcon(isStatusBarDark)
                .keyboardEnable(true)
                .keyboardMode(16)
                .init();
    }

    protected void initImmersionBar(View view, boolean isStatusBarDark) {
        ImmersionBar.with(this)
                .titleBar(view)
                .statusBarDarkFont(isStatusBarDark)
                .navigationBarDarkIcon(isStatusBarDark)
                .keyboardEnable(true)
                .keyboardMode(16)
                .init();
    }


    /**
     * Runs its work on the activity's UI thread, so it can be called from any thread; repeated
     * calls reuse the same dialog and only change its text before showing it.
     */
    public void showLoading(String content) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog2(getActivity(), new LoadingDialog2.LoadingCallback() {
                        @Override
                        public void onDismiss2() {
                        }

                        @Override
                        public void onCancel2() {

                        }
                    });
                }
                loadingDialog.setLoadingText(content);
                loadingDialog.showLoading();
            }
        });
    }

    public void hideLoading() {
        if (loadingDialog != null && !destroyed) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.cancel();
                }
            });
        }
    }

    /**
     * Set in onDestroy so that hideLoading no longer dismisses the dialog once the fragment is
     * gone.
     */
    boolean destroyed;

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void showToast(CharSequence text) {
        ToastUtils.showToast(this, text);
    }

    @Override
    public void showToastRes(int resText) {
        ToastUtils.showToastRes(this, resText);
    }

    @Override
    public void sendDelayed(Object event, long delay) {
        ToastUtils.sendDelayed(this, event, delay);
    }

    @Override
    public void send(Object event) {
        ToastUtils.send(this, event);
    }
}
