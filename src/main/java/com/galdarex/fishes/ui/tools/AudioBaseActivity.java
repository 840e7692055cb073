/*
 * Base screen for the audio tools: it holds an optional MediaPlayer, a shared loading dialog,
 * toast helpers and a lazily built AudioToolProcessor. Two hooks that subclasses override steer
 * cleanup. When shouldManagePlayer is true, stopping or destroying the screen cancels the
 * processor and releases the player. Otherwise shouldClearCacheOnDestroy decides whether the temp
 * directory is emptied on destroy. The player's lifecycle runs from startPlayback through
 * prepareAsync to onPrepared, and both onError and releasePlayer set the field back to null.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.DisplayUtil;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dmcbig.mediapicker.entity.Media;
import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.LoadingDialog2;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;

import java.io.IOException;
import java.util.ArrayList;

public class AudioBaseActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final int MESSAGE_SHOW_TOAST = 1;
    protected String selectedPath;
    /**
     * Filled by subclasses from the media picker result, together with selectedPath.
     */
    ArrayList<Media> selectedMedia;
    /**
     * Null after release or an error. startPlayback creates a new one when needed.
     */
    MediaPlayer mediaPlayer;
    protected boolean isPaused = false;
    protected boolean isPrepared = false;
    protected String statusText;
    protected boolean isActivityVisible = false;
    protected String currentAudioPath;
    /**
     * Created on the UI thread the first time showLoadingDialog runs, then reused. It stays null
     * until then, which dismissLoadingDialog checks.
     */
    protected LoadingDialog2 loadingDialog6;
    private AudioToolProcessor progressHelper;
    private Toast warningToast;
    private ImageView warningIcon;
    private TextView toastMessageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_base;
    }

    /**
     * Built when the activity is constructed, so it runs on that thread's looper. This is what
     * lets showTip be called from other threads.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW_TOAST) {
                Toast.makeText(AudioBaseActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
            return false;
        }
    });

    protected void startPlayback(String audioDataSource) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(audioDataSource);
            // Preparation is asynchronous, and playback begins in onPrepared. If setDataSource
            // throws an IOException, the player is left unprepared and no callback follows.
            mediaPlayer.prepareAsync();// 准备开始
        } catch (IOException e) {
        }
    }

    /**
     * Shows a long toast through the main-thread handler, so it may be called from any thread.
     */
    protected void showTip(String message) {
        messageHandler.obtainMessage(MESSAGE_SHOW_TOAST, message).sendToTarget();
    }

    protected void showWarningToast(String message) {
        // The custom view is inflated only once. Later calls only change the icon and text and
        // show the same Toast again.
        if (warningToast == null) {
            warningToast = new Toast(this);
            View toastView = LayoutInflater.from(this).inflate(R.layout.smssdk_error_toast_layout, null);
            toastMessageView = toastView.findViewById(R.id.tvToast);
            warningToast.setView(toastView);
            warningIcon = toastView.findViewById(R.id.img_toast);
            // Centred, then shifted 100 dp upward.
            warningToast.setGravity(Gravity.CENTER, 0, DisplayUtil.dipToPx(this, -100));
        }
        warningIcon.setBackgroundResource(R.mipmap.warning);
        toastMessageView.setText(message);
        warningToast.show();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    /**
     * Hook that, when true, makes the loading dialog's cancel action cancel the processor and
     * makes onStop and onDestroy tear down the player and processor.
     */
    protected boolean shouldManagePlayer() {
        return false;
    }

    protected void onPlaybackCleared() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Created on first use. The cancel and release calls skip it while it is still null.
     */
    protected final AudioToolProcessor getProgressHelper() {
        if (progressHelper == null) {
            progressHelper = new AudioToolProcessor(this);
        }
        return progressHelper;
    }

    @Override
    protected void initView() {
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog6 == null) {
            return;
        }
        // Dismissal is posted to the UI thread, so callers on worker threads can use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog6.dismissLoading();
            }
        });
    }

    protected final void dismissLoadingDialog2() {
        if (progressHelper != null) progressHelper.cancel();
    }

    @Override
    public void showLoadingDialog(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped once the screen is finishing or destroyed, since showing a dialog there
                // would fail.
                if (!isFinishing() && !isDestroyed()) {
                    if (loadingDialog6 == null) {
                        loadingDialog6 = new LoadingDialog2(AudioBaseActivity.this, new LoadingDialog2.LoadingCallback() {
                            @Override
                            public void onDismiss2() {

                            }

                            @Override
                            public void onCancel2() {

                            }
                        });
                    }
                    if (shouldManagePlayer()) {
                        loadingDialog6.setCancelAction(() -> dismissLoadingDialog2());
                    }
                    loadingDialog6.showLoading();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        if (shouldManagePlayer()) {
            dismissLoadingDialog2();
            releasePlayer();
        }
        super.onStop();
    }


    /**
     * Can be called repeatedly, because the field is set to null after the first release.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // shouldManagePlayer takes precedence. The temp directory is cleared only when that
        // returns false and shouldClearCacheOnDestroy returns true, and subclasses returning false
        // from both leave it untouched.
        if (shouldManagePlayer()) {
            if (progressHelper != null) progressHelper.release();
            dismissLoadingDialog();
        } else if (shouldClearCacheOnDestroy()) {
            FileUtil.clearDirectory(PathConfig.tmpDirRootPath());
        }
    }

    protected boolean shouldClearCacheOnDestroy() {
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        try {
            // Releases the field's player rather than the argument, then sets it to null so a
            // later startPlayback builds a fresh one.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Ignores callbacks from a player that is no longer the current one, for example one
        // replaced or released before preparation finished, and ignores them while the screen is
        // closing.
        if (mediaPlayer != this.mediaPlayer || isFinishing() || isDestroyed()) return;
        mediaPlayer.start();
    }
}
