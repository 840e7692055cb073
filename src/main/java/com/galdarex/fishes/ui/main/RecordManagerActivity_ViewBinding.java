/*
 * Binds RecordManagerActivity's title, list, choice icon and delete text into its fields, and
 * sends clicks from four controls (delete, back, right-hand title action, choice) to
 * onViewClicked. The delete text view is both a field and a click target, so it is looked up once
 * and then cast. unbind clears the fields and listeners and throws if it is called twice.
 */
package com.galdarex.fishes.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class RecordManagerActivity_ViewBinding implements Unbinder {
    private RecordManagerActivity target;

    /**
     * deleteView, backView, rightView and choiceView are held so that unbind can remove their
     * listeners.
     */
    private View deleteView;

    private View backView;

    private View rightView;

    private View choiceView;

    @UiThread
    public RecordManagerActivity_ViewBinding(RecordManagerActivity target) {
        // Searches from the decor view, covering the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecordManagerActivity_ViewBinding(final RecordManagerActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mManagerLv = Utils.findRequiredViewAsType(source, R.id.m_manager_lv, "field 'mManagerLv'", ListView.class);
        target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
        // One lookup serves both the field and the listener; castView throws IllegalStateException
        // naming mDeleteTv if the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.m_delete_tv, "field 'mDeleteTv' and method 'onViewClicked'");
        target.mDeleteTv = Utils.castView(view, R.id.m_delete_tv, "field 'mDeleteTv'", TextView.class);
        deleteView = view;
        // The debounce drops clicks that arrive before the main thread re-enables clicks, so a
        // double tap opens only one confirm dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_right_tv, "method 'onViewClicked'");
        rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_choice_ll, "method 'onViewClicked'");
        choiceView = view;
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
        RecordManagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a repeated unbind fail at the guard above.
        this.target = null;

        target.mTitleTv = null;
        target.mManagerLv = null;
        target.mChoiceIv = null;
        target.mDeleteTv = null;

        // Clearing listeners stops the views from keeping the activity reachable through the
        // anonymous listeners.
        deleteView.setOnClickListener(null);
        deleteView = null;
        backView.setOnClickListener(null);
        backView = null;
        rightView.setOnClickListener(null);
        rightView = null;
        choiceView.setOnClickListener(null);
        choiceView = null;
    }
}
