/*
 * Hosts the five-tab main screen and runs app start-up work around it. initView builds the pager,
 * then initStorageAndData prepares directories, caches and daily counters and queues msgInitDone,
 * whose handling runs initAppData to refresh rights, compute the server time offset and clear
 * stale config once per data version. The single Handler is the meeting point: rights results,
 * invite lists, init completion and the delayed login follow-up all arrive as messages and end in
 * dialogs or reloads. RxBus "refresh" events drive tab switches, bottom bar visibility,
 * re-initialisation and audio resends, and a welcome dialog lets the user pick a voice anchor from
 * a remote list.
 */
package com.galdarex.fishes.ui.main;

import com.google.gson.Gson;

import lib.log.core.Logger;


import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.my.widget.NoSlideViewPager;
import com.galdarex.fishes.DeviceInfo;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.InviteInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.bl.tts.RealAnchorManager;
import com.galdarex.fishes.bl.tts.SamplesManager;
import com.galdarex.fishes.bl.tts.SynthesizerManage;
import com.galdarex.fishes.LiliIlll.JsonFileUtils;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.audio.export.ShareManager;
import com.galdarex.fishes.charge.cache.CharCache;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.charge.cache.ConsumeCoinCache;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.login.QrLoginUtils;
import com.galdarex.fishes.api.request.DescriptionRequest;
import com.galdarex.fishes.api.request.RequestManagerHolder;
import com.galdarex.fishes.api.request.UserBindingApi;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.AppConfig;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.CommonTipDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.InviterDialog;
import com.galdarex.fishes.dialog.JoinVipDialog;
import com.galdarex.fishes.dialog.VipPayDialog;
import com.galdarex.fishes.pay.PayManager;
import com.galdarex.fishes.ui.adapter.PagerAdapter;
import com.galdarex.fishes.ui.adapter.rv.AnchorAdapter;
import com.galdarex.fishes.ui.fragment.HomeFragment;
import com.galdarex.fishes.ui.fragment.MyRecordFragment2;
import com.galdarex.fishes.ui.fragment.TaskFragment;
import com.galdarex.fishes.ui.fragment.ToolsFragment;
import com.galdarex.fishes.ui.fragment.UserCenterFragment2;
import com.galdarex.fishes.ui.tts.AnchorActivity;
import com.galdarex.fishes.update.AppUpdater;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    @BindView(R.id.viewpager)
    NoSlideViewPager mViewPager;
    @BindView(R.id.m_home_iv)
    ImageView mHomeIv;
    @BindView(R.id.m_home_tv)
    TextView mHomeTv;
    @BindView(R.id.m_work_iv)
    ImageView mWorkIv;
    @BindView(R.id.m_work_tv)
    TextView mWorkTv;
    @BindView(R.id.task_iv)
    ImageView mTaskIv;
    @BindView(R.id.task_tv)
    TextView mTaskTv;
    @BindView(R.id.m_tool_iv)
    ImageView mToolIv;
    @BindView(R.id.m_tool_tv)
    TextView mToolTv;
    @BindView(R.id.m_mine_iv)
    ImageView mMineIv;
    @BindView(R.id.m_mine_tv)
    TextView mMineTv;
    @BindView(R.id.bottom_ll)
    LinearLayout mBottomLl;

    /**
     * Index of the selected bottom tab, 0 to 4, in the same order as the fragments added in
     * initView.
     */
    int currentTab = 0;

    /**
     * Filled once in initView; a fragment's position in this list is the tab index used by
     * selectTab and the pager.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    PagerAdapter fragmentPagerAdapter;

    /**
     * Highlights the tab matching position and greys the other four, then jumps the pager there
     * without a scroll animation. Mapping: 0 home, 1 work (record list), 2 task, 3 tool, 4 mine. A
     * value outside 0..4 leaves every tab grey and is still passed to the pager.
     */
    private void selectTab(int position) {

        currentTab = position;
        mHomeTv.setTextColor(getResources().getColor(position == 0 ? R.color.theme_color : R.color.title_txt));
        mHomeIv.setImageResource(position == 0 ? R.mipmap.icon_home_checked : R.mipmap.icon_home_unchecked);

        mTaskTv.setTextColor(getResources().getColor(position == 2 ? R.color.theme_color : R.color.title_txt));
        mTaskIv.setImageResource(position == 2 ? R.mipmap.icon_task_checked : R.mipmap.icon_task_unchecked);

        mWorkTv.setTextColor(getResources().getColor(position == 1 ? R.color.theme_color : R.color.title_txt));
        mWorkIv.setImageResource(position == 1 ? R.mipmap.icon_work_checked : R.mipmap.icon_work_unchecked);

        mToolTv.setTextColor(getResources().getColor(position == 3 ? R.color.theme_color : R.color.title_txt));
        mToolIv.setImageResource(position == 3 ? R.mipmap.icon_tool_checked : R.mipmap.icon_tool_unchecked);

        mMineTv.setTextColor(getResources().getColor(position == 4 ? R.color.theme_color : R.color.title_txt));
        mMineIv.setImageResource(position == 4 ? R.mipmap.icon_mine_checked : R.mipmap.icon_mine_unchecked);
        mViewPager.setCurrentItem(currentTab, false);
    }

    /**
     * 绑定主播列表到 RecyclerView
     */
    private void setupAnchorList(List<Anchor> list, RecyclerView rv, AnchorAdapter adapter,
                                 ActionDialog.Builder<ActionDialog.Builder<?>> dialog) {
        // A null list returns before anything is bound, so the RecyclerView gets no adapter or
        // layout manager.
        if (list == null) return;
        adapter.setData(list);

        //禁用条目变化动画
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rv.getItemAnimator();
        // The cast assumes the RecyclerView still uses a SimpleItemAnimator, which is its default;
        // with change animations off, an updated row redraws in place instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);

        //item 点击事件
        adapter.setOnItemChildClickListener(R.id.matching_payment_tv, (base, view, position) -> {
            // Only taps on a row's matching_payment_tv child select an anchor; the dialog builder
            // is passed along so it can be closed first.
            onAnchorItemClicked(dialog, adapter, base, view, position);
        });

        //设置布局管理器和适配器
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    /**
     * 处理主播点击
     */
    private void onAnchorItemClicked(ActionDialog.Builder dialog,
                                     AnchorAdapter adapter,
                                     RecyclerView base, View view, int position) {
        // The dialog closes and voice emotion is switched off before the chosen anchor's settings
        // are stored by applyAnchor.
        dialog.dismiss();
        UserSettings.getInstance().setIsVoiceEmotion(false);
        Anchor anchor = adapter.getItem(position);
        String id = anchor.getDetail().getAnchor().getId();
        applyAnchor(position, anchor, id);
    }

    /**
     * 处理“查看更多主播”按钮
     */
    private void onMoreAnchorsClicked(ActionDialog dialog, View view) {
        // Closes the welcome dialog and opens the full anchor list with an empty "from" extra.
        dialog.dismiss();
        Intent intent = new Intent(this, AnchorActivity.class);
        intent.putExtra("from", "");
        startActivity(intent);
    }

    /**
     * 入口逻辑：判断是否需要展示欢迎对话框
     */
    private void showWelcomeDialogIfNeeded() {
        // The remote array holds anchor names followed by a flag and a show limit. Example:
        // ["A","B","1","3"] gives count 3, flag "1" and two names; while the stored counter is 0,
        // 1 or 2 the dialog appears and the counter rises by one, so it is shown at most three
        // times. A flag other than "1" or a counter already at 3 returns early.
        try {
            String[] arr = RemoteConfig.getInstance().getNewAnchor();
            Logger.log("newAnchor " + JsonFileUtils.toJson(arr));
            String versionCode = arr[arr.length - 1];
            int count = Integer.parseInt(versionCode);
            String flag = arr[arr.length - 2];

            if (!"1".equals(flag)) return;

            // The counter is read as a Long; if it was stored with another type the cast throws
            // and the catch below handles it.
            Long spCount = (Long) CacheStore.get(this, "showWelcomeDialog", 0L);
            Logger.log("count = " + count + ";spCount = " + spCount);
            if (count <= spCount) return;

            int anchorCount = arr.length - 2; // 最后两个是计数与标志位
            List<Anchor> anchors = new ArrayList<>();
            for (int i = 0; i < anchorCount; i++) {
                // Names with no matching anchor are dropped, so the dialog may list fewer anchors
                // than the array names.
                Anchor anchor = AnchorManager.instance().getAnchorByName(arr[i]);
                if (anchor != null) anchors.add(anchor);
            }
            Logger.log(JsonFileUtils.toJson(anchors));

            if (anchors.isEmpty()) {
                Logger.warn("anchors is empty");
                return;
            }

            // 构建适配器 & Dialog
            AnchorAdapter anchorAdapter = new AnchorAdapter(this);
            ActionDialog.Builder builder = new ActionDialog.Builder<>(this);
            // Cancelling the dialog calls AudioPlayer.release(); the close button only dismisses
            // it.
            builder.setLayout(R.layout.dialog_welcome2)
                    .setGravity(Gravity.CENTER)
                    .setAnimStyle(R.style.ScaleAnimStyle)
                    .setOnCancel(base -> AudioPlayer.release())
                    .setOnClickListener(R.id.more_anchors_iv,
                            (base, view) -> onMoreAnchorsClicked(base, view))
                    .setOnClickListener(R.id.close,
                            (base, view) -> base.dismiss());

            // The RecyclerView comes from the builder's inflated layout and is bound before show()
            // is called.
            RecyclerView recyclerView = (RecyclerView) builder.findViewById(R.id.recycler_view);
            setupAnchorList(anchors, recyclerView, anchorAdapter, builder);

            builder.show();
            // The counter rises by exactly one per display, whatever the value of count.
            CacheStore.put(this, "showWelcomeDialog", spCount + 1L);
            Logger.log("count = " + count + ";spCount = " + spCount);

        } catch (Exception e) {
            // Any failure, such as a too-short array, a non-numeric count or a failed cast, resets
            // the counter to 0, so with a valid config later the dialog can again appear up to
            // count times.
            CacheStore.put(this, "showWelcomeDialog", 0L);
        }
    }

    /**
     * Time of the previous back press in ms; 0 means no press yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Message codes for handler. initAppData forwards RightsManager's result code straight into
     * msg.what, so that code is routed by this same switch: 1 to 4 open the matching VIP or SVIP
     * dialog.
     */
    final int msgVipExpiring = 1;
    final int msgSvipExpiring = 2;
    final int msgVipExpired = 3;
    final int msgSvipExpired = 4;
    final int msgInviteList = 5;
    final int msgInitDone = 6;
    final int msgLogin = 7;
    /**
     * Created with the looper of the thread that constructs the activity, so each message is
     * handled there after the sender's current work returns. Returning false lets the Handler's
     * own handleMessage run after this callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj holds the date text placed between the two string resources; the last
                // setData argument is 0 for VIP and 1 for SVIP.
                case msgVipExpiring:
                    String vipDate = (String) msg.obj;
                    VipPayDialog vipP = new VipPayDialog(HomeActivity.this);
                    vipP.setData(getString(R.string.VIP权益即将过期), getString(R.string.您的VIP会员到期时间为) + vipDate + getString(R.string.请及时充值VIP), 0);
                    // Skipped while the activity is finishing, because a rights result can arrive
                    // after the user leaves.
                    if (!HomeActivity.this.isFinishing()) {
                        vipP.show();
                    }
                    break;
                case msgSvipExpiring:
                    String svipDate = (String) msg.obj;
                    VipPayDialog svipP = new VipPayDialog(HomeActivity.this);
                    svipP.setData(getString(R.string.SVIP权益即将过期), getString(R.string.您的SVIP会员到期时间为) + svipDate + getString(R.string.请及时充值SVIP), 1);
                    if (!HomeActivity.this.isFinishing()) {
                        svipP.show();
                    }
                    break;
                case msgVipExpired:
                    String vipExpDate = (String) msg.obj;
                    VipPayDialog vipExPM = new VipPayDialog(HomeActivity.this);
                    vipExPM.setData(getString(R.string.VIP权益已经过期), getString(R.string.VIP会员特权已失效) + vipExpDate + getString(R.string.请及时充值), 0);
                    if (!HomeActivity.this.isFinishing()) {
                        vipExPM.show();
                    }
                    break;
                case msgSvipExpired:
                    String svipExpDate = (String) msg.obj;
                    VipPayDialog svipExPM = new VipPayDialog(HomeActivity.this);
                    svipExPM.setData(getString(R.string.SVIP权益已经过期), getString(R.string.SVIP会员特权已失效) + svipExpDate + getString(R.string.请及时充值), 1);
                    if (!HomeActivity.this.isFinishing()) {
                        svipExPM.show();
                    }
                    break;
                case msgInviteList:
                    // msg.obj is the invitor list posted by fetchInviteInfo, which only sends it
                    // when non-null.
                    List<InviteInfo> invitor = (List<InviteInfo>) msg.obj;
                    InviterDialog inviterDialog = new InviterDialog(HomeActivity.this);
                    inviterDialog.setInvites(invitor);
                    if (!HomeActivity.this.isFinishing()) {
                        inviterDialog.show();
                    }
                    break;
                case msgInitDone:
                    initAppData();
                    break;
                case msgLogin:
                    // Offered only when a user is logged in, the stored rights belong to that same
                    // user id and ChargeCache reports no available membership.
                    if (AccountSession.getInstance().isLoggedIn() &&
                            UserSettings.getInstance().getRightsUserId().equals(AccountSession.userId) &&
                            ChargeCache.getInstance().checkAvailability() == false) {
                        JoinVipDialog dialog = new JoinVipDialog(HomeActivity.this);
                        dialog.setMode(0);
                        dialog.show();
                    }
                    // While the session is syncing, invite info and a payment upgrade check are
                    // fetched as well.
                    if (AccountSession.getInstance().isSyncing) {
                        fetchInviteInfo();
                        PayManager.getInstance().checkUpgrade(HomeActivity.this);
                    }
                    // The anchor detail version is set to 0 before loadAnchors on every login
                    // message, so the reload starts from version 0.
                    UserSettings.getInstance().setAnchorDetailVersion(0);
                    AnchorManager.instance().loadAnchors();
                    break;
            }
            return false;
        }
    });

    /**
     * Fetches account info and, when its JSON carries an invitor list, hands that list to handler
     * as msgInviteList so the InviterDialog is built in handleMessage. A null list or a failed
     * request shows nothing.
     */
    private void fetchInviteInfo() {
        UserBindingApi accountApi = new UserBindingApi(this);
        accountApi.fetchAccountInfo(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onSuccess(String info) {

                Gson jsonParser = new Gson();
                // The whole response is parsed as InviteInfo, whose invitor field holds the nested
                // list.
                InviteInfo wrapper = jsonParser.fromJson(info, InviteInfo.class);
                List<InviteInfo> invitors = wrapper.invitor;
                if (invitors != null) {
                    Message message = new Message();
                    message.obj = invitors;
                    message.what = msgInviteList;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(String reason) {

            }
        });
    }

    /**
     * Runs when msgInitDone is handled, after initStorageAndData; each call refreshes rights,
     * recomputes the time offset and may clear cached config.
     */
    private void initAppData() {
        RightsManager.getInstance(HomeActivity.this).refreshRights("",
                new RightsManager.RightsCallback() {
                    @Override
                    public void onRightsResult(int code, String msg) {
                        // The rights code becomes msg.what and the text becomes msg.obj, so
                        // handleMessage picks the dialog by code and shows the text in it.
                        Message message = new Message();
                        message.what = code;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                });

        // 远端时间与本地时间的差值（秒），过去十小时以内视为 0
        String dailyNotice = RemoteConfig.getInstance().getTimestamp();
        // An empty remote timestamp means no offset.
        if (StringUtil.isEmptyText(dailyNotice)) {
            AppConfig.cacheTimestamp = 0;
        } else {
            // The remote value is in ms and is reduced to seconds. Example: remote 1000 s ahead
            // gives 1000; 3600 s behind, inside the 36000 s window, gives 0; 40000 s behind gives
            // -40000. An exact match falls to the last branch and also yields 0.
            long timestamp = System.currentTimeMillis() / 1000;
            long target = Long.parseLong(dailyNotice) / 1000;
            if (target - timestamp > 0) {
                AppConfig.cacheTimestamp = target - timestamp;
            } else if (target - timestamp < 0 && target - timestamp > (-1 * 10 * 60 * 60)) {
                AppConfig.cacheTimestamp = 0;
            } else {
                AppConfig.cacheTimestamp = target - timestamp;
            }
        }

        // 4 is the current data version; a stored lower value clears reset_data, so the cleanup
        // below runs once for this version before reset_data is set true again.
        int apiVersion = Integer.parseInt("4");
        int cacheVersion = (int) CacheStore.get(this, "apiVersion", 0);
        if (cacheVersion < apiVersion) {
            CacheStore.put(this, "reset_data", false);
            CacheStore.put(this, "apiVersion", apiVersion);
        }
        boolean resetData = (boolean) CacheStore.get(this, "reset_data", false);
        // Runs only when reset_data is false and the internal config directory exists. It deletes
        // the cached type, anchor, sample and graycontrol files, rebuilds the music folder,
        // reloads anchors, text samples and real anchors and sets the background music version to
        // 0.
        if (!resetData && FileUtil.fileExists(PathConfig.internalConfDirPath())) {
            FileUtil.deleteFile(PathConfig.internalConfDirPath() + "type.data");
            FileUtil.deleteFile(PathConfig.internalConfDirPath() + "real_type.data");
            FileUtil.deleteFile(PathConfig.internalConfDirPath() + "real_anchors.data");
            FileUtil.deleteFile(PathConfig.internalConfDirPath() + "record_samples_type.data");
            FileUtil.deleteFile(PathConfig.internalConfDirPath() + "text_samples.data");
            FileUtil.deleteFile(PathConfig.internalConfDirPath() + "text_samples_type.data");
            FileUtil.deleteFile(PathConfig.internalConfDirPath() + "record_samples.data");
            FileUtil.deleteFile(PathConfig.internalConfDirPath() + "graycontrol.data");

            // clearDirectory also removes samplebgm.mp3; only diamond.mp3 is copied back here.
            FileUtil.clearDirectory(PathConfig.musicDirPath());
            CommonUtils.createAppDirectories();
            FileUtil.copyRawResource(this, R.raw.diamond, "diamond.mp3", PathConfig.musicDirPath());

            AnchorManager.instance().loadAnchors();
            SamplesManager.instance().onRefresh("text");

            UserSettings.getInstance().setBackgroundMusicVersion(0);

            RealAnchorManager.instance().loadData();
            // Marks the cleanup as done, so later starts skip it until the data version rises
            // again.
            CacheStore.put(this, "reset_data", true);
        }

        // SynthesizerManage is created only when isYzsEnableNew is true and getDefaultVersion
        // returns 1.
        if (RemoteConfig.getInstance().isYzsEnableNew()) {
            CacheStore.put(this, "", false);
            if (RemoteConfig.getInstance().getDefaultVersion() == 1) {
                SynthesizerManage.instance(this);
            }
        } else {
            CacheStore.put(this, "", false);
        }
    }

    /**
     * Stores timestamp as the last handled day only after the description request succeeds; on
     * failure the stored day stays old, so the daily reset in initStorageAndData runs again on the
     * next call.
     */
    private void syncDailyDate(String timestamp) {
        DescriptionRequest request = new DescriptionRequest(this);
        request.loadDescription(new DescriptionRequest.DescriptionCallback() {

            @Override
            public void onSuccess(String data) {
                UserSettings.getInstance().setIsToday(timestamp);
            }

            @Override
            public void onFailed(String error_msg) {
            }
        });
    }

    /**
     * Without MANAGE_EXTERNAL_STORAGE only analytics and cache directories are set up, yet
     * msgInitDone is still queued at the end. The "init_sdcard" event calls this again, so these
     * steps and initAppData can run more than once per activity.
     */
    private void initStorageAndData() {
        MyApplication.getInstance().initUmeng();
        CommonUtils.createCacheDirs();
        boolean readPermission = CommonUtils.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE");
        if (readPermission) {
            AccountSession.getInstance().isLoggedIn();
            // With no config directory there is nothing stale to clear, so reset_data is set true
            // together with data version 4 and initAppData skips its cleanup.
            if (!FileUtil.fileExists(PathConfig.internalConfDirPath())) {
                CacheStore.put(this, "reset_data", true);
                CacheStore.put(this, "apiVersion", Integer.parseInt("4"));
            }
            // Activation is reported once: only when the app data directory is missing and
            // requestActive has not been stored as true.
            if (!FileUtil.fileExists(PathConfig.appDataDirPath()) &&
                    !(boolean) CacheStore.get(MyApplication.getInstance(), "requestActive", false)) {
                PayManager.getInstance().notifyActive(this);
                CacheStore.put(MyApplication.getInstance(), "requestActive", true);
            }
            CommonUtils.createAppDirectories();
            FileUtil.copyRawResource(this, R.raw.diamond, "diamond.mp3", PathConfig.musicDirPath());
            FileUtil.copyRawResource(this, R.raw.samplebgm, "samplebgm.mp3", PathConfig.musicDirPath());

            DeviceInfo.getInstance().init();

            AccountSession.getInstance();

            ConsumeCoinCache.getInstance(this).restoreQueue();
            ChargeCache.getInstance().onRefresh("");
            CharCache.getInstance(this).onRefresh("");
            SamplesManager.instance().onRefresh("text");
            AnchorManager.instance();

            // For a logged-in user the session is saved, the user id is handed to
            // CryptographicUtils and a "userinfo" refresh is posted; onRefresh here has no branch
            // for that tag, so only other subscribers act on it.
            if (AccountSession.getInstance().isLoggedIn()) {
                AccountSession.getInstance().saveToFile();

                CryptographicUtils cryptographicUtils = new CryptographicUtils();
                AccountSession.getInstance();
                cryptographicUtils.setUserId(AccountSession.userId, this);
                RxBus.get().post("refresh", new TagMessage("userinfo"));
            }

            String today = UserSettings.getInstance().getIsToday();
            String timestamp = "" + System.currentTimeMillis() / 1000;
            // Today's date as yyyy-MM-dd, built from seconds. When it differs from the stored day,
            // the free count, sign status, coupon flag and the watermark and copy extraction
            // counters are reset for the new day.
            String filedDate = CommonUtils.formatTimestamp(timestamp, "yyyy-MM-dd");
            if (!filedDate.equals(today)) {
                UserSettings.getInstance().setFreeNum(0);
                CacheStore.put(this, "SignStatus", false);
                CacheStore.put(this, "ShowCoupou", false);
                syncDailyDate(filedDate);
                CacheStore.put(MyApplication.getInstance(), "RemoveWatermark", 0);
                CacheStore.put(MyApplication.getInstance(), "RemoveCopyExtraction", 0);
            }
            String isRetainToday = UserSettings.getInstance().getIsRetainToday();
            if (!filedDate.equals(isRetainToday)) {
                // A stored "0" means no retain day yet, so today is stored directly; any other
                // earlier day is synced through PayManager, and only while the storage permission
                // is still held.
                if (!isRetainToday.equals("0")) {
                    if (CommonUtils.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                        PayManager.getInstance().syncDate(this, filedDate);
                    }
                } else {
                    UserSettings.getInstance().setIsRetainToday(filedDate);
                }
            }
            CommonUtils.ensurePauseAudio(60.0f);

            // One-time migration guarded by updata_tts: record names containing dots get dashes,
            // e.g. "a.b.c" becomes "a-b-c". The flag is stored before the loop, so a failure
            // midway is not retried.
            boolean updataTts = (boolean) CacheStore.get(this, "updata_tts", false);
            if (!updataTts) {
                CacheStore.put(this, "updata_tts", true);
                List<TrackInfo> allRecords = TTSDataManager.getInstance(this).getAllRecords();
                for (int i = 0; i < allRecords.size(); i++) {
                    TrackInfo trackInfo = allRecords.get(i);
                    if (trackInfo.recordName.contains(".")) {
                        String br = trackInfo.recordName.replaceAll("\\.", "-");
                        TTSDataManager.getInstance(this).updateTime(trackInfo, br);
                    }
                }
            }
        }
        // Queued rather than called directly, so initAppData runs in a later handler pass after
        // the caller, such as initView, returns.
        handler.sendEmptyMessage(msgInitDone);
    }

    /**
     * Copies the anchor's issvip flag, id, name, language and issrt flag into UserSettings, resets
     * speed to 50, stores index as the anchor position, then posts "anchor" refresh events for
     * listeners.
     */
    private void applyAnchor(int index, Anchor anchor, String anchorId) {
        UserSettings.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
        UserSettings.getInstance().setVoicePersonId(anchorId);
        UserSettings.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
        UserSettings.getInstance().setVoiceSpeed(50);
        UserSettings.getInstance().setVoiceLanguage(anchor.getDetail().getAnchor().getLg());
        UserSettings.getInstance().setAnchorIndex(index);
        UserSettings.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        RxBus.get().post("refresh", new TagMessage("anchor"));
        RxBus.get().post("refresh", new TagMessage("anchor"));
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .keyboardMode(16)
                .init();
        // Registered before initStorageAndData, so this activity is already a subscriber when that
        // method posts its refresh event; onDestroy unregisters it.
        RxBus.get().register(this);
        // The order of these adds fixes the tab indexes that selectTab uses.
        fragments.add(new HomeFragment());
        fragments.add(new MyRecordFragment2());
        fragments.add(new TaskFragment());
        fragments.add(new ToolsFragment());
        fragments.add(new UserCenterFragment2());
        fragmentPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        fragmentPagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(fragmentPagerAdapter);
        // A limit of 4 with five pages keeps every fragment alive while the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Setup, then OCR init, then the welcome check; initAppData follows later through
        // msgInitDone.
        initStorageAndData();
        CommonUtils.initOcr();
        showWelcomeDialogIfNeeded();
    }

    AppUpdater versionChecker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ZXing's parseActivityResult returns null for results that did not come from its scanner,
        // which ends handling here.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult == null) {
            return;
        }
        String scannedCode = scanResult.getContents();
        if (scannedCode == null || scannedCode.trim().isEmpty()) {
            return;
        }
        // A blank scan is ignored, a logged-out user is asked to log in, and when the remote scan
        // login switch is off the code is dropped without a message.
        if (!AccountSession.getInstance().isLoggedIn()) {
            showMessage("请先登录后再扫码");
            return;
        }
        if (!RemoteConfig.getInstance().isShowScanLogin()) {
            return;
        }
        // Sends the scanned code, wrapped by QrLoginUtils into scene parameters as JSON, to the
        // share API base path; both failure callbacks turn the error into a message through
        // buildScanError.
        ShareRequest.requestDefault(this, ShareApiPath.BASE_API.getPath(), "",
                new Gson().toJson(QrLoginUtils.buildSceneParams(scannedCode)),
                new ResultCallback() {
                    @Override
                    public void onFailed(String result) {
                        showMessage(QrLoginUtils.buildScanError("", result));
                    }

                    @Override
                    public void onSuccess(String result) {
                        showMessage("扫码登录成功");
                    }

                    @Override
                    public void onFailed(String errCode, String errMsg) {
                        showMessage(QrLoginUtils.buildScanError(errCode, errMsg));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (lastBackPressTime == 0 || currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ToastUtil.showToast(this, getString(R.string.再按一次退出程序));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from RxBus and drops pending handler messages, including a delayed msgLogin,
        // before releasing requests; System.exit(0) then ends the whole process, not only this
        // activity.
        super.onDestroy();
        RxBus.get().unregister(this);
        handler.removeCallbacksAndMessages(null);
        RequestManagerHolder.INSTANCE.release();
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "index" extra picks the tab, defaulting to 0 (home) when absent.
        int index = intent.getIntExtra("index", 0);
        selectTab(index);
        mViewPager.setCurrentItem(index, false);
    }

    /**
     * Handled on the main thread. "login" schedules msgLogin 3000 ms later; "home_index" takes the
     * tab from the event's total; the keyboard events hide or show the bottom bar; "init_sdcard"
     * reruns setup; "upload_file" resends the event's TrackInfo when one is attached. Other tags
     * are ignored.
     */
    @Subscribe(
            tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD
    )
    public void onRefresh(TagMessage stringEvent) {
        String event = stringEvent.tag;
        if (event.equals("login")) {
            handler.sendEmptyMessageDelayed(msgLogin, 3000);
        } else if (event.equals("home_index")) {
            int index = stringEvent.total;
            selectTab(index);
            mViewPager.setCurrentItem(index, false);
        } else if (event.equals("keyboard_open")) {
            mBottomLl.setVisibility(View.GONE);
        } else if (event.equals("keyboard_close")) {
            mBottomLl.setVisibility(View.VISIBLE);
        } else if (event.equals("init_sdcard")) {
            initStorageAndData();
        } else if (event.equals("upload_file")) {
            if (stringEvent.getCallback() == null) {
                return;
            }
            TrackInfo data = stringEvent.getCallback();
            ShareManager.getInstance(this).resendAudio(data);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, creating a new AppUpdater each time. An unsupported version shows
        // a tip whose confirm ends the process and whose cancel does nothing; checkForUpdate runs
        // in either case.
        super.onResume();
        GuestLoginManager.getInstance().checkLoginOnResume(this);
        versionChecker = new AppUpdater(this);
        if (!versionChecker.isVersionSupported()) {
            DialogHelper.showTipDialog(this, new CommonTipDialog.DialogCallback() {
                @Override
                public void onConfirm() {
                    System.exit(0);
                }

                @Override
                public void onCancel() {

                }
            }, getString(R.string.invalid_version));
        }
        versionChecker.checkForUpdate();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each bottom-bar container maps to its tab index, matching the order of the fragments list.
     */
    @OnClick({R.id.m_home_ll, R.id.m_work_ll,
            R.id.task_ll, R.id.m_tool_ll, R.id.m_mine_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_home_ll:
                selectTab(0);
                break;
            case R.id.m_work_ll:
                selectTab(1);
                break;
            case R.id.task_ll:
                selectTab(2);
                break;
            case R.id.m_tool_ll:
                selectTab(3);
                break;
            case R.id.m_mine_ll:
                selectTab(4);
                break;
            default:
                break;
        }
    }
}
