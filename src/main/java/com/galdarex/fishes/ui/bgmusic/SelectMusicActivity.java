/*
 * Hosts two music-choice fragments in a ViewPager, online at position 0 and local at position 1,
 * with a segment tab bar kept in step with the pager in both directions. The "type" intent extra
 * is passed to both fragments. On first launch it shows the background-music statement dialog and
 * records a flag in ChannelConfig so the dialog is shown automatically only once. It registers on
 * RxBus for "refresh" messages and closes when one tagged "music" arrives. Leaving by back posts a
 * "no_selete_music" refresh first. A single pending Runnable can be parked and runs when replaced
 * or when the activity pauses.
 */
package com.galdarex.fishes.ui.bgmusic;

import app.prefs.ChannelConfig;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.TipDilalog;
import com.galdarex.fishes.ui.fragment.LocalMusicFragment;
import com.galdarex.fishes.ui.fragment.OnlineMusicFragment;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SelectMusicActivity extends BaseActivity implements OnClickListener,OnTabSelectListener,
    OnPageChangeListener{

  ViewPager viewPager;
  List<Fragment> fragments;

  LinearLayout rootLayout;

  private SegmentTabLayout tabLayout;

  public static final String KEY_LOCAL_ITEM = "local_item";

  private static final String STATEMENT_FLAG_KEY = "statement_flag";

  TipDilalog statementDialog;

  int type;

  /**
   * Holds at most one deferred action; it runs once, either when setPendingAction replaces it or
   * in onPause.
   */
  private Runnable pendingAction;

  /**
   * The field is cleared before running, so an action that calls setPendingAction from inside
   * run() keeps its new action instead of having it wiped.
   */
  private void runPendingAction(){
    Runnable tmp = pendingAction;
    pendingAction = null;
    if(null != tmp){
      tmp.run();
    }
  }

  /**
   * Builds the dialog on first use and reuses the same instance on later calls, including clicks
   * on the statement button.
   */
  private void showStatementDialog() {
    if (statementDialog != null) {
      statementDialog.show();
    } else {
      statementDialog = new TipDilalog(this);
      statementDialog.setTipTitle(getString(R.string.背景音乐使用声明));
      statementDialog.show();
    }
  }

  @Override
  protected void initView() {
    // 注册RxBus
    RxBus.get().register(this);
    // Defaults to 0 when the caller sets no "type" extra; both fragments receive the same value.
    type = getIntent().getIntExtra("type",0);
    findViewById(R.id.back).setOnClickListener(this);
    findViewById(R.id.music_statement).setOnClickListener(this);
    rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    fragments = new ArrayList<>();
    // The list order decides pager positions, and tab positions map to pager positions by index,
    // so this order must match the entries of R.array.music_title.
    fragments.add(OnlineMusicFragment.newInstance(type));
    fragments.add(LocalMusicFragment.ofType(type));
    viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
    tabLayout = findViewById(R.id.music_title);
    tabLayout.setTabData(getResources().getStringArray(R.array.music_title));
    tabLayout.setOnTabSelectListener(this);
    viewPager.addOnPageChangeListener(this);

    // The default false means a fresh install shows the statement; the cast unboxes whatever
    // ChannelConfig returns.
    boolean statementShowFlag = (Boolean) ChannelConfig.get(this, STATEMENT_FLAG_KEY, false);

    CommonUtils.setStatusBarPadding(this, rootLayout);
    if (!statementShowFlag) {
      // 第一次展示声明，这时展示背景音乐声明
      showStatementDialog();
      // The flag is saved as soon as the dialog is shown, not when it is dismissed, so leaving the
      // screen with it open still counts as shown.
      ChannelConfig.put(this, STATEMENT_FLAG_KEY, true);
    }
  }

  /**
   * Any action already waiting is run before being replaced, so no parked action is dropped.
   */
  public void setPendingAction(Runnable action){
    runPendingAction();
    this.pendingAction = action;
  }

  @Override
  public void onBackPressed() {
    // Posts the same "no_selete_music" refresh as the back button, so listeners learn that no
    // music was chosen however the screen is left.
    RxBus.get().post("refresh", new TagMessage("no_selete_music"));
    finish();
  }

  @Override
  public void onClick(View v) {
    new Intent();
    switch (v.getId()) {
      case R.id.back:
        RxBus.get().post("refresh", new TagMessage("no_selete_music"));
        finish();
        break;
      case R.id.music_statement:
        showStatementDialog();
        break;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_selectbgmusic;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // 取消注册RxBus
    RxBus.get().unregister(this);
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  /**
   * Pager swipes move the tab highlight; onTabSelect below handles the other direction.
   */
  @Override
  public void onPageSelected(int position) {
    tabLayout.setCurrentTab(position);
  }

  @Override
  public void onTabSelect(int position) {
    viewPager.setCurrentItem(position, true);
  }

  @Override
  public void onTabReselect(int position) {
  }

  /**
   * Serves the fragments from the activity's list, so the list must be filled before the adapter
   * is set.
   */
  public class MyViewPagerAdapter extends FragmentPagerAdapter {

    public MyViewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }
  }

  // 恢复实例的时候，直接关闭页面
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // After a state restore the screen is closed and the app restarted rather than rebuilt from
    // saved state.
    finish();
    MyApplication.getInstance().restartApp();
  }

  @Override
  protected void onPause() {
    // Runs the parked action before the pause completes, so it cannot outlive the screen's visible
    // state.
    runPendingAction();
    super.onPause();
  }

  @Subscribe(
      thread = EventThread.MAIN_THREAD,
      tags = {@Tag("refresh")}
  )
  public void onRefresh(TagMessage message){
    // Only the "music" tag closes the screen; other tags, including the "no_selete_music" this
    // activity posts, are ignored.
    if(message.tag.equals("music")){
      finish();
    }
  }
}
