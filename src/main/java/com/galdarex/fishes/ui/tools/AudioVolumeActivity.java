/*
 * Lets the user pick one audio file, choose a loudness factor on a seek bar, and then either
 * preview or export the rescaled result. The chosen file arrives as an RxBus "refresh" message,
 * which onRefresh handles by storing its path in selectedPath and showing its details. The seek
 * bar keeps volumeFactor, a string, in step with its label. The play and export buttons both reach
 * processVolume, which hands selectedPath and volumeFactor to the progress helper and sends the
 * output path through onVolumeProcessed to either playback or the export dialog.
 */
package com.galdarex.fishes.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.api.DurationFormatter;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.ui.usercenter.PreLoginActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.ViewHelper;
import text.util.chars.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioVolumeActivity extends AudioBaseActivity implements View.OnClickListener {
    private TextView contentText;
    private TextView anchorText;
    private TextView durationText;
    private TextView volumeText;
    private SeekBar volumeSeekBar;
    /**
     * The factor as text, passed unchanged as the single extra argument to processWithArgs; "3.0"
     * matches the seek bar's starting progress of 30 at 0.1 per step above 20.
     */
    private String volumeFactor = "3.0";

    /**
     * Starts this screen with request code 1000, so the caller's onActivityResult can recognise
     * its return.
     */
    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AudioVolumeActivity.class), 1000);
    }

    ImageView anchorImage;

    @Override
    protected boolean shouldManagePlayer() {
        return true;
    }

    /**
     * 导出音频文件
     */
    private void exportAudio() {
        // Builds the record handed to the export dialog: the processed file path goes into both
        // checkStatus and choiceMusic, and the shown title goes into delAd and, with ".mp3" added,
        // into anchorCollection.
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.isMp3Purchased = true;
        trackInfo.isVip = true;
        trackInfo.checkStatus = trackInfo.choiceMusic = statusText;
        trackInfo.delAd = contentText.getText().toString();
        trackInfo.mixFileName = getString(R.string.app_name) + "-专业配音服务软件";
        trackInfo.anchorCollection = trackInfo.delAd + ".mp3";
        trackInfo.voiceId = "音量调整";
        DialogHelper.showToolsExportDialog(this,trackInfo);
    }

    /**
     * Callback target for processVolume: the output path is kept in statusText first, because
     * exportAudio reads it from there.
     */
    private void onVolumeProcessed(boolean isTestLisenter,String outputPath) {
        statusText = outputPath;
        if (isTestLisenter) {
            startPlayback(outputPath);
        } else {
           exportAudio();
        }
    }

    /**
     * Any current playback is released before processing, so the player is not still holding the
     * previous output while a new one is made.
     */
    private void processVolume(boolean isTestLisenter) {
        releasePlayer();
        String action = "volume";
        List<String> filePaths = Collections.singletonList(selectedPath);
        int modeId = 0;
        int mAduioVol = 0;
        // The flag after modeId is true only when exporting, and the lambda receives the path that
        // onVolumeProcessed then plays or exports.
        getProgressHelper().processWithArgs(action, filePaths,
                new String[]{volumeFactor}, mAduioVol, modeId, !isTestLisenter,
                s -> onVolumeProcessed(isTestLisenter, s));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.export:
                // A true result from VipGate ends the click here, before the player is touched.
                if (VipGate.requireVip(this)){
                    return;
                }
                releasePlayer();
                // Export needs a logged-in account; without one, a confirm dialog offers
                // PreLoginActivity, and cancel only closes the dialog.
                final boolean hasUser = AccountSession.getInstance().isLoggedIn();
                if (hasUser) {
                    if (AccountSession.getInstance().isLoggedIn()) {
                        // Processing starts only when ChargeCache reports availability; otherwise
                        // a DeprecatedDialog is shown instead.
                        if (ChargeCache.getInstance().checkAvailability()) {
                            processVolume(false);
                        } else {
                            // The 500 ms double-click check keeps a quick second tap from opening
                            // a second dialog.
                            if (!CommonUtils.isDoubleClick(500)) {
                                DeprecatedDialog dialog = new DeprecatedDialog(this);
                                dialog.show();
                            }
                        }
                    } else {
                        CommonUtils.goToLogin(this);
                    }
                } else {
                    AskDialog dialog = new AskDialog(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            PreLoginActivity.start9(AudioVolumeActivity.this);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.m_change_tv:
            case R.id.m_add_rl:

                // Both the change and add views need the manage-external-storage permission.
                // Without it, the permission screen is opened with one tip per requested
                // permission; with it, playback is stopped and released before AudioSelectActivity
                // starts.
                boolean hasPermission = PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE");
                if (!hasPermission) {
                    ArrayList<String> permissionTips = new ArrayList<>();
                    permissionTips.add("存储权限用于读取、保存音频数据，请同意授予权限!");
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                    CommonUtils.startPermissionActivity(this, permissionTips, permissions);
                } else {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    dismissLoadingDialog2();
                    releasePlayer();
                    startActivity(new Intent(this, AudioSelectActivity.class));
                }

                break;
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.play:
                // A true result from autoGuestLogin ends the click; otherwise preview runs only
                // for a logged-in account.
                if (GuestLoginManager.getInstance().autoGuestLogin(this)){
                    return;
                }
                if (AccountSession.getInstance().isLoggedIn()) {
                    processVolume(true);
                }else {
                    CommonUtils.goToLogin(this);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_volume);
        // Registration lets onRefresh receive "refresh" messages; it is undone in onDestroy so the
        // bus stops calling this activity after it is gone.
        RxBus.get().register(this);
        super.setStatusBarDarkView(findViewById(R.id.m_root_ll));
        ((TextView) findViewById(R.id.m_title_tv)).setText(R.string.音量调整);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        findViewById(R.id.m_media_rl).setVisibility(View.GONE);
        findViewById(R.id.m_change_tv).setOnClickListener(this);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        contentText = findViewById(R.id.m_content_tv);
        anchorText = findViewById(R.id.m_anchor_tv);
        durationText = findViewById(R.id.m_duration_tv);
        volumeText = findViewById(R.id.volume_tv);
        anchorImage = findViewById(R.id.m_anchor_iv);
        volumeSeekBar = findViewById(R.id.seekbar);
        // The progress is set before the listener is attached, so this call does not run
        // onProgressChanged, and volumeFactor keeps its field value.
        volumeSeekBar.setProgress(30);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dismissLoadingDialog2();
                DecimalFormat formartStr = new DecimalFormat("##0.0");
                String formatStr ;
                // Below 20 the factor rises linearly from 0.1 at progress 0 by 0.045 per step, so
                // 10 gives about 0.55; the label shows one decimal place.
                if (progress<20){
                     float level = progress*0.045f + 0.1f;
                     formatStr = formartStr.format(level)+"倍";
                    volumeFactor = ""+level;
                }else if (progress==20){
                    formatStr = "1倍";
                   volumeFactor = "1.0";
                }else {
                    // Above 20 the factor is a tenth of the progress: 30 gives about 3.0, and 25
                    // gives about 2.5.
                    float level = progress*0.1f;
                    formatStr = formartStr.format(level)+"倍";
                    volumeFactor = ""+level;
                }
                volumeText.setText(formatStr);
                // A player is created if none exists so the isPlaying check has an object to ask.
                // Any playing preview is stopped, because it was made with the old factor.
                if (mediaPlayer == null){
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.m_add_rl).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // The player is stopped and the reference dropped, so the playing check does not run
        // against a player from this destroyed screen.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer = null;
        }
    }

    @Subscribe(
            tags = {
                    @Tag("refresh")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onRefresh(TagMessage msg) {
        // Only the two audio tags are handled; each one first clears the loading dialog and
        // releases the player, because a new source replaces the current one.
        if ("update_audio".equals(msg.tag) || "update_audio_work".equals(msg.tag)) {
            dismissLoadingDialog2();
            releasePlayer();
        } else {
            return;
        }
        switch (msg.tag) {
            case "update_audio":
                // The update_audio case takes its path, title, artist and duration from the
                // Mp3Info, and it swaps the add panel for the media panel.
                isPaused = false;
                Mp3Info mp3Info = msg.getMp3Info();
                selectedPath = mp3Info.getUrl();
                contentText.setText(mp3Info.getTitle());
                anchorText.setText("主播：" + mp3Info.getArtist());
                durationText.setText("时长：" + DurationFormatter.LocalAlbumLoader.formatDuration((int)mp3Info.getDuration()));
                anchorImage.setImageResource(R.mipmap.icon_defult_music);
                findViewById(R.id.m_media_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.m_add_rl).setVisibility(View.GONE);
                break;
            case "update_audio_work":
                TrackInfo trackInfo = msg.getCallback();
                isPaused = false;
                // checkStatus is used only if it has text, passes FileUtil's check and exists on
                // disk. If it has text and passes the check but is missing, selectedPath keeps its
                // earlier value.
                if (StringUtil.hasText(trackInfo.checkStatus) && FileUtil.isValidFile(trackInfo.checkStatus)) {

                    File file = new File(trackInfo.checkStatus);
                    if (file.exists()) {
                        selectedPath = trackInfo.checkStatus;
                    }
                } else {
                    // When checkStatus is empty or fails the check, choiceMusic is used.
                    // exportAudio fills both fields with the same processed path.
                    selectedPath = trackInfo.choiceMusic;
                }

                // The avatar is looked up through AnchorManager by the name held in
                // rawPcmFileName, which is also shown as the anchor label.
                ViewHelper.setAnchorAvatar(this, anchorImage, AnchorManager.instance().getAnchorByName(trackInfo.rawPcmFileName));
                contentText.setText(trackInfo.delAd);
                anchorText.setText("主播：" + trackInfo.rawPcmFileName);
                durationText.setText("时长：" + trackInfo.formatDuration());
                findViewById(R.id.m_media_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.m_add_rl).setVisibility(View.GONE);
                break;

        }
    }
}
