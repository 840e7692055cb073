/*
 * Wires an ExtractCopyTxtFragment to its inflated layout. The constructor looks up each required
 * view by ID and stores it in the fragment's fields. It also sends clicks on four views to the
 * fragment's single onClick, which tells them apart by view ID. unbind undoes this exactly once,
 * nulling the fragment's fields and detaching the listeners, so it must only follow the
 * constructor.
 */
package com.galdarex.fishes.ui.fragment;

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

import com.galdarex.fishes.R;

public class ExtractCopyTxtFragment_ViewBinding implements Unbinder {
    private ExtractCopyTxtFragment target;

    /**
     * Kept only so unbind can detach each listener; the clear-text and confirm views have no field
     * on the fragment, so these references are the only way back to them.
     */
    private View addView;
    private View choiceView;
    private View clearTxtView;
    private View sureView;

    @UiThread
    public ExtractCopyTxtFragment_ViewBinding(final ExtractCopyTxtFragment target, View source) {
        this.target = target;

        // Throws if the ID is missing from the source view or the view has another type; the
        // quoted text only names the field in that error message.
        target.mResultEt = Utils.findRequiredViewAsType(source, R.id.m_result_et, "field 'mResultEt'", EditText.class);
        View view;
        // One lookup serves two uses: the same view is cast into the LinearLayout field and
        // becomes a click source.
        view = Utils.findRequiredView(source, R.id.m_add_ll, "field 'mAddLl' and method 'onClick'");
        target.mAddLl = Utils.castView(view, R.id.m_add_ll, "field 'mAddLl'", LinearLayout.class);
        addView = view;
        // The debouncing listener suppresses rapid repeat clicks before forwarding to onClick, so
        // a double tap does not run the handler twice.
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
        target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
        // Looked up only for its click listener; nothing is stored on the fragment for this view.
        view = Utils.findRequiredView(source, R.id.m_clear_txt_ll, "method 'onClick'");
        clearTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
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
        ExtractCopyTxtFragment target = this.target;
        // A second call fails here because the first call nulled target, so unbind never touches
        // the fields of a released fragment twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mResultEt = null;
        target.mAddLl = null;
        target.mChoiceLl = null;
        target.mChoiceIv = null;
        target.mNameTv = null;
        target.mTimeTv = null;

        // Removing the listeners drops the anonymous classes' captured reference to the fragment,
        // so the views no longer keep it reachable.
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
