/*
 * A LinearLayoutManager that turns off predictive item animations and otherwise behaves like its
 * parent.
 */
package com.galdarex.fishes.ui.adapter.rv;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 解决避免复用的控件
 */
public class NoReuseLayoutManager extends LinearLayoutManager {

    public NoReuseLayoutManager(Context context) {
        super(context);
    }

    public NoReuseLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {    //屏蔽调用
        return false;
    }

}
