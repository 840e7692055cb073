/*
 * Screen that builds an ordered list of audio clips and silent delays and joins them into one mp3
 * for preview or export. Clips arrive as RxBus "refresh" messages handled in onRefresh, and delays
 * come from the add-delay button. The adapter callback reorders or removes entries, and each
 * change pushes audioList back into the adapter. concatAudio turns the list into input specs for
 * the progress helper, whose result goes to onConcatFinished, which either starts playback or
 * opens the export dialog. The activity registers with RxBus in initView and unregisters in
 * onDestroy.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.ToastUtil;
import app.prefs.AudioTimeUtils;
import text.util.chars.StringUtil;
import audio.wav.WavAudioUtils;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AudioInfo;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.VipPayDialog2;
import com.galdarex.fishes.ui.adapter.AudioMergeAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioConcatActivity extends AudioBaseActivity {

  /**
   * Type value that marks a silence entry in audioList; clip entries added in onRefresh use type
   * 1.
   */
  private static final int DELAY_TYPE = 2;
  @BindView(R.id.m_root_ll)
  LinearLayout mRootLl;
  @BindView(R.id.m_title_tv)
  TextView     mTitleTv;
  @BindView(R.id.m_merge_lv)
  ListView     mMergeLv;
  @BindView(R.id.m_empty_tv)
  TextView     mEmptyTv;
  /**
   * Display order is concat order, so index 0 is joined first. The list is handed to the adapter
   * through setAudioList after every change.
   */
  List<AudioInfo>  audioList = new ArrayList<>();
  AudioMergeAdapter adapter;
  String currentAudioPath2 = "";

  @Override
  protected int getLayoutId() {
    return R.layout.activity_audio_concat;
  }

  @Override
  protected boolean shouldManagePlayer() {
    return true;
  }

  @Override
  protected void initView() {
    // Enables the @Subscribe handler below; it must be undone in onDestroy.
    RxBus.get().register(this);
    mTitleTv.setText(R.string.音频拼接);

    CommonUtils.setStatusBarPadding(this, mRootLl);
    adapter = new AudioMergeAdapter(this);
    adapter.setListener(new AudioMergeAdapter.AudioActionListener() {
      @Override
      public void onDelayChanged() {
        dismissLoadingDialog2();
        isPaused = false;
      }

      @Override
      public void onMusicAction(int position, int actionType) {
        dismissLoadingDialog2();
        // 1: move up, 2: move down, 3: remove
        if (actionType == 1) {
          // Example: with [A, B, C], moving up position 1 swaps indices 1 and 0 to give [B, A, C];
          // position 0 has nothing above it, so only a toast is shown.
          if (position == 0) {
            ToastUtil.showToast(AudioConcatActivity.this, getString(R.string.已经是首位了));
          } else {
            Collections.swap(audioList, position, position - 1);
          }
        } else if (actionType == 2) {
          // The last index cannot move down; any other index swaps with position + 1 and moves one
          // slot later.
          if (position == audioList.size() - 1) {
            ToastUtil.showToast(AudioConcatActivity.this, getString(R.string.已经是末尾了));
          } else {
            Collections.swap(audioList, position, position + 1);
          }
        } else if (actionType == 3) {
          audioList.remove(position);
        }
        // The list is handed back and redrawn after every action, including the cases that only
        // show a toast.
        adapter.setAudioList(audioList);
        adapter.notifyDataSetChanged();
      }
    });
    mMergeLv.setAdapter(adapter);
    mMergeLv.setEmptyView(mEmptyTv);
  }

  @OnClick({R.id.m_back_iv, R.id.m_add_audio_ll, R.id.m_add_delay_ll, R.id.m_play_tv, R.id.m_export_tv})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.m_back_iv:
        finish();
        break;
      case R.id.m_add_audio_ll:
        // Without MANAGE_EXTERNAL_STORAGE the permission screen opens with one explanatory tip,
        // and the picker is not started.
        if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
          ArrayList<String> tips = new ArrayList<>();
          tips.add("存储权限用于读取、保存音频数据，请同意授予权限!");
          ArrayList<String> permissions = new ArrayList<>();
          permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
          CommonUtils.startPermissionActivity(AudioConcatActivity.this, tips, permissions);
          return;
        }
        // The picker does not add entries itself; entries are added here only in onRefresh.
        Intent intent = new Intent(AudioConcatActivity.this, AudioSelectActivity.class);
        startActivity(intent);
        break;
      case R.id.m_add_delay_ll:
        // A new delay starts with duration 5000 and is appended at the end of the list.
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.type = DELAY_TYPE;
        audioInfo.duration = 5000;
        audioList.add(audioInfo);
        isPaused = false;
        adapter.setAudioList(audioList);
        adapter.notifyDataSetChanged();
        break;
      case R.id.m_play_tv:
        // Preview needs a logged-in account: if the guest-login helper returns true the click ends
        // there, and a user who is still logged out is sent to the login screen.
        if (GuestLoginManager.getInstance().autoGuestLogin(AudioConcatActivity.this)) {
          return;
        }
        if (!AccountSession.getInstance().isLoggedIn()) {
          CommonUtils.goToLogin(this);
          return;
        }
        concatAudio(true);

        break;
      case R.id.m_export_tv:

        // Export passes three gates. The VIP check may end the click; otherwise playback is
        // released. A logged-in user then needs ChargeCache availability or sees the pay dialog,
        // and a logged-out user gets a confirm dialog whose positive button opens login.
        if (VipGate.requireVip(this)) {
          return;
        }
        releasePlayer();
        if (AccountSession.getInstance().isLoggedIn()) {
          if (ChargeCache.getInstance().checkAvailability()) {
            concatAudio(false);
          } else {
            new VipPayDialog2(AudioConcatActivity.this).show();
          }
        } else {
          final ConfirmDialog confirmDialog = new ConfirmDialog(AudioConcatActivity.this);
          confirmDialog.setTitleText(getString(R.string.温馨提示)).setMessageText(getString(R.string.您尚未登录));
          confirmDialog.setPositive(getString(R.string.登录), 0, 0, v -> CommonUtils.goToLogin(AudioConcatActivity.this));
          confirmDialog.setNegative(getString(R.string.cancel), v -> confirmDialog.dismiss());
          confirmDialog.show();
        }
        break;
    }
  }

  private void onConcatFinished(boolean play, String outputFile){
    // isPaused is set true once a fresh output exists; every list change elsewhere sets it back to
    // false.
    statusText = outputFile;
    isPaused = true;
    if (play) {
      startPlayback(outputFile);
    }else {
      // For export, the output path fills both choiceMusic and checkStatus, and one compact
      // timestamp serves as delAd and as the suggested file name timestamp.mp3.
      TrackInfo callback = new TrackInfo();
      callback.isMp3Purchased = true;
      callback.isVip = true;
      callback.choiceMusic = outputFile;
      callback.checkStatus = outputFile;
      String timestamp = AudioTimeUtils.getCompactTimestamp();
      callback.delAd = timestamp;
      callback.mixFileName = getString(R.string.app_name) + getString(R.string.专业配音服务软件);
      callback.anchorCollection = timestamp + ".mp3";
      callback.answerText = getString(R.string.音频拼接);
      DialogHelper.showToolsExportDialog(AudioConcatActivity.this, callback);
    }
  }

  private void concatAudio(boolean play) {
    // Example: [delay 5000, clip X, delay 0] gives ["silence:5000", X]. The zero delay is skipped,
    // X sets mixed, and the two inputs pass both checks below.
    List<String> inputFiles = new ArrayList<>();
    boolean mixed = false;
    for (AudioInfo audioInfo : audioList) {
      if (audioInfo.type == DELAY_TYPE) {
        // a delay entry becomes a silent segment of the given duration
        if (audioInfo.duration > 0) {
          inputFiles.add("silence:" + audioInfo.duration);
        }
      } else {
        inputFiles.add(audioInfo.bgmurl);
        mixed = true;
      }
    }
    // An empty list or a list of delays only has no real audio and is rejected here.
    if (!mixed) {
      showTip(getString(R.string.请选择音频文件));
      return;
    }
    // Example: a lone [clip X] yields one input and shows the minimum-inputs tip.
    if (inputFiles.size() < 2) {
      showTip(getString(R.string.audio_concat_minimum_inputs));
      return;
    }
    // The flag is true for export and false for preview; the helper's output path goes to
    // onConcatFinished with the same play value.
    getProgressHelper().process("concat", inputFiles, "mp3", 0, 0, !play,
                                        outputFile -> onConcatFinished(play, outputFile));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the register in initView so bus events stop reaching this destroyed activity.
    RxBus.get().unregister(this);
  }

  @Subscribe(
              tags = {
                      @Tag("refresh")
              },
              thread = EventThread.MAIN_THREAD
  )
  public void onRefresh(TagMessage event) {
    String tag = event.tag;
    // Either tag closes the loading dialog before the entry is built; other tags on "refresh" add
    // nothing.
    if ("update_audio".equals(tag) || "update_audio_work".equals(tag)) {
      dismissLoadingDialog2();
    }
      if (tag.equals("update_audio")) {

        Mp3Info mp3Info = event.getMp3Info();
        isPaused = false;
        AudioInfo info = new AudioInfo();
        info.anchorname = mp3Info.getArtist();
        info.title = mp3Info.getTitle();
        info.type = 1;
        info.bgmname = "";
        info.bgmurl = mp3Info.getUrl();
        info.duration = (int) mp3Info.getDuration();
        audioList.add(info);
        adapter.setAudioList(audioList);
        adapter.notifyDataSetChanged();

      } else if (tag.equals("update_audio_work")) {
        isPaused = false;
        TrackInfo track = event.getCallback();
        AudioInfo info = new AudioInfo();
        info.anchorname = track.rawPcmFileName;
        info.title = track.delAd;
        info.bgmname = track.singer;
        info.duration = (int) track.duration;
        // A readable local checkStatus file is preferred, else choiceMusic.
        if (StringUtil.hasText(track.checkStatus) && FileUtil.isValidFile(track.checkStatus)) {
          File file = new File(track.checkStatus);
          // Existence is checked again after isValidFile, and a missing file also falls back to
          // choiceMusic.
          if (file.exists()) {
            info.bgmurl = track.checkStatus;
          } else {
            info.bgmurl = track.choiceMusic;
          }
        } else {
          info.bgmurl = track.choiceMusic;
        }

        // selectedPath is rewritten by the branch below and then becomes the entry's bgmurl.
        selectedPath = info.bgmurl;
        // Files ending in "mykj" are decoded into their own temp file, so each entry keeps its
        // own data.
        if (selectedPath.endsWith("mykj")) {
          String audioFile = PathConfig.tmpDirRootPath() + "temp_" + System.nanoTime() + ".mp3";
          CryptoUtil.writeBase64ToFile(selectedPath, audioFile);
          selectedPath = audioFile;
        } else if (selectedPath.endsWith("mp3")) {
          String audioFile = PathConfig.tmpDirRootPath() + "temp." + "mp3";
          try {
            FileUtil.copyFile(new File(selectedPath), new File(audioFile));
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          // Any other suffix is read as raw PCM and wrapped as 16000 Hz, mono, 16-bit WAV data
          // into a timestamp-named file.
          String timestamp = AudioTimeUtils.getCompactTimestamp();
          String audioFile =  PathConfig.tmpDirRootPath() + timestamp + ".mp3";
          WavAudioUtils.convertRawToWav(selectedPath, audioFile, 16000, 1, 16);
          selectedPath = audioFile;
        }
        info.bgmurl = selectedPath;

        // Work entries are stored as type 1 like picked clips, so concatAudio treats them as
        // audio.
        info.type = 1;
        audioList.add(info);
        adapter.setAudioList(audioList);
        adapter.notifyDataSetChanged();


      }
  }
}
