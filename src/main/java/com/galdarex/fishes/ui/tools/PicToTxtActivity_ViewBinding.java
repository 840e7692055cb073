/*
 * Binds PicToTxtActivity's views and click handlers for ButterKnife. The constructor looks up each
 * required view in the source view, assigns it to the activity's fields, and attaches debouncing
 * listeners that all forward to the activity's single onClick. The clickable views are kept in
 * fields so unbind can detach their listeners. unbind clears the activity's fields and may run
 * only once.
 */
package com.galdarex.fishes.ui.tools;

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

import com.baidu.ocr.ui.camera.MaskView;
import com.baidu.ocr.ui.camera.OCRCameraLayout;
import com.baidu.ocr.ui.crop.CropView;
import com.baidu.ocr.ui.crop.FrameOverlayView;
import com.galdarex.fishes.R;

public class PicToTxtActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private PicToTxtActivity target;

    /**
     * Each clickable view is held so unbind can remove its listener; for the back button, which
     * has no activity field, this is the only reference.
     */
    private View rightTvView;
    private View copyTvView;
    private View confirmView;
    private View cancelView;
    private View rotateView;
    private View backView;

    @UiThread
    public PicToTxtActivity_ViewBinding(PicToTxtActivity target) {
        // Binds against the window's decor view, so every id is searched in the activity's whole
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PicToTxtActivity_ViewBinding(final PicToTxtActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or of another type; the description
        // string names the field in that error.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        View view;
        // Views that both fill a field and take clicks are found once and then cast, so the same
        // instance receives the listener.
        view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
        target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
        rightTvView = view;
        // DebouncingOnClickListener ignores quickly repeated clicks, so a fast double tap reaches
        // onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.m_copy_tv, "field 'mCopyTv' and method 'onClick'");
        target.mCopyTv = Utils.castView(view, R.id.m_copy_tv, "field 'mCopyTv'", TextView.class);
        copyTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.cropContainer = Utils.findRequiredViewAsType(source, R.id.crop_container, "field 'cropContainer'", OCRCameraLayout.class);
        target.overlayView = Utils.findRequiredViewAsType(source, R.id.overlay_view, "field 'overlayView'", FrameOverlayView.class);
        target.cropMaskView = Utils.findRequiredViewAsType(source, R.id.crop_mask_view, "field 'cropMaskView'", MaskView.class);
        target.cropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'cropView'", CropView.class);
        view = Utils.findRequiredView(source, R.id.confirm_button, "field 'mConfirmIv' and method 'onClick'");
        target.mConfirmIv = Utils.castView(view, R.id.confirm_button, "field 'mConfirmIv'", ImageView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button, "field 'mCancelIv' and method 'onClick'");
        target.mCancelIv = Utils.castView(view, R.id.cancel_button, "field 'mCancelIv'", ImageView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rotate_button, "field 'mRotateIv' and method 'onClick'");
        target.mRotateIv = Utils.castView(view, R.id.rotate_button, "field 'mRotateIv'", ImageView.class);
        rotateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The back icon is looked up only for its click, since the activity has no field for it.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PicToTxtActivity target = this.target;
        // A second unbind call fails here instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else, so any later call hits the check above.
        this.target = null;

        target.mTitleTv = null;
        target.mRootLl = null;
        target.mRightTv = null;
        target.mInputEt = null;
        target.mCopyTv = null;
        target.cropContainer = null;
        target.overlayView = null;
        target.cropMaskView = null;
        target.cropView = null;
        target.mConfirmIv = null;
        target.mCancelIv = null;
        target.mRotateIv = null;

        // Listeners are removed before the references are dropped, because each listener holds the
        // activity as its target.
        rightTvView.setOnClickListener(null);
        rightTvView = null;
        copyTvView.setOnClickListener(null);
        copyTvView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        rotateView.setOnClickListener(null);
        rotateView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
