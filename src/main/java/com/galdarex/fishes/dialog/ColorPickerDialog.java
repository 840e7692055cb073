/*
 * Shows a bottom-anchored color picker dialog. The user drags on a hue strip, on a
 * saturation/value plate and, when alpha is enabled, on an alpha bar, and each change is reported
 * to a ColorPickerListener. The chosen color lives in the hsv array plus a separate alpha field.
 * Every touch handler writes into that state, moves its cursor, repaints the preview view and
 * calls onColorChanged, and getColor rebuilds the ARGB int from it. Cursor placement needs
 * measured view sizes, so the constructor defers the first positioning to a one-shot global layout
 * listener. The confirm and close views end the dialog through onClick.
 */
package com.galdarex.fishes.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.common.colorpicker.ColorPickerListener;
import com.galdarex.fishes.bl.common.colorpicker.ColorPlateView;

public class ColorPickerDialog implements View.OnClickListener {
    private static final String LOG_TAG = ColorPickerDialog.class.getName();
    /**
     * Hue in degrees in [0, 360), then saturation and value in [0, 1]; the hue and plate touch
     * handlers write here and getColor reads it.
     */
    private final float[] hsv = new float[3];
    private final ColorPickerListener listener;
    private final ViewGroup container;
    private final View overlayView;
    private final View hueView;
    private final View newColorView;
    private final ColorPlateView colorPlate;
    private final ImageView plateCursor;
    private final ImageView hueCursor;
    private final ImageView alphaCursor;
    private final ImageView alphaBar;
    /**
     * Fixed at construction; when false the alpha views are hidden, no alpha touch handler is
     * attached and alpha stays 255.
     */
    private final boolean hasAlpha;
    private final ImageView closeButton;
    GradientView sureButton;
    /**
     * Alpha is kept apart from hsv, from 0 to 255, because HSVToColor yields an opaque color;
     * getColor merges it back in.
     */
    private int alpha;
    private AlertDialog dialog;

    /**
     * @param context  in which color picker dialog created
     * @param color    - current color
     * @param listener for this color picker dialog
     */
    public ColorPickerDialog(Context context, int color,
                             ColorPickerListener listener) {
        this(context, color, false, listener);
    }

    /**
     * @param context  in which color picker dialog created
     * @param color    - current color
     * @param hasAlpha with alpha component of selected color
     * @param listener for this color picker dialog
     */
    public ColorPickerDialog(Context context, int color, boolean hasAlpha,
                             ColorPickerListener listener) {
        this.hasAlpha = hasAlpha;
        this.listener = listener;
        // Without alpha the color is forced opaque, e.g. 0x00FF0000 becomes 0xFFFF0000, so the
        // alpha read below is 255.
        if (!hasAlpha) {
            color |= 0xff000000;
        }
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        View view = LayoutInflater.from(context).inflate(
                R.layout.color_picker_dialog, null);
        hueView = view.findViewById(R.id.img_hue);
        colorPlate = (ColorPlateView) view.findViewById(R.id.color_plate);
        hueCursor = (ImageView) view.findViewById(R.id.hue_cursor);
        newColorView = view.findViewById(R.id.view_new_color);
        plateCursor = (ImageView) view.findViewById(R.id.plate_cursor);
        container = (ViewGroup) view.findViewById(R.id.container);
        overlayView = view.findViewById(R.id.view_overlay);
        alphaCursor = (ImageView) view.findViewById(R.id.alpha_Cursor);
        alphaBar = (ImageView) view.findViewById(R.id.img_alpha_bottom);
        sureButton = (GradientView) view.findViewById(R.id.m_sure_tv);
        closeButton = (ImageView) view.findViewById(R.id.m_close_iv);
        alphaBar.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
        overlayView.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
        alphaCursor.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
        // The plate receives the starting hue here; the hue touch handler later updates it the
        // same way.
        colorPlate.setHue(getHue());
        newColorView.setBackgroundColor(color);
        setupListeners();
        createDialog(context, view);
        // Cursor positions depend on measured sizes, which are zero until the first layout, so
        // they are placed from the layout callback rather than here.
        waitForLayout(view);
        sureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    private void setValue(float value) {
        hsv[2] = value;
    }

    /**
     * Paints the overlay as a vertical gradient from the current color, fully opaque, at the top
     * to transparent (0) at the bottom.
     */
    private void updateOverlayColor() {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.HSVToColor(hsv), 0});
        overlayView.setBackgroundDrawable(gradientDrawable);
    }

    private void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * 初始化监听器
     */
    private void setupListeners() {
        hueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Down, move and up all update the hue; returning true for ACTION_DOWN keeps the
                // rest of the gesture coming to this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        float y = event.getY();

                        if (y < 0.f) {
                            y = 0.f;
                        }

                        if (y > hueView.getMeasuredHeight()) {
                            y = hueView.getMeasuredHeight() - 0.001f; // to
                            // avoid
                            // looping
                            // from
                            // end
                            // to
                            // start.
                        }

                        // The top maps to 360 and the bottom to 0: on a 300px strip, y = 150 gives
                        // 360 - 1.2 * 150 = 180.
                        float hue = 360f - 360f / hueView.getMeasuredHeight()
                                * y;

                        // Only y = 0 yields exactly 360, which is folded to 0 so the hue stays
                        // inside [0, 360).
                        if (hue == 360.f) {
                            hue = 0.f;
                        }

                        setHue(hue);
                        colorPlate.setHue(hue);
                        updateHueCursor();
                        newColorView.setBackgroundColor(getColor());
                        if (listener != null)
                            listener.onColorChanged(
                                    ColorPickerDialog.this,
                                    getColor());
                        updateOverlayColor();
                        return true;
                }
                return false;
            }
        });

        if (hasAlpha) {
            alphaBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            float y = event.getY();

                            if (y < 0.f) {
                                y = 0.f;
                            }

                            if (y > hueView.getMeasuredHeight()) {
                                y = hueView.getMeasuredHeight() - 0.001f; // to
                                // avoid
                                // looping
                                // from
                                // end
                                // to
                                // start.
                            }

                            // The top is fully opaque and the bottom transparent: on a 200px bar,
                            // y = 100 gives round(255 - 127.5) = 128.
                            int alpha = Math.round(255f - 255f
                                    / alphaBar.getMeasuredHeight() * y);

                            setAlpha(alpha);

                            updateAlphaCursor();

                            // The preview takes the new alpha over the current RGB, e.g. alpha 128
                            // with pure red gives 0x80FF0000.
                            final int color = alpha << 24 | (getColor() & 0xFFFFFF);

                            newColorView.setBackgroundColor(color);

                            if (listener != null) {
                                listener.onColorChanged(
                                        ColorPickerDialog.this,
                                        getColor());
                            }
                            return true;
                    }
                    return false;
                }
            });
        }

        colorPlate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        float p = event.getX();
                        float q = event.getY();

                        if (p < 0.f) {
                            p = 0.f;
                        }
                        if (p > colorPlate.getMeasuredWidth()) {
                            p = colorPlate.getMeasuredWidth();
                        }

                        if (q < 0.f) {
                            q = 0.f;
                        }
                        if (q > colorPlate.getMeasuredHeight()) {
                            q = colorPlate.getMeasuredHeight();
                        }

                        // x selects saturation from left to right and y selects value from top to
                        // bottom. On a 200 by 200 plate, a touch at (50, 50) gives saturation 0.25
                        // and value 0.75. The clamping above keeps both in [0, 1].
                        setSaturation(1.f / colorPlate.getMeasuredWidth() * p);
                        setValue(1.f - (1.f / colorPlate.getMeasuredHeight() * q));

                        updatePlateCursor();

                        newColorView.setBackgroundColor(getColor());

                        if (listener != null) {
                            listener.onColorChanged(
                                    ColorPickerDialog.this,
                                    getColor());
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * 等待布局完成,以便获取视图的准确尺寸。
     */
    private void waitForLayout(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Runs after the first layout pass, when measured sizes are known; the
                        // listener removes itself at the end so later layouts don't reset the
                        // cursors.
                        updateHueCursor();
                        updatePlateCursor();
                        if (hasAlpha) {
                            updateAlphaCursor();
                            updateOverlayColor();
                        }
                        view.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Inverse of the plate touch mapping: converts saturation and value back to a point and
     * centers the cursor there by subtracting half its size. The cursor's layout params must be
     * RelativeLayout.LayoutParams or the cast fails.
     */
    private void updatePlateCursor() {
        float p = getSaturation() * colorPlate.getMeasuredWidth();
        float q = (1.f - getValue()) * colorPlate.getMeasuredHeight();

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) plateCursor
                .getLayoutParams();

        // Container padding is subtracted because getLeft and getTop count from the parent's edge,
        // while margins are applied inside its padding.
        lParams.leftMargin = (int) (colorPlate.getLeft() + p
                - Math.floor(plateCursor.getMeasuredWidth() / 2) - container
                .getPaddingLeft());
        lParams.topMargin = (int) (colorPlate.getTop() + q
                - Math.floor(plateCursor.getMeasuredHeight() / 2) - container
                .getPaddingTop());

        plateCursor.setLayoutParams(lParams);
    }

    private int getAlpha() {
        return alpha;
    }

    private int getColor() {
        // Masks the opaque HSV color to its RGB bits and ORs in the stored alpha; & binds tighter
        // than |, so hsv (0, 1, 1) with alpha 128 gives 0x80FF0000.
        return Color.HSVToColor(hsv) & 0xFFFFFF | alpha << 24;
    }

    private float getValue() {
        return hsv[2];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private void updateAlphaCursor() {
        // Inverse of the alpha touch mapping, with 255 at the top and 0 at the bottom: on a 200px
        // bar, alpha 128 gives y = 200 - 100.4 = 99.6.
        float y = alphaBar.getMeasuredHeight() - ((getAlpha() * alphaBar.getMeasuredHeight()) / 255.0f);

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();

        // The cursor is shifted left of the bar's left edge by a third of its own width and
        // centered vertically on y.
        lParams.leftMargin = (int) (alphaBar.getLeft()
                - Math.floor(alphaCursor.getMeasuredWidth() / 3) - container
                .getPaddingLeft());

        lParams.topMargin = (int) (alphaBar.getTop() + y
                - Math.floor(alphaCursor.getMeasuredHeight() / 2) - container
                .getPaddingTop());

        alphaCursor.setLayoutParams(lParams);
    }

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private float getHue() {
        return hsv[0];
    }

    private void createDialog(Context context, View view) {
        // The window is stretched to full width, pinned to the bottom and given the bottom
        // animation style; the view is set with zero spacing so the layout fills the window.
        dialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.setView(view, 0, 0, 0, 0);
    }

    private void updateHueCursor() {
        // Inverse of the hue touch mapping: on a 300px strip, hue 90 gives y = 300 - 75 = 225.
        float y = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360.f);
        // Hue 0 would land at the bottom; it is moved to the top instead, matching the touch
        // handler, where y = 0 yields hue 0.
        if (y == hueView.getMeasuredHeight()) {
            y = 0.f;
        }
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
        lParams.leftMargin = (int) (hueView.getLeft()
                - Math.floor(hueCursor.getMeasuredWidth() / 3) - container
                .getPaddingLeft());
        lParams.topMargin = (int) (hueView.getTop() + y
                - Math.floor(hueCursor.getMeasuredHeight() / 2) - container
                .getPaddingTop());
        hueCursor.setLayoutParams(lParams);
    }

    /**
     * Shows dialog
     *
     * @return this color picker
     */
    public ColorPickerDialog showDialog() {
        dialog.show();
        // The full-width layout is applied again once the dialog is showing, so the shown window
        // uses it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /**
     * @return Dialog
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * 设置按钮文本颜色
     *
     * @param color 颜色
     */
    public void setButtonTextColor(int color) {
        // Acts only on buttons the AlertDialog itself holds; either may be null, and a null button
        // is skipped.
        if (dialog != null) {
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (positive != null) {
                positive.setTextColor(color);
            }
            if (negative != null) {
                negative.setTextColor(color);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Close reports onCancel and confirm reports the final ARGB color through onColorSelected.
        // Both dismiss afterwards, and a null listener only skips the report.
        int id = v.getId();
        if (id == R.id.m_close_iv) {
            if (listener != null) {
                listener.onCancel(this);
            }
            dialog.dismiss();
        } else if (id == R.id.m_sure_tv) {
            if (listener != null) {
                listener.onColorSelected(this, getColor());
            }
            dialog.dismiss();
        }
    }
}
