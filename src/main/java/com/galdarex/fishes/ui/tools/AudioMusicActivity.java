/*
 * Lets the user pick a foreground track and a background music track, set each one's volume and
 * start delay with seek bars, and mix the two for preview or export. Tracks are picked in
 * AudioSelectActivity, and each pick comes back as an RxBus "refresh" message. onRefresh stores it
 * in whichever slot selectingBackground named when the picker was opened. startMix checks that
 * both paths are set, builds the mix arguments from the current fields and hands them to the
 * progress helper, whose callback onMixResult either plays the result or opens the export dialog.
 * Seek bar changes and new picks release the player first.
 */
package com.galdarex.fishes.ui.tools;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.LiliIlll.PermissionUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import text.util.chars.StringUtil;

public class AudioMusicActivity extends AudioBaseActivity {
  @BindView(R.id.m_root_ll)
  LinearLayout mRootLl;
  @BindView(R.id.m_title_tv)
  TextView mTitleTv;
  @BindView(R.id.add_ft_audio)
  RelativeLayout mAddFtAudioRl;
  @BindView(R.id.ft_info)
  RelativeLayout mFtInfosRl;
  @BindView(R.id.m_add_music_rl)
  RelativeLayout mAddMusicRl;
  @BindView(R.id.m_music_rl)
  RelativeLayout mMusicRl;
  @BindView(R.id.bg_seekbar)
  SeekBar mBgSeekbar;
  @BindView(R.id.bg_delay_seekbar)
  SeekBar mBgDelaySeekbar;
  @BindView(R.id.bg_tv_duration)
  TextView mBgDurationTv;
  @BindView(R.id.bg_tv_artist)
  TextView mBgArtistTv;
  @BindView(R.id.bg_delay_tv)
  TextView mBgDelayTv;
  @BindView(R.id.bg_volume_tv)
  TextView mBgVolumeTv;
  @BindView(R.id.bg_tv_title)
  TextView mBgTitleTv;
  @BindView(R.id.ft_seekbar)
  SeekBar mFtSeekbar;
  @BindView(R.id.ft_delay_seekbar)
  SeekBar mFtDelaySeekbar;
  @BindView(R.id.ft_tv_duration)
  TextView mFtDurationTv;
  @BindView(R.id.ft_tv_artist)
  TextView mFtArtistTv;
  @BindView(R.id.ft_delay_tv)
  TextView mFtDelayTv;
  @BindView(R.id.ft_volume_tv)
  TextView mFtVolumeTv;
  @BindView(R.id.m_music_anchor_iv)
  CircleImageView mBgMusicIv;
  @BindView(R.id.ft_anchor_img)
  CircleImageView mAnchorIv;
  @BindView(R.id.ft_tv_title)
  TextView mFtTitleTv;

  /**
   * Foreground length as taken from the picked track; startMix divides it by 1000 and rounds up to
   * whole seconds.
   */
  private int foregroundDuration;
  /**
   * Delays in seconds, set from the delay seek bars; backgroundDelay is sent to the mix in
   * milliseconds, while foregroundDelay only lengthens the end time.
   */
  private int backgroundDelay = 5;
  private int foregroundDelay = 5;
  /**
   * Volumes are kept as text because they go straight into the mix parameter array; the defaults
   * match the initial bar positions 13 (shown as 0.7) and 20 (1.0).
   */
  private String backgroundVolume = "0.7";
  private String backgroundPath;
  private String foregroundPath;
  private String foregroundVolume = "1.0";
  /**
   * Picks which slot the next "update_audio" or "update_audio_work" message fills; onClick sets it
   * just before opening the picker.
   */
  private boolean selectingBackground = true;
  private String tempFileName = "";

  @Override
  protected boolean shouldManagePlayer() {
    return true;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_audio_music;
  }

  @Override
  protected void initView() {
    // Registers for the "refresh" messages handled by onRefresh; onDestroy unregisters.
    RxBus.get().register(this);
    mTitleTv.setText(R.string.混合音频);
    CommonUtils.setStatusBarPadding(this, mRootLl);
    mMusicRl.setVisibility(View.GONE);
    mFtInfosRl.setVisibility(View.GONE);
    // Progress is set before the listener is attached, so no callback fires and backgroundVolume
    // keeps its "0.7" default; position 13 maps to 0.685, which is displayed as 0.7.
    mBgSeekbar.setProgress(13);
    final String unit = getString(R.string.倍);
    mBgSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dismissLoadingDialog2();
        releasePlayer();
        String val;
        DecimalFormat format = new DecimalFormat("##0.0");
        // Below 20 the scale runs from 0.1 to 0.955 in steps of 0.045; 20 is exactly 1; above 20
        // the value is progress times 0.1, so 21 gives 2.1 and 25 gives 2.5.
        if (progress < 20) {
          float value = 0.1f + 0.045f * progress;
          String res = format.format(value);
          val = res + unit;
          // The stored value is the unrounded float text, not the one-decimal label.
          backgroundVolume = "" + value;
        } else if (progress == 20) {
          val = "1" + unit;
          backgroundVolume = "1.0";
        } else {
          float value = 0.1f * progress;
          String res = format.format(value);
          val = res + unit;
          backgroundVolume = "" + value;
        }
        mBgVolumeTv.setText(val);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    mBgDelaySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dismissLoadingDialog2();
        releasePlayer();
        // Progress is the delay in whole seconds.
        backgroundDelay = progress;
        mBgDelayTv.setText(progress + getString(R.string.秒));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    // Set before its listener, like the background bar, so foregroundVolume stays at its "1.0"
    // default.
    mFtSeekbar.setProgress(20);
    mFtSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dismissLoadingDialog2();
        releasePlayer();
        String value;
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        // Same mapping as the background volume bar: 19 gives 0.955, 20 gives 1, 21 gives 2.1.
        if (progress < 20) {
          float val = 0.1f + 0.045f * progress;
          String res = decimalFormat.format(val);
          value = res + unit;
          foregroundVolume = "" + val;
        } else if (progress == 20) {
          value = "1" + unit;
          foregroundVolume = "1.0";
        } else {
          float val = 0.1f * progress;
          String res = decimalFormat.format(val);
          value = res + unit;
          foregroundVolume = "" + val;
        }

        mFtVolumeTv.setText(value);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    mFtDelaySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dismissLoadingDialog2();
        releasePlayer();
        foregroundDelay = progress;
        mFtDelayTv.setText(progress + "秒");
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }

  @OnClick({R.id.add_ft_audio, R.id.m_change_music_tv, R.id.ft_change_audio, R.id.m_export_tv, R.id.m_play_tv, R.id.m_back_iv, R.id.m_add_music_rl})
  public void onClick(View view) {
    Intent intent = new Intent();
    switch (view.getId()) {
      case R.id.m_back_iv:
        finish();
        break;
      case R.id.m_export_tv:
        // A true result from the VIP gate ends the click here, before the player is released.
        if (VipGate.requireVip(this)) {
          return;
        }
        releasePlayer();
        if (AccountSession.getInstance().isLoggedIn()) {
          if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(this);
            return;
          }
          // A logged-in user gets the export mix only when the charge cache reports availability;
          // otherwise a dialog is shown instead.
          if (ChargeCache.getInstance().checkAvailability()) {
            startMix(false);
          } else {
            new DeprecatedDialog(this).show();
          }

        } else {
          // When not logged in the user is asked first, and only confirming goes on to the login
          // screen.
          final AskDialog askDialog = new AskDialog(this, getString(R.string.温馨提示), getString(R.string.您尚未登录), getString(R.string.登录), getString(R.string.cancel));
          askDialog.setListener(new AskDialog.AskDialogListener() {
            @Override public void onCancel() {
              askDialog.dismiss();
            }

            @Override public void onConfirm() {
              CommonUtils.goToLogin(AudioMusicActivity.this);
            }
          });
          askDialog.show();
        }
        break;
      case R.id.m_add_music_rl:
      case R.id.m_change_music_tv:
        // Only the background picker checks the storage permission; without it a permission screen
        // opens and no picker starts.
        if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
          ArrayList<String> list = new ArrayList<>();
          list.add("存储权限用于读取、保存音频数据，请同意授予权限!");
          ArrayList<String> strings = new ArrayList<>();
          strings.add("android.permission.MANAGE_EXTERNAL_STORAGE");
          CommonUtils.startPermissionActivity(this, list, strings);
          return;
        }
        // The flag must be set before the picker opens, because onRefresh reads it when the
        // selection arrives.
        selectingBackground = true;
        dismissLoadingDialog2();
        releasePlayer();
        intent.setClass(this, AudioSelectActivity.class);
        startActivity(intent);
        break;
      case R.id.add_ft_audio:
      case R.id.ft_change_audio:
        selectingBackground = false;
        dismissLoadingDialog2();
        releasePlayer();
        intent.setClass(this, AudioSelectActivity.class);
        startActivity(intent);
        break;

      case R.id.m_play_tv:
        // Preview stops here when the guest login helper returns true; otherwise it needs a
        // logged-in account, or the login screen opens.
        if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
          return;
        }
        if (AccountSession.getInstance().isLoggedIn()) {
          startMix(true);
        } else {
          CommonUtils.goToLogin(this);
        }

        break;
    }
  }

  private void startMix(boolean preview) {
    // Both tracks must be picked; the foreground is checked first, so with neither picked only its
    // warning shows.
    if (StringUtil.isEmptyText(foregroundPath)) {
      showWarningToast(getString(R.string.请选择原音频文件));
    } else if (StringUtil.isEmptyText(backgroundPath)) {
      showWarningToast(getString(R.string.请选择背景音频文件));
    } else {
      releasePlayer();
      // Inputs go in the order background then foreground, the same order as the two volume
      // parameters.
      List<String> inputFiles = Arrays.asList(backgroundPath, foregroundPath);

      // End time in whole seconds is the foreground length rounded up plus both delays; for
      // example, 61500 with delays 5 and 5 gives 62 + 5 + 5 = 72.
      int end_time = (int) (Math.ceil(foregroundDuration / (double) 1000) + backgroundDelay + foregroundDelay);
      String[] params = new String[]{backgroundVolume, foregroundVolume, String.valueOf(backgroundDelay * 1000), String.valueOf(end_time)};


      // The callback receives the output path; preview is passed through to onMixResult and its
      // inverse to the helper.
      getProgressHelper().processWithArgs("mix", inputFiles, params, 0, 0, !preview, s -> onMixResult(preview, s));

    }
  }

  /**
   * Builds the export record for the mixed file: statusText, the last mix path, fills both path
   * fields, and the foreground title names the file with an .mp3 suffix.
   */
  private void shareMix() {
    TrackInfo audio = new TrackInfo();
    audio.isMp3Purchased = true;
    audio.isVip = true;
    audio.checkStatus = audio.choiceMusic = statusText;
    audio.delAd = mFtTitleTv.getText().toString();
    audio.mixFileName = getString(R.string.app_name) + "-专业配音服务软件";
    audio.anchorCollection = audio.delAd + ".mp3";
    audio.voiceId = "加背景音";
    DialogHelper.showToolsExportDialog(this, audio);
  }

  /**
   * Receives the preview flag, so a preview plays the mix and an export opens the export dialog;
   * the path is stored first because shareMix reads it from statusText.
   */
  private void onMixResult(boolean success, String mix_path) {
    this.statusText = mix_path;
    if (success) {
      startPlayback(mix_path);
    } else {
      shareMix();
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters so the bus stops delivering refresh messages to the destroyed activity.
    RxBus.get().unregister(this);
  }

  @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
      @Tag("refresh")})
  public void onRefresh(TagMessage tagMessage) {
    // Other tags on the refresh channel are ignored; only these two close the loading dialog and
    // stop the player.
    if ("update_audio".equals(tagMessage.tag) || "update_audio_work".equals(tagMessage.tag)) {
      dismissLoadingDialog2();
      releasePlayer();
      switch (tagMessage.tag) {
        case "update_audio":
          Mp3Info mp3Info = tagMessage.getMp3Info();
          isPaused = false;
          // For a local track, path, title, artist and duration come from the Mp3Info, and only
          // the foreground slot keeps the duration for startMix's end time.
          if (selectingBackground) {
            backgroundPath = mp3Info.getUrl();
            mBgTitleTv.setText(mp3Info.getTitle());
            mBgArtistTv.setText(getString(R.string.主播_) + mp3Info.getArtist());
            mBgDurationTv.setText(getString(R.string.时长) + LocalAlbumLoader.formatDuration((int) mp3Info.getDuration()));
            mBgMusicIv.setImageResource(R.mipmap.icon_defult_music);
          } else {
            foregroundPath = mp3Info.getUrl();
            mFtTitleTv.setText(mp3Info.getTitle());
            mFtArtistTv.setText(getString(R.string.主播_) + mp3Info.getArtist());
            mFtDurationTv.setText(getString(R.string.时长) + LocalAlbumLoader.formatDuration((int) mp3Info.getDuration()));
            mAnchorIv.setImageResource(R.mipmap.icon_defult_music);
            foregroundDuration = (int) mp3Info.getDuration();
          }
          // Once a track is set, the slot's add prompt is replaced by its info panel.
          if (selectingBackground) {
            mAddMusicRl.setVisibility(View.GONE);
            mMusicRl.setVisibility(View.VISIBLE);
          } else {
            mAddFtAudioRl.setVisibility(View.GONE);
            mFtInfosRl.setVisibility(View.VISIBLE);
          }
          break;
        case "update_audio_work":
          // For a track made in the app, the artist line shows rawPcmFileName, and the same name
          // is looked up as an anchor for the avatar.
          TrackInfo audio = tagMessage.getCallback();
          isPaused = false;
          // Prefers checkStatus when it names a valid file. If it is valid but no longer exists on
          // disk, selectedPath falls back to choiceMusic.
          if (StringUtil.isNotEmptyText(audio.checkStatus) && FileUtil.isValidFile(audio.checkStatus) && new File(audio.checkStatus).exists()) {
            if (new File(audio.checkStatus).exists()) {
              selectedPath = audio.checkStatus;
            }
          } else {
            selectedPath = audio.choiceMusic;
          }

          if (selectingBackground) {
            backgroundPath = selectedPath;
            mBgTitleTv.setText(audio.delAd);
            mBgArtistTv.setText(getString(R.string.主播_) + audio.rawPcmFileName);
            mBgDurationTv.setText(getString(R.string.时长) + audio.formatDuration());
            Anchor anchor = AnchorManager.instance().getAnchorByName(audio.rawPcmFileName);
            ViewHelper.setAnchorAvatar(this, mBgMusicIv, anchor);
          } else {
            foregroundPath = selectedPath;
            mFtTitleTv.setText(audio.delAd);
            mFtArtistTv.setText(getString(R.string.主播_) + audio.rawPcmFileName);
            mFtDurationTv.setText(getString(R.string.时长) + audio.formatDuration());
            // The foreground duration from the work record feeds the end-time calculation in
            // startMix.
            foregroundDuration = (int) audio.duration;
            Anchor anchor = AnchorManager.instance().getAnchorByName(audio.rawPcmFileName);
            ViewHelper.setAnchorAvatar(this, mAnchorIv, anchor);
          }
          if (selectingBackground) {
            mAddMusicRl.setVisibility(View.GONE);
            mMusicRl.setVisibility(View.VISIBLE);
          } else {
            mAddFtAudioRl.setVisibility(View.GONE);
            mFtInfosRl.setVisibility(View.VISIBLE);
          }
          break;
      }
    }
  }
}
