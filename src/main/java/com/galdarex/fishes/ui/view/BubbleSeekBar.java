/*
 * Seek bar that floats a bubble showing the current progress near the thumb while it is touched. A
 * touch down fires the done callback and shows the popup. Each redraw during the drag moves the
 * bubble and refreshes its number, and touch up dismisses it. setOffset shifts the bubble and
 * forces a redraw.
 */
package com.galdarex.fishes.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.R;

public class BubbleSeekBar extends AppCompatSeekBar {
    DoneCallback callBackListener;
    /**
     * offsetX is added to the computed x, and offsetY is used as the y, when the bubble is placed
     * in onDraw.
     */
    int offsetX = 0, offsetY = 0;
    private PopupWindow popupWindow;

    public BubbleSeekBar(Context context) {
        super(context);
        initPopupWindow();
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPopupWindow();
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPopupWindow();
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(getContext());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bubble_seekbar, null);
        popupWindow.setContentView(contentView);

        // The popup is given a transparent background drawable, so only its inflated content
        // shows.
        ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent));
        popupWindow.setBackgroundDrawable(dw);

        offsetY = getHeight();
        offsetX = 0;
    }

    public void setOffset(int left, int top) {
        offsetX = left;
        offsetY = top;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (popupWindow.isShowing()) {
            int progress = getProgress();
            // Three quarters of the thumb width is kept at each end, and progress maps onto the
            // track between them. For example, width 400 and thumb 40 give 30, so progress 50 of
            // 100 gives (400-60)*50/100+30 = 200.
            int thumbWidth = (int) (getThumb().getIntrinsicWidth() * 3 / 4);
            int l = (getWidth() - thumbWidth * 2) * progress / getMax() + thumbWidth;
            TextView progressTv = popupWindow.getContentView().findViewById(R.id.m_progress_tv);
            progressTv.setText(String.valueOf(progress));
            popupWindow.update(l + offsetX, offsetY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The listener is called without a null check, so setOnCallBackListener has to run
            // before the first touch.
            callBackListener.onDone();
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            popupWindow.dismiss();
        }
        // The event still reaches the seek bar, so the progress changes and the next onDraw moves
        // the bubble.
        return super.onTouchEvent(event);
    }

    public void setOnCallBackListener(DoneCallback callBackListener) {
        this.callBackListener = callBackListener;
    }
}
