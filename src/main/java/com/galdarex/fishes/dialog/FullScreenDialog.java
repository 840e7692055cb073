/*
 * Dialog base that drops the title bar, fills the whole window, and lets subclasses react to the
 * back key through an overridable hook before normal back handling runs.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.galdarex.fishes.R;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context ctx) {
        super(ctx, R.style.DialogStyle);
        // Window features must be requested before content is set, which the constructor ensures
        // because it runs before any setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hook fires on the back key's down event, and super still runs afterwards, so default
        // back handling follows it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onBackKey() {

    }
}
