/*
 * The Builder collects layout, placement, animation, cancel rules and listeners, then on the first
 * show() creates one ActionDialog with the DialogStyle theme and applies them all. setLayout must
 * be the first call, since setText, findViewById and the click setters read contentView, which
 * stays null until then. Click listeners reach the dialog through the builder's dialog field,
 * which show() fills in.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.galdarex.fishes.R;

/**
 * Dialog put together by its Builder: a layout, where it sits on screen, how it animates and
 * callbacks for clicks on views of the layout. The Builder inflates the layout as soon as it is
 * set, so callers can look up and fill its views before show().
 */
public class ActionDialog extends Dialog {

    /**
     * The theme goes straight to Dialog; the Builder always passes R.style.DialogStyle.
     */
    public ActionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Click on a view of the dialog's layout; gets the dialog and the clicked view.
     */
    public interface ClickCallback<V extends View> {
        void onClick(ActionDialog dialog, V view);
    }

    /**
     * B is the builder's own subclass type, so the setters return it through an unchecked cast and
     * chained calls keep the subclass's methods.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> {

        private final Context context;
        private ActionDialog dialog;
        private View contentView;
        /**
         * Defaults: centred, no window animation (0), cancelable both by back and by touching
         * outside.
         */
        private int gravity = Gravity.CENTER;
        private int animStyle;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnCancelListener onCancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflates the layout at once; its root keeps its own width and height for the window.
         */
        public B setLayout(@LayoutRes int layoutId) {
            // The throwaway FrameLayout only serves as parent, so the root's layout_width and
            // layout_height become its LayoutParams, which show() reads to size the window.
            // Calling setLayout again replaces contentView and drops texts and listeners set on
            // the old views.
            contentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
            return (B) this;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int animStyle) {
            this.animStyle = animStyle;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return (B) this;
        }

        public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return (B) this;
        }

        public B setOnCancel(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return (B) this;
        }

        public B setText(@IdRes int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return (B) this;
        }

        /**
         * The callback gets the dialog as it is when the view is clicked, i.e. once shown.
         */
        public <V extends View> B setOnClickListener(@IdRes int id, ClickCallback<V> callback) {
            final V view = (V) findViewById(id);
            // The lambda reads the dialog field when clicked rather than now, which is why a
            // listener set before show() still gets the built dialog.
            view.setOnClickListener(v -> callback.onClick(dialog, view));
            return (B) this;
        }

        public <V extends View> B setViewClick(@IdRes int id, ClickCallback<V> callback) {
            // setViewClick, setClickListener and addClick only forward to setOnClickListener, so
            // all four behave the same.
            return setOnClickListener(id, callback);
        }

        public <V extends View> B setClickListener(@IdRes int id, ClickCallback<V> callback) {
            return setOnClickListener(id, callback);
        }

        public <V extends View> B addClick(@IdRes int id, ClickCallback<V> callback) {
            return setOnClickListener(id, callback);
        }

        public View findViewById(@IdRes int id) {
            return contentView.findViewById(id);
        }

        /**
         * Builds the dialog on the first call; later calls show the same dialog again.
         */
        public void show() {
            if (dialog == null) {
                // Setter values are applied only here, so changes made through the builder after
                // the first show() do not reach the dialog.
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                dialog = new ActionDialog(context, R.style.DialogStyle);
                dialog.setContentView(contentView, params);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                dialog.setOnDismissListener(onDismissListener);
                dialog.setOnCancelListener(onCancelListener);
                Window window = dialog.getWindow();
                if (window != null) {
                    // The window takes the layout root's size, e.g. MATCH_PARENT width and
                    // WRAP_CONTENT height as declared in the layout.
                    window.setLayout(params.width, params.height);
                    window.setGravity(gravity);
                    // 0 means no animation was set, which keeps the theme's own.
                    if (animStyle != 0) {
                        window.setWindowAnimations(animStyle);
                    }
                }
            }
            dialog.show();
        }

        public void dismiss() {
            // Before the first show() there is no dialog, so this does nothing.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }
    }
}
