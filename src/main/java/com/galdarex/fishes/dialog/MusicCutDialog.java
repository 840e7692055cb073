/*
 * Shows a bottom dialog where the user picks a section of a music track on a waveform, previews
 * it, and then either trims it or keeps the whole file as background music in UserSettings.
 * setMusicInfo and setBooleanCallback must be called before showing. onCreate resolves the
 * playable path from the track's source, probes its duration and starts with the whole track as
 * the range. Each drag on the waveform restarts playback at the new start. One Handler drives a
 * 200 ms progress refresh and a one-second tick that stops playback once the selection's length
 * has elapsed. AudioPlayer is used only through static calls, so the exit paths clear the handler
 * and release it.
 */
package com.galdarex.fishes.dialog;

import lib.log.core.Logger;



import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.prefs.StringUtil;
import app.prefs.ToastUtil;
import com.my.widget.WaveCutView;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.audio.callback.BooleanCallback;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.io.File;

public class MusicCutDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, WaveCutView.DragListener, SeekBar.OnSeekBarChangeListener, ResultCallback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    Context context;
    WaveCutView waveCutView;
    RelativeLayout rootLayout, loadingLayout;
    ImageView playButton, coverImage;
    TextView okButton, infoText;
    SeekBar durationBar;
    TextView playDurText, totalDurText;
    DownloadTask musicInfo;
    BooleanCallback booleanCallback;

    /**
     * The progress refresh uses message 2. The playback tick uses the literal 2000.
     */
    private static final int MSG_UPDATE_PROGRESS = 2;
    /**
     * startSec and endSec are whole seconds truncated from milliseconds. durationText is their
     * difference as a decimal string, which is parsed back for the tick limit and passed to the
     * trimmer.
     */
    int startSec;
    String durationText;
    int endSec;
    String startTimeText;
    /**
     * Counts one-second ticks since playback was prepared, and is resynced when the seek bar is
     * released.
     */
    int elapsedSeconds;

    /**
     * Becomes true only after a waveform drag. It decides whether OK trims the file or keeps it
     * whole, and it is the value reported to booleanCallback.
     */
    private boolean hasSelection = false;

    /**
     * 是否正在播放
     */
    boolean isPlaying = false;

    /**
     * 音频路径
     */
    String filePath;

    /**
     * The Handler is bound to the Looper of the thread that constructs the dialog. Returning false
     * lets Handler.handleMessage run afterwards; that method is a no-op by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case 2000:
                    onPlayTick();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public MusicCutDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * The tick reschedules itself until it passes the selection length. With start 10 and end 40,
     * durationText is "30": ticks 1 to 30 reschedule, and tick 31, about 31 s after prepare, stops
     * playback.
     */
    private void onPlayTick() {
        elapsedSeconds++;
        if(elapsedSeconds<=Integer.parseInt(durationText)) {
            handler.sendEmptyMessageDelayed(2000, 1000);
        } else {
            elapsedSeconds = 0;
            stopPlayback();
            playDurText.setText(StringUtil.formatDuration(startSec));
        }
    }

    /**
     * removeCallbacksAndMessages(null) cancels both handler loops at once, so neither the progress
     * refresh nor the tick survives a stop.
     */
    private void stopPlayback() {
        isPlaying = false;
        handler.removeCallbacksAndMessages(null);
        AudioPlayer.release();
        playButton.setImageResource(R.mipmap.icon_music_play);
    }

    private void startLoadingAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        operatingAnim.start();
        coverImage.startAnimation(operatingAnim);
    }

    /**
     * Bar progress is the playback position in seconds, relative to the selection. At 25,400 ms
     * with startSec 10, progress is 25 - 10 = 15. The method reschedules itself every 200 ms until
     * the player is released.
     */
    private void updateProgress() {
        if (!AudioPlayer.isReleased()) {
            playDurText.setText(StringUtil.formatDuration(AudioPlayer.getCurrentPosition()));
            int startMills = (AudioPlayer.getCurrentPosition() / 1000) - startSec;
            durationBar.setProgress(startMills);
            Message msg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
            handler.sendMessageDelayed(msg, 200);
        }
    }

    private void startPlayback() {
        // When hosted by SelectMusicActivity, stopPlayback is registered there so that the
        // activity can stop this preview.
        if (context instanceof SelectMusicActivity) {
            ((SelectMusicActivity) context).setPendingAction(MusicCutDialog.this::stopPlayback);
        }

        isPlaying = true;
        playButton.setImageResource(R.mipmap.icon_music_pause);

        AudioPlayer.playAsync(
                filePath,
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        isPlaying = true;
                        // Pending messages are cleared before the new loops start, so a restart
                        // does not run two ticks or two refresh loops in parallel.
                        handler.removeCallbacksAndMessages(null);
                        elapsedSeconds = 0;
                        playButton.setImageResource(R.mipmap.icon_music_pause);
                        // startSec is converted to milliseconds for AudioPlayer.resumeFrom.
                        AudioPlayer.resumeFrom(startSec * 1000);
                        Message msg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
                        handler.sendMessageDelayed(msg, 1000);
                        // The bar range is the selection length in seconds. A range of 10 to 40
                        // gives a maximum of 30, which matches the relative progress set in
                        // updateProgress.
                        durationBar.setMax(endSec - startSec);
                        handler.sendEmptyMessageDelayed(2000, 1000);
                        totalDurText.setText(StringUtil.formatDuration(endSec * 1000));
                    }
                },
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the bar is reset and the total label shows the player's
                        // full duration instead of the selection end.
                        stopPlayback();
                        durationBar.setProgress(0);
                        playDurText.setText(StringUtil.formatDuration(startSec));
                        totalDurText.setText(StringUtil.formatDuration(AudioPlayer.getDuration()));
                    }
                },
                MusicCutDialog.this::stopPlayback
        );
    }

    @Override
    public void onRangeSelected(int startMs, int endMs) {
        Logger.debug("starts = " + startMs + ";ends = " + endMs);
        startSec = startMs / 1000;
        endSec = endMs / 1000;

        startTimeText = StringUtil.formatDuration(startMs);
        durationText = endSec - startSec + "";
        hasSelection = true;
        isPlaying = false;
        playButton.setImageResource(R.mipmap.icon_music_play);

        waveCutView.setRange(startMs, endMs);
        // The current player is released before startPlayback, so the previous preview is dropped
        // before the new one is prepared.
        AudioPlayer.release();
        startPlayback();
    }

    /**
     * Trims from the file at input, starting at start for duration seconds. On success the
     * background music is recorded as the temp mp3 path, and the owner learns whether a section
     * was chosen. The failure path hides the loading view; the success path closes the dialog.
     */
    public void cutAndExport(String input, String start, String duration, ResultCallback callback) {
        // The loading layer and spinning cover stay visible until trimming reports back. Only the
        // failure path hides the layer here.
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        MediaProcessor.trimMedia(input, start, duration, new ResultCallback() {
            @Override
            public void onFailed(String errMsg) {
                callback.onFailed("裁剪失败");
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String tmpMusicPath) {
                // The stored path is "name;" plus PathConfig.tmpMp3Path(), not the tmpMusicPath
                // argument, and the URL is cleared.
                UserSettings.getInstance().setBackgroundMusicUrl("");
                UserSettings.getInstance().setBackgroundMusicName(musicInfo.name);
                UserSettings.getInstance().setBackgroundMusicPath(musicInfo.name + ";" + PathConfig.tmpMp3Path());
                booleanCallback.onToggle(hasSelection);
                // The temp subfolder of the music directory is created after the settings are
                // written.
                FileUtil.createDir(PathConfig.musicDirPath() + "temp/");
                handler.removeCallbacksAndMessages(null);
                AudioPlayer.release();
                callback.onSuccess(tmpMusicPath);
                dismiss();
            }

            @Override
            public void onFailed(String type,String taskBean) {
                // Typed failures are forwarded to CallbackDispatcher, with this anonymous callback
                // as the source.
                CallbackDispatcher.notifyFailed(this, type, taskBean);
            }
        });
    }

    public void setBooleanCallback(BooleanCallback booleanCallback) {
        this.booleanCallback = booleanCallback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
        loadingLayout.setVisibility(View.GONE);
        AudioPlayer.release();
    }

    public void setMusicInfo(DownloadTask musicInfo) {
        this.musicInfo = musicInfo;
    }

    @Override
    public void onBackPressed() {
        // The player is released after the default back handling.
        super.onBackPressed();
        AudioPlayer.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_play_iv:
                // The play button toggles between stopPlayback and startPlayback, based on the
                // isPlaying flag.
                if (isPlaying) {
                    stopPlayback();
                } else {
                    startPlayback();
                }
                break;
            case R.id.m_root_rl:
                // A tap on the root layout keeps the untrimmed file: it stores "name;filePath",
                // reports false and closes the dialog.
                UserSettings.getInstance().setBackgroundMusicPath(musicInfo.name + ";" + musicInfo.filePath);
                booleanCallback.onToggle(false);
                handler.removeCallbacksAndMessages(null);
                AudioPlayer.release();
                dismiss();
                break;
            case R.id.ok:
                if (hasSelection) {
                    // The input path is chosen per source in the same way as filePath in onCreate.
                    // A Store file without an "mp3" suffix gets ".mp3" appended. Passing this
                    // routes the trim results to the dialog's own onSuccess and onFailed.
                    switch (musicInfo.source) {
                        case Raw:
                            cutAndExport(PathConfig.musicDirPath() + "diamond.mp3", startTimeText, durationText, this);
                            break;
                        case Store:
                            if (musicInfo.filePath.endsWith("mp3")) {
                                cutAndExport(musicInfo.filePath, startTimeText, durationText, this);
                            } else {
                                cutAndExport(musicInfo.filePath + ".mp3", startTimeText, durationText, this);
                            }
                            break;
                        case Local:
                            cutAndExport(musicInfo.filePath, startTimeText, durationText, this);
                    }
                } else {
                    // Without a drag the whole file is kept, as with a root tap, and hasSelection
                    // (false here) is reported.
                    UserSettings.getInstance().setBackgroundMusicPath(musicInfo.name + ";" + musicInfo.filePath);
                    booleanCallback.onToggle(hasSelection);
                    handler.removeCallbacksAndMessages(null);
                    AudioPlayer.release();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_cut);

        Window window = getWindow();
        // The window is made full width and anchored to the bottom with a slide animation style,
        // when a window exists.
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }

        rootLayout = findViewById(R.id.m_root_rl);
        waveCutView = findViewById(R.id.m_cut_view);
        playButton = findViewById(R.id.m_play_iv);
        okButton = findViewById(R.id.ok);
        durationBar = findViewById(R.id.dur_bar);
        playDurText = findViewById(R.id.play_dur);
        totalDurText = findViewById(R.id.total_dur);
        infoText = findViewById(R.id.txt_info);
        coverImage = findViewById(R.id.imageView);
        // Views are bound before the musicInfo check, because the early dismiss below uses
        // loadingLayout.
        loadingLayout = findViewById(R.id.load);

        durationBar.setOnSeekBarChangeListener(this);
        if(musicInfo == null) {
            ToastUtil.showToast(context, "音乐异常，请退出重试!");
            dismiss();
            return;
        }

        // Raw tracks play the bundled copy in the music directory, Store tracks get an ".mp3"
        // suffix if it is missing, and Local tracks use their path as is.
        switch (musicInfo.source) {
            case Raw:
                filePath = PathConfig.musicDirPath() + "diamond.mp3";
                break;
            case Store:
                if (musicInfo.filePath.endsWith("mp3")) {
                    filePath = musicInfo.filePath;
                } else {
                    filePath = musicInfo.filePath + ".mp3";
                }
                break;
            case Local:
                filePath = musicInfo.filePath;
        }
        startSec = 0;

        int duration;
        // When rawResId is 0, the duration is probed from the file. Otherwise the raw resource is
        // copied into the music directory if it is absent, and the copy is probed. Both results
        // are in milliseconds.
        if (musicInfo.rawResId == 0) {
        if (musicInfo.filePath.endsWith("mp3")) {
            duration = (int) AudioPlayer.probeDuration(musicInfo.filePath).longValue();
        } else {
            duration = (int) AudioPlayer.probeDuration(filePath).longValue();
        }
            waveCutView.setTotalDur(duration);
        } else {
            File localMp3 = new File(PathConfig.musicDirPath() + "diamond.mp3");
            if (!localMp3.exists()) {
                FileUtil.copyRawResource(context, R.raw.diamond, "diamond.mp3", PathConfig.musicDirPath());
            }
            duration = (int) AudioPlayer.probeDuration(PathConfig.musicDirPath() + "diamond.mp3").longValue();
            waveCutView.setTotalDur(duration);
        }
        // The initial range covers the whole track. For example, 185,600 ms gives endSec 185 and
        // durationText "185".
        endSec = duration / 1000;
        durationText = endSec - startSec + "";

        // The track name is saved as soon as the dialog is created, before the user confirms
        // anything.
        UserSettings.getInstance().setBackgroundMusicName(musicInfo.name);

        totalDurText.setText(StringUtil.formatDuration(duration));
        waveCutView.setDragListener(this);

        okButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Registering the bottom container makes it clickable, so taps inside it stop there
        // instead of reaching the root layout's keep-whole-file handler. Its id falls through to
        // default.
        findViewById(R.id.m_bottom_ll).setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        handler.removeCallbacksAndMessages(null);
        loadingLayout.setVisibility(View.GONE);
        AudioPlayer.release();
    }

    @Override
    public void onFailed(String errMsg) {
        // Untyped failures, such as the trim failure message from cutAndExport, are shown as a
        // toast.
        ToastUtil.showToast(context, errMsg);
    }

    @Override
    public void onFailed(String type,String taskBean) {
        CallbackDispatcher.notifyFailed(this, type, taskBean);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!AudioPlayer.isReleased()) {
            AudioPlayer.pause();
            int startMills = durationBar.getProgress() + startSec;
            elapsedSeconds = durationBar.getProgress();
            Logger.debug("startMills = " + startMills);
            if (elapsedSeconds == Integer.parseInt(durationText)) {
                isPlaying = false;
                playButton.setImageResource(R.mipmap.icon_music_play);
                AudioPlayer.seekTo(startSec * 1000);
            } else {
                AudioPlayer.seekTo(startMills *1000);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onSuccess(String tmpMusicPath) {
        isPlaying = true;
        playButton.setImageResource(R.mipmap.icon_music_pause);
        AudioPlayer.play(filePath, this,this);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }
}
