/*
 * Shows a wrap-content popup menu with add and edit entries. It reports the choice as an index to
 * the IndexCallback given through setListener, then closes itself.
 */
package com.galdarex.fishes.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.IndexCallback;

public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {

    IndexCallback listener;
    TextView addButton;
    TextView editButton;
    Context context;


    public MoreMenuPopup(Context context) {
        super(context);
        this.context = context;
        View inflate = View.inflate(context, R.layout.dialog_set_works, null);
        addButton = inflate.findViewById(R.id.m_add_tv);
        editButton = (TextView) inflate.findViewById(R.id.m_edit_tv);
        editButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        setContentView(inflate);
        //setting the popup window width/height
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the popup focusable, with a transparent background drawable set, lets it take
        // focus and close on an outside touch or a back press.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,R.color.transparent)));
    }

    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Add reports index 1 and edit reports index 0. The listener is called without a null
        // check, so setListener must come before either entry is tapped.
        if (id == R.id.m_add_tv) {
            listener.onIndex(1);
            dismiss();
        } else if (id == R.id.m_edit_tv) {
            listener.onIndex(0);
            dismiss();
        }
    }
}
