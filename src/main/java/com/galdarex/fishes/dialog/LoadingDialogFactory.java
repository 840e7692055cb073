/*
 * Builds a loading dialog that plays an animation on an image above a caption and cannot be
 * cancelled by the user. The caller owns the returned Dialog and must show and dismiss it.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.R;

public class LoadingDialogFactory {
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the content's layout params are supplied
        // explicitly when it is set on the dialog.
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout dialogView = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        android.view.animation.Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.AlertDialogStyle);
        // A back press cannot close this dialog; only a call to dismiss does.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }
}
