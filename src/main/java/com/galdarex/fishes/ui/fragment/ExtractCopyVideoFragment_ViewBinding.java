/*
 * Connects an ExtractCopyVideoFragment to its inflated layout. The constructor resolves each
 * required view by ID into the fragment's fields, including the tip text view the fragment writes
 * during setup. It also routes clicks on four views to the fragment's single onClick, which
 * branches on the view ID. unbind reverses all of this exactly once, and calling it again throws.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class ExtractCopyVideoFragment_ViewBinding implements Unbinder {
    private ExtractCopyVideoFragment target;

    /**
     * Held only so unbind can detach each listener; two of these views have no fragment field, so
     * this is the only reference to them.
     */
    private View addView;
    private View choiceView;
    private View clearTxtView;
    private View sureView;

    @UiThread
    public ExtractCopyVideoFragment_ViewBinding(final ExtractCopyVideoFragment target, View source) {
        this.target = target;

        // Throws if the ID is absent from the source view or the view has another type; the quoted
        // text only names the target in that error.
        target.mResultEt = Utils.findRequiredViewAsType(source, R.id.m_result_et, "field 'mResultEt'", EditText.class);
        View view;
        // The same view becomes both the LinearLayout field and a click source, with the cast
        // checked against its ID.
        view = Utils.findRequiredView(source, R.id.m_add_ll, "field 'mAddLl' and method 'onClick'");
        target.mAddLl = Utils.castView(view, R.id.m_add_ll, "field 'mAddLl'", LinearLayout.class);
        addView = view;
        // Debouncing suppresses rapid repeat clicks, so one double tap does not open the picker
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_choice_ll, "field 'mChoiceLl' and method 'onClick'");
        target.mChoiceLl = Utils.castView(view, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
        choiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
        // The fragment binds in onCreateView before initExtractTask, so this field is set by the
        // time the tip text is written.
        target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.m_clear_txt_ll, "method 'onClick'");
        clearTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Looked up only to attach the click listener; the fragment keeps no field for it.
        view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onClick'");
        sureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ExtractCopyVideoFragment target = this.target;
        // target is nulled by the first call, so a second call fails here instead of clearing a
        // released fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mResultEt = null;
        target.mAddLl = null;
        target.mChoiceLl = null;
        target.mNameTv = null;
        target.mTimeTv = null;
        target.mTipTv = null;

        // Clearing each listener releases the anonymous classes' captured fragment reference.
        addView.setOnClickListener(null);
        addView = null;
        choiceView.setOnClickListener(null);
        choiceView = null;
        clearTxtView.setOnClickListener(null);
        clearTxtView = null;
        sureView.setOnClickListener(null);
        sureView = null;
    }
}
