/*
 * Subclasses supply a layout id and an initView hook, and onCreate runs them in a fixed order:
 * layout, ButterKnife binding, then initView. The loading dialog is built on the first
 * showLoadingDialog call and reused after that. onDestroy dismisses the dialog and releases the
 * bindings. Every toast helper ends in a ToastProvider method that passes this activity as the
 * context to ToastUtils. showMessage, showError and the dialog methods first move to the UI
 * thread; the other helpers run on the caller's thread.
 */
package com.galdarex.fishes.ui.main;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenvero.common.toast.ToastProvider;
import com.fenvero.common.toast.ToastUtils;
import com.galdarex.fishes.dialog.LoadingDialog2;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base screen: sets the layout of getLayoutId(), binds its views with ButterKnife and calls
 * initView(); gives a shared loading dialog, toast helpers and the status-bar set-ups.
 */
public abstract class BaseActivity extends AppCompatActivity implements ToastProvider {

    /**
     * Null until showLoadingDialog first runs, so any code that reads it must check for null, as
     * onDestroy and dismissLoadingDialog do.
     */
    protected LoadingDialog2 loadingDialog;
    /**
     * Kept so onDestroy can release the bindings, and set back to null afterwards so the release
     * runs only once.
     */
    private Unbinder unbinder;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because the views the binder looks up exist only
        // once it is inflated. initView runs after both steps so it can use those views.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so none is left showing over a destroyed
        // window. If it was never shown, there is nothing to dismiss.
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    /** Title bar under a status bar with dark content. */
    protected void setStatusBarDarkView(View view) {
        setStatusBarView(view, true);
    }

    /** Title bar under the status bar, with dark or light status-bar content. */
    protected void setStatusBarView(View view, boolean isStatusBarDark) {
        ImmersionBar.with(this)
                .titleBar(view)
                .statusBarDarkFont(isStatusBarDark)
                .navigationBarDarkIcon(isStatusBarDark)
                .keyboardEnable(true)
                .init();
    }

    /** A transparent status bar drawn over the page; the view is padded below it. */
    protected void setStatusBarTransparent(View view) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .titleBar(view)
                .init();
    }

    /** Dark status-bar content, with no title bar padded (the page pads its own header). */
    protected void applyDefaultStatusBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .init();
    }

    /**
     * Runs on the UI thread, so it may be called from a worker; the dialog is created once and
     * reused.
     */
    public void showLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Runnable may be posted from a worker and run after the activity has started
                // finishing, and a dialog shown then would have no live window to attach to.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (loadingDialog == null) {
                    // Both callbacks are empty, so dismissing or cancelling the dialog starts
                    // nothing here.
                    loadingDialog = new LoadingDialog2(BaseActivity.this, new LoadingDialog2.LoadingCallback() {
                        @Override
                        public void onDismiss2() {
                        }

                        @Override
                        public void onCancel2() {
                        }
                    });
                }
                // The text is set on every call, so the reused dialog always shows the latest
                // message.
                loadingDialog.setLoadingText(msg);
                loadingDialog.showLoading();
            }
        });
    }

    /**
     * Also posted through runOnUiThread, so a show and then a dismiss issued from the same worker
     * run in that order. If no dialog was ever created, nothing happens.
     */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismissLoading();
                }
            }
        });
    }

    /**
     * Unlike showMessage, this does not switch threads: showText runs on the caller's thread.
     */
    public void showToast(String msg) {
        showText(msg);
    }

    public void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showText(msg);
            }
        });
    }

    /** For failures reported by request callbacks, which may come on any thread. */
    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showText(message);
            }
        });
    }

    /**
     * Shows a long toast, on the caller's thread.
     */
    public void showErrorMessage(String message) {
        showLongText(message);
    }

    /**
     * delayMillis is passed to ToastUtils.showDelayed unchanged.
     */
    public void showDelayedToast(String text, long delayMillis) {
        showDelayed(text, delayMillis);
    }

    public void showTermsTip(@StringRes int resId) {
        showResId(resId);
    }

    /**
     * Each ToastProvider method passes this activity as the context to the matching ToastUtils
     * call.
     */
    @Override
    public void showText(CharSequence cs) {
        ToastUtils.showText(this, cs);
    }

    @Override
    public void showLongText(CharSequence cs) {
        ToastUtils.showLongText(this, cs);
    }

    @Override
    public void showResId(@StringRes int resId) {
        ToastUtils.showResId(this, resId);
    }

    @Override
    public void showDelayed(Object object, long delayMillis) {
        ToastUtils.showDelayed(this, object, delayMillis);
    }

    @Override
    public void showObject(Object object) {
        ToastUtils.showObject(this, object);
    }
}
