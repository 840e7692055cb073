/*
 * Trims a span off the start and the end of an audio file, lets the user preview the result and
 * exports it. The source comes either from the "data" intent extra or from RxBus "refresh" events.
 * loadAudio turns that source into a local file in selectedPath. checkInput reads and validates
 * the head and end millisecond values, and processTrim writes the trimmed audio to a new path held
 * in statusText. The inherited isPaused flag marks that statusText already matches the current
 * settings, so play and export reuse it instead of cutting again. Export converts statusText to
 * PCM and then opens the tools export dialog.
 */
package com.galdarex.fishes.ui.tools;

import lib.log.core.Logger;

import app.prefs.AudioTimeUtils;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.wav.WavAudioUtils;
import text.util.log.TtsLogger;
import text.util.chars.StringUtil;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.api.DurationFormatter;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;
import java.io.IOException;

public class RemoveHeadTailActivity extends AudioBaseActivity implements View.OnClickListener {

    LinearLayout rootLayout;
    EditText headEditText;
    EditText endEditText;
    String headText;
    String endText;

    /**
     * When true, the fixed preset is used: head 2000, end 0, and both inputs are disabled. When
     * false, the user edits both values freely.
     */
    boolean headTailMode = true;
    /**
     * Duration in milliseconds, since it is filled from probeDuration. Zero or less means unknown,
     * and checkInput probes it lazily before validating.
     */
    long audioDuration = 0L;//音频文件时长

    private TextView titleText;
    private TextView contentText;//配音词内容
    private TextView durationText;//配音词时长
    private TextView anchorText;//主播名称
    private TextView playButton;


    private ImageView anchorImage;
    private ImageView switchImage;
    /**
     * Set to null after a local file is picked through "update_audio", so exportAudio and
     * processTrim check it before use.
     */
    TrackInfo audioInfo;//当前配音词
    /**
     * Parsed millisecond values, valid only after checkInput has returned true.
     */
    private int headValue = 0;
    private int endValue;
    /**
     * Passed to cutAudio together with headValue. For example, a duration of 10000 with an end of
     * 1500 gives 8500.
     */
    private int trimLength;
    /**
     * Decides whether the play button starts a preview or stops the current one.
     */
    boolean isPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_head_tail);
        // Registers this activity so that onRefresh receives source changes; onDestroy unregisters
        // it.
        RxBus.get().register(this);
        rootLayout = findViewById(R.id.m_root_ll);
        // May be null, in which case the add panel stays visible until a file arrives through
        // onRefresh.
        audioInfo = (TrackInfo) getIntent().getSerializableExtra("data");
        CommonUtils.setStatusBarPadding(this, rootLayout);
        // The media panel stays hidden until loadAudio or onRefresh fills it.
        findViewById(R.id.m_media_rl).setVisibility(View.GONE);
        findViewById(R.id.m_change_tv).setOnClickListener(this);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        titleText = findViewById(R.id.m_title_tv);
        contentText = findViewById(R.id.m_content_tv);
        anchorText = findViewById(R.id.m_anchor_tv);
        durationText = findViewById(R.id.m_duration_tv);
        findViewById(R.id.m_change_tv).setVisibility(View.GONE);
        findViewById(R.id.m_add_rl).setOnClickListener(this);
        findViewById(R.id.m_play_tv).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        anchorImage = findViewById(R.id.m_anchor_iv);
        playButton = findViewById(R.id.m_play_tv);
        headEditText = findViewById(R.id.m_head_et);
        switchImage = findViewById(R.id.m_switch_iv);
        endEditText = findViewById(R.id.m_end_et);

        // A selected switch means preset mode, which matches the initial headTailMode of true.
        switchImage.setSelected(true);
        headEditText.setText("2000");
        endEditText.setText("0");
        headText = "2000";
        endText = "0";
        headEditText.setEnabled(false);
        endEditText.setEnabled(false);

        headEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears isPaused, so the next play or export cuts again with the new
                // values.
                headText= headEditText.getText().toString();
                isPaused=false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        endEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same invalidation for the end value.
                endText= endEditText.getText().toString();
                isPaused=false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // loadAudio dereferences audioInfo without a check, so it only runs when the extra was
        // present.
        if (audioInfo != null) {
            loadAudio();
        }
        switchImage.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_add_rl || v.getId() == R.id.m_change_tv) {
            Intent intent = new Intent(this, AudioSelectActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.m_switch_iv) {
            boolean selected = switchImage.isSelected();
            // The mode is derived from the switch's old state and then flipped, so the two stay in
            // step.
            headTailMode=!selected ;
            switchImage.setSelected(!selected);
            isPaused=false;
            if (headTailMode) {
                // These setText calls also fire the watchers, which clear isPaused again.
                headEditText.setText("2000");
                endEditText.setText("0");
                headText = "2000";
                endText = "0";

                headEditText.setEnabled(false);
                endEditText.setEnabled(false);
            }else{
                headEditText.setEnabled(true);
                endEditText.setEnabled(true);
            }
        } else if (v.getId() == R.id.m_play_tv) {

            // When autoGuestLogin returns true it has taken over the flow, so the click ends here.
            if(GuestLoginManager.getInstance().autoGuestLogin(this)){
                return;
            }

            if (AccountSession.getInstance().isLoggedIn()) {
                if (!isPlaying) {
                    if(!checkInput()){
                        return;
                    }
                    // If isPaused is false, statusText does not match the current settings, so a
                    // new cut is needed. Otherwise the existing output is replayed.
                    if (!isPaused) {
                        processTrim(true);
                    } else {
                        startPlayback(statusText);
                    }
                }else{
                    // A second tap while playing stops the preview and restores the button label.
                    releasePlayer();
                    isPlaying=false;
                    playButton.setText("修改试听");
                }
            } else {
                CommonUtils.goToLogin(this);
                return;
            }
        } else if (v.getId() == R.id.export) {

            if(GuestLoginManager.getInstance().autoGuestLogin(this)){
                return;
            }
            // Any running preview is stopped before the export starts.
            releasePlayer();
            if(!checkInput()){
                return;
            }
            if (AccountSession.getInstance().isLoggedIn()) {
                // Without availability, a VIP prompt is shown instead. isDoubleClick(500) keeps
                // rapid taps from stacking several prompts.
                if (ChargeCache.getInstance().checkAvailability()) {
                    // Output that is still current is exported directly; otherwise processTrim
                    // cuts first and then calls exportAudio itself.
                    if (isPaused) {
                        showLoadingDialog("处理中...");
                        exportAudio();
                    } else {
                        processTrim(false);
                    }
                } else {
                    if (!CommonUtils.isDoubleClick(500)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(this);
                        confirmDialog.setTitleText("温馨提示");
                        confirmDialog.setMessageText("开通VIP,即可使用此功能!");
                        confirmDialog.setNegative("取消", null);
                        confirmDialog.setPositive("开通", R.drawable.bg_tip_left, R.color.white, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(RemoveHeadTailActivity.this, ChargeActivity.class);
                                intent.putExtra("index",0);
                                startActivity(intent);
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                }
            } else {
                final AskDialog askDialog = new AskDialog(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                askDialog.setListener(new AskDialog.AskDialogListener() {
                    @Override
                    public void onConfirm() {
                        CommonUtils.goToLogin(RemoveHeadTailActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        askDialog.dismiss();
                    }
                });
                askDialog.show();
            }
        } else if (v.getId() == R.id.m_back_iv) {
            finish();
        }
    }

    /**
     * Converts statusText to PCM at a fixed temp.pcm path, which each export overwrites. On
     * success it builds a TrackInfo that points both choiceMusic and checkStatus at that PCM file
     * and hands it to the export dialog.
     */
    private void exportAudio() {
        MediaProcessor.extractPcm(statusText, PathConfig.tmpDirRootPath()+ "temp.pcm", new MediaProcessor.ProgressListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int errorCode, String errorMessage) {
                if(errorCode==0){
                    TrackInfo trackInfo=new TrackInfo();
                    trackInfo.isMp3Purchased=true;
                    trackInfo.isVip=true;
                    trackInfo.choiceMusic=PathConfig.tmpDirRootPath()+ "temp.pcm";
                    trackInfo.checkStatus=PathConfig.tmpDirRootPath()+ "temp.pcm";
                    trackInfo.mixFileName=getString(R.string.app_name)+"-专业配音服务软件";
                    if (audioInfo != null) {
                        trackInfo.delAd=audioInfo.delAd;
                        // The export file name is taken from the work's delAd text. Without a
                        // work, the app-name-based title is used instead.
                        trackInfo.anchorCollection=audioInfo.delAd+".mp3";
                        trackInfo.voiceId=audioInfo.voiceId;
                    } else {
                        trackInfo.anchorCollection=trackInfo.mixFileName+".mp3";
                    }

                    // Only in preset mode with a work still loaded are description, orderIndex and
                    // duration carried over, and only when description names a valid file.
                    if(headTailMode && audioInfo != null) {
                        if (FileUtil.isValidFile(audioInfo.description)) {
                            trackInfo.description = audioInfo.description;
                            trackInfo.orderIndex = audioInfo.orderIndex;
                            trackInfo.duration = audioInfo.duration;
                        }
                    }
                    DialogHelper.showToolsExportDialog(RemoveHeadTailActivity.this, trackInfo);
                }
                // Runs on failure too, so a failed conversion just closes the dialog with no
                // message.
                dismissLoadingDialog();
            }
        });

    }

    @Override
    protected void startPlayback(String outputFilePath) {
        super.startPlayback(outputFilePath);
        isPlaying=true;
        playButton.setText("暂停播放");
    }

    private void processTrim(boolean isPlay) {
        // Checked here as well as in checkInput, so that a missing source shows the toast before
        // anything else.
        if (StringUtil.isEmptyText(selectedPath)) {
            showToast("请选择音频文件！");
            return;
        }
        // checkInput runs again because it refreshes headValue, endValue and audioDuration, which
        // the cut below depends on.
        if(!checkInput()){
            return;
        }

        trimLength = (int) (audioDuration - endValue);
        // Each call writes to a new timestamp-named file, so earlier outputs are left in the temp
        // directory.
        statusText=PathConfig.tmpDirRootPath()+AudioTimeUtils.currentTimestampString()+".mp3";

        showLoadingDialog("处理中...");

        // Custom mode always cuts the selected file.
        if(!headTailMode) {
            processAudio(isPlay);
        }else{
            // In preset mode, a work with mixOldFileName is copied to statusText as is, without
            // calling cutAudio. Otherwise it is cut like custom mode.
            if(audioInfo!=null&& !StringUtil.isEmptyText((audioInfo.mixOldFileName))){
                FileUtil.copyFileQuietly(audioInfo.mixOldFileName,statusText);
                dismissLoadingDialog();
                // The copy is synchronous, so the output counts as ready right away.
                isPaused=true;
                if (isPlay) {
                    startPlayback(statusText);
                } else {
                    exportAudio();

                }
            }else{
                processAudio(isPlay);
            }
        }
    }

    private void processAudio(boolean isPlay) {
        TtsLogger.error("############","mInputAudio=="+selectedPath+"  "+FileUtil.isValidFile(selectedPath));
        // The cut runs asynchronously. isPlay decides in the callback whether the result is
        // previewed or exported.
        MediaProcessor.cutAudio(selectedPath, statusText,headValue, trimLength, new MediaProcessor.ProgressListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(int errorCode, String errorMessage) {
                if(errorCode==0){
                    // isPaused is only set on success. After a failure the next tap tries the cut
                    // again, while the loading dialog is closed either way.
                    isPaused = true;
                    if (isPlay) {
                        startPlayback(statusText);
                    } else {
                        exportAudio();
                    }
                }
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Returns false, with a toast, when there is no source or the split is rejected. On success it
     * leaves headValue and endValue parsed.
     */
    private boolean checkInput()  {
        if (StringUtil.isEmptyText(selectedPath)) {
            showToast("请选择音频文件！");
            return false;
        }

        // If the duration is still unknown it is probed from the file and also written back to
        // audioInfo, so the displayed work stays consistent.
        if (audioDuration <= 0) {
            long actualDurationMs = AudioPlayer.probeDuration(selectedPath);
            audioDuration = actualDurationMs;
            if (audioInfo != null) {
                audioInfo.duration = actualDurationMs;
            }
        }
        headText= headEditText.getText().toString();
        endText=endEditText.getText().toString();
        if (!SplitValidator.isValidSplit(headText, endText, audioDuration)) {
            showToast(getString(R.string.trim_range_invalid));
            return false;
        }
        // parseInt relies on isValidSplit having accepted both strings as numbers.
        headValue = Integer.parseInt(headText);
        endValue = Integer.parseInt(endText);

        return true;
    }

    /**
     * Resets isPaused, because any earlier output belongs to the previous source.
     */
    private void loadAudio() {
        isPaused = false;
        // checkStatus is preferred when it is a valid existing file, else choiceMusic.
        if (StringUtil.hasText(audioInfo.checkStatus) && FileUtil.isValidFile(audioInfo.checkStatus)) {
            // checkStatus wins only if it also exists on disk; otherwise choiceMusic is used.
            if (new File(audioInfo.checkStatus).exists()) {
                selectedPath = audioInfo.checkStatus;
            } else {
                selectedPath = audioInfo.choiceMusic;
            }
        } else {
            selectedPath = audioInfo.choiceMusic;
        }

        // Files ending in "mykj" are written out through CryptoUtil.writeBase64ToFile to temp.mp3,
        // and selectedPath switches to that file.
        if (selectedPath.endsWith("mykj")) {
            CryptoUtil.writeBase64ToFile(selectedPath, PathConfig.tmpDirRootPath()+ "temp.mp3");
            selectedPath = PathConfig.tmpDirRootPath()+ "temp.mp3";
        } else if (selectedPath.endsWith("mp3")) {
            try {
                FileUtil.copyFile(new File(selectedPath), new File(PathConfig.tmpDirRootPath()+ "temp.mp3"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Any other suffix is treated as raw audio and wrapped as a 16000 Hz, mono, 16-bit WAV
            // at a new timestamped path.
            String tempPath=PathConfig.tmpDirRootPath() + AudioTimeUtils.currentTimestampString() + ".mp3";
            WavAudioUtils.convertRawToWav(selectedPath, tempPath, 16000, 1, 16);
            selectedPath = tempPath;
        }

        // Looks up the anchor by rawPcmFileName, falling back to a default image when no anchor
        // matches.
        if (AnchorManager.instance().getAnchorByName(audioInfo.rawPcmFileName) != null) {
            CommonUtils.loadAnchorIcon(this, anchorImage, AnchorManager.instance().getAnchorByName(audioInfo.rawPcmFileName));
        } else {
            anchorImage.setImageResource(R.drawable.woman_1);
        }
        // The stored duration is trusted when positive; otherwise the file is probed and the value
        // saved back.
        audioDuration = (long) audioInfo.duration;
        if (audioDuration <= 0) {
            long actualDurationMs = AudioPlayer.probeDuration(selectedPath);
            audioDuration = actualDurationMs;
            audioInfo.duration = actualDurationMs;

        }

        titleText.setText("去头去尾");
        contentText.setText(audioInfo.delAd);
        anchorText.setText("主播：" + audioInfo.rawPcmFileName);
        durationText.setText("时长：" + audioInfo.formatDuration());
        // Swaps the add panel for the media panel now that a source is shown.
        findViewById(R.id.m_media_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.m_add_rl).setVisibility(View.GONE);

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        Logger.info("onCompletion：："+Thread.currentThread().getName());
        isPlaying=false;
        playButton.setText("修改试听");
    }


    /**
     * Delivered on the main thread, which the view updates below require.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage event) {
        String tag = event.tag;
        // A locally picked file replaces the source and drops audioInfo, so headTailMode cuts
        // this selection instead of copying the previous work's file.
        if (tag.equals("update_audio")) {
            Mp3Info mp3Info = event.getMp3Info();
            // Clears the ready flag, because the old output belongs to the previous source.
            isPaused=false;
            audioInfo = null;
            selectedPath =mp3Info.getUrl();
            anchorText.setText("主播：" + mp3Info.getArtist());
            durationText.setText("时长：" + DurationFormatter.LocalAlbumLoader.formatDuration((int) mp3Info.getDuration()));
            anchorImage.setImageResource(R.mipmap.icon_defult_music);
            // Taken from the picked file's metadata, so checkInput only probes it if this is not
            // positive.
            audioDuration=mp3Info.getDuration();
            findViewById(R.id.m_media_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.m_add_rl).setVisibility(View.GONE);
        } else if (tag.equals("update_audio_work")) {
            audioInfo = event.getCallback();
            loadAudio();
        }
    }
}
