/*
 * Binds HomeActivity's pager, bottom bar and an icon and label for each of five tabs (home, task,
 * work, tool, mine) into the activity's fields. Taps on each tab's container go to the activity's
 * onViewClicked. All lookups run in the constructor before any listener is attached, so a layout
 * missing an id fails before any click wiring exists. unbind nulls the twelve fields and removes
 * the five listeners, and it throws if it is called a second time.
 */
package com.galdarex.fishes.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.NoSlideViewPager;
import com.galdarex.fishes.R;

public class HomeActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses null here to detect a repeated call.
     */
    private HomeActivity target;

    /**
     * homeView through mineView hold the five tab containers so that unbind can remove their
     * listeners; the activity itself gets no fields for them.
     */
    private View homeView;

    private View taskView;

    private View workView;

    private View toolView;

    private View mineView;

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target) {
        // Searches the whole decor view, so the ids may sit anywhere in the activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomeActivity_ViewBinding(final HomeActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException naming the field if the id is missing or the
        // view is of another class, for example if viewpager is not a NoSlideViewPager.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", NoSlideViewPager.class);
        target.mHomeIv = Utils.findRequiredViewAsType(source, R.id.m_home_iv, "field 'mHomeIv'", ImageView.class);
        target.mHomeTv = Utils.findRequiredViewAsType(source, R.id.m_home_tv, "field 'mHomeTv'", TextView.class);
        target.mTaskIv = Utils.findRequiredViewAsType(source, R.id.task_iv, "field 'mTaskIv'", ImageView.class);
        target.mTaskTv = Utils.findRequiredViewAsType(source, R.id.task_tv, "field 'mTaskTv'", TextView.class);
        target.mWorkIv = Utils.findRequiredViewAsType(source, R.id.m_work_iv, "field 'mWorkIv'", ImageView.class);
        target.mWorkTv = Utils.findRequiredViewAsType(source, R.id.m_work_tv, "field 'mWorkTv'", TextView.class);
        target.mToolIv = Utils.findRequiredViewAsType(source, R.id.m_tool_iv, "field 'mToolIv'", ImageView.class);
        target.mToolTv = Utils.findRequiredViewAsType(source, R.id.m_tool_tv, "field 'mToolTv'", TextView.class);
        target.mMineIv = Utils.findRequiredViewAsType(source, R.id.m_mine_iv, "field 'mMineIv'", ImageView.class);
        target.mMineTv = Utils.findRequiredViewAsType(source, R.id.m_mine_tv, "field 'mMineTv'", TextView.class);
        target.mBottomLl = Utils.findRequiredViewAsType(source, R.id.bottom_ll, "field 'mBottomLl'", LinearLayout.class);
        // The clickable targets are the tab containers rather than the icon or label fields, so a
        // tap anywhere in a tab reaches onViewClicked with the container as its argument.
        view = Utils.findRequiredView(source, R.id.m_home_ll, "method 'onViewClicked'");
        homeView = view;
        // Debouncing suppresses clicks that arrive before the main thread re-enables them, which
        // keeps a quick double tap from switching tabs twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All five tabs call the same handler, which receives the tapped container.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.task_ll, "method 'onViewClicked'");
        taskView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_work_ll, "method 'onViewClicked'");
        workView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_tool_ll, "method 'onViewClicked'");
        toolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_mine_ll, "method 'onViewClicked'");
        mineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind, any use of these activity fields meets null rather than a view from the
        // old layout.
        target.mViewPager = null;
        target.mHomeIv = null;
        target.mHomeTv = null;
        target.mTaskIv = null;
        target.mTaskTv = null;
        target.mWorkIv = null;
        target.mWorkTv = null;
        target.mToolIv = null;
        target.mToolTv = null;
        target.mMineIv = null;
        target.mMineTv = null;
        target.mBottomLl = null;

        // Removing listeners releases the anonymous listener objects, each of which holds the
        // activity.
        homeView.setOnClickListener(null);
        homeView = null;
        taskView.setOnClickListener(null);
        taskView = null;
        workView.setOnClickListener(null);
        workView = null;
        toolView.setOnClickListener(null);
        toolView = null;
        mineView.setOnClickListener(null);
        mineView = null;
    }
}
