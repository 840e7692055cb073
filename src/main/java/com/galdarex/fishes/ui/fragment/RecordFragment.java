/*
 * Records audio as numbered PCM chunk files in a temporary directory, plays them back in order
 * with a live waveform, and on save joins them into one raw file that becomes a stored track. The
 * record button drives a three-state machine. A first tap starts RecordService, and recording only
 * begins when a "start_record" refresh event reaches the handler. Later taps alternate between
 * pausing and resuming, and each resume opens a new chunk. The counters chunkCount, chunkIndex,
 * recordedDuration and segmentStartTime are shared by the handler, the button logic and the save
 * path, which runs mergeChunks, then saveRecordFiles, then resetRecording.
 */
package com.galdarex.fishes.ui.fragment;

import lib.log.core.Logger;

import app.prefs.AudioTimeUtils;
import app.prefs.CacheStore;
import text.util.chars.StringUtil;
import audio.wav.WavAudioUtils;


import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.WaveView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.business.rxbus.PcmChunk;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.RecordEvent;
import com.galdarex.fishes.business.rxbus.RecordService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.AnalyticsTracker;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.audio.AudioStreamer;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.ui.play.MusicPlayerActivity2;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class RecordFragment extends Fragment implements Chronometer.OnChronometerTickListener
        , View.OnClickListener {
    /**
     * Message codes handled by the handler. MSG_NEXT_CHUNK is sent when one chunk finishes
     * playing, and MSG_START_RECORD is sent when the "start_record" refresh event arrives.
     */
    private static final int MSG_NEXT_CHUNK = 1;
    private static final int MSG_WAVE_DATA = 2;
    private static final int MSG_START_RECORD = 3;
    private AudioStreamer.DataListener waveCallback;
    private ImageView recordButton;
    private AnimationDrawable recordAnim;
    private RecordState state; //start:未开始，pause:正在录音，resume:录音暂停
    private ImageView yesButton;
    private ImageView noButton;
    private LinearLayout bottomLayout;
    private TextView playButton;
    private Chronometer timer;
    private WaveView waveView;
    private ImageView playAnimView;
    AnimationDrawable playAnim;
    private LinearLayout tipLayout;
    private String pausedText; //    录音暂停的文本
    private TrackInfo currentRecord = null;
    private String synthesizerName = "synthesizer";
    /**
     * Index of the highest chunk file written so far. The files are named 0.pcm through
     * chunkCount.pcm, so a value of 0 means one chunk exists.
     */
    private int chunkCount = 0;
    private boolean isRecording = false;
    /**
     * Milliseconds recorded in finished segments. It is used to rebase the chronometer on resume
     * so the display continues rather than restarting.
     */
    private long recordedDuration = 0;

    /**
     * Elapsed-realtime time at which the current recording segment began; it is subtracted on
     * pause to get that segment's length.
     */
    private long segmentStartTime = 0;
    /**
     * Chunk currently being played back. It returns to 0 after the last chunk or when playback is
     * stopped.
     */
    private int chunkIndex = 0;
    private AudioStreamer pcmPlayer;
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so these
     * cases run there and can touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Recording has really started. The tip is hidden, event code 1 goes out on
                // "record", and the chronometer is zeroed. The state becomes pause, meaning the
                // next tap pauses.
                case MSG_START_RECORD:
                    tipLayout.setVisibility(View.GONE);
                    RxBus.get().post("record", new RecordEvent(1, chunkCount));
                    segmentStartTime = SystemClock.elapsedRealtime();
                    long time = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60;
                    //计时归零
                    timer.setBase(SystemClock.elapsedRealtime());
                    // Chronometer shows MM:SS, so the "00:" prefix makes it read like 00:MM:SS.
                    // onRefresh compares against "00:00:00" in this format.
                    timer.setFormat("00:%s");
                    timer.start();

                    state = RecordState.pause;
                    recordButton.setImageDrawable(recordAnim);
                    recordAnim.start();
                    isRecording = true;
                    break;
                case MSG_NEXT_CHUNK:
                    // Chains playback. With chunkCount 2, finishing chunk 0 plays 1, then 2. When
                    // chunkIndex reaches 3, which exceeds 2, it wraps to 0 and the playback UI and
                    // timer stop.
                    chunkIndex++;
                    if (chunkIndex <= chunkCount) {
                        String path = PathConfig.tmpDirRootPath() + chunkIndex + ".pcm";
                        pcmPlayer.playWithListener(path, waveCallback);
                    } else {
                        chunkIndex = 0;
                        playAnimView.setImageResource(R.drawable.voice2);
                        playButton.setText(R.string.click_play);
                        timer.stop();
                    }
                    break;
                case MSG_WAVE_DATA:
                    // msg.obj must hold a boxed Short here, or the cast throws.
                    short avg = (Short) msg.obj;
                    waveView.addSample(avg);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Shared entry for every record-button tap. Looping playback state is cleared and any player
     * service is stopped first, so playback and recording never overlap. The action then follows
     * the current state.
     */
    private void toggleRecord() {
        CacheStore.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new TagMessage("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);

        switch (state) {
            case start:
                // The state stays start after this branch. It only moves to pause when
                // MSG_START_RECORD arrives from the refresh event.
                FileUtil.prepareDirectory(PathConfig.tmpDirRootPath());
                // The old raw file is removed because mergeChunks opens it with "rw", which does
                // not truncate.
                FileUtil.deleteFile(getRawPath());
                Intent startIntent = new Intent(getActivity(), RecordService.class);
                getActivity().startService(startIntent);
                break;
            case pause:
                if (recordAnim != null) {
                    recordAnim.stop();
                }
                // Adds this segment's length. For example, a segment started at 10000 ms and
                // paused at 25000 ms adds 15000.
                recordedDuration += (SystemClock.elapsedRealtime() - segmentStartTime);
                yesButton.setImageResource(R.drawable.icon_yes_select);
                yesButton.setClickable(true);
                noButton.setImageResource(R.drawable.icon_no_select);
                bottomLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
                bottomLayout.setClickable(true);
                noButton.setClickable(true);
                state = RecordState.resume;
                recordButton.setImageResource(R.drawable.record_pause);
                timer.stop();
                // Event code 3 on "record" means recording stopped; stopPlayAndRecord sends the
                // same code.
                RxBus.get().post("record", new RecordEvent(3, chunkCount));
                isRecording = false;
                // Saved so onChronometerTick can stop the clock when playback reaches the same
                // elapsed time.
                pausedText = timer.getText().toString();
                break;
            // Any playback is stopped before recording resumes, because both use the same
            // chronometer and waveform.
            case resume:
                isRecording = true;
                if (pcmPlayer != null) {
                    if (pcmPlayer != null && pcmPlayer.isPlaying()) {
                        if (pcmPlayer != null) {
                            pcmPlayer.requestStop();
                        }
                        if (playAnim != null) {
                            playAnim.stop();
                        }
                        playAnimView.setImageResource(R.drawable.voice2);
                        playButton.setText(R.string.click_play);
                        chunkIndex = 0;
                    }
                }

                if (recordAnim != null) {
                    recordAnim.stop();
                }
                // Each resume writes into a new chunk, so a recording paused twice ends with
                // chunks 0, 1 and 2.
                chunkCount++;
                segmentStartTime = SystemClock.elapsedRealtime();
                state = RecordState.pause;
                // Backdating the base by recordedDuration makes the display continue. After 15000
                // ms recorded, it resumes at 00:00:15.
                timer.setBase(SystemClock.elapsedRealtime() - recordedDuration);
                timer.start();
                recordButton.setImageDrawable(recordAnim);
                recordAnim.start();
                // Event code 2 on "record" reports a resume together with the new chunk number.
                RxBus.get().post("record", new RecordEvent(2, chunkCount));
                bottomLayout.setClickable(false);
                bottomLayout.setBackgroundResource(R.drawable.gray_play_btn_bg);
                yesButton.setImageResource(R.drawable.icon_yes);
                yesButton.setClickable(false);
                noButton.setImageResource(R.drawable.icon_no);
                noButton.setClickable(false);
                break;
        }
    }

    /**
     * 录音结束
     * 将各片段文件归并为一个文件
     */
    private void mergeChunks() {
        // Concatenates chunks 0 through chunkCount in order into raw.pcm and deletes each chunk
        // once it has been copied.
        String tmpRootDir = PathConfig.tmpDirRootPath();

        String outputPath = getRawPath();

        RandomAccessFile randomAccessFileWriter = null;//是将文件片段拼凑到这个文件上

        try {
            // Opening with "rw" does not truncate the file. toggleRecord deletes the raw path
            // before a new recording begins, which keeps old bytes from surviving past the newly
            // written data. The writer and each reader are closed when they are done.
            randomAccessFileWriter = new RandomAccessFile(outputPath, "rw");
            // Copy buffer of 5120 bytes. The last read of a chunk may fill it only partly, so only
            // readLength bytes are written.
            byte[] readData = new byte[5 * 1024];
            int readLength;//读写的长度

            // The bound is inclusive because chunkCount is the highest index, not a count.
            for (int index = 0; index <= chunkCount; index++) {

                String filePath = String.format("%s%d.pcm", tmpRootDir, index);

                try (RandomAccessFile currentFileReader = new RandomAccessFile(filePath, "r")) {
                    currentFileReader.seek(44);// 跳过44字节的文件头
                    while (((readLength = currentFileReader.read(readData)) != -1)) {
                        randomAccessFileWriter.write(readData, 0, readLength);
                    }
                }
                // The delete runs after try-with-resources has closed the reader for this chunk.
                FileUtil.deleteFile(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFileWriter != null) {
                try {
                    randomAccessFileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the screen to its first state. The temp directory is emptied, counters and
     * pausedText are cleared, and buttons are disabled. record_status is posted with total 0, the
     * opposite of the 1 sent on a record tap, and RecordService is stopped.
     */
    private void resetRecording() {
        timer.setBase(SystemClock.elapsedRealtime());
        FileUtil.clearDirectory(PathConfig.tmpDirRootPath());
        pausedText = null;
        recordedDuration = 0;
        state = RecordState.start;
        yesButton.setImageResource(R.drawable.icon_yes);
        yesButton.setClickable(false);
        noButton.setImageResource(R.drawable.icon_no);
        noButton.setClickable(false);
        bottomLayout.setClickable(false);
        chunkCount = 0;

        bottomLayout.setBackgroundResource(R.drawable.gray_play_btn_bg);
        recordButton.setImageResource(R.drawable.record);
        TagMessage recordStatus = new TagMessage("record_status");
        recordStatus.total = 0;
        RxBus.get().post("refresh", recordStatus);
        Intent startIntent = new Intent(getActivity(), RecordService.class);
        getActivity().stopService(startIntent);
    }

    /**
     * Stops playback, animation and clock and sends code 3, but leaves state and files alone, so a
     * later save can still merge the chunks. pcmPlayer must already exist, which initViews
     * guarantees.
     */
    private void stopPlayAndRecord() {
        // 首先确保停止播放
        if (pcmPlayer.isPlaying()) {
            pcmPlayer.requestStop();
        }
        // 停止任何录音动画
        if (recordAnim != null) {
            recordAnim.stop();
        }
        // 停止计时器
        if (timer != null) {
            timer.stop();
        }
        // 通知其他服务停止录音
        RxBus.get().post("record", new RecordEvent(3, chunkCount));

        // 重置录制状态
        isRecording = false;
    }

    /**
     * Full-screen dialog with three choices: close, save through a note dialog and open the
     * player, or save at once and open TTS settings.
     */
    private void showSaveDialog() {
        AlertDialog saveDialog = new AlertDialog.Builder(getActivity(), R.style.DialogStyle).create();
        // The dialog is shown before its window is sized and given a layout. This lets
        // setContentView replace the default AlertDialog content.
        saveDialog.show();
        Window window = saveDialog.getWindow();
        int[] win = DimensionUtils.getScreenSize(getActivity());
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = win[0];// 设置宽度
        lp.height = win[1];
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_record_save_dialog);
        window.findViewById(R.id.dialog_three_thirdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });
        window.findViewById(R.id.dialog_three_secondBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordAnim != null) {
                    recordAnim.stop();
                }
                currentRecord = new TrackInfo();
                currentRecord.recordName = AudioTimeUtils.getNowDateTime();
                currentRecord.musicData = AudioTimeUtils.getCompactTimestamp();
                // delAd holds the creation time string with its symbols stripped.
                currentRecord.delAd = "" + StringUtil.stripSymbols(currentRecord.recordName);
                currentRecord.mixFileName = getString(R.string.app_name) + getString(R.string.专业配音服务软件);
                currentRecord.voiceId = "";
                ChargeCache.getInstance().fillStatus(currentRecord);
                // The literal string "null" is treated as no nickname, so the avatar URL is used
                // instead.
                if (StringUtil.hasText(AccountSession.getInstance().nickname) && !AccountSession.getInstance().nickname.equals("null")) {
                    currentRecord.rawPcmFileName = AccountSession.getInstance().nickname;
                } else if (StringUtil.hasText(AccountSession.getInstance().avatarUrl)) {
                    currentRecord.rawPcmFileName = AccountSession.getInstance().avatarUrl;
                }
                currentRecord.playCount = 3;

                // Recording is stopped before the note dialog so no chunk is still being written
                // when onSaveStart merges them.
                stopPlayAndRecord();
                DialogHelper.showNoteSaveDialog(getActivity(), currentRecord, new DialogHelper.NoteCallback() {
                    @Override
                    public void onSaved(String toastMsg) {
                        AnalyticsTracker.trackEvent(this, toastMsg);
                    }

                    @Override
                    public void onSaveStart() {
                        // The order matters here. mergeChunks must produce raw.pcm before
                        // saveRecordFiles copies it, and saving must finish before resetRecording
                        // empties the temp directory.
                        mergeChunks();
                        saveRecordFiles();
                        ChargeCache.getInstance().fillStatus(currentRecord);
                        Logger.log("addTTSData");
                        TTSDataManager.getInstance(getActivity()).saveRecord(currentRecord);
                        // The cleared fields also apply to the object later passed to
                        // MusicPlayerActivity2, because it is the same instance.
                        currentRecord.singer = "";//用完清空
                        currentRecord.checkStatus = "";
                        currentRecord.rawPcmFileName = "";
                        RxBus.get().post("refresh", new TagMessage("save_file"));

                        resetRecording();

                        saveDialog.dismiss();
                        MusicPlayerActivity2.start2(getActivity(), currentRecord);
                    }

                    @Override
                    public void onSaveCancel() {
                    }
                });
            }
        });
        window.findViewById(R.id.dialog_three_firstBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other save button, this branch falls back to nickname even when it is
                // empty or the string "null".
                currentRecord = new TrackInfo();
                currentRecord.voiceId = "";
                currentRecord.playCount = 3;
                currentRecord.recordName = AudioTimeUtils.getNowDateTime();
                currentRecord.musicData = AudioTimeUtils.getCompactTimestamp();
                ChargeCache.getInstance().fillStatus(currentRecord);
                currentRecord.delAd = "" + StringUtil.stripSymbols(currentRecord.recordName);
                currentRecord.mixFileName = getString(R.string.app_name) + getString(R.string.专业配音服务软件);
                currentRecord.playCount = 3;
                if (StringUtil.hasText(AccountSession.getInstance().nickname) && !AccountSession.getInstance().nickname.equals("null")) {
                    currentRecord.rawPcmFileName = AccountSession.getInstance().nickname;
                } else if (StringUtil.hasText(AccountSession.getInstance().avatarUrl)) {
                    currentRecord.rawPcmFileName = AccountSession.getInstance().avatarUrl;
                } else {
                    currentRecord.rawPcmFileName = AccountSession.getInstance().nickname;
                }

                // Merging and saving come first, while the chunks still exist. Stopping and
                // resetting come after, because resetRecording clears the temp directory.
                mergeChunks();
                saveRecordFiles();
                stopPlayAndRecord();
                resetRecording();

                saveDialog.dismiss();
                TTsSettingsActivity.launch(getActivity(), currentRecord);
            }
        });
    }

    private void initViews(View view) {

        timer = (Chronometer) view.findViewById(R.id.chronometer);
        timer.setOnChronometerTickListener(this);
        timer.setBase(SystemClock.elapsedRealtime());
        tipLayout = (LinearLayout) view.findViewById(R.id.m_tip_ll);

        bottomLayout = (LinearLayout) view.findViewById(R.id.bot_layout);
        bottomLayout.setOnClickListener(this);
        waveView = (WaveView) view.findViewById(R.id.wave_view);
        recordButton = (ImageView) view.findViewById(R.id.record_btn);
        recordButton.setOnClickListener(this);
        yesButton = (ImageView) view.findViewById(R.id.yes);
        yesButton.setOnClickListener(this);
        yesButton.setClickable(false);
        noButton = (ImageView) view.findViewById(R.id.no);
        noButton.setOnClickListener(this);
        bottomLayout.setClickable(false);
        noButton.setClickable(false);
        // record_anim must be an animation-list drawable, or this cast fails.
        recordAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.record_anim);
        // Leftover chunks from an earlier session are removed so mergeChunks cannot pick them up.
        FileUtil.clearDirectory(PathConfig.tmpDirRootPath());
        state = RecordState.start;
        playAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.tts_play_anim);
        playAnimView = (ImageView) view.findViewById(R.id.play_anim);
        playButton = (TextView) view.findViewById(R.id.play_btn);
        playButton.setText(R.string.click_play);
        // onFinished sends MSG_NEXT_CHUNK so the next chunk starts on the handler's thread.
        // onInterrupted resets the play UI and stops the clock only when not recording.
        pcmPlayer = new AudioStreamer(new AudioStreamer.StreamListener() {

            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                handler.sendEmptyMessage(MSG_NEXT_CHUNK);
            }


            @Override
            public void onInterrupted() {
                //播放结束显示
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        playAnimView.setImageResource(R.drawable.voice2);
                        playButton.setText(R.string.click_play);
                        if (!isRecording) {
                            timer.stop();
                        }
                    }
                });

            }

            @Override
            public void onError(String message) {
            }
        });
        // Decodes little-endian 16-bit samples and draws one in every 60, a step of 120 bytes. For
        // example, bytes 0x34 and 0x12 give 0x1234, which is 4660. The bound length - 1 keeps
        // data[i + 1] in range.
        waveCallback = new AudioStreamer.DataListener() {
            @Override
            public void onData(byte[] data) {
                // getActivity returns null once the fragment is detached, so late data is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            for (int i = 0; i < data.length - 1; i += 2 * 60) {
                                short encoded = (short) ((data[i] & 0xff) + ((data[i + 1] << 8) & 0xff00));
                                waveView.addSample(encoded);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Taps within 500 ms of the last one are ignored. Otherwise the screen moves to the paused
     * (resume) state, the running segment is added to recordedDuration, and playback and yes/no
     * are enabled. The user is then asked whether to keep the recording. "Yes" opens the save
     * dialog, and "No" posts record_index and discards everything.
     */
    private void showKeepDialog() {
        if (!CommonUtils.isDoubleClick(500)) {
            state = RecordState.resume;
            recordedDuration += (SystemClock.elapsedRealtime() - segmentStartTime);
            yesButton.setImageResource(R.drawable.icon_yes_select);
            yesButton.setClickable(true);
            noButton.setImageResource(R.drawable.icon_no_select);
            noButton.setClickable(true);
            bottomLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
            bottomLayout.setClickable(true);
            recordButton.setImageResource(R.drawable.record_pause);
            AskDialog dialog = new AskDialog(getActivity(), "","是否保存此条录音","是","否");
            dialog.setListener(new AskDialog.AskDialogListener() {
                @Override
                public void onConfirm() {
                    RecordFragment.this.showSaveDialog();
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    RxBus.get().post("refresh", new TagMessage("record_index"));
                    RecordFragment.this.resetRecording();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public String getMixPath() {
        return PathConfig.voiceDataDirPath() + "mix.pcm";
    }
    public String getRawPath() {
        return PathConfig.voiceDataDirPath() + "raw.pcm";
    }

    public void saveRecordFiles() {
        if (currentRecord == null) return;
        // The file name is prefixed with musicData. For example, musicData "X" gives
        // voiceDataDirPath() + "Xraw.pcm".
        String choicePath = String.format("%s%sraw.pcm", PathConfig.voiceDataDirPath(), currentRecord.musicData);
        String rawPath = getRawPath();
        if (FileUtil.fileExists(rawPath)) {
            File srcFile = new File(rawPath);
            File destFile = new File(choicePath);
            try {
                FileUtil.copyFile(srcFile, destFile);
                currentRecord.choiceMusic = choicePath;
                // Duration is taken from the copied file's size, and the source is deleted only
                // after the copy succeeds.
                currentRecord.duration = WavAudioUtils.scaleDown(new File(choicePath).length(), 16, 16000);
                srcFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A mix file is copied only when background music is enabled. Its path is stored in
        // checkStatus.
        if (UserSettings.getInstance().isBackgroundMusic()) {
            String mixPath = String.format("%s%smix.pcm", PathConfig.voiceDataDirPath(), currentRecord.musicData);
            String mixfilePath = getMixPath();
            if (FileUtil.fileExists(mixfilePath)) {
                File srcFile = new File(mixfilePath);
                File destFile = new File(mixPath);
                try {
                    FileUtil.copyFile(srcFile, destFile);
                    currentRecord.checkStatus = mixPath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        String cur = chronometer.getText().toString();
        if (pausedText != null && cur.equals(pausedText)) {
            chronometer.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles playback. Starting always zeroes the clock and plays chunk chunkIndex, which
            // is 0 unless playback is mid-way. MSG_NEXT_CHUNK then plays the rest.
            case R.id.bot_layout:
                if (pcmPlayer.isPlaying()) {
                    if (pcmPlayer != null) {
                        pcmPlayer.requestStop();
                    }
                    if (playAnim != null) {
                        playAnim.stop();
                    }
                    playAnimView.setImageResource(R.drawable.voice2);
                    playButton.setText(R.string.click_play);
                    chunkIndex = 0;
                } else {
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();

                    playAnimView.setImageDrawable(playAnim);
                    playAnim.start();
                    playAnimView.setVisibility(View.VISIBLE);
                    playButton.setText(R.string.click_pause);
                    bottomLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
                    String path = PathConfig.tmpDirRootPath() + chunkIndex + ".pcm";
                    pcmPlayer.playWithListener(path, waveCallback);
                }
                break;
            case R.id.record_btn:
                // Both storage and microphone permissions are required. record_status is posted
                // with total 1 before toggling.
                if (PermissionUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                        && PermissionUtil.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    TagMessage recordStatus = new TagMessage("record_status");
                    recordStatus.total = 1;
                    RxBus.get().post("refresh", recordStatus);
                    toggleRecord();
                    return;
                } else {
                    // The rationale texts and the permission names are index-aligned lists, one
                    // entry per permission.
                    ArrayList<String> strTexts = new ArrayList<>();
                    strTexts.add("存储权限用于保存录音数据，请同意授予权限!");
                    strTexts.add("录音权限用于使用麦克风记录声音，请同意授予权限!");
                    ArrayList<String> list = new ArrayList<>();
                    list.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    list.add(Manifest.permission.RECORD_AUDIO);
                    CommonUtils.startPermissionActivity(getActivity(), strTexts, list);
                }
                break;
            // Deleting asks for confirmation first. Only "yes" resets, and "no" leaves the chunks
            // untouched.
            case R.id.no:
                if (recordAnim != null) {
                    recordAnim.stop();
                }
                new AlertDialog
                        .Builder(getActivity())
                        .setTitle(getString(R.string.是否要删除此条录音))
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                resetRecording();
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.yes:
                if (recordAnim != null) {
                    recordAnim.stop();
                }
                showSaveDialog();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // RxBus registration here is paired with unregistering in onDestroyView, so events arrive
        // only while the views exist.
        View view = inflater.inflate(R.layout.fragment_record, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending handler messages are dropped so none runs against the destroyed views.
        handler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {
            @Tag("record")
    }, thread = EventThread.MAIN_THREAD)
    public void onRecordData(PcmChunk chunk) {
        short[] pcmBuffer = chunk.getSamples();
        for (int i = 0; i < chunk.getLength(); i += 60) {
            waveView.addSample(pcmBuffer[i]);
        }
    }

    @Subscribe(tags = {
            @Tag("refresh")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage message) {
        String tag = message.tag;
        if (tag.equals("stopSyscIndex")) {
            if (message.total == 2 || message.total == -1) {
                stopPlayAndRecord();

                String time = timer.getText().toString();
                if ("00:00:00".equals(time)) {//清空已录制数据
                    resetRecording();
                } else {
                    showKeepDialog();
                }
            }

            String path = PathConfig.tmpDirRootPath() + "synthesizer.pcm";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } else if (tag.equals("start_record")) {
            // MSG_START_RECORD is posted rather than handled inline, so the start branch runs on
            // the handler's thread.
            handler.sendEmptyMessage(MSG_START_RECORD);
        }
    }

    /**
     * Each value names what the next record-button tap will do, not what is happening now.
     */
    private enum RecordState {
        start, resume, pause
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is storage and 2 is microphone. A refusal is remembered in CacheStore,
        // and a storage grant initialises app data.
        if (requestCode == 1) {
            if (CommonUtils.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                CommonUtils.initAppData(getActivity());
            } else {
                CacheStore.put(getActivity(), "refuse_sdcard", Boolean.TRUE);
            }
        } else if (requestCode == 2) {
            if (!CommonUtils.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                CacheStore.put(getActivity(), "refuse_record", Boolean.TRUE);
            }
        }
    }
}
