/*
 * Bottom sheet menu for a track, offering share, audio export, lyrics export and cancel. show
 * builds a fresh full-screen dialog each time: it inflates the menu, wraps it in a LinearLayout
 * pinned to the bottom, and binds this object as both click and dismiss listener. The export
 * entries appear only when the track has a valid file. Each choice dismisses the sheet before
 * handing the track to the share manager or an export screen, and the export screens need the
 * context to be an Activity.
 */
package com.galdarex.fishes.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.audio.export.ShareManager;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.ui.exportshare.ExportLrcActivity;

@SuppressLint("InflateParams")
public class ExportMenu implements View.OnClickListener, DialogInterface.OnDismissListener {

    private FullScreenDialog dialog;
    private Context context;
    private TrackInfo downloadInfo;

    public ExportMenu(Context context, TrackInfo downloadInfo) {
        this.context = context;
        this.downloadInfo = downloadInfo;
    }

    /**
     * Rebuilds the dialog on every call, so any earlier dialog reference is replaced rather than
     * reused.
     */
    public void show() {
        createDialog();
        dialog.show();
    }

    public void createDialog() {
        dialog = new FullScreenDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.play_download_dialog, null);

        dialogView.findViewById(R.id.share).setOnClickListener(this);
        dialogView.findViewById(R.id.exportmp3).setOnClickListener(this);
        dialogView.findViewById(R.id.exportlrc).setOnClickListener(this);
        dialogView.findViewById(R.id.cancel).setOnClickListener(this);

        // Both export entries show if either of the track's two file fields passes
        // FileUtil.isValidFile, and both hide otherwise. Share and cancel are left as the layout
        // defines them.
        if (FileUtil.isValidFile(downloadInfo.choiceMusic) || FileUtil.isValidFile(downloadInfo.checkStatus)) {
            dialogView.findViewById(R.id.exportmp3).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.exportlrc).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.exportmp3).setVisibility(View.GONE);
            dialogView.findViewById(R.id.exportlrc).setVisibility(View.GONE);
        }

        // The wrapper itself gets this click listener, but it has no id, so taps on it reach the
        // default branch of onClick and do nothing.
        LinearLayout parentView = new LinearLayout(context);
        parentView.setOnClickListener(this);
        parentView.addView(dialogView);
        // The inflated view had no parent, so addView gave it default LinearLayout params, which
        // makes this cast valid. Bottom gravity then places the menu at the foot of the wrapper.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        dialogView.setLayoutParams(params);

        dialog.getWindow().setWindowAnimations(R.style.dialog_trans_alpha_anim);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(parentView);
        // Cancelable plus cancel-on-outside-touch lets the back key and outside taps close the
        // sheet, which also reaches onDismiss.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every action dismisses first and then hands off, so the sheet is closed by the time the
        // share or export screen starts.
        switch (v.getId()) {
            //分享
            case R.id.share:
                dialog.dismiss();
                ShareManager.getInstance(context).share(downloadInfo, context);
                break;
            case R.id.exportmp3:
                dialog.dismiss();
                // Export screens are started from the context cast to Activity, so this menu must
                // be created with an Activity context.
                ExportActivity.startForTtsData((Activity) context, "tts", downloadInfo);
                break;
            //歌词下载
            case R.id.exportlrc:
                dialog.dismiss();
                ExportLrcActivity.startExportLrc((Activity) context, downloadInfo);
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Runs for every dismissal, including those made in onClick; nothing is done here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
