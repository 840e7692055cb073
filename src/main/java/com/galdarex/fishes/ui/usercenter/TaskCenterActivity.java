/*
 * Runs the coin task center screen. It shows the coin balance, optional invite and mini-program
 * entries, and a seven-day sign-in grid whose state is stored as Gson JSON in a file. initView
 * reads remote config and the cached per-day reward counter. If storage permission is granted, it
 * either rebuilds the sign-in state from the file (logged in) or shows a placeholder week. RxBus
 * "refresh" events tagged coin, sign_success or userinfo drive balance updates, sign-in reward
 * claims and reloads. View updates from callbacks go through messageHandler.
 */
package com.galdarex.fishes.ui.usercenter;

import com.google.gson.Gson;


import app.prefs.AudioTimeUtils;
import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.ProgressWheel;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.charge.cache.CoinHelper;
import com.galdarex.fishes.api.request.CoinRechargeTask;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.SignInfos;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.CommonTipDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.SignInDialog;
import com.galdarex.fishes.ui.adapter.SignInfoAdapter;
import com.galdarex.fishes.widget.popup.PopupListener;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心页面
 */
public class TaskCenterActivity extends BaseActivity implements PopupListener {

    private static final String TAG = TaskCenterActivity.class.getSimpleName();

    /**
     * CacheStore keys for how many extra rewards were granted and on which date, so the count
     * resets on the first open of a new day.
     */
    private static final String REWARD_TIMES_KEY = "reward_times";
    private static final String REWARD_DATE_KEY = "reward_date";


    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.title_layout)
    RelativeLayout mRootRl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_coins_num_tv)
    TextView mCoinsNumTv;
    @BindView(R.id.m_invite_rl)
    RelativeLayout mInviteRl;
    @BindView(R.id.m_vip_rl)
    RelativeLayout mVipRl;
    @BindView(R.id.m_vip_line)
    View mVipLine;

    @BindView(R.id.m_days_tv)
    TextView mDays;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    @BindView(R.id.m_sign_gv)
    GridView mSignGv;
    @BindView(R.id.loading_layout)
    RelativeLayout mLoadingLayout;

    @BindView(R.id.progress_wheel)
    ProgressWheel mProgressWheel;

    SignInfoAdapter signAdapter;
    /**
     * Static, so the count is shared by all instances of this screen. initView overwrites it from
     * CacheStore on every open.
     */
    private static int rewardTimes = 0;
    private static String rewardDate = "123";


    /**
     * Per-day coin cap used when building sign-in lists. It is only set inside the permission
     * branch of initView, so without permission it stays 0.
     */
    int maxSignCoin;
    String miniProgramUserName;
    private static final int MSG_HIDE_LOADING = 1;
    private static final int MSG_RESERVED = 2;
    private static final int MSG_UPDATE_COINS = 3;
    private static final int MSG_SHOW_TOAST = 4;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_LOADING:
                    if (mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SHOW_TOAST:
                    ToastUtil.showToast(TaskCenterActivity.this, String.valueOf(msg.obj));
                    break;
                case MSG_UPDATE_COINS:
                    // Reads the balance when the message is handled, not when it is posted, so the
                    // label shows the latest cached value.
                    mCoinsNumTv.setText("" + CoinHelper.getInstance(TaskCenterActivity.this).getCoins());
                    break;
            }
        }
    };


    //签到数据
    File signFile;
    /**
     * jsonParser and signFilePath are assigned only when the storage permission check in initView
     * passes. Every sign-file method dereferences them, so they must not run before that branch.
     */
    Gson jsonParser;
    String signFilePath;

    /**
     * 未签到时弹出签到弹窗
     */
    private void showSignInDialog() {
        // A missing "SignStatus" entry defaults to false, so the dialog is shown unless the flag
        // was stored as true.
        boolean signStatus = (boolean) CacheStore.get(this, "SignStatus", false);
        if (!signStatus) {
            Dialog dialog = new SignInDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            dialog.show();
        }
    }

    /**
     * 请求一次奖励金币入口
     */
    private void claimSignReward(String coin) {
        // Integer.parseInt throws on a non-numeric coin string. On success, rights are refreshed
        // and a refresh/coin event is posted, which onRefresh turns into a delayed balance update.
        // Failures are ignored.
        new CoinRechargeTask(this).recharge(new CoinRechargeTask.RechargeCallback() {
            @Override
            public void onSuccess(String msg) {
                //刷新权限
                RightsManager.getInstance(TaskCenterActivity.this).refreshRights("", null);
                //通知刷新
                RxBus.get().post("refresh", new TagMessage("coin"));
            }

            @Override
            public void onFailed(String msg) {
            }
        }, Integer.parseInt(coin), "每日签到");
    }

    /**
     * 根据第7天的签到数据生成下一轮签到列表，保存并刷新界面
     */
    private void applySignResult(SignInfos infos, String signNum, String signTime) {
        // Only an entry with status "1" produces a new week. Any other status leaves the file and
        // grid unchanged.
        if (infos.status.equals("1")) {
            int lastCoin = Integer.parseInt(infos.coin);//签到获取到的金币数
            SignInfos nextInfos = new SignInfos();//下一次签到数据
            List<SignInfos> nextList = new ArrayList<>();//下一次签到列表
            for (int i = 0; i < 7; i++) {
                SignInfos info = new SignInfos();
                info.id = (i + 1) + "";
                // Each day is one more than the previous, capped at maxSignCoin. Example:
                // seventh-day coin "3" with cap 5 gives 4,5,5,5,5,5,5.
                lastCoin += 1;
                lastCoin = lastCoin > maxSignCoin ? maxSignCoin : lastCoin;
                info.coin = lastCoin + "";
                info.status = "2";
                nextList.add(info);
            }
            nextInfos.signNum = signNum;
            nextInfos.signTime = signTime;
            nextInfos.signCoin = "0";

            // signReset "1" keeps refreshSignState from regenerating the week again, since it only
            // calls this method when signReset is "2".
            nextInfos.signReset = "1";
            nextInfos.list = nextList;
            String res = jsonParser.toJson(nextInfos);
            // Overwrites the file (append false), so the new week fully replaces the previous
            // state.
            FileUtil.writeTextToFile(signFilePath, res, false);
            //刷新签到列表界面
            signAdapter.setSignInfos(nextInfos.list);
            signAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 刷新签到数据
     */
    private void refreshSignState() {
        // The tip total is the sum of min(day number, cap). Example: cap 5 gives 1+2+3+4+5+5+5 =
        // 25. A cap of 0 gives 0.
        int totalCoin = 0;
        for (int i = 0; i < 7; i++) {
            totalCoin += (i + 1) <= maxSignCoin ? (i + 1) : maxSignCoin;
        }
        mTipTv.setText("连续签到满7天，可领取" + totalCoin + "金币");
        String curDate = CommonUtils.formatTimestamp((System.currentTimeMillis() / 1000) + "", "yyyy-MM-dd");
        // Only an index of 0 allows the stored week to be replaced by a regenerated one. Any other
        // index marks it as resettable instead.
        int day = AudioTimeUtils.getWeekIndex(curDate);
        signFile = new File(signFilePath);
        if (signFile.exists()) {
            String signData = CommonUtils.readFileContent(signFilePath, "");
            // Empty or unparsable content yields null, or an object without signTime. Both fall to
            // the delete-and-reinitialise branch below.
            SignInfos data = jsonParser.fromJson(signData, SignInfos.class);
            if (data != null && !StringUtil.isEmptyText(data.signTime)) {
                // Files written without signReset are treated as resettable.
                if (StringUtil.isEmptyText(data.signReset)) {
                    data.signReset = "2";
                }
                // signTime is in epoch seconds. Long.parseLong throws if the stored value is not
                // numeric.
                long signTime = Long.parseLong(data.signTime);
                if (day == 0) {
                    // Signed within the last 86400 s (one day): keep the stored week as is.
                    if ((System.currentTimeMillis() / 1000) - signTime < 86400) {
                        signAdapter.setSignInfos(data.list);
                        signAdapter.notifyDataSetChanged();
                    } else if (data.signReset.equals("2")) {
                        // Index 6 is the seventh day, so the stored list must hold at least seven
                        // entries.
                        applySignResult(data.list.get(6), data.signNum, data.signTime);
                    } else {
                        signAdapter.setSignInfos(data.list);
                        signAdapter.notifyDataSetChanged();
                    }
                } else {
                    //强制修改值为可重置
                    data.signReset = "2";
                    String jsonData = jsonParser.toJson(data);
                    FileUtil.writeTextToFile(signFilePath, jsonData, false);
                    signAdapter.setSignInfos(data.list);
                    signAdapter.notifyDataSetChanged();
                }
                mDays.setText(data.signNum);
                // Strictly between one and two days since the last sign-in, the user is prompted.
                // Exactly 86400 or 172800 s matches neither this nor the reset below.
                if ((System.currentTimeMillis() / 1000) - signTime < 172800 && ((System.currentTimeMillis() / 1000) - signTime) > 86400) {
                    showSignInDialog();
                }
                //签到过期重置
                if ((System.currentTimeMillis() / 1000) - signTime > 172800) {
                    signFile.delete();
                    initSignData(day);
                }
            } else {
                //数据异常，重置
                signFile.delete();
                initSignData(day);
            }
        } else {
            //无签到文件，初始化签到
            initSignData(day);
        }
    }

    /**
     * 初始化签到数据并保存，前day天的金币数为1
     */
    private void initSignData(int day) {
        // Days before the current index get 1 coin, and later days ramp up from 1 to the cap.
        // Example: day 3, cap 5 gives 1,1,1,1,2,3,4.
        SignInfos signInfos = new SignInfos();
        List<SignInfos> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            SignInfos sign = new SignInfos();
            sign.id = (i + 1) + "";
            sign.coin = i < day ? "1" : ((i + 1 - day) > maxSignCoin ? maxSignCoin + "" : (i + 1 - day) + "");
            sign.status = "0";
            list.add(sign);
        }
        signInfos.signNum = "0";
        // signTime "0" and signReset "2" mark the week as never signed and allowed to reset.
        signInfos.signTime = "0";
        signInfos.signCoin = "0";
        signInfos.signReset = "2";
        signInfos.list = list;
        String res = jsonParser.toJson(signInfos);
        FileUtil.writeTextToFile(signFilePath, res, false);
        signAdapter.setSignInfos(signInfos.list);
        signAdapter.notifyDataSetChanged();
        showSignInDialog();
    }


    @Override
    public void onSelect(String msg, int type) {
        // Type 0 shows msg as a toast and -1 hides the loading layout. Other types are ignored.
        if (type == 0) {
            Message message = messageHandler.obtainMessage(MSG_SHOW_TOAST);
            message.obj = msg;
            message.sendToTarget();
        } else if (type == -1) {
            messageHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_center;
    }

    @Override
    protected void initView() {
        // Needed for onRefresh to receive "refresh" events. onDestroy unregisters.
        RxBus.get().register(this);

        CommonUtils.setStatusBarPadding(this, mRootLl);
        mTitleTv.setText(R.string.earn_coin);
        mCoinsNumTv.setText(CoinHelper.getInstance(this).getCoins() + "");
        mRootRl.setBackgroundResource(R.color.transparent);
        mProgressWheel.setBarWidth(DimensionUtils.dp2px(1.5f));
        //不允许邀请有礼
        if (!RemoteConfig.getInstance().isOpenRecommender()) {
            mInviteRl.setVisibility(View.GONE);
        }

        // If the stored date is not today, the counter is zeroed both in memory and in CacheStore,
        // and today's date is stored.
        rewardTimes = (int) CacheStore.get(this, REWARD_TIMES_KEY, 0);
        String date = AudioTimeUtils.getCurrentDate();
        rewardDate = (String) CacheStore.get(this, REWARD_DATE_KEY, "");
        if (!date.equals(rewardDate)) {
            rewardTimes = 0;
            rewardDate = date;
            CacheStore.put(this, REWARD_TIMES_KEY, 0);
            CacheStore.put(this, REWARD_DATE_KEY, rewardDate);
        }

        // The VIP entry and its divider appear only when a mini-program id is configured.
        miniProgramUserName = RemoteConfig.getInstance().getMiniProgramId();
        if (StringUtil.isEmptyText(miniProgramUserName)) {
            mVipRl.setVisibility(View.GONE);
            mVipLine.setVisibility(View.GONE);
        } else {
            mVipRl.setVisibility(View.VISIBLE);
            mVipLine.setVisibility(View.VISIBLE);
        }

        // sign data initialization
        signAdapter = new SignInfoAdapter(this);

        mSignGv.setAdapter(signAdapter);

        // All sign-in work requires MANAGE_EXTERNAL_STORAGE. Without it, the grid stays empty and
        // the file fields stay null.
        if (PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            jsonParser = new Gson();
            maxSignCoin = RemoteConfig.getInstance().getMaxSignCoin();
            signFilePath = PathConfig.signDirPath() + "sign.data";
            File file = new File(PathConfig.signDirPath());
            if (!file.exists()) {
                file.mkdirs();
            }
            if (AccountSession.getInstance().isLoggedIn()) {
                refreshSignState();
            } else {
                //初始化数据
                SignInfos signInfos = new SignInfos();
                List<SignInfos> list = new ArrayList<>();
                CommonUtils.formatTimestamp((System.currentTimeMillis() / 1000) + "", "yyyy-MM-dd");
                for (int i = 0; i < 7; i++) {
                    SignInfos sign = new SignInfos();
                    sign.id = (i + 1) + "";
                    sign.coin = "1";
                    sign.status = "0";
                    list.add(sign);
                }
                signInfos.signNum = "0";
                signInfos.signTime = "0";
                signInfos.signCoin = "0";
                signInfos.list = list;
                signAdapter.setSignInfos(signInfos.list);
                signAdapter.notifyDataSetChanged();
            }

        }
    }

    @OnClick({R.id.m_back_iv, R.id.m_wechat_rl, R.id.m_vip_rl, R.id.m_invite_rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_invite_rl:
                // The invite page needs a logged-in user id. Otherwise an AskDialog offers to go
                // to login, and cancel does nothing.
                if (AccountSession.getInstance().isLoggedIn()) {
                    HelpActivity.startWithTitle(this, "产品推荐官", "http://www.app.example/invite/page/index.html?osid=android&userid=" + AccountSession.getInstance().userId);
                } else {
                    AskDialog dialog = new AskDialog(this, "", "您还未登录，请先去登录!", "登录", "取消");
                    dialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(TaskCenterActivity.this);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.m_wechat_rl:
                HelpActivity.startWithTitle(this, getString(R.string.earn_coin), RemoteConfig.getInstance().getWechatUrl());
                break;
            case R.id.m_vip_rl:
                // The mini-program path is set only when configured, and the release build of the
                // mini program is requested.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = miniProgramUserName; // original_id
                String path = RemoteConfig.getInstance().getMiniProgramPath();
                if (!StringUtil.isEmptyText(path)) {
                    req.path = path;
                }
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
                break;
        }
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        // Extra rewards are capped per day by getMaxRewardTimes. The counter rises and is stored
        // only when the recharge succeeds.
        if (rewardTimes >= RemoteConfig.getInstance().getMaxRewardTimes()) {
            return;
        }
        CoinHelper.getInstance(this).getCoins();
        new CoinRechargeTask(this).recharge(new CoinRechargeTask.RechargeCallback() {
            @Override
            public void onSuccess(String msg) {
                //刷新权限
                RightsManager.getInstance(TaskCenterActivity.this).refreshRights("", null);
                rewardTimes++;
                CacheStore.put(TaskCenterActivity.this, REWARD_TIMES_KEY, rewardTimes);
            }

            @Override
            public void onFailed(String msg) {

            }
        }, RemoteConfig.getInstance().getRewardCoin(), getString(R.string.reward_video_title));

    }

    public void onRetry() {

    }

    @Override
    public void onAttachedToWindow() {
        // Logged-out users get a tip dialog. Cancel shows a toast through the handler, and confirm
        // opens login.
        if (!AccountSession.getInstance().isLoggedIn()) {
            DialogHelper.showTipDialog(this, new CommonTipDialog.DialogCallback() {
                @Override
                public void onCancel() {
                    Message message = messageHandler.obtainMessage(MSG_SHOW_TOAST);
                    message.obj = "没有登陆, 无法赚取金币";
                    message.sendToTarget();
                }

                @Override
                public void onConfirm() {
                    CommonUtils.goToLogin(TaskCenterActivity.this);
                }
            }, "请先登陆后再做任务!");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Dropping pending messages keeps a delayed MSG_UPDATE_COINS from touching views after the
        // activity is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides the loading layout through the handler, like onSelect with type -1.
     */
    public void onDismiss() {
        messageHandler.sendEmptyMessage(MSG_HIDE_LOADING);
    }


    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(TagMessage message) {
        String action = message.tag;
        if (action.equals("coin")) {
            // The balance label is updated 1000 ms after the event rather than immediately.
            messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_COINS, 1000);
        } else if (action.equals("sign_success")) {
            // Re-reads the sign file, which is expected to hold the just-completed sign-in. Its
            // signNum, list and signCoin update the grid and claim the reward.
            String signData = CommonUtils.readFileContent(signFilePath, "");
            SignInfos data = jsonParser.fromJson(signData, SignInfos.class);
            if (data != null) {
                mDays.setText(data.signNum);
                signAdapter.setSignInfos(data.list);
                signAdapter.notifyDataSetChanged();
                claimSignReward(data.signCoin);
            }
        } else if (action.equals("userinfo")) {
            // Reloads sign-in state only if the user is logged in and storage permission is held,
            // matching the conditions initView uses.
            if (AccountSession.getInstance().isLoggedIn() && PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                refreshSignState();
            }
        }
    }
}
