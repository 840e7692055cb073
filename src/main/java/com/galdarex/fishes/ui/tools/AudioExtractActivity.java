/*
 * Drives a screen that lets the user pick one video, preview it, choose a time range on a waveform
 * cutter and export that range as audio. The storage permission is checked first; the picker
 * result then starts playback and shows the player instead of the add button. cutStartMs and
 * cutEndMs are shared by the drag callback, the play button, the tick handler and export, so they
 * must hold the range before extraction runs. Export passes the VIP, selection, login and
 * availability checks before extractAudio starts the job, and its callback opens the export
 * dialog.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.AudioTimeUtils;
import text.util.chars.StringUtil;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dmcbig.mediapicker.PickerActivity;
import com.my.widget.WaveCutView;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ElapsedTimerHandler;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.tts.VideoManager;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.DialogHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 视频转语音
 */
public class AudioExtractActivity extends AudioBaseActivity implements ElapsedTimerHandler.TickListener, WaveCutView.DragListener {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.add_media)
    RelativeLayout mAddMediaRl;
    @BindView(R.id.play_img)
    ImageView mPlayImg;
    @BindView(R.id.tv_position)
    TextView mCurrentTimeTv;
    @BindView(R.id.seekbar)
    SeekBar mSeekBar;
    @BindView(R.id.tv_duration)
    TextView mEndTimeTv;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.result_tv)
    TextView mResultTv;
    @BindView(R.id.m_cut_view)
    WaveCutView mCutView;
    @BindView(R.id.play_layout)
    LinearLayout mPlayLl;
    private String mediaPath;
    /**
     * Selected range in milliseconds, reset to 0 on each new pick; the end becomes the full
     * duration once the player is prepared, and both follow the cutter's drag callback.
     */
    private int cutStartMs = 0;
    private int cutEndMs = 0;
    /**
     * Calls onTick while running; every play, pause, completion and lifecycle exit stops it.
     */
    private ElapsedTimerHandler progressTimer;

    private VideoManager videoManager;

    @Override
    protected boolean shouldManagePlayer() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_extract;
    }

    @Override
    protected void initView() {
        mTitleTv.setText(R.string.视频转语音);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        //设置拖动位置监听
        mCutView.setDragListener(this);
        //设置时间监听进度条相关
        progressTimer = new ElapsedTimerHandler(this);

        videoManager = new VideoManager(videoView);
        // Without the storage permission, the permission screen opens with an explanation message;
        // otherwise the picker opens right away.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            ArrayList<String> msgList = new ArrayList<>();
            msgList.add("存储权限用于获取视频文件，以便用户选择，请同意授予权限!");
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            CommonUtils.startPermissionActivity(this, msgList, permissionList);
        } else {
            openVideoPicker();
        }
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        // cutEndMs is still 0 here, so the label shows "0.0" seconds until a range is chosen.
        String slectTime = decimalFormat.format(cutEndMs / ((double)1000));
        mResultTv.setText(getString(R.string.已选) + slectTime + getString(R.string.秒));

        //监听播放结束
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                progressTimer.stop();
                mPlayImg.setImageResource(R.drawable.pause_white);
            }
        });

        //播放器准备完成
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Runs once the video is loaded, so the cutter's length and the default end of the
                // range both equal the full duration, e.g. 120000 ms.
                mCutView.setTotalDur((int) videoView.getDuration());
                cutEndMs = (int) videoView.getDuration();

                mEndTimeTv.setText(LocalAlbumLoader.formatDuration(videoView.getDuration()));
            }
        });
    }

    @Override
    public void onRangeSelected(int start, int end) {
        dismissLoadingDialog2();
        // The span uses integer division before formatting, so 2500 ms gives "2".
        String selectTime = CommonUtils.formatDecimal("#.00", (end - start) / 1000 + "");
        mResultTv.setText(getString(R.string.已选) + selectTime + getString(R.string.秒));
        cutStartMs = start;
        cutEndMs = end;

    }


    @Override
    public void onTick(long timeCur) {
        mCurrentTimeTv.setText(LocalAlbumLoader.formatDuration(videoView.getCurrentPosition()));
        // Position as a percentage of duration, e.g. 30000 of 120000 ms gives progress 25.
        mSeekBar.setProgress((int) ((videoView.getCurrentPosition() * (double)100 / (double) videoView.getDuration())));
        //到达设置的结束时间,暂停
        if (cutEndMs < videoView.getCurrentPosition()) {
            videoView.pause();
            progressTimer.stop();
            mPlayImg.setImageResource(R.drawable.pause_white);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 66 matches the request code used in openVideoPicker; the result code must also match the
        // value checked here, or the result is ignored.
        if (requestCode == 66 && resultCode == 19901026 && data != null) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            // The picker allows one item, so only the first entry is used; a null entry or empty
            // path leaves the screen unchanged.
            if (null != selectedMedia && !selectedMedia.isEmpty()) {
                if (null == selectedMedia.get(0)) {
                    return;
                }
                if (StringUtil.isEmptyText(selectedMedia.get(0).path)) {
                    return;
                }
                //找到了要处理的选择文件

                dismissLoadingDialog2();
                // Clears the old range before the new video plays; onPrepared then sets the end to
                // the new duration.
                cutStartMs = 0;
                cutEndMs = 0;
                selectedPath = selectedMedia.get(0).path;
                videoManager.play(selectedPath);
                // The label shows the probed file length in whole seconds as the initial
                // selection.
                String slectTime = CommonUtils.formatDecimal("#.00", "" + AudioPlayer.probeDuration(selectedPath) / 1000L);
                mResultTv.setText(getString(R.string.已选) + slectTime + getString(R.string.秒));
                mPlayLl.setVisibility(View.VISIBLE);
                mAddMediaRl.setVisibility(View.GONE);
            }


        }
    }

    private void openVideoPicker() {
        dismissLoadingDialog2();
        // Pauses and stops ticking so nothing advances while the picker is open; the timer may
        // still be null if this is called before initView creates it.
        videoView.pause();
        if (null != progressTimer) {
            progressTimer.stop();
        }
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        intent.putExtra("select_mode", 102);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 66);

    }

    @OnClick({R.id.m_back_iv, R.id.play_img, R.id.add_media, R.id.export})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.play_img:
                //是否正在播放视频
                if (videoView.isPlaying()) {
                    videoView.pause();
                    mPlayImg.setImageResource(R.drawable.pause_white);
                    progressTimer.stop();
                } else {
                    mPlayImg.setImageResource(R.drawable.play_white);
                    // Play always restarts from the start of the range rather than resuming where
                    // it paused.
                    videoView.seekTo(cutStartMs);
                    videoView.start();
                    progressTimer.start(0);
                }
                break;
            case R.id.add_media:
                if (!PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    ArrayList<String> msgList = new ArrayList<>();
                    msgList.add("存储权限用于获取视频文件，以便用户选择，请同意授予权限!");
                    ArrayList<String> permissionList = new ArrayList<>();
                    permissionList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    CommonUtils.startPermissionActivity(this, msgList, permissionList);
                } else {
                    openVideoPicker();
                }
                break;
            case R.id.export:
                // When requireVip returns true the export stops here.
                if (VipGate.requireVip(this)) {
                    return;
                }
                if (StringUtil.isEmptyText(selectedPath)) {
                    showWarningToast(getString(R.string.audio_extract_select_video));
                    return;
                }
                // Logged-in users export only if the charge cache reports availability; otherwise
                // a dialog is shown instead. Logged-out users get a prompt whose confirm button
                // goes to login.
                if (AccountSession.getInstance().isLoggedIn()) {
                    if (ChargeCache.getInstance().checkAvailability()) {
                        extractAudio(false);
                    } else {
                        new DeprecatedDialog(this).show();
                    }
                } else {

                    final AskDialog askDialog = new AskDialog(this, getString(R.string.温馨提示),
                            getString(R.string.您尚未登录), getString(R.string.登录), getString(R.string.cancel));
                    askDialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onCancel() {
                            askDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(AudioExtractActivity.this);
                        }
                    });
                    askDialog.show();
                }
                break;
            default:
        }
    }

    /**
     * 按照切分时间片段提取音频。
     *
     * @param isPreview 是否为预览
     */
    private void extractAudio(boolean isPreview) {
        // Calls releasePlayer before the job runs.
        releasePlayer();
        // Runs the "extract" task on the single selected file over the chosen range, with no extra
        // arguments; the last flag is the inverse of isPreview, and the callback receives the
        // output path.
        getProgressHelper().processWithArgs("extract", Collections.singletonList(selectedPath), new String[]{}, cutStartMs, cutEndMs, !isPreview, s -> onExtractFinished(isPreview, s));
    }

    /**
     * 提取音频结束回调。
     */
    private void onExtractFinished(boolean isPreview, String pcmPath) {
        // Kept in statusText so showExportDialog can read the output path.
        statusText = pcmPath;
        if (isPreview) {//预览时 播放。
            startPlayback(pcmPath);
        } else {//合成完成对话框。
            showExportDialog();
        }
    }

    /**
     * 合成完成对话框
     */
    private void showExportDialog() {
        // Builds the export record from the extracted file: the output path fills both checkStatus
        // and choiceMusic, and a compact timestamp becomes delAd and the base of the ".mp3" file
        // name.
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.isMp3Purchased = true;
        trackInfo.isVip = true;
        trackInfo.checkStatus = statusText;
        trackInfo.choiceMusic = statusText;
        trackInfo.delAd = AudioTimeUtils.getCompactTimestamp();
        trackInfo.mixFileName = getString(R.string.app_name) + "-专业配音服务软件";
        trackInfo.anchorCollection = trackInfo.delAd + ".mp3";
        trackInfo.voiceId = "音频提取";
        DialogHelper.showToolsExportDialog(this, trackInfo);
    }


    @Override
    protected void onDestroy() {
        // Stops ticks and playback before the base teardown, so onTick no longer reads the video
        // view.
        if (null != progressTimer) {
            progressTimer.stop();
        }
        if (null != videoView) {
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Pauses whenever the screen is hidden, so the timer does not keep updating views in the
        // background.
        videoView.pause();
        if (null != progressTimer) {
            progressTimer.stop();
        }
        super.onStop();
    }
}
