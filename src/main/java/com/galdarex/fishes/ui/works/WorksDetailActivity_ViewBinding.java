/*
 * Connects WorksDetailActivity's view fields and click handlers to the views in its layout, and
 * disconnects them again. The constructor looks up each required view and casts it to the field's
 * type. For clickable views it installs a listener that forwards to the activity's onClick or
 * OnItemClick, and it keeps those views here. unbind clears the activity's fields first, then
 * removes the listeners, and may run only once.
 */
package com.galdarex.fishes.ui.works;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.GradientView;
import com.my.widget.ListViewForScrollView;
import com.galdarex.fishes.R;

/**
 * Binds 14 WorksDetailActivity fields and its click targets, as ButterKnife 10.2.3 would generate it.
 */
public class WorksDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null marks the binding as already cleared.
     */
    private WorksDetailActivity target;

    /**
     * Views that received a listener are kept so unbind can remove the listeners after the
     * activity's fields are cleared.
     */
    private View rightView;

    private View shareView;

    private View workView;

    private View statusView;

    private View backView;

    @UiThread
    public WorksDetailActivity_ViewBinding(WorksDetailActivity target) {
        // With no explicit root, views are searched under the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WorksDetailActivity_ViewBinding(final WorksDetailActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        // Lookup and cast are separate steps so the same view can be stored in the field and also
        // given a listener. A missing view or a wrong type fails here with the quoted description.
        view = Utils.findRequiredView(source, R.id.m_right_iv, "field 'mRightIv' and method 'onClick'");
        target.mRightIv = Utils.castView(view, R.id.m_right_iv, "field 'mRightIv'", ImageView.class);
        rightView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_share_iv, "field 'mShareIv' and method 'onClick'");
        target.mShareIv = Utils.castView(view, R.id.m_share_iv, "field 'mShareIv'", ImageView.class);
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mPicIv = Utils.findRequiredViewAsType(source, R.id.m_pic_iv, "field 'mPicIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
        target.mDescTv = Utils.findRequiredViewAsType(source, R.id.m_desc_tv, "field 'mDescTv'", TextView.class);
        target.mWorkNumTv = Utils.findRequiredViewAsType(source, R.id.m_work_num_tv, "field 'mWorkNumTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.m_work_lv, "field 'mWorkLv' and method 'OnItemClick'");
        target.mWorkLv = Utils.castView(view, R.id.m_work_lv, "field 'mWorkLv'", ListViewForScrollView.class);
        workView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                target.OnItemClick(p2);
            }
        });
        // The field mRootRl is filled from R.id.m_root_ll and typed as LinearLayout.
        target.mRootRl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootRl'", LinearLayout.class);
        target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.m_status_tv, "field 'mStatusTv' and method 'onClick'");
        target.mStatusTv = Utils.castView(view, R.id.m_status_tv, "field 'mStatusTv'", TextView.class);
        statusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mCateTv is bound as a GradientView, not a TextView.
        target.mCateTv = Utils.findRequiredViewAsType(source, R.id.m_cate_tv, "field 'mCateTv'", GradientView.class);
        target.mDesc2Tv = Utils.findRequiredViewAsType(source, R.id.m_desc2_tv, "field 'mDesc2Tv'", TextView.class);
        // The back arrow has no field; only its listener is installed, and the view is kept for
        // unbind.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WorksDetailActivity target = this.target;
        // A second call throws instead of clearing a binding that is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTv = null;
        target.mRightIv = null;
        target.mShareIv = null;
        target.mPicIv = null;
        target.mNameTv = null;
        target.mTimeTv = null;
        target.mDescTv = null;
        target.mWorkNumTv = null;
        target.mWorkLv = null;
        target.mRootRl = null;
        target.mEmptyLl = null;
        target.mStatusTv = null;
        target.mCateTv = null;
        target.mDesc2Tv = null;

        // Removing the listeners from the kept views means they no longer reach the activity after
        // unbind.
        rightView.setOnClickListener(null);
        rightView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        ((AdapterView<?>) workView).setOnItemClickListener(null);
        workView = null;
        statusView.setOnClickListener(null);
        statusView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
