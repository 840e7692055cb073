/*
 * Builds a confirm/cancel dialog from the dialog_ask layout, fills in the title and message, and
 * can relabel the two buttons. Every constructor stores the context before calling setupViews,
 * because setupViews inflates the layout through that context. Both buttons lead to onClick, which
 * dismisses the dialog and then reports the choice to the AskDialogListener given to setListener,
 * if there is one.
 */
package com.galdarex.fishes.dialog;

import text.util.chars.StringUtil;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.galdarex.fishes.R;

public class AskDialog extends FullScreenDialog implements OnClickListener {

    /**
     * Optional; while it is null, the buttons only dismiss the dialog.
     */
    protected AskDialogListener listener;
    private TextView contentText;
    private TextView titleText;
    private View divider;
    protected Context context;
    private TextView cancelButton;

    public AskDialog(Context context, String title,
                       CharSequence content) {
        super(context);
        this.context = context;
        setupViews(title, content, null, null);
    }

    private void setupViews(String title,
                            CharSequence content,
                            String sureButton,
                            String cancelButton) {
        // Tapping outside closes the dialog without calling either listener method, because only
        // the two buttons reach onClick.
        setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ask, null);
        titleText = ((TextView) view.findViewById(R.id.title));
        // An empty title or message collapses its view with GONE instead of leaving a blank line;
        // a later setTitleText does not make a hidden title visible again.
        if (StringUtil.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        divider = view.findViewById(R.id.ver_sep_line);
        contentText = ((TextView) view.findViewById(R.id.content));
        if (StringUtil.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(content);
        }
        TextView ok = ((TextView) view.findViewById(R.id.dlg_ok));
        // A button label is replaced only when non-empty text is given, so the nulls passed by the
        // shortest constructor keep the layout's own labels.
        if (!StringUtil.isEmpty(sureButton)) {
            ok.setText(sureButton);
        }
        ok.setOnClickListener(this);

        this.cancelButton = ((TextView) view.findViewById(R.id.dlg_cancel));
        if (!StringUtil.isEmpty(cancelButton)) {
            this.cancelButton.setText(cancelButton);
        }
        this.cancelButton.setOnClickListener(this);

        setContentView(view);
    }

    public void setTitleText(SpannableString text) {
        titleText.setText(text);
    }

    public void setContentGravity(int gravity) {
        contentText.setGravity(gravity);
    }

    public void setListener(AskDialogListener listener) {
        this.listener = listener;
    }

    public void setContentGravityIfPresent(int gravity) {
        if (contentText != null) {
            contentText.setGravity(gravity);
        }
    }

    /**
     * Hides only the cancel button and the divider; the confirm button stays visible and
     * clickable.
     */
    public void hideButtons() {
        cancelButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog is dismissed before the listener runs, so anything the listener opens
            // appears after this dialog is gone.
            case R.id.dlg_ok:
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.dlg_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    public AskDialog(Context context, String title,
                       String content, String sureButton, String cancelButton) {
        super(context);
        this.context = context;
        setupViews(title, content, sureButton, cancelButton);
    }

    public AskDialog(Context context, String title,
                       String content, String sureButton,
                       String cancelButton,
                       int gravity) {
        super(context);
        // Window features must be requested before any content is set, which is why this call
        // comes before setupViews; the zero color makes the window background fully transparent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.context = context;
        setupViews(title, content, sureButton, cancelButton);
    }

    public AskDialog(Context context, String title,
                       CharSequence content, String sureButton,
                       String cancelButton,
                       boolean bcenter) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.context = context;
        setupViews(title, content, sureButton, cancelButton);
    }

    public static interface AskDialogListener {
        void onConfirm();

        void onCancel();
    }
}
