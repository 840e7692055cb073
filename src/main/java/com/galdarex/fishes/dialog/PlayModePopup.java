/*
 * Offers three play modes as rows in a popup, indexed 0, 1 and 2 in both highlightMode and
 * onClick; a tapped row reports its index to the IndexCallback and closes the popup. The
 * constructor inflates the rows and can hide the middle one. setPlayMode highlights the current
 * mode. showNearView sizes the content to the visible screen area and places it next to the anchor
 * through PopupPosition.
 */
package com.galdarex.fishes.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.IndexCallback;

public class PlayModePopup extends PopupWindow implements View.OnClickListener {

    LinearLayout singleLayout;
    LinearLayout sequLayout;
    LinearLayout loopLayout;
    TextView singleText;
    TextView sequText;
    TextView loopText;
    ImageView singleIcon;
    ImageView sequIcon;
    ImageView loopIcon;
    int playMode = 0;
    IndexCallback listener;
    int modeArg = 0;

    public PlayModePopup(Context context, int arg) {
        super(context);
        this.modeArg = arg;
        this.context = context;
        View convertView = View.inflate(context, R.layout.dialog_play_mode, null);

        singleLayout = convertView.findViewById(R.id.m_single_ll);
        sequLayout = convertView.findViewById(R.id.m_sequ_ll);
        loopLayout = convertView.findViewById(R.id.m_loop_ll);

        singleText = convertView.findViewById(R.id.m_single_tv);
        sequText = convertView.findViewById(R.id.m_sequ_tv);
        loopText = convertView.findViewById(R.id.m_loop_tv);

        singleIcon = convertView.findViewById(R.id.m_single_iv);
        sequIcon = convertView.findViewById(R.id.m_sequ_iv);
        loopIcon = convertView.findViewById(R.id.m_loop_iv);

        // An arg of 1 hides the middle row, leaving only modes 0 and 2 selectable.
        if (arg == 1) {
            sequLayout.setVisibility(View.GONE);
        }

        singleLayout.setOnClickListener(this);
        sequLayout.setOnClickListener(this);
        loopLayout.setOnClickListener(this);

        setContentView(convertView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable with a transparent background drawable, so a tap outside the popup or the back
        // key dismisses it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
    }

    private Context context;

    /**
     * The chosen row gets the alternate background, the title text colour and the second icon set,
     * and the other rows get the default look. The middle row uses a plain colour while the top
     * and bottom rows use drawables. A mode outside 0 to 2 leaves all three rows in the default
     * look.
     */
    private void highlightMode(int mode) {
        singleLayout.setBackgroundResource(mode == 0 ? R.drawable.bg_mode_top2 : R.drawable.bg_mode_top1);
        sequLayout.setBackgroundColor(Color.parseColor(mode == 1 ? "#F6F6F6" : "#e6606060"));
        loopLayout.setBackgroundResource(mode == 2 ? R.drawable.bg_mode_bottom2 : R.drawable.bg_mode_bottom1);

        singleText.setTextColor(ContextCompat.getColor(context, mode == 0 ? R.color.title_txt : R.color.white));
        sequText.setTextColor(ContextCompat.getColor(context, mode == 1 ? R.color.title_txt : R.color.white));
        loopText.setTextColor(ContextCompat.getColor(context, mode == 2 ? R.color.title_txt : R.color.white));

        singleIcon.setImageResource(mode == 0 ? R.mipmap.icon_single2 : R.mipmap.icon_single);
        sequIcon.setImageResource(mode == 1 ? R.mipmap.icon_sequ2 : R.mipmap.icon_sequ);
        loopIcon.setImageResource(mode == 2 ? R.mipmap.icon_loop2 : R.mipmap.icon_loop);
    }

    /**
     * Must be set before any row is tapped, since onClick calls it without a check.
     */
    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    public void setPlayMode(int mode) {
        this.playMode = mode;
        highlightMode(mode);
    }

    /**
     * Measures the content with the visible display frame as the upper bound, then fixes the popup
     * to that measured size. It converts an 8 dp gap to pixels (density 3 gives 24) and passes the
     * anchor position and size, the popup size, the frame edges and that gap to
     * PopupPosition.computePosition. The returned pair is used as x and y from the top left.
     */
    public void showNearView(View anchor) {
        Rect rect = new Rect();
        anchor.getWindowVisibleDisplayFrame(rect);

        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.AT_MOST));

        int measuredWidth = content.getMeasuredWidth();
        int measuredHeight = content.getMeasuredHeight();
        setWidth(measuredWidth);
        setHeight(measuredHeight);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        float scale = anchor.getResources().getDisplayMetrics().density;
        int index = Math.round(scale * 8);

        int[] position = PopupPosition.computePosition(location[0], location[1], anchor.getWidth(), anchor.getHeight(), measuredWidth, measuredHeight, rect.left, rect.top, rect.right, rect.bottom, index);

        showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, position[0], position[1]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_single_ll:
                // Each row reports its index and dismisses without changing the highlight; callers
                // use setPlayMode to show the new mode next time.
                listener.onIndex(0);
                dismiss();
                break;

            case R.id.m_sequ_ll:
                listener.onIndex(1);
                dismiss();
                break;

            case R.id.m_loop_ll:
                listener.onIndex(2);
                dismiss();
                break;
            default:

                break;
        }
    }
}
