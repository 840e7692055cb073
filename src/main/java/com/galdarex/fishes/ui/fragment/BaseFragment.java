/*
 * Gives subclasses a main-thread delay queue tied to the fragment's life.
 */
package com.galdarex.fishes.ui.fragment;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the tab and tool fragments: BaseImmersionFragment's status bar, loading dialog and
 * toasts, plus delayed work on the main thread that is dropped once the fragment is destroyed.
 */
public class BaseFragment extends BaseImmersionFragment {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    protected void postDelayedOnUi(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending runnable, so delayed work never touches a destroyed
        // fragment's views.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
