/*
 * An EditText that shows a clear icon at its right end whenever it holds text, and empties itself
 * when a touch is released over that end. A text watcher refreshes the icon after every edit.
 * onMeasure records the chosen height, which sets the icon's size, and then refreshes the icon
 * too.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.galdarex.fishes.R;

public class ClearEditText extends AppCompatEditText {
    private Drawable clearIcon;
    private int width;
    /**
     * Set by onMeasure and zero until the first measure pass, so an icon shown before then has
     * zero size.
     */
    private int height;

    public ClearEditText(Context context) {
        super(context);
        this.init(context);
    }

    public ClearEditText(Context context, AttributeSet attr) {
        super(context, attr);
        this.init(context);
    }

    public ClearEditText(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.init(context);
    }

    //初始化该自定义类，并在该初始化方法中添加文字改变监听
    private void init(Context context) {
        clearIcon = context.getResources().getDrawable(R.mipmap.clear);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") from onTouchEvent, which then
                // removes the icon.
                updateClearIcon();
            }
        });
    }


    //在文字改变时更新删除按钮的图片可见状态
    private void updateClearIcon() {
        if (length() < 1) {
            setCompoundDrawablesWithIntrinsicBounds((Drawable) null,
                    (Drawable) null, (Drawable) null, (Drawable) null);
        } else {
            // setCompoundDrawables uses the bounds already on the drawable, so they are set first:
            // a height of 100 gives a 50 by 50 icon.
            clearIcon.setBounds(0, 0, height / 2, height / 2);
            setCompoundDrawables((Drawable) null,
                    (Drawable) null, clearIcon, (Drawable) null);
        }
    }

    //在finalize方法中调用super.finalize()
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    //重写onMeasure来设置宽高
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量宽度
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        // 测量高度
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // 定义最终宽度
        int finalWidth = 100;
        // EXACTLY takes the given size, AT_MOST caps the 100 default at the limit, and UNSPECIFIED
        // keeps 100: an AT_MOST of 60 gives 60, and one of 300 gives 100.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            finalWidth = width;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            finalWidth = Math.min(finalWidth, width);
        }

        // 定义最终的高度
        int finalHeight = 100;
        if (heightMode == View.MeasureSpec.EXACTLY) {
            finalHeight = height;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            finalHeight = Math.min(finalHeight, height);
        }
        this.width = finalWidth;
        this.height = finalHeight;
        // Right padding of a quarter of the height keeps the icon off the right edge, 25 for a
        // height of 100.
        setPadding(10, 0, finalHeight / 4, 10);
        updateClearIcon();
        setMeasuredDimension(finalWidth, finalHeight);
    }

    //重写onTouchEvent在删除按钮被触摸时将输入框中的文字清空
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The hit area runs left from the right edge by the right padding plus the icon's
            // intrinsic width, not the height / 2 it is drawn at.
            if (event.getX() > getWidth()
                    - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                setText("");
            }
        }
        // The event still goes to super, so normal cursor and focus handling continues after a
        // clear.
        return super.onTouchEvent(event);
    }

}
