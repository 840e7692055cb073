/*
 * Wires MultiDubbingFragment to its inflated layout. The constructor looks up each required view
 * in source, stores it in the fragment's fields and attaches a debounced click listener to nine of
 * them. Every one of those listeners forwards to fragment.onViewClicked(View), which tells the
 * buttons apart by the view it receives. The clickable views are also kept in this object's own
 * fields so that unbind() can detach their listeners later. unbind() works once after
 * construction: it nulls the fragment's view fields and these references, and a second call
 * throws.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.DelayTimeView;
import com.galdarex.fishes.R;

public class MultiDubbingFragment_ViewBinding implements Unbinder {
    /**
     * Doubles as the bound/unbound flag: it is non-null from construction until unbind() runs, and
     * unbind() checks it before doing anything.
     */
    private MultiDubbingFragment target;

    /**
     * These views are held only so unbind() can remove their click listeners; nothing else reads
     * them.
     */
    private View clearTextView;
    private View sendTextView;
    private View leftTextView;
    private View rightTextView;
    private View playTextView;
    private View exportTextView;
    private View backgroundSoundTextView;
    private View insertTextView;
    private View soundEffectTextView;

    /**
     * Must run on the UI thread, with source as the inflated root. A missing id or a view of the
     * wrong class makes the lookup throw IllegalStateException, with the quoted field or method
     * description in its message, so the layout and the field types must stay in step.
     */
    @UiThread
    public MultiDubbingFragment_ViewBinding(final MultiDubbingFragment fragment, View source) {
        this.target = fragment;

        fragment.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
        fragment.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        fragment.mBackIv = Utils.findRequiredViewAsType(source, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
        fragment.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        // m_right_tv is found as a plain View first because it is both the mClearTv field and a
        // click target; the cast then checks that it is a TextView. The same find-then-cast
        // pattern repeats for each view that has both a field and a listener.
        View clearView = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mClearTv' and method 'onViewClicked'");
        fragment.mClearTv = Utils.castView(clearView, R.id.m_right_tv, "field 'mClearTv'", TextView.class);
        this.clearTextView = clearView;
        // DebouncingOnClickListener drops clicks that arrive before the first one has been handled
        // on the main thread, so a quick double tap reaches onViewClicked once.
        clearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
        fragment.mMsgRv = Utils.findRequiredViewAsType(source, R.id.msg_rv, "field 'mMsgRv'", RecyclerView.class);
        fragment.mAnchorGv = Utils.findRequiredViewAsType(source, R.id.anchor_gv, "field 'mAnchorGv'", GridView.class);
        fragment.mMenuLl = Utils.findRequiredViewAsType(source, R.id.menu_ll, "field 'mMenuLl'", LinearLayoutCompat.class);
        fragment.mPlayExportLl = Utils.findRequiredViewAsType(source, R.id.play_export_ll, "field 'mPlayExportLl'", LinearLayoutCompat.class);
        fragment.mDelayPanel = Utils.findRequiredViewAsType(source, R.id.delay_panel, "field 'mDelayPanel'", LinearLayoutCompat.class);
        View leftView = Utils.findRequiredView(source, R.id.left_tv, "field 'mLeftTv' and method 'onViewClicked'");
        fragment.mLeftTv = Utils.castView(leftView, R.id.left_tv, "field 'mLeftTv'", TextView.class);
        this.leftTextView = leftView;
        leftView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
        View rightView = Utils.findRequiredView(source, R.id.right_tv, "field 'mRightTv' and method 'onViewClicked'");
        fragment.mRightTv = Utils.castView(rightView, R.id.right_tv, "field 'mRightTv'", TextView.class);
        this.rightTextView = rightView;
        rightView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
        fragment.mInputEt = Utils.findRequiredViewAsType(source, R.id.input_et, "field 'mInputEt'", EditText.class);
        View sendView = Utils.findRequiredView(source, R.id.send_tv, "field 'mSendTv' and method 'onViewClicked'");
        fragment.mSendTv = Utils.castView(sendView, R.id.send_tv, "field 'mSendTv'", TextView.class);
        this.sendTextView = sendView;
        sendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
        View playView = Utils.findRequiredView(source, R.id.play_tv, "field 'mPlayTv' and method 'onViewClicked'");
        fragment.mPlayTv = Utils.castView(playView, R.id.play_tv, "field 'mPlayTv'", TextView.class);
        this.playTextView = playView;
        playView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
        View exportView = Utils.findRequiredView(source, R.id.export_tv, "field 'mExportTv' and method 'onViewClicked'");
        fragment.mExportTv = Utils.castView(exportView, R.id.export_tv, "field 'mExportTv'", TextView.class);
        this.exportTextView = exportView;
        exportView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
        View backgroundSoundView = Utils.findRequiredView(source, R.id.background_sound_tv, "field 'mBackgroundSoundTv' and method 'onViewClicked'");
        fragment.mBackgroundSoundTv = Utils.castView(backgroundSoundView, R.id.background_sound_tv, "field 'mBackgroundSoundTv'", TextView.class);
        this.backgroundSoundTextView = backgroundSoundView;
        backgroundSoundView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
        fragment.mProgressTv = Utils.findRequiredViewAsType(source, R.id.m_progress_tv, "field 'mProgressTv'", TextView.class);
        // The view with id pause is stored in delayView and must be a DelayTimeView or a subclass,
        // or the cast check throws.
        fragment.delayView = Utils.findRequiredViewAsType(source, R.id.pause, "field 'delayView'", DelayTimeView.class);
        // m_insert_tv and sound_effect_tv have no fragment field; they are bound only for their
        // click listeners and kept here so unbind() can clear them.
        View insertView = Utils.findRequiredView(source, R.id.m_insert_tv, "method 'onViewClicked'");
        this.insertTextView = insertView;
        insertView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
        View soundEffectView = Utils.findRequiredView(source, R.id.sound_effect_tv, "method 'onViewClicked'");
        this.soundEffectTextView = soundEffectView;
        soundEffectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is read and then cleared before any work, so a repeated call hits the null check
        // and throws instead of nulling everything twice.
        MultiDubbingFragment fragment = this.target;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's fields stops it from holding views after its view is gone; any
        // fragment code that touches them afterwards sees null.
        fragment.root = null;
        fragment.mRootLl = null;
        fragment.mBackIv = null;
        fragment.mTitleTv = null;
        fragment.mClearTv = null;
        fragment.mMsgRv = null;
        fragment.mAnchorGv = null;
        fragment.mMenuLl = null;
        fragment.mPlayExportLl = null;
        fragment.mDelayPanel = null;
        fragment.mLeftTv = null;
        fragment.mRightTv = null;
        fragment.mInputEt = null;
        fragment.mSendTv = null;
        fragment.mPlayTv = null;
        fragment.mExportTv = null;
        fragment.mBackgroundSoundTv = null;
        fragment.mProgressTv = null;
        fragment.delayView = null;

        // Listeners are removed before the references are dropped, because each anonymous listener
        // captures the fragment and would keep it reachable from the views.
        this.clearTextView.setOnClickListener(null);
        this.clearTextView = null;
        this.leftTextView.setOnClickListener(null);
        this.leftTextView = null;
        this.rightTextView.setOnClickListener(null);
        this.rightTextView = null;
        this.sendTextView.setOnClickListener(null);
        this.sendTextView = null;
        this.playTextView.setOnClickListener(null);
        this.playTextView = null;
        this.exportTextView.setOnClickListener(null);
        this.exportTextView = null;
        this.backgroundSoundTextView.setOnClickListener(null);
        this.backgroundSoundTextView = null;
        this.insertTextView.setOnClickListener(null);
        this.insertTextView = null;
        this.soundEffectTextView.setOnClickListener(null);
        this.soundEffectTextView = null;
    }
}
