/*
 * Wraps an AlertDialog that is shown as soon as it is built, on the activity reported by
 * ActivityTracker or on a given context. Once shown, it is filled with a custom layout whose
 * title, message, one or two buttons and progress views callers toggle through the show and update
 * methods. Construction resolves the host activity, shows the empty dialog and then binds the
 * layout's views in initWindow. When no activity is available, dialog stays null and every public
 * method returns early. Button taps and an accepted back key report to a DialogCallback and then
 * dismiss; the cancelable field is shared between dialog.setCancelable and onKey.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarex.fishes.ActivityTracker;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.DisplayHelper;

public class CommonTipDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Host activity whose finishing and destroyed state the guards below read, each after first
     * checking that dialog exists.
     */
    private Activity activity;
    protected DialogCallback callback;
    /**
     * Starts false, so the back key and outside taps do not close the dialog until
     * setCancelable(true) is called; onKey reads the same flag.
     */
    protected boolean cancelable = false;
    /**
     * Substituted for a null callback so onClick and onKey can call the callback without checking
     * it.
     */
    private DialogCallback noopCallback = new DialogCallback() {
        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {
        }
    };
    protected AlertDialog dialog;
    protected TextView titleView;
    protected View titleSpaceView;
    protected TextView contentView;

    protected ImageView leftLineClickImage;
    protected ProgressBar lineProgress;
    protected TextView progressText;
    protected ProgressBar roundProgress;
    protected ImageView leftLineImage;

    protected TextView leftButton;
    protected TextView rightButton;

    public CommonTipDialog(DialogCallback callback) {
        this.callback = callback;
        // Takes whatever activity ActivityTracker reports as current; when there is none the
        // constructor returns with dialog still null, which turns every later call into a no-op.
        this.activity = ActivityTracker.getInstance().getCurrentActivity();

        if (null == activity) {
            return;
        }

        if (null == this.callback) {
            this.callback = noopCallback;
        }

        dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
        // show() runs before initWindow because AlertDialog builds its own content when first
        // shown; setting the custom layout afterwards replaces that content instead of being
        // overwritten by it. If the activity is finishing, the dialog is created but never shown
        // or bound, so the view fields stay null.
        if (!activity.isFinishing()) {
            dialog.show();
            initWindow(activity);
        }
    }

    /**
     * Binds the custom layout and wires the listeners, but returns first on a destroyed or
     * finishing activity, leaving the view fields null. The context is cast, so it must be an
     * Activity.
     */
    private void initWindow(Context context) {
        if (context != null) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            Window window = dialog.getWindow();
            // Width is the full screen width (a factor of 1.0) and height matches the parent.
            dialog.getWindow().setLayout((int) (1d * DisplayHelper.getScreenWidth(this.activity)), ViewGroup.LayoutParams.MATCH_PARENT);

            window.setContentView(R.layout.dialog_common_tips);

            titleView = window.findViewById(R.id.dialog_common_tv_title);
            titleSpaceView = window.findViewById(R.id.dialog_common_view_title_space);
            contentView = window.findViewById(R.id.dialog_common_content);
            leftButton = window.findViewById(R.id.dialog_common_tv_left);
            rightButton = window.findViewById(R.id.dialog_common_tv_rigth);
            leftLineImage = window.findViewById(R.id.dialog_common_iv_left_line);
            leftLineClickImage = window.findViewById(R.id.dialog_common_iv_left_line_click);
            lineProgress = window.findViewById(R.id.dialog_common_progress_line);
            progressText = window.findViewById(R.id.dialog_common_progress_txt);
            roundProgress = window.findViewById(R.id.dialog_common_progress_round);

            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            // Applies the field's initial false value; setCancelable changes both the field and
            // the dialog later.
            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(this);
            // touchListener is already assigned here: field initializers run before the
            // constructor body, even though the field is declared further down.
            leftButton.setOnTouchListener(touchListener);
            rightButton.setOnTouchListener(touchListener);
        }

    }

    // Swaps the divider image while the left button is pressed.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Both buttons share this listener, so pressing either one swaps the left divider images,
        // but only while the left button is visible. It returns false so the touch still reaches
        // the click listener and onClick fires.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (leftButton.getVisibility() == View.VISIBLE) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    leftLineImage.setVisibility(View.GONE);
                    leftLineClickImage.setVisibility(View.VISIBLE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    leftLineImage.setVisibility(View.VISIBLE);
                    leftLineClickImage.setVisibility(View.GONE);
                }
                return false;
            }
            return false;
        }
    };

    /**
     * Message only: both button texts are null, so both buttons and the left divider are hidden.
     */
    public void showContent(String content) {
        showDialog(content, null, null);
    }

    public void showTitle(String title) {
        // A null title hides the title text and shows a spacer view in its place; a non-null title
        // does the reverse.
        if (dialog != null && !activity.isFinishing()) {
            if (title == null) {
                titleView.setVisibility(View.GONE);
                titleSpaceView.setVisibility(View.VISIBLE);
            } else if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
                titleSpaceView.setVisibility(View.GONE);
            }
        }
    }

    public void updateProgress(int max, int progress) {
        // Returns while the line bar is unbound, as happens when the activity was finishing at
        // construction.
        if (dialog == null || activity.isFinishing() || lineProgress == null) {
            return;
        }
        lineProgress.setMax(max);

        // Only refresh once the progress has advanced by more than one percent.
        if (progress - lineProgress.getProgress() > max / 100) {
            // The step is max / 100 and is compared with the last shown progress, not the last
            // reported one. With max 1000 the step is 10: from 0, a report of 11 updates the bar
            // to 11 * 100L / 1000 = 1%, while a later 15 is only 4 ahead of 11 and is skipped.
            // Below max 100 the step is 0, so any increase refreshes. The long multiply keeps
            // progress * 100 from overflowing int.
            int pencent = (int) ((progress * 100L) / max);
            lineProgress.setProgress(progress);
            progressText.setText(pencent + "%");
        }
    }

    /**
     * Single-button confirm: only the right button shows, with the centred background that
     * showDialog sets when there is no cancel text.
     */
    public void showConfirm(String content, String submitText) {
        showDialog(content, null, submitText);
    }

    public void showLineProgress(int max) {
        if (dialog == null || activity.isFinishing()) {
            return;
        }
        // Resets to 0 so the step check in updateProgress measures from zero.
        lineProgress.setProgress(0);
        lineProgress.setMax(max);
        lineProgress.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("0%");
    }

    /**
     * Hides only the line bar and its percentage; the round spinner from showRoundProgress stays
     * as it is.
     */
    public void hideProgress() {
        if (dialog == null || lineProgress == null) {
            return;
        }
        lineProgress.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the dialog is absent or the activity is finishing, so the flag read by
     * onKey keeps its old value in that case.
     */
    public void setCancelable(boolean cancelable) {
        if (dialog == null || activity.isFinishing()) {
            return;
        }
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    public void showRoundProgress() {
        if (dialog == null || roundProgress == null) {
            return;
        }
        roundProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Skips dismissing when the host activity is already finishing or destroyed; any exception
     * from the checks or from dismiss is printed and swallowed.
     */
    public void dismiss() {
        if (dialog == null) {
            return;
        }
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        if (dialog == null || activity.isFinishing()) {
            return false;
        }
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it sees the dialog still showing.
        if (v == rightButton) {
            callback.onConfirm();
            dismiss();
        }
        if (v == leftButton) {
            callback.onCancel();
            dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on a back event with repeat count 0. When not cancelable it returns false, and
        // because the dialog itself was made non-cancelable the key does not close it. Otherwise
        // it consumes the key, reports onCancel and dismisses.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!cancelable) {
                return false;
            }
            callback.onCancel();
            dismiss();
            return true;
        }
        return false;
    }

    public void showDialog(String content, String cancleText, String confirmText) {
        if (dialog == null || activity.isFinishing()) {
            return;
        }

        // A null text hides the matching button; the right button's visibility depends only on
        // confirmText.
        if (confirmText != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(confirmText);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        if (cancleText != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(cancleText);
            leftLineImage.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
            leftLineImage.setVisibility(View.GONE);
            // With no left button, the right button is given the centred background drawable.
            rightButton.setBackgroundResource(R.drawable.dialog_btn_center_change);
        }

        contentView.setText(content);

        try {
            // Shows the dialog again if it was dismissed earlier, so one instance can be reused;
            // errors from show are ignored.
            if (!activity.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            /*ignore*/
        }
    }

    /**
     * Takes the host from the caller; the context is cast to Activity. It shows the dialog without
     * checking whether the activity is finishing, leaving that check to initWindow.
     */
    public CommonTipDialog(Context context, DialogCallback callback) {
        this.callback = callback;

        if (null == this.callback) {
            this.callback = noopCallback;
        }

        this.activity = (Activity) context;
        dialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        if (context != null) {
            dialog.show();
            initWindow(context);
        }
    }

    /**
     * Builds through the callback-only constructor, then applies the given window animation style
     * when a dialog was created.
     */
    public CommonTipDialog(DialogCallback callback, int animation) {
        this(callback);
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(animation);
        }
    }

    /**
     * onConfirm receives right-button taps; onCancel receives left-button taps and accepted back
     * keys.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }
}
