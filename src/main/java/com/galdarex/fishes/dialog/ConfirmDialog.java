/*
 * A configurable confirmation dialog built in two stages: the setter methods only record the
 * title, message and button settings in fields, and onCreate reads them once to fill in the
 * dialog_confirm views and show or hide them. Because onCreate runs on the first show, settings
 * changed after that are not applied. The setters return the dialog for chaining, except
 * setMessageGravity, which returns nothing. Each button runs its listener, if there is one, and
 * then dismisses the dialog.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.DimensionUtils;

public class ConfirmDialog extends Dialog {


    public ConfirmDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    private CharSequence titleText;
    private CharSequence messageText;

    private CharSequence positiveText;
    /**
     * A drawable resource id for the positive button; 0 leaves the button with no background.
     */
    int positiveBackground;
    /**
     * A colour resource id, not a colour value, because onCreate passes it to
     * ContextCompat.getColor; 0 falls back to R.color.theme_color.
     */
    int positiveColor;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;

    /**
     * Only setPositive and setNegative set these flags. While a flag is false, onCreate hides that
     * button and the divider whatever its text is.
     */
    private boolean positiveVisible;
    private boolean negativeVisible;

    private Context context;

    private TextView positiveView;
    private TextView negativeView;
    private TextView titleView;
    private TextView messageView;
    private View dividerView;
    /**
     * The gravity for the message layout, used only when a message is shown.
     */
    int messageGravity = Gravity.CENTER;

    RelativeLayout titleLayout;
    RelativeLayout messageLayout;

    /**
     * 设置positive文字和点击事件
     *
     * @param text     文字
     * @param listener 事件
     * @return ConfirmDialog
     */
    public ConfirmDialog setPositive(CharSequence text, int background, int textColor, View.OnClickListener listener) {
        this.positiveVisible = true;
        this.positiveText = text;
        this.positiveBackground = background;
        this.positiveColor = textColor;
        this.positiveListener = listener;
        return this;
    }

    /**
     * 设置negative文字和点击事件
     *
     * @param text     文字
     * @param listener 事件
     * @return ConfirmDialog
     */
    public ConfirmDialog setNegative(CharSequence text, View.OnClickListener listener) {
        this.negativeVisible = true;
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * 设置提示框文字
     */
    public ConfirmDialog setMessageText(CharSequence text) {
        this.messageText = text;
        return this;
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    /**
     * 设置提示框标题
     */
    public ConfirmDialog setTitleText(CharSequence text) {
        this.titleText = text;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_confirm);
        // The width is the screen width minus 30 raw pixels, not dp.
        getWindow().setLayout(DimensionUtils.getScreenWidth(context) - 30, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        messageLayout = (RelativeLayout) findViewById(R.id.msgLayout);

        titleView = (TextView) findViewById(R.id.title);
        // With no title, the title row is removed and the message gets 30dp of margin above and
        // below. The cast requires the message layout's parent to be a LinearLayout.
        if (titleText == null || TextUtils.isEmpty(titleText.toString())) {
            titleLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
            ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ll.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ll.topMargin = DimensionUtils.dp2px(30);
            ll.bottomMargin = DimensionUtils.dp2px(30);
            messageLayout.setLayoutParams(ll);
        } else {
            titleView.setText(titleText);
        }

        messageView = (TextView) findViewById(R.id.message);
        if (messageText == null || TextUtils.isEmpty(messageText.toString())) {
            messageLayout.setVisibility(View.GONE);
        } else {
            messageLayout.setGravity(messageGravity);
            messageView.setText(messageText);
        }

        dividerView = findViewById(R.id.line);
        negativeView = (TextView) findViewById(R.id.negative);
        // The negative button and the divider show only when the text is non-empty, and the
        // visibility flags checked at the end can still hide them.
        if (negativeText == null || TextUtils.isEmpty(negativeText.toString())) {
            negativeView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            negativeView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            negativeView.setText(negativeText);
        }


        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dismiss();
            }
        });


        positiveView = (TextView) findViewById(R.id.positive);
        positiveView.setBackgroundResource(positiveBackground == 0 ? 0 : positiveBackground);
        // For example, setPositive(text, 0, 0, listener) gives a button with no background and
        // theme_color text.
        positiveView.setTextColor(ContextCompat.getColor(context, positiveColor == 0 ? R.color.theme_color : positiveColor));
        positiveView.setText(positiveText == null ? "" : positiveText);

        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });


        // This runs last, so it overrides the text-based choices above. The divider stays visible
        // only when both buttons were configured and the negative text is non-empty.
        if (!positiveVisible) {
            positiveView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        if (!negativeVisible) {
            negativeView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }
}
