/*
 * Lets the user pick one audio file, choose a target format from a grid, and export a converted
 * copy. initView registers the activity on RxBus and fills the grid with six format names.
 * onRefresh receives the chosen audio, either a plain track or a saved work, prepares a usable
 * file in selectedPath and fills the media panel. onClick sends the add and change buttons to the
 * selector screen after a storage permission check, and sends export through the VIP, login and
 * charge checks before startExport hands selectedPath and selectedFormat to the progress helper,
 * whose callback builds the export record and opens the dialog. The RxBus registration in initView
 * is paired with the unregister in onDestroy.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.AudioTimeUtils;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import audio.wav.WavAudioUtils;
import text.util.chars.StringUtil;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.CircleImageView;
import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.adapter.AudioTypeAdapter;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 格式转换
 */

public class AudioFormatActivity extends AudioBaseActivity {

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
    /**
     * Filled from formatNames; taps reach OnItemsClick through the view binding.
     */
    @BindView(R.id.m_format_gv)
    GridViewForScrollView mFormatGv;

    /**
     * Grid labels in display order; OnItemsClick uses the tapped position as an index here, so the
     * adapter must list them in this same order.
     */
    private String[] formatNames = new String[]{"mp3", "wav", "mov", "aac", "m4a", "flac"};
    AudioTypeAdapter typeAdapter;

    @Override
    protected boolean shouldManagePlayer() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_format;
    }


    @Override
    protected void initView() {
        // Registered first so onRefresh receives events tagged "refresh" for as long as this
        // screen exists.
        RxBus.get().register(this);
        mTitleTv.setText(R.string.格式转换);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // The media panel stays hidden and the add box visible until onRefresh receives an audio.
        mMediaRl.setVisibility(View.GONE);
        typeAdapter = new AudioTypeAdapter(this);
        typeAdapter.setTypes(formatNames);
        mFormatGv.setAdapter(typeAdapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops RxBus from delivering events to a destroyed activity and from
        // keeping a reference to it.
        RxBus.get().unregister(this);
    }


    @OnClick({R.id.m_back_iv, R.id.m_change_tv, R.id.m_add_rl, R.id.m_export_tv})
    public void onClick(View view) {
        // One handler serves all four bound ids; add and change share the same branch.
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_add_rl:
            case R.id.m_change_tv:
                // Without MANAGE_EXTERNAL_STORAGE the selector is not opened; the permission
                // screen starts with a notice that storage is needed to read and save audio, and
                // the user must tap again after granting it.
                if (!PermissionUtil.hasPermission(AudioFormatActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    ArrayList<String> notice = new ArrayList<>();
                    notice.add("存储权限用于读取、保存音频数据，请同意授予权限!");
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    CommonUtils.startPermissionActivity(this, notice, permissions);
                    return;
                }

                startActivity(new Intent(this, AudioSelectActivity.class));
                break;
            case R.id.m_export_tv:
                // Checks run in a fixed order: the VIP gate first (a true result ends here), then
                // login, then charge availability; the conversion starts only when all of them
                // pass.
                if (VipGate.requireVip(this)) return;
                if (AccountSession.getInstance().isLoggedIn()) {
                    if (ChargeCache.getInstance().checkAvailability()) {
                        startExport();
                    } else {
                        // Logged in but the availability check failed: only this dialog is shown.
                        new DeprecatedDialog(this).show();
                    }
                } else {
                    // Not logged in: confirm goes to login and cancel just dismisses; the export
                    // does not resume by itself after login.
                    AskDialog dialog = new AskDialog(this, getString(R.string.温馨提示), getString(R.string.您尚未登录),
                            getString(R.string.登录), getString(R.string.cancel));
                    dialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(AudioFormatActivity.this);
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * 开始导出转换任务。
     */
    private void startExport() {
        // Name and format are copied into locals before the asynchronous process call, so the
        // callback labels the result with the values at tap time, e.g. content "song" with "flac"
        // selected, even if another format is picked meanwhile.
        String name = mContentTv.getText().toString();
        String format = selectedFormat;
        // Only selectedPath is sent, as a one-element list, with the chosen format as the target.
        getProgressHelper().process(
                "format",
                Collections.singletonList(selectedPath),
                format,
                0,
                0,
                true,
                result -> startConversionTask(name, format, result));
    }

    /**
     * 转换完成后创建任务信息，并显示导出对话框。
     */
    private void startConversionTask(String name, String format, String urlResult) {
        // The conversion result is kept in statusText and also stored as the record's checkStatus.
        statusText = urlResult;
        com.galdarex.fishes.api.session.TrackInfo info = new com.galdarex.fishes.api.session.TrackInfo();
        info.isMp3Purchased=true;
        info.isVip=true;
        info.choiceMusic ="格式转化";
        info.checkStatus=urlResult;
        info.delAd = name;
        info.mixFileName   =getString(R.string.app_name)+getString(R.string.专业配音服务软件);
        // The export file name is the content name plus the extension, e.g. "song" with format
        // "m4a" gives "song.m4a".
        info.anchorCollection = name + "." + format;
        info.fileFormat=format;
        info.voiceId=getString(R.string.格式转化);
        DialogHelper.showToolsExportDialog(AudioFormatActivity.this, info);
    }
    @OnItemClick(R.id.m_format_gv)
    public void OnItemsClick(int position) {
        // Tapping the item that is already selected returns early, so it neither dismisses the
        // loading dialog nor redraws the grid.
        if (typeAdapter.getSelectedIndex() == position) return;
        dismissLoadingDialog2();

        // Position 0 gives "mp3", the same value formatNames[0] holds; any other position indexes
        // formatNames, e.g. 3 gives "aac".
        if (position == 0) {
            selectedFormat = "mp3";

        } else {
            selectedFormat = formatNames[position];
        }

        typeAdapter.setSelectedIndex(position);
        // Redraws the grid so its views reflect the new selected index.
        typeAdapter.notifyDataSetChanged();

    }

    /**
     * Output format used until a grid item is tapped; startExport reads it at export time.
     */
    String selectedFormat="mp3";

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
        String refreshTag = tagMessage.tag;

        // Both handled tags close the loading dialog before the panel is filled.
        if ("update_audio".equals(refreshTag) || "update_audio_work".equals(refreshTag)) {
            dismissLoadingDialog2();
        }

        // Plain track: its URL becomes selectedPath as is, its duration is cast to int before
        // formatting, and the avatar is a fixed default icon.
        if (refreshTag.equals("update_audio")) {
            isPaused = false;
            Mp3Info mp3Info = tagMessage.getMp3Info();
            selectedPath = mp3Info.getUrl();

            mContentTv.setText(mp3Info.getTitle());

            String singer = mp3Info.getArtist();
            mAnchorTv.setText(getString(R.string.主播_) + singer);
            mDurationTv.setText(getString(R.string.时长) + LocalAlbumLoader.formatDuration((int) mp3Info.getDuration()));
            mAnchorIv.setImageResource(R.mipmap.icon_defult_music);
            mMediaRl.setVisibility(View.VISIBLE);
            mAddRl.setVisibility(View.GONE);

        } else if (refreshTag.equals("update_audio_work")) {
            TrackInfo trackInfo = tagMessage.getCallback();
            isPaused = false;
            // checkStatus is preferred when it names a valid, existing file; if it is valid but
            // the file no longer exists, selectedPath keeps its earlier value; with no usable
            // checkStatus, choiceMusic is used.
            if (StringUtil.hasText(trackInfo.checkStatus) && FileUtil.isValidFile(trackInfo.checkStatus)) {
                File checkStatusFile = new File(trackInfo.checkStatus);
                if (checkStatusFile.exists()) {
                    selectedPath = trackInfo.checkStatus;
                }
            } else {
                selectedPath = trackInfo.choiceMusic;
            }
            // The path is then prepared by suffix: "mykj" content goes through writeBase64ToFile
            // into temp.mp3 in the temp directory, which becomes selectedPath; "mp3" files are
            // copied to temp.mp3 while selectedPath stays the source; anything else goes through
            // convertRawToWav with the fixed arguments 16000, 1, 16 into a timestamp-named file
            // that becomes selectedPath.
            if (!selectedPath.endsWith("mykj")) {
                if (selectedPath.endsWith("mp3")) {
                    try {
                        FileUtil.copyFile(new File(selectedPath), new File(PathConfig.tmpDirRootPath() + "temp.mp3"));
                    } catch (IOException e) {
                        // A failed copy is only printed; selectedPath still points at the source
                        // file, so the screen carries on.
                        e.printStackTrace();
                    }
                } else {
                    String outPath = PathConfig.tmpDirRootPath() + AudioTimeUtils.currentTimestampString() + ".mp3";

                    WavAudioUtils.convertRawToWav(selectedPath, outPath, 16000, 1, 16);
                    selectedPath = outPath;
                }
            } else {
                String filePath2 = PathConfig.tmpDirRootPath() + "temp.mp3";

                CryptoUtil.writeBase64ToFile(selectedPath, filePath2);
                selectedPath = filePath2;
            }
            // The anchor is looked up by rawPcmFileName, the same value shown after the anchor
            // label.
            Anchor anchor = AnchorManager.instance().getAnchorByName(trackInfo.rawPcmFileName);

            ViewHelper.setAnchorAvatar(this, mAnchorIv, anchor);
            mContentTv.setText(trackInfo.delAd);
            String singer = trackInfo.rawPcmFileName;
            mAnchorTv.setText(getString(R.string.主播_) + singer);
            mDurationTv.setText(getString(R.string.时长) + trackInfo.formatDuration());
            mMediaRl.setVisibility(View.VISIBLE);
            mAddRl.setVisibility(View.GONE);
        }

    }
}
