/*
 * Binds the feedback screen's layout views to fields on FeedBackActivity and sends clicks on six
 * of those views to the activity's single onClick method. The constructor does all the lookups and
 * listener setup at once. The private View fields keep the clicked views so that unbind can later
 * remove their listeners. unbind also nulls the activity's fields, and it may run only once per
 * binding, because a second call finds target already cleared and throws.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.R;

public class FeedBackActivity_ViewBinding implements Unbinder {

    /**
     * The activity whose fields are filled and whose onClick receives clicks; a null value marks
     * the binding as already unbound.
     */
    private FeedBackActivity target;
    /**
     * Keeps the view that has a click listener so unbind can remove that listener; the other *View
     * fields below do the same for their views.
     */
    private View firstTagView;
    private View secondTagView;
    private View thirdTagView;
    private View picIconView;
    private View commitView;
    private View backView;

    @UiThread
    public FeedBackActivity_ViewBinding(FeedBackActivity activity) {
        // Uses the window's decor view as the root for every view lookup, so all ids must be found
        // somewhere in the activity's content hierarchy.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
        this.target = target;

        // The description strings passed to the Utils lookups only appear in the exception thrown
        // when a required id is missing or the view has the wrong type.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.first_tag, "field 'firstTag' and method 'onClick'");
        target.firstTag = Utils.castView(view, R.id.first_tag, "field 'firstTag'", TextView.class);
        firstTagView = view;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so a fast double tap does not call onClick twice; every tag and button shares this and
        // routes to the same onClick, which tells them apart by view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.second_tag, "field 'secondTag' and method 'onClick'");
        target.secondTag = Utils.castView(view, R.id.second_tag, "field 'secondTag'", TextView.class);
        secondTagView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.third_tag, "field 'thirdTag' and method 'onClick'");
        target.thirdTag = Utils.castView(view, R.id.third_tag, "field 'thirdTag'", TextView.class);
        thirdTagView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mFeedbackEt = Utils.findRequiredViewAsType(source, R.id.m_feedback_et, "field 'mFeedbackEt'", EditText.class);
        target.mMobileEt = Utils.findRequiredViewAsType(source, R.id.m_mobile_et, "field 'mMobileEt'", EditText.class);
        target.mPicGv = Utils.findRequiredViewAsType(source, R.id.m_pic_gv, "field 'mPicGv'", GridViewForScrollView.class);
        view = Utils.findRequiredView(source, R.id.m_pic_iv, "field 'mPicIv' and method 'onClick'");
        target.mPicIv = Utils.castView(view, R.id.m_pic_iv, "field 'mPicIv'", ImageView.class);
        picIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_commit_tv, "field 'mCommitTv' and method 'onClick'");
        target.mCommitTv = Utils.castView(view, R.id.m_commit_tv, "field 'mCommitTv'", TextView.class);
        commitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The back button is bound for its click only, with no field on the activity, so unbind
        // clears only its listener.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper public void unbind() {
        FeedBackActivity target = this.target;
        // Reading and clearing target before anything else makes a repeated unbind fail fast
        // instead of setting fields on an activity that was already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTv = null;
        target.mRootLl = null;
        target.firstTag = null;
        target.secondTag = null;
        target.thirdTag = null;
        target.mFeedbackEt = null;
        target.mMobileEt = null;
        target.mPicGv = null;
        target.mPicIv = null;
        target.mCommitTv = null;

        // Removing each listener drops the anonymous listener's reference to the activity that the
        // view would otherwise keep.
        firstTagView.setOnClickListener(null);
        firstTagView = null;
        secondTagView.setOnClickListener(null);
        secondTagView = null;
        thirdTagView.setOnClickListener(null);
        thirdTagView = null;
        picIconView.setOnClickListener(null);
        picIconView = null;
        commitView.setOnClickListener(null);
        commitView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
