/*
 * Export and share screen for either a TrackInfo (sources "tts", "tools", "tools_video") or a
 * RealInfo (any other source), chosen by the "from" extra. The static starters open it for result
 * with request code 1000, and a successful export sets result 2000 with the TrackInfo under
 * "data". Two tabs, audio (0) and video (1), switch which group of targets is visible. Each target
 * button checks a double-click guard and the busy flag, then passes a ShareType to exportTtsData
 * or exportRealData. ExportManager callbacks clear busy. RxBus "refresh" messages re-prepare the
 * export ("export") or close the screen ("export2").
 */
package com.galdarex.fishes.ui.exportshare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.audio.export.AudioExportHelper;
import com.galdarex.fishes.audio.export.AudioExportHelper.ShareType;
import com.galdarex.fishes.audio.export.ExportManager;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.main.BaseActivity;

public class ExportActivity extends BaseActivity implements OnClickListener {
  private static final String FROM_KEY = "from";
  LinearLayout videoLayout;
  LinearLayout phoneLayout, albumLayout;
  TextView payHelpText;
  /**
   * Must be set by the caller: initView and onClick call source.equals directly, so a missing
   * "from" extra throws.
   */
  String source; // 表明从何而来
  private TrackInfo exportInfo; // 传入的TTS数据
  RealInfo realInfo;
  private static final String TTS_DATA_KEY = "key_tts_data";
  private static final String REAL_DATA_KEY = "real_data";
  private static final String INDEX_KEY = "index";
  private static final String SHOW_TITLE_KEY = "show_title";

  LinearLayout audioLayout;
  TextView mp3Tab, mp4Tab;
  /**
   * 是否正在处理保存等事项
   */
  private boolean busy = false;
  // 0表示音频，1表示视频
  int tabIndex = 0;
  boolean showTitle = true;

  /**
   * No tab or title extras are added, so initView falls back to tab 0 and showTitle true. Any
   * exception while starting is printed and swallowed.
   */
  public static void startForTtsData(Activity context, String source, TrackInfo trackInfo) {
    try {
      Intent intent = new Intent(context, ExportActivity.class);
      intent.putExtra(TTS_DATA_KEY, trackInfo);
      intent.putExtra(FROM_KEY, source);
      context.startActivityForResult(intent, 1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 以RealInfo数据打开导出页面
   */
  public static void startForRealInfo(Activity context, String source, RealInfo realInfo) {
    try {
      Intent intent = new Intent(context, ExportActivity.class);
      intent.putExtra(REAL_DATA_KEY, realInfo);
      intent.putExtra(FROM_KEY, source);
      context.startActivityForResult(intent, 1000);
      context.overridePendingTransition(R.anim.exportopen, 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Example: p = 0 gives the mp3 tab the themed background and white text, and the mp4 tab no
   * background and theme-colored text; p = 1 swaps them. Any other p stores tabIndex but
   * highlights neither tab.
   */
  private void selectTab(int p) {
    tabIndex = p;
    mp3Tab.setBackgroundResource(p == 0 ? R.drawable.rect_theme_15 : 0);
    mp3Tab.setTextColor(ContextCompat.getColor(this, (p == 0 ? R.color.white : R.color.theme_color)));
    mp4Tab.setBackgroundResource(p == 1 ? R.drawable.rect_theme_15 : 0);
    mp4Tab.setTextColor(ContextCompat.getColor(this, (p == 1 ? R.color.white : R.color.theme_color)));
  }

  /**
   * The tab argument sets the first tab shown, and showTitle is passed through as an extra.
   */
  public static void startForTtsDataAt(Activity context, String source, int tab, TrackInfo trackInfo, boolean showTitle) {
    try {
      Intent intent = new Intent(context, ExportActivity.class);
      intent.putExtra(TTS_DATA_KEY, trackInfo);
      intent.putExtra(FROM_KEY, source);
      intent.putExtra(INDEX_KEY, tab);
      intent.putExtra(SHOW_TITLE_KEY, showTitle);
      context.startActivityForResult(intent, 1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The result is set only in onSuccess; onFinished clears busy either way, so the buttons unlock
   * after a failure too.
   */
  private void exportRealData(final AudioExportHelper.ShareType shareType) {
    ExportManager.getInstance(this).exportReal(realInfo, shareType, new ExportManager.ExportStateCallback() {
      @Override
      public void onFinished(boolean success) {
        busy = false;
      }

      @Override
      public void onSuccess(TrackInfo trackInfo) {
        Intent intent = new Intent();
        intent.putExtra("data", trackInfo);
        setResult(2000, intent);
        busy = false;
      }
    });
  }

  /**
   * 导出TTS数据
   */
  private void exportTtsData(final AudioExportHelper.ShareType shareType) {
    // 检查是否可以导出
    if (!PlaybackAccessChecker.isPurchased(exportInfo)) {
      busy = false;
      PlaybackAccessChecker.ensurePurchased(this, exportInfo);
      return;
    }
    // Prepares the manager again with the current TrackInfo before the file check and the export.
    ExportManager.getInstance(this).prepare(exportInfo);
    // 类型5不要求文件存在
    if (!FileUtil.isValidFile(exportInfo.checkStatus) && !FileUtil.isValidFile(exportInfo.choiceMusic) && exportInfo.playCount != 5) {
      busy = false;
      DialogHelper.showTipDialog(ExportActivity.this, null, getString(R.string.file_not_exist));
      return;
    }
    // Only the audio branch refreshes the pay help text after success. For a tabIndex other than 0
    // or 1 neither branch runs, and busy stays set until onPause.
    if (tabIndex == 0) {
      ExportManager.getInstance(this).exportTrack(source, shareType, new ExportManager.ExportStateCallback() {
        @Override
        public void onFinished(boolean success) {
          busy = false;
        }

        @Override
        public void onSuccess(TrackInfo trackInfo) {
          TextView payHelpTextView = findViewById(R.id.payhelp_textview);
          payHelpTextView.setText(getPayHelpText());
          Intent intent = new Intent();
          intent.putExtra("data", trackInfo);
          setResult(2000, intent);
          busy = false;
        }
      });
    } else if (tabIndex == 1) {
      ExportManager.getInstance(this).exportTrack(source, shareType, new ExportManager.ExportStateCallback() {
        @Override
        public void onFinished(boolean success) {
          busy = false;
        }

        @Override
        public void onSuccess(TrackInfo trackInfo) {
          busy = false;
          Intent intent = new Intent();
          intent.putExtra("data", trackInfo);
          setResult(2000, intent);
        }
      });
    }
  }

  @Override
  protected void initView() {
    RxBus.get().register(this);
    Intent intent = getIntent();
    source = intent.getStringExtra(FROM_KEY);
    tabIndex = intent.getIntExtra(INDEX_KEY, 0);
    showTitle = intent.getBooleanExtra(SHOW_TITLE_KEY, true);
    // Only one of these extras is normally present, depending on which starter was used; the other
    // reads as null.
    exportInfo = (TrackInfo) intent.getSerializableExtra(TTS_DATA_KEY);
    realInfo = (RealInfo) intent.getSerializableExtra(REAL_DATA_KEY);

    tabIndex = getIntent().getIntExtra(INDEX_KEY, 0);

    // TrackInfo sources prepare the export manager now; every other source has its RealInfo
    // completed by CommonUtils.fillRealInfo instead.
    if (source.equals("tts") || source.equals("tools") || source.equals("tools_video")) {
      ExportManager.getInstance(this).prepare(exportInfo);
    } else {
      realInfo = CommonUtils.fillRealInfo(this, realInfo);
    }

    payHelpText = findViewById(R.id.payhelp_textview);
    findViewById(R.id.exitBtn).setOnClickListener(this);

    mp3Tab = (TextView) findViewById(R.id.m_export_mp3_tv);
    mp4Tab = (TextView) findViewById(R.id.m_export_mp4_tv);
    videoLayout = (LinearLayout) findViewById(R.id.m_export_video_ll);
    phoneLayout = (LinearLayout) findViewById(R.id.m_export_phone_ll);
    albumLayout = (LinearLayout) findViewById(R.id.m_export_album_ll);
    audioLayout = (LinearLayout) findViewById(R.id.m_export_ll);

    // The video-tools source forces the video tab and hides the mp3 tab, overriding any index
    // passed in the intent.
    if ("tools_video".equals(source)) {
      tabIndex = 1;
      mp3Tab.setVisibility(View.GONE);
    }

    if (tabIndex == 0) {
      payHelpText.setVisibility(View.VISIBLE);
      selectTab(0);
      videoLayout.setVisibility(View.GONE);
      audioLayout.setVisibility(View.VISIBLE);
    } else if (tabIndex == 1) {
      payHelpText.setVisibility(View.VISIBLE);
      selectTab(1);
      videoLayout.setVisibility(View.VISIBLE);
      audioLayout.setVisibility(View.GONE);
    }

    // The pay help line stays only for "tts"; for other sources it is hidden even though the tab
    // setup above made it visible.
    if (source.equals("tts")) {
      payHelpText.setText(getPayHelpText());

    } else {
      payHelpText.setVisibility(View.GONE);
    }

    findViewById(R.id.exitBtn).setOnClickListener(this);
    findViewById(R.id.export_phone).setOnClickListener(this);
    findViewById(R.id.export_qq).setOnClickListener(this);
    findViewById(R.id.export_u_storage).setOnClickListener(this);
    findViewById(R.id.export_wx).setOnClickListener(this);
    findViewById(R.id.export_other).setOnClickListener(this);
    mp3Tab.setOnClickListener(this);
    mp4Tab.setOnClickListener(this);
    albumLayout.setOnClickListener(this);
    phoneLayout.setOnClickListener(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_export1;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.exitBtn:
        finish();
        overridePendingTransition(R.anim.exportclose, 0);
        break;

      case R.id.m_export_album_ll:// 添加到相册
        // Clicks rejected by CommonUtils.isDoubleClick(800), or that arrive while an export is
        // running, are ignored; otherwise busy is set before the export starts.
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }

        // Unlike the share targets below, this check also counts "tools_video" as a TrackInfo
        // source.
        if (source.equals("tts") || source.equals("tools") || source.equals("tools_video")) {
          exportTtsData(ShareType.ExportVideoAlbumType);
        } else {
          exportRealData(ShareType.RealAlbumType);
        }
        break;
      // The link and file buttons always use the TrackInfo path, whatever the source.
      case R.id.sendlink_btn:
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }
        exportTtsData(ShareType.ExportLinkType);
        break;
      case R.id.sendfile_btn:
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }
        exportTtsData(ShareType.ExportFileType);
        break;
      case R.id.export_wx:
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }
        if (source.equals("tts") || source.equals("tools")) {
          exportTtsData(ShareType.ExportToWX);
        } else {
          exportRealData(ShareType.RealToWX);
        }
        break;
      case R.id.export_qq:
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }
        if (source.equals("tts") || source.equals("tools")) {
          exportTtsData(ShareType.ExportToQQ);
        } else {
          exportRealData(ShareType.RealToQQ);
        }
        break;

      case R.id.export_u_storage:
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }
        if (source.equals("tts") || source.equals("tools")) {
          exportTtsData(ShareType.ExportToUStorage);
        } else {
          exportRealData(ShareType.RealToUStorage);
        }
        break;
      // 点击其他
      case R.id.export_other:
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }
        if (source.equals("tts") || source.equals("tools")) {
          exportTtsData(ShareType.ExportToOther);
        } else {
          exportRealData(ShareType.RealToOther);
        }
        break;
      case R.id.export_phone:
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }
        if (source.equals("tts") || source.equals("tools")) {
          exportTtsData(ShareType.ExportCardType);
        } else {
          exportRealData(ShareType.RealCardType);
        }
        break;
      // Tab switches change only the highlight and the visible layout; the pay help line keeps its
      // current state.
      case R.id.m_export_mp3_tv: {
        selectTab(0);
        videoLayout.setVisibility(View.GONE);
        audioLayout.setVisibility(View.VISIBLE);
        break;
      }
      case R.id.m_export_mp4_tv: {
        selectTab(1);
        videoLayout.setVisibility(View.VISIBLE);
        audioLayout.setVisibility(View.GONE);
        break;
      }
      case R.id.m_export_phone_ll:
        if (CommonUtils.isDoubleClick(800) || busy) {
          return;
        } else {
          busy = true;
        }
        if (source.equals("tts") || source.equals("tools") || source.equals("tools_video")) {
          exportTtsData(ShareType.ExportVideoType);
        } else {
          exportRealData(ShareType.RealVideoType);
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    RxBus.get().unregister(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    busy = false;
  }

  @Subscribe(
      thread = EventThread.MAIN_THREAD,
      tags = {@Tag("refresh")}
  )
  public void onRefresh(TagMessage message) {
    // "export" prepares the manager again with the same TrackInfo; "export2" closes the screen;
    // other tags do nothing.
    if (message.tag.equals("export")) {
      ExportManager.getInstance(this).prepare(exportInfo);
    } else if (message.tag.equals("export2")) {
      finish();
    }
  }

  /**
   * Example: a non-VIP track with ChargeCache.checkAvailability() false returns the paid reminder
   * if isMp3Purchased is true; otherwise it hides the line and returns "". A VIP track, or an
   * available charge state, gets the VIP text.
   */
  String getPayHelpText() {
    if (!exportInfo.isVip && !ChargeCache.getInstance().checkAvailability()) {
      if (exportInfo.isMp3Purchased) {
        return getString(R.string.ExportHelpPayedRemind);
      } else {
        payHelpText.setVisibility(View.GONE);
        return "";
      }
    } else {
      return getString(R.string.ExportHelpVip);
    }
  }
}
