/*
 * Shows a seek bar for one of two volumes, chosen by type: background music for TYPE_MUSIC, and
 * text volume for any other value. The constructor builds and shows an AlertDialog at once, then
 * reads the stored volume from UserSettings to set the bar and its label. Dragging updates the
 * label in steps of 100, releasing the thumb saves the value, and confirm only closes the dialog.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.UserSettings;

public class VolumeDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private Context context;
    private AlertDialog dialog;
    private TextView progressTextView;
    private SeekBar seekBar;
    private Button confirmButton;

    private int type;//TYPE_MUSIC 或 TYPE_TEXT
    private String volumeText;

    public VolumeDialog(@NonNull Context context, int type) {
        this.context = context;
        this.type = type;

        // With no context, or with an Activity that is finishing or destroyed, no dialog is built
        // and the view fields stay null. Any other context must be an Activity, or the cast
        // throws.
        if(context == null) {
            return;
        }
        Activity activity = (Activity) context;
        if(activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        // show comes before setContentView because AlertDialog installs its own layout when it is
        // first shown, which would replace a view set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.dialog_volume_setup);
        seekBar = dialog.findViewById(R.id.tts_vol_seekabr);
        progressTextView = dialog.findViewById(R.id.dialog_progress_title);
        seekBar.setOnSeekBarChangeListener(this);
        if (TYPE_MUSIC == type) { //设置背景音乐
            // The stored volume times 100, truncated. For example, 2.0 gives 200, so the bar
            // starts at 200 and the label reads 200. At 1.0 the value is 100, which is below 101,
            // so the bar starts at 0 while the label reads 100.
            int progress = (int) (UserSettings.getInstance().getBackgroundMusicVolume() * 100);
            if (progress < 101) {
                seekBar.setProgress(0);
                volumeText = String.format(context.getString(R.string.music_volume_size), 100);
            } else {
                seekBar.setProgress(progress);
                volumeText = String.format(context.getString(R.string.music_volume_size), progress);
            }
        } else {
            int progress = (int) (UserSettings.getInstance().getTextVolume() * 100);
            if (progress < 101) {
                seekBar.setProgress(0);
                volumeText = String.format(context.getString(R.string.text_volume_size), 100);
            } else {
                seekBar.setProgress((int) (progress));
                volumeText = String.format(context.getString(R.string.text_volume_size), progress);
            }
        }
        progressTextView.setText(volumeText);

        confirmButton = dialog.findViewById(R.id.dialog_confirm);
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_confirm == v.getId()) {
            // Confirm only closes the dialog, because the volume was already saved when the thumb
            // was released.
            dialog.dismiss();
        }
    }

    public final static int TYPE_MUSIC = 1;

    public final static int TYPE_TEXT = 2;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer division rounds down to a multiple of 100. For example, 250 becomes 200, and 50
        // becomes 0, which the label shows as its floor of 100.
        progress = progress / 100 * 100;
        int text = 100;
        if (progress >= 100) {
            text = progress;
        }
        if (TYPE_MUSIC == type) {
            volumeText = String.format(context.getString(R.string.music_volume_size), text);
        } else {
            volumeText = String.format(context.getString(R.string.text_volume_size), text);
        }
        progressTextView.setText(volumeText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (TYPE_MUSIC == type) {
            if (seekBar.getProgress() > 100) {
                // Saves the progress divided by 100 with integer division, so 250 saves 2. Any
                // progress up to 100 saves 1, which matches the label's minimum of 100.
                UserSettings.getInstance().setBackgroundMusicVolume(seekBar.getProgress() / 100);
            } else {
                UserSettings.getInstance().setBackgroundMusicVolume(1);
            }
        } else {
            if (seekBar.getProgress() > 100) {
                UserSettings.getInstance().setTextVolume(seekBar.getProgress() / 100);
            } else {
                UserSettings.getInstance().setTextVolume(1);
            }
        }
    }
}
