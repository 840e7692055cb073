/*
 * Dialog offering a contact action. One control starts AddGroupActivity with a fixed help page URL
 * under the "url" extra and then dismisses, and the other control only dismisses. onCreate sets
 * the window width to the screen width less 100 dp.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galdarex.fishes.util.DisplayHelper;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.usercenter.AddGroupActivity;

public class ContactDialog extends Dialog implements View.OnClickListener {

    Context context;
    View contactView, cancelView;

    public ContactDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View currentView) {

        int currentViewId = currentView.getId();
        if (currentViewId == R.id.cancle) {
            ContactDialog.this.dismiss();
        } else if (currentViewId == R.id.contact) {
            Intent intent = new Intent();
            intent.setClass(context, AddGroupActivity.class);
            intent.putExtra("url", "http://www.voicehelp.example/app/android/help/yyhczs/index-artificial.php");
            context.startActivity(intent);
            ContactDialog.this.dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact);

        // With a 1080 px screen and 100 dp equal to 300 px, the window is 780 px wide.
        getWindow().setLayout(DisplayHelper.getScreenWidth(context) - DisplayUtil.dipToPx(context, 100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        contactView = findViewById(R.id.contact);
        cancelView = findViewById(R.id.cancle);

        contactView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }
}
