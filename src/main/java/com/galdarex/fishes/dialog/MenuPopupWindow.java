/*
 * Shows a three-item popup menu and reports the tapped item to an IndexCallback as 0, 1 or 2.
 * Unlike the dialogs in this package, it inflates and wires its views in the constructor, so it is
 * ready to show as soon as it is built. The listener must be set before any item is tapped.
 */
package com.galdarex.fishes.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;

public class MenuPopupWindow extends PopupWindow implements View.OnClickListener {
    TextView shareView, editView, deleteView;
    Context context;

    public MenuPopupWindow(Context context) {
        super(context);
        this.context = context;

        View moreView = View.inflate(context, R.layout.dialog_set, null);
        shareView = moreView.findViewById(R.id.m_share_tv);
        editView = moreView.findViewById(R.id.m_edit_tv);
        deleteView = moreView.findViewById(R.id.m_del_tv);
        shareView.setOnClickListener(this);
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        this.setContentView(moreView);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as back. A background drawable is the
        // usual way to let touches outside and back dismiss a PopupWindow; a transparent one keeps
        // the layout's own look.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
    }

    IndexCallback menuListener;

    public void setMenuListener(IndexCallback menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        // A tap reports the index but does not dismiss the popup.
        switch (v.getId()) {
            case R.id.m_share_tv:
                menuListener.onIndex(0);
                break;
            case R.id.m_edit_tv:
                menuListener.onIndex(1);
                break;
            case R.id.m_del_tv:
                menuListener.onIndex(2);
                break;
        }
    }
}
