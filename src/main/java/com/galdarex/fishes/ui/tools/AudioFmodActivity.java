/*
 * Screen where the user picks an audio file, chooses one of eleven voice effects from a grid,
 * previews the effect and exports the result. File selections arrive as RxBus events tagged
 * "refresh". onRefresh handles the "update_audio" and "update_audio_work" messages, which set
 * selectedPath and fill in and show the media card. Play builds an AudioPreviewController using an
 * effect number equal to the grid index plus one. Export runs "fmod" processing through the
 * progress helper and opens the export dialog with the output path. Choosing an effect, receiving
 * a new selection or reaching onStop cancels any running preview. Bus registration happens in
 * initView and is undone in onDestroy.
 */
package com.galdarex.fishes.ui.tools;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.CircleImageView;
import com.galdarex.fishes.api.DurationFormatter;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.MenuData;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.adapter.MenuAdapter;

import text.util.chars.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AudioFmodActivity extends AudioBaseActivity {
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

  @BindView(R.id.m_play_tv)
  TextView mPlayTv;

  @BindView(R.id.m_export_tv)
  TextView mExportTv;

  @BindView(R.id.m_fmod_gv)
  GridView mFmodGv;

  /**
   * Icons line up by index with menuNames in initView. Both arrays have eleven entries and must
   * keep the same length and order, because the loop indexes this array with menuNames' index.
   */
  private int[] menuIconIds =
      new int[] {
        R.mipmap.tone_funny,
        R.mipmap.tone_uncle,
        R.mipmap.tone_lolita,
        R.mipmap.tone_robot,
        R.mipmap.tone_ethereal,
        R.mipmap.tone_chorus,
        R.mipmap.tone_horror,
        R.mipmap.tone__minions,
        R.mipmap.tone_square,
        R.mipmap.tone_valley,
        R.mipmap.tone_auditorium,
      };

  private String[] menuNames;
  /**
   * Filled once in initView and shared with the adapter, which shows each entry as a grid cell.
   */
  private ArrayList<MenuData> menuItems = new ArrayList<>();
  private MenuAdapter menuAdapter;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_audio_fmod;
  }

  @Override
  protected boolean shouldManagePlayer() {
    return true;
  }

  @OnItemClick(R.id.m_fmod_gv)
  public void OnItemClick(int position) {
    menuAdapter.setSelectedIndex(position);
    dismissLoadingDialog2();
    stopAudioPlayer();
    releasePlayer();
  }

  @Override
  protected void initView() {
    // Paired with the unregister in onDestroy. onRefresh only receives events while this
    // registration is active.
    RxBus.get().register(this);
    mTitleTv.setText(R.string.音频变声);
    CommonUtils.setStatusBarPadding(this, mRootLl);
    // The media card stays hidden until onRefresh receives a selection. onRefresh then shows the
    // card and hides the add prompt.
    mMediaRl.setVisibility(View.GONE);
    menuNames =
        new String[] {
          getString(R.string.搞笑),
          getString(R.string.大叔),
          getString(R.string.萝莉),
          getString(R.string.机器人),
          getString(R.string.空灵),
          getString(R.string.混合),
          getString(R.string.恐怖),
          getString(R.string.小黄人),
          getString(R.string.广场),
          getString(R.string.山谷),
          getString(R.string.礼堂),
        };

    // Builds one MenuData per effect. The grid position later becomes the effect number.
    for (int i = 0; i < menuNames.length; i++) {
      MenuData item = new MenuData();
      item.setMenuImgId(menuIconIds[i]);
      item.setMenuName(menuNames[i]);
      menuItems.add(item);
    }
    menuAdapter = new MenuAdapter(this, menuItems);
    mFmodGv.setAdapter(menuAdapter);
  }

  @OnClick({
    R.id.m_back_iv,
    R.id.m_add_rl,
    R.id.m_change_tv,
    R.id.m_play_tv,
    R.id.m_export_tv
  })
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.m_back_iv:
        finish();
        break;
      case R.id.m_add_rl:
      case R.id.m_change_tv:
        // Add and change share this path. Without MANAGE_EXTERNAL_STORAGE the user is sent to the
        // permission screen with a single explanatory tip, and the picker is not opened.
        if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
          ArrayList<String> tips = new ArrayList<>();
          tips.add("存储权限用于读取、保存音频数据，请同意授予权限!");
          ArrayList<String> permis = new ArrayList<>();
          permis.add("android.permission.MANAGE_EXTERNAL_STORAGE");
          CommonUtils.startPermissionActivity(this, tips, permis);
          return;
        }
        // Playback state is reset and the player released before the picker opens. The chosen file
        // comes back through onRefresh.
        isPaused = false;
        dismissLoadingDialog2();
        releasePlayer();
        Intent intent = new Intent(this, AudioSelectActivity.class);
        startActivity(intent);
        break;
      case R.id.m_play_tv:
        // The checks run in order: a guest auto-login that returns true ends the click, an empty
        // selectedPath only shows a toast, and a user who is not logged in goes to login. Only
        // then does the preview start.
        if (GuestLoginManager.getInstance().autoGuestLogin(this)) return;
        if (StringUtil.isEmptyText(selectedPath)) {
          showToast(getString(R.string.请选择音频文件));
          return;
        }

        if (!AccountSession.getInstance().isLoggedIn()) {
          CommonUtils.goToLogin(this);
          return;
        }

        processAudio(true);
        break;
      case R.id.m_export_tv:
        // A true result from VipGate ends the export before anything is released or processed.
        if (VipGate.requireVip(this)) return;
        releasePlayer();
        if (AccountSession.getInstance().isLoggedIn()) {
          // A logged-in user whose availability check fails gets the DeprecatedDialog instead of
          // processing.
          if (ChargeCache.getInstance().checkAvailability()) {
            processAudio(false);
          } else {

            DeprecatedDialog dialog = new DeprecatedDialog(this);
            dialog.show();
          }
        } else {
          // A user who is not logged in is asked to confirm. Confirm opens login and Cancel only
          // closes the dialog.
          AskDialog askDialog =
              new AskDialog(
                  this,
                  getString(R.string.温馨提示),
                  getString(R.string.您尚未登录),
                  getString(R.string.登录),
                  getString(R.string.cancel));
          askDialog.setListener(
              new AskDialog.AskDialogListener() {
                @Override
                public void onCancel() {
                  askDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                  CommonUtils.goToLogin(AudioFmodActivity.this);
                }
              });
          askDialog.show();
        }
        break;
      default:
        break;
    }
  }

  /**
   * The preview in progress, or null when there is none. stopAudioPlayer cancels it and always
   * resets it to null.
   */
  private AudioPreviewController previewController;

  private void stopAudioPlayer() {
    // The loading dialog is dismissed only when a preview existed, but the field is cleared in
    // either case.
    if (previewController != null) {
      previewController.cancel();
      dismissLoadingDialog();
    }
    previewController = null;
  }

  // playMode previews the selected effect; otherwise the audio is rendered for export.
  private void processAudio(boolean playMode) {

    releasePlayer();
    if (playMode) {
      // Play works as a toggle: pressing it while the current preview is playable stops the
      // preview and returns without starting a new one.
      if (previewController != null && previewController.isPlayable()) {
        stopAudioPlayer();
        dismissLoadingDialog();
        return;
      }

      dismissLoadingDialog2();
      stopAudioPlayer();
      previewController = new AudioPreviewController(this);
      // Effect numbers start at 1. Grid index 0 (the first effect) sends 1, and index 10 (the
      // last) sends 11.
      previewController.startPreview(selectedPath, menuAdapter.getSelectedIndex() + 1);
    } else {
      stopAudioPlayer();
      // Export passes one input file and the effect number as a string argument. The two zeros and
      // the !playMode flag, which is true on this branch, go to processWithArgs unchanged. The
      // callback receives the output path.
      getProgressHelper()
          .processWithArgs(
              "fmod",
              Collections.singletonList(selectedPath),
              new String[] {String.valueOf(menuAdapter.getSelectedIndex() + 1)},
              0,
              0,
              !playMode,
              path -> onProcessed(playMode, path));
    }
  }

  private void onProcessed(boolean playMode, String path) {
    // statusText stores the output path, which shareAudio reads when it builds the export item.
    statusText = path;
    if (playMode) {
      startPlayback(path);
    } else {
      shareAudio();
    }
  }

  private void shareAudio() {
    // The export item marks the track as purchased and VIP and sets checkStatus and choiceMusic to
    // the processed file. Its display title comes from mContentTv, and its file name is that title
    // plus ".mp3".
    TrackInfo item = new TrackInfo();
    item.isMp3Purchased = true;
    item.isVip = true;
    item.checkStatus = item.choiceMusic = statusText;
    item.delAd = mContentTv.getText().toString();
    item.mixFileName = getString(R.string.app_name) + "-专业配音服务软件";
    item.anchorCollection = item.delAd + ".mp3";
    item.voiceId = "音频变声";
    DialogHelper.showToolsExportDialog(this, item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    RxBus.get().unregister(this);
  }

  @Subscribe(
      tags = {@Tag("refresh")},
      thread = EventThread.MAIN_THREAD)
  public void onRefresh(TagMessage msg) {
    // Only the two audio tags are handled. Any other "refresh" message returns before the player
    // is touched.
    if (!"update_audio".equals(msg.tag) && !"update_audio_work".equals(msg.tag)) return;
    // Any new selection cancels the preview and releases the player before selectedPath is
    // replaced.
    dismissLoadingDialog2();
    stopAudioPlayer();
    releasePlayer();
    switch (msg.tag) {
      case "update_audio":
        isPaused = true;
        Mp3Info mp3Info = msg.getMp3Info();
        selectedPath = mp3Info.getUrl();
        mContentTv.setText(mp3Info.getTitle());
        mAnchorTv.setText(getString(R.string.主播_) + mp3Info.getArtist());
        // The duration is cast to int before formatting.
        String time = DurationFormatter.LocalAlbumLoader.formatDuration((int) mp3Info.getDuration());
        mDurationTv.setText(getString(R.string.时长) + time);
        mAnchorIv.setImageResource(R.mipmap.icon_defult_music);
        mMediaRl.setVisibility(View.VISIBLE);
        mAddRl.setVisibility(View.GONE);
        break;
      case "update_audio_work":
        TrackInfo item = msg.getCallback();
        isPaused = true;
        // A work item uses checkStatus only when it has text, passes isValidFile and exists on
        // disk. Otherwise choiceMusic is used.
        if (!StringUtil.hasText(item.checkStatus) || !FileUtil.isValidFile(item.checkStatus)) {
          selectedPath = item.choiceMusic;
        } else if (new File(item.checkStatus).exists()) {
          selectedPath = item.checkStatus;
        } else {
          selectedPath = item.choiceMusic;
        }

        // The avatar comes from an anchor looked up by rawPcmFileName. When no anchor matches, the
        // default user icon is used.
        Anchor anchor = AnchorManager.instance().getAnchorByName(item.rawPcmFileName);
        if (anchor != null) {
          ViewHelper.setAnchorAvatar(this, mAnchorIv, anchor);
        } else {
          mAnchorIv.setImageResource(R.mipmap.ic_user_def);
        }
        mContentTv.setText(item.delAd);
        mAnchorTv.setText(getString(R.string.主播_) + item.rawPcmFileName);
        mDurationTv.setText(getString(R.string.时长) + item.formatDuration());
        mMediaRl.setVisibility(View.VISIBLE);
        mAddRl.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  protected void onStop() {

    // Stops the preview when the screen leaves the foreground, before the base class stops.
    stopAudioPlayer();
    super.onStop();
  }
}
