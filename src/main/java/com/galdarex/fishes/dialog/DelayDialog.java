/*
 * Shows a dialog with a seek bar for choosing a pause length and mirrors the choice in a tip
 * label. On confirm, it hands a bracketed text such as "[1.5秒]" to the registered listener and
 * then closes. onCreate runs when the dialog is first shown, and it must run before any click or
 * seek event, because it finds the views and wires the listeners. The seek callback writes
 * delayText and the confirm handler reads it.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.DisplayHelper;

public class DelayDialog extends Dialog implements View.OnClickListener {
    OnDelayPickedListener listener;
    Context context;
    TextView tipTextView;
    SeekBar delaySeekBar;
    GradientView cancelView;
    GradientView sureView;
    /**
     * This is the value passed on confirm until the seek bar reports a change, after which the
     * seek callback overwrites it.
     */
    String delayText = "[0.5秒]";

    public DelayDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setOnDelayPickedListener(OnDelayPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.m_cancle_tv) {
            dismiss();
        } else if (id == R.id.m_sure_tv) {
            // setOnDelayPickedListener must have been called before confirm is tapped, because the
            // listener is used here without a check.
            listener.onDelayPicked(delayText);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delay);
        Window mWindow = getWindow();
        // The window width is the screen width minus 80dp, and the height wraps its content. The
        // FrameLayout params only carry these two sizes into setLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayHelper.getScreenWidth(context) - DimensionUtils.dp2px(80), ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setLayout(lp.width, lp.height);
        tipTextView = (TextView) findViewById(R.id.m_tip_tv);
        delaySeekBar = (SeekBar) findViewById(R.id.m_delay_bar);
        cancelView = (GradientView) findViewById(R.id.m_cancle_tv);
        sureView = (GradientView) findViewById(R.id.m_sure_tv);
        delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress counts tenths of a second. For example, progress 15 becomes 1.5f and
                // the string "1.5" before it is formatted with the "#.#" pattern.
                String value = progress / 10f + "";
                value = CommonUtils.formatDecimal("#.#", value);
                // The stored delay text and the visible tip are both built from the same formatted
                // value, so they always agree.
                delayText = "[" + value + "秒]";
                tipTextView.setText("插入" + value + "s停顿");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    public interface OnDelayPickedListener {
        void onDelayPicked(String delay);
    }
}
