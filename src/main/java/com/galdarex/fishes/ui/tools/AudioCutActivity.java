/*
 * Lets the user load an audio file, pick a range on a waveform, and then either preview that range
 * or export it. Audio arrives through RxBus "refresh" messages handled in onRefresh, which set
 * selectedPath, fill the labels and give the duration to cutView. Drag callbacks from cutView then
 * update cutStart and cutEnd through onRangeSelected. The play and export buttons pass login
 * checks, and for export also VIP and charge checks, before processCut sends selectedPath and the
 * current range to the progress helper. Its callback, onCutFinished, either plays the result or
 * opens the export dialog. RxBus registration made in initView is undone in onDestroy.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.AudioTimeUtils;
import audio.wav.WavAudioUtils;
import text.util.chars.StringUtil;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.CircleImageView;
import com.my.widget.WaveCutView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.LiliIlll.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 音频裁剪
 */
public class AudioCutActivity extends AudioBaseActivity implements WaveCutView.DragListener {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_add_rl)
    RelativeLayout mAddRl;
    @BindView(R.id.m_anchor_iv)
    CircleImageView mAnchorIv;
    @BindView(R.id.m_content_tv)
    TextView mContentTv;
    @BindView(R.id.m_anchor_tv)
    TextView mAnchorTv;
    @BindView(R.id.m_duration_tv)
    TextView mDurationTv;
    @BindView(R.id.m_media_rl)
    RelativeLayout mMediaRl;
    @BindView(R.id.m_cut_view)
    WaveCutView cutView;
    @BindView(R.id.m_time_tv)
    TextView mCutTimeTv;

    private int cutStart = 0;         //起始点
    /**
     * Set to the full duration whenever onRefresh loads audio, so the first range ends at the end
     * of the file.
     */
    private int cutEnd;             //结束点



    @Override
    protected boolean shouldManagePlayer() {
        return true;
    }

    // 裁剪完成：记录输出路径，试听时直接播放，否则弹出导出对话框
    private void onCutFinished(boolean preview, String fileName, String job) {
        // job is the result path from the cut; it is stored in statusText before either branch
        // runs.
        statusText = job;
        isPaused = true;
        if (preview) {
            startPlayback(job);
            return;
        }
        // For export, a new TrackInfo carries the result path in two fields and the title from
        // mContentTv, with ".mp3" appended for anchorCollection, to the tools export dialog.
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.isMp3Purchased = true;
        trackInfo.isVip = true;
        trackInfo.choiceMusic = job;
        trackInfo.checkStatus = job;
        trackInfo.delAd = fileName;
        trackInfo.mixFileName = getString(R.string.app_name) + getString(R.string.专业配音服务软件);
        trackInfo.anchorCollection = fileName + ".mp3";
        trackInfo.voiceId = getString(R.string.音频裁剪);
        DialogHelper.showToolsExportDialog(this, trackInfo);
    }

    // 裁剪所选区间，preview 为 true 时试听，否则导出
    private void processCut(boolean preview) {
        // The title is read now and captured by the callback, so the name shown when the cut
        // started is the one used.
        String fileName = mContentTv.getText().toString();
        // cutStart and cutEnd are passed as values, so a drag after this call does not change this
        // job; the flag passed is the inverse of preview.
        getProgressHelper().process("cut", Collections.singletonList(selectedPath),
                "mp3", cutStart, cutEnd, !preview, job -> onCutFinished(preview, fileName, job));
    }

    @Override
    public void onRangeSelected(int start, int end) {
        // A callback that reports a new range dismisses the loading dialog; one that repeats the
        // stored range leaves the dialog alone.
        if (start != cutStart || end != cutEnd) {
            dismissLoadingDialog2();
        }
        // Integer division keeps only whole seconds: start 1500 and end 4800 give 3300 / 1000 = 3
        // before formatting.
        String minute = "" + ((end - start) / 1000);
        String time = CommonUtils.formatDecimal("#.00", minute);

        mCutTimeTv.setText(getString(R.string.截取时间为) + time + getString(R.string.秒));
        this.cutStart = start;
        this.cutEnd = end;
    }

    @Override
    protected void initView() {
        // Needed before any "refresh" message can reach onRefresh; onDestroy unregisters.
        RxBus.get().register(this);
        mTitleTv.setText(R.string.音频裁剪);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // The media panel stays hidden until onRefresh loads audio, shows this panel and hides
        // mAddRl.
        mMediaRl.setVisibility(View.GONE);
        cutView.setDragListener(this);
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        // "##0.0" keeps one decimal, so 12345 gives "12.3" and 0 gives "0.0".
        String timeformat1 = decimalFormat.format(cutEnd / 1000.0);
        mCutTimeTv.setText(getString(R.string.截取时间为) + timeformat1 + getString(R.string.秒));


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_cut;
    }

    @OnClick({R.id.m_add_rl, R.id.m_back_iv, R.id.m_change_tv, R.id.m_play_tv, R.id.m_export_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_add_rl:
            case R.id.m_change_tv:
                // Both the add area and the change button lead to audio selection, but only after
                // this permission check.
                String permission = "android.permission.MANAGE_EXTERNAL_STORAGE";
                if (!PermissionUtil.hasPermission(this, permission)) {
                    ArrayList<String> content = new ArrayList<>();
                    content.add("存储权限用于读取、保存音频数据，请同意授予权限!");
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(permission);
                    // In this branch the selection screen is not opened, so the user must tap
                    // again once the permission is granted.
                    CommonUtils.startPermissionActivity(AudioCutActivity.this, content, permissions);
                } else {
                    startActivity(new Intent(this, AudioSelectActivity.class));
                }

                break;
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_play_tv:
                // A true result from autoGuestLogin ends the click; otherwise a session that is
                // not logged in goes to the login screen instead of previewing.
                if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
                    return;
                }
                if (!AccountSession.getInstance().isLoggedIn()) {
                    CommonUtils.goToLogin(this);
                    return;
                }

                processCut(true);
                break;
            case R.id.m_export_tv:
                // A true result from VipGate ends the click before anything else happens.
                if (VipGate.requireVip(this)) return;
                // Playback is released before the checks and the export cut.
                releasePlayer();
                if (AccountSession.getInstance().isLoggedIn()) {
                    // Logged-in users who fail the charge availability check get a
                    // DeprecatedDialog instead of the export.
                    if (ChargeCache.getInstance().checkAvailability()) {
                        processCut(false);
                    } else {
                        new DeprecatedDialog(this).show();
                    }
                } else {
                    // Users who are not logged in get a prompt; confirm opens login, cancel
                    // dismisses the prompt.
                    AskDialog askDialog = new AskDialog(this, getString(R.string.温馨提示), getString(R.string.您尚未登录), getString(R.string.登录), getString(R.string.cancel));
                    askDialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onCancel() {
                            askDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(AudioCutActivity.this);
                        }
                    });
                    askDialog.show();
                }

                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(TagMessage message) {
        String tag = message.tag;
        // Both load tags dismiss the loading dialog before the new audio is applied.
        if ("update_audio".equals(tag) || "update_audio_work".equals(tag)) {
            dismissLoadingDialog2();
        }
        if (tag.equals("update_audio")) {
            Mp3Info info = message.getMp3Info();
            isPaused = false;
            // The next preview or export reads selectedPath, so each load replaces the file that
            // later cuts use.
            selectedPath = info.getUrl();
            mContentTv.setText(info.getTitle());
            mAnchorTv.setText(getString(R.string.主播_) + info.getArtist());
            mDurationTv.setText(getString(R.string.时长) + LocalAlbumLoader.formatTime((int) info.getDuration()));
            mCutTimeTv.setText(getString(R.string.截取时间为) + info.getDuration() / 1000 + getString(R.string.秒));
            mAnchorIv.setImageResource(R.mipmap.icon_defult_music);
            cutView.setTotalDur(info.getDuration());
            // cutEnd becomes the full duration while cutStart keeps its current value.
            cutEnd = (int) info.getDuration();
            mMediaRl.setVisibility(View.VISIBLE);
            mAddRl.setVisibility(View.GONE);

        } else if (tag.equals("update_audio_work")) {
            TrackInfo callback = message.getCallback();
            isPaused = false;
            // checkStatus is preferred only when it has text, is a valid file and exists; otherwise
            // choiceMusic is used.
            if (StringUtil.hasText(callback.checkStatus) && FileUtil.isValidFile(callback.checkStatus)
                    && new File(callback.checkStatus).exists()) {
                selectedPath = callback.checkStatus;
            } else {
                selectedPath = callback.choiceMusic;
            }

            // A path ending in "mykj" is passed to CryptoUtil.writeBase64ToFile with temp.mp3 in
            // the temp directory as target, and that file becomes selectedPath.
            if (selectedPath.endsWith("mykj")) {
                CryptoUtil.writeBase64ToFile(selectedPath, PathConfig.tmpDirRootPath() + "temp.mp3");
                selectedPath = PathConfig.tmpDirRootPath() + "temp.mp3";
            } else {
                if (selectedPath.endsWith("mp3")) {
                    try {
                        // An mp3 is copied to temp.mp3 while selectedPath keeps the source path;
                        // an IOException is only printed and loading continues.
                        FileUtil.copyFile(new File(selectedPath), new File(PathConfig.tmpDirRootPath() + "temp.mp3"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any other file goes through WavAudioUtils.convertRawToWav into a file named
                    // with the current timestamp, which then becomes selectedPath.
                    String pathMp3 = PathConfig.tmpDirRootPath() + AudioTimeUtils.currentTimestampString() + ".mp3";
                    WavAudioUtils.convertRawToWav(selectedPath, pathMp3, 16000, 1, 16);
                    selectedPath = pathMp3;
                }
            }
            // The anchor found by rawPcmFileName sets the avatar, and the same name fills the
            // anchor label.
            Anchor anchor = AnchorManager.instance().getAnchorByName(callback.rawPcmFileName);
            ViewHelper.setAnchorAvatar(this, mAnchorIv, anchor);
            mContentTv.setText(callback.delAd);
            mAnchorTv.setText(getString(R.string.主播_) + callback.rawPcmFileName);
            mDurationTv.setText(getString(R.string.时长) + callback.formatDuration());
            cutView.setTotalDur((long) callback.duration);
            // The duration is cast to int both here and for the waveform's total.
            cutEnd = (int) callback.duration;
            mMediaRl.setVisibility(View.VISIBLE);
            mAddRl.setVisibility(View.GONE);

        }
    }


}
