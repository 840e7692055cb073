/*
 * Full-screen dialog that shows a remotely configured picture and closes from its close button.
 * onCreate sets the layout, finds the image view and wires the close button before loading the
 * picture, because loadPicture draws into that view.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.R;

public class EquityDialog extends Dialog {
    ImageView pictureView;

    public EquityDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * 加载图片
     */
    private void loadPicture() {
        // The URL is read from RemoteConfig every time the dialog is created. Glide loads the
        // image at its original size rather than the view's size, and a failed load shows the
        // bundled icon_vip_power image.
        String url = RemoteConfig.getInstance().getEquityPicUrl();
        Glide.with(pictureView)
                .load(url)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .error(R.mipmap.icon_vip_power)
                .into(pictureView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_equity);
        Window window = getWindow();
        if (window != null) {
            // Both dimensions match the parent so the picture can fill the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        pictureView = findViewById(R.id.show_equity_pic);
        findViewById(R.id.dialog_equity_close).setOnClickListener(v -> onCloseClick(v));
        loadPicture();
    }
}
