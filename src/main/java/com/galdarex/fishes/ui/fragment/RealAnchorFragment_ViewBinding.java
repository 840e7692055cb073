/*
 * Binds RealAnchorFragment's views: the constructor looks up the label grid and anchor list in the
 * source view and stores them in the fragment's fields. It also routes anchor row taps to
 * onAnchorItemsClick with the row position. unbind reverses both steps and may be called only
 * once.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class RealAnchorFragment_ViewBinding implements Unbinder {
    private RealAnchorFragment target;
    private View view;

    @UiThread
    public RealAnchorFragment_ViewBinding(RealAnchorFragment target, View source) {
        this.target = target;

        // Throws, naming the field in the quoted text, when the view is missing or of another
        // type.
        target.mLabelRv = Utils.findRequiredViewAsType(source, R.id.m_label_rv, "field 'mLabelRv'", RecyclerView.class);
        // The same view backs both the field and the click handler, hence the combined
        // description.
        View view = Utils.findRequiredView(source, R.id.m_anchor_lv, "field 'mAnchorLv' and method 'onAnchorItemsClick'");
        target.mAnchorLv = Utils.castView(view, R.id.m_anchor_lv, "field 'mAnchorLv'", ListView.class);
        // Kept so unbind can remove the click listener from this view.
        this.view = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onAnchorItemsClick(position);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RealAnchorFragment target = this.target;
        // A second unbind fails here because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLabelRv = null;
        target.mAnchorLv = null;

        ((AdapterView<?>) view).setOnItemClickListener(null);
        view = null;
    }
}
