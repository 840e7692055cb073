/*
 * Builds the account-center screen: name, ID label, avatar, VIP status text, the optional scan and
 * earn rows, and a discount-coupon banner for logged-in non-VIP users. Data comes from the
 * AccountSession singleton and UserSettings. refreshUserCenter rebinds the whole screen and runs
 * from view setup, from visibility hints, from RxBus "refresh" events (through delayed messages on
 * one main-thread Handler) and after a manual VIP refresh ends. That manual refresh is tagged with
 * a sequence number and the user and guest ids captured at its start, so late callbacks from a
 * superseded refresh or a different account are dropped. The coupon is fetched over the network,
 * filtered against locally stored claim times, and re-checked by a task posted to the same
 * Handler.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.ToastUtil;
import app.prefs.CacheStore;
import text.util.chars.StringUtil;
import lib.log.core.Logger;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.my.widget.CircleImageView;
import com.my.widget.GradientView;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.request.ChatRequestHelper;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.login.GuestIds;
import com.galdarex.fishes.login.ServiceLauncher;
import com.galdarex.fishes.api.account.MemberCatalog;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.core.util.BitmapUtils;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.ui.usercenter.AboutActivity;
import com.galdarex.fishes.ui.usercenter.BillsActivity;
import com.galdarex.fishes.ui.usercenter.CharacterActivity;
import com.galdarex.fishes.ui.usercenter.InviteToEarnCashActivity;
import com.galdarex.fishes.ui.usercenter.FeedbackNavigator;
import com.galdarex.fishes.ui.usercenter.MyPointActivity;
import com.galdarex.fishes.ui.usercenter.ScanActivity;
import com.galdarex.fishes.ui.usercenter.SettingsActivity;
import com.galdarex.fishes.ui.usercenter.UserInfoActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserCenterFragment2 extends Fragment {

    /**
     * Message codes for handler. The copy-cooldown message uses the literal 1000 instead of one of
     * these constants.
     */
    private static final int MSG_AVATAR = 0;
    private static final int MSG_UPDATE_ID = 1;
    private static final int MSG_REFRESH_CENTER = 2;
    private static final int MSG_UNUSED = 3;
    private static final int MSG_LOGINING = 4;
    private static final int MSG_LOGIN_COMPLETE = 5;
    private static final int MSG_HIDE_LOGINING = 6;

    @BindView(R.id.m_root_ll)
    RelativeLayout mRootLl;
    @BindView(R.id.m_root_ll2)
    LinearLayout mRootLl2;
    @BindView(R.id.m_head_iv)
    CircleImageView mHeadIv;
    @BindView(R.id.m_scan_row)
    LinearLayout mScanRow;
    @BindView(R.id.m_earn_ll)
    LinearLayout mEarnRow;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.discount_coupon_tv)
    TextView mDiscountCouponTv;
    @BindView(R.id.snap_up_iv)
    ImageView mSnapUpIv;
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.m_refresh_iv)
    ImageView mRefreshVipIv;
    @BindView(R.id.m_userinfo_tv)
    TextView mUserinfoTv;
    @BindView(R.id.m_copy_tv)
    GradientView mCopyTv;
    @BindView(R.id.m_viptime_tv)
    TextView mVipTimeTv;

    @BindView(R.id.discount_coupon_group)
    ConstraintLayout mDiscountCouponGroup;
    @BindView(R.id.visitor_bind_entry)
    TextView mVisitorBind;

    /**
     * Coupon chosen for the banner. It is set only in loadDiscountCoupon's success path and
     * cleared by every updateCouponState call, so a rebind never shows a coupon left over from an
     * earlier load.
     */
    MemberCatalog.MemberCoupon discountCoupon;
    /**
     * True from setupView until onDestroyView. While it is false, refreshUserCenter, onRefresh and
     * updateEarnRow do nothing, because the bound views may be gone.
     */
    boolean viewActive = false;
    /**
     * Chooses where a privilege or coupon tap goes: the charge screen when true, CharacterActivity
     * when false. Both branches of refreshUserCenter set it to true.
     */
    boolean privilegeLocked = true;
    /**
     * While true, taps on the user-info row are ignored. It is set by a copy tap and cleared by
     * message 1000, which arrives 500 ms later.
     */
    boolean copyingId = false;
    int unusedCount = 0;
    int unusedFlag = 0;
    String userIdForCoupon;
    LoadingDialog loadingDialog;

    /**
     * Ids that the current discountCoupon was loaded for. showDiscountCoupon hides the banner
     * unless they still match the session.
     */
    private String couponUserId = "";
    private String couponGuestId = "";

    /**
     * Re-runs the banner check once the coupon may have expired. showDiscountCoupon removes it
     * before posting it again, so at most one copy is pending; onPause also removes it.
     */
    private final Runnable hideCouponTask = () -> refreshCoupon();

    /**
     * Manual VIP refresh state. refreshEnabled stays false from a tap until stopRefresh or
     * enableRefresh. refreshSeq rises on every start and every stop, so a callback carrying an
     * older value is ignored. refreshing is true while the icon spins. refreshUserId and
     * refreshChannel hold the ids captured at the start.
     */
    private boolean refreshEnabled = true;
    private int refreshSeq;
    private boolean refreshing;
    private ObjectAnimator rotateAnimator;
    private String refreshUserId = "", refreshChannel = "";
    private final Runnable refreshTimeoutTask = () -> enableRefresh();

    /**
     * Shows or hides the coupon banner from the current state and schedules the next re-check.
     * Callers must load discountCoupon and its ids first through loadDiscountCoupon.
     */
    private void showDiscountCoupon() {
        if (!isAdded() || mDiscountCouponGroup == null) {
            return;
        }
        handler.removeCallbacks(hideCouponTask);
        // Claim time stored under a key built from user id, guest id and coupon id. It is 0 when
        // there is no coupon or no stored value, and isValidAt receives it alongside the current
        // time in seconds.
        long claimedAt = discountCoupon == null ? 0L : requireActivity()
                .getSharedPreferences("member_coupon_claims_v1", 0)
                .getLong(MemberCatalog.buildKey(AccountSession.userId,
                        AccountSession.getInstance().guestId, discountCoupon.id), 0L);

        // The banner needs all of these: a logged-in non-VIP session, a loaded coupon whose ids
        // match the session, a coupon still valid now, and no per-user close flag equal to "1"
        // (the flag defaults to "0").
        boolean show = AccountSession.getInstance().isLoggedIn()
                && !AccountSession.getInstance().isVip()
                && discountCoupon != null
                && GuestIds.isSameIds(couponUserId, couponGuestId,
                AccountSession.userId, AccountSession.getInstance().guestId)
                && discountCoupon.isValidAt(claimedAt, System.currentTimeMillis() / 1000)
                && !"1".equals(CacheStore.get(requireActivity(),
                "discount_coupon_close_" + AccountSession.userId, "0"));
        if (show) {
            mDiscountCouponGroup.setVisibility(View.VISIBLE);
            mDiscountCouponTv.setText(MemberCatalog.formatPrice(discountCoupon.price));
            // A non-zero claim time caps the end time. For example, claimedAt 1,000,300 and
            // endTime 1,000,500 give 1,000,300. With claimedAt 0, endTime is used.
            long expiresAt = claimedAt > 0L
                    ? Math.min(claimedAt, discountCoupon.endTime)
                    : discountCoupon.endTime;
            // Re-check at expiry, at most once a day
            long remaining = Math.min(86400L,
                    Math.max(1L, expiresAt - System.currentTimeMillis() / 1000));
            // Worked through: with expiresAt 500 s from now, the re-check runs after 500,100 ms.
            // If expiry has already passed, max gives 1, so it runs after 1,100 ms. If expiry is
            // three days away, it runs after one day plus 100 ms. The extra 100 ms places the
            // re-check just past the expiry second.
            handler.postDelayed(hideCouponTask, remaining * 1000L + 100L);
        } else {
            mDiscountCouponGroup.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Bitmap downloaded off the UI thread by loadAvatar.
                case MSG_AVATAR:
                    Bitmap bitmap = (Bitmap )msg.obj;
                    mHeadIv.setImageBitmap(bitmap);
                    break;
                case MSG_UPDATE_ID:
                    updateIdLabel();
                    break;
                case MSG_REFRESH_CENTER:
                    // Reloads the session from its stored file before rebinding, so values written
                    // elsewhere appear on screen.
                    AccountSession.getInstance().reloadFromFile();
                    refreshUserCenter();
                    break;
                case MSG_HIDE_LOGINING:
                    // Nulling the dialog after dismissing it makes the next MSG_LOGINING build a
                    // new one.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                case MSG_LOGIN_COMPLETE:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    refreshUserCenter();
                    break;
                case MSG_LOGINING:
                    // Reuses an existing "登录中..." (logging in) dialog, so repeated events don't
                    // stack dialogs. Taps outside it don't cancel it.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(requireActivity(), "登录中...");
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.showDialog();
                    break;
                // End of the 500 ms copy cooldown started in onViewClicked.
                case 1000:
                    copyingId = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // ButterKnife must bind before setupView, because setupView reads the bound views. RxBus
        // registration lasts until onDestroy, longer than the view, so onRefresh checks viewActive
        // itself.
        View view = inflater.inflate(R.layout.user_center2, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        setupView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending message or posted task left after the view teardown.
        handler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Clearing viewActive first makes later events and rebinds bail out. stopRefresh raises
        // refreshSeq, so an in-flight rights callback is ignored.
        viewActive = false;
        handler.removeCallbacksAndMessages(null);
        stopRefresh();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stops the coupon re-check while the fragment is paused. onResume calls
        // showDiscountCoupon, which posts it again.
        handler.removeCallbacks(hideCouponTask);
        super.onPause();
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage message) {
        if (!viewActive) {
            return;
        }
        String tag = message.tag;
        Logger.log(tag);
        if (tag.equals("remote_config")) {
            updateEarnRow();
        } else if (tag.equals("userinfo") || tag.equals("init_sdcard")) {
            handler.sendEmptyMessageDelayed(MSG_LOGIN_COMPLETE, 1000);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_CENTER, 1000);
        } else if (tag.equals("coin")) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_ID, 1000);
        } else if (tag.equals("logining")) {
            handler.sendEmptyMessageDelayed(MSG_LOGINING, 200);
        } else if (tag.equals("login_complete")) {
            handler.sendEmptyMessageDelayed(MSG_LOGIN_COMPLETE, 1000);
        } else if (tag.equals("hide_logining")) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_LOGINING, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remote config may have changed while the fragment was off screen, so the earn and
        // scan rows are re-evaluated on every resume.
        updateEarnRow();
        if (mScanRow != null) {
            mScanRow.setVisibility(AccountSession.getInstance().isLoggedIn()
                    && RemoteConfig.getInstance().isScanEnabled() ? View.VISIBLE : View.GONE);
        }
        if (mDiscountCouponGroup != null && isAdded()) {
            // Recomputes the banner and posts the expiry check again, since onPause removed it.
            showDiscountCoupon();
        }
    }

    /**
     * One click handler for every listed id, branching on the view id. Each Intent is created
     * empty and given a target only in the branches that start an activity.
     */
    @OnClick({
            R.id.m_userinfo_ll,
            R.id.points_ll,
            R.id.privilege_iv,
            R.id.discount_coupon_iv,
            R.id.discount_coupon_close,
            R.id.bill_ll,
            R.id.m_copy_tv,
            R.id.m_set_ll,
            R.id.m_feedback_ll,
            R.id.m_about_ll,
            R.id.m_kefu_ll,
            R.id.m_scan_row,
            R.id.m_refresh_iv,
            R.id.m_earn_ll
    })
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        int viewId = view.getId();
        if (viewId == R.id.m_userinfo_ll) {
            if (copyingId) {
                return;
            }
            // A guest session gets the login prompt, a full login opens UserInfoActivity, and a
            // logged-out user goes to the login screen.
            if (AccountSession.getInstance().isGuestLoggedIn()) {
                GuestLoginManager.getInstance().promptLogin(requireActivity(), false);
            } else if (AccountSession.getInstance().isLoggedIn()) {
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            } else {
                CommonUtils.goToLogin(getActivity());
            }
        } else if (viewId == R.id.bill_ll) {
            intent.setClass(getActivity(), BillsActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.privilege_iv || viewId == R.id.discount_coupon_iv) {
            // privilegeLocked is always true after a rebind, so these taps open the charge screen
            // with argument 0.
            if (privilegeLocked) {
                CommonUtils.openChargeActivity(getActivity(), 0);
            } else {
                intent.setClass(getActivity(), CharacterActivity.class);
                startActivity(intent);
            }
        } else if (viewId == R.id.points_ll) {
            if (AccountSession.getInstance().isLoggedIn()) {
                startActivity(new Intent(getActivity(), MyPointActivity.class));
            } else {
                CommonUtils.goToLogin(getActivity());
            }
        } else if (viewId == R.id.discount_coupon_close) {
            // Stores "1" under a key that includes the user id, so showDiscountCoupon keeps the
            // banner hidden for this user only.
            CacheStore.put(requireActivity(),
                    "discount_coupon_close_" + AccountSession.userId, "1");
            Logger.log((String) CacheStore.get(requireActivity(),
                    "discount_coupon_close_" + AccountSession.userId, "0"));
            mDiscountCouponGroup.setVisibility(View.GONE);
        } else if (viewId == R.id.m_copy_tv) {
            copyingId = true;
            ClipboardHelper.getInstance().copyToClipboard(requireActivity(), AccountSession.getInstance().userId);
            // Message 1000 clears copyingId after 500 ms. During that window, user-info row taps
            // are ignored.
            handler.sendEmptyMessageDelayed(1000, 500);
        } else if (viewId == R.id.m_set_ll) {
            intent.setClass(getActivity(), SettingsActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.m_kefu_ll) {
            ServiceLauncher.openServiceEntry(requireActivity());
        } else if (viewId == R.id.m_feedback_ll) {
            // Taps within 500 ms of the previous one do not open feedback again.
            if (!CommonUtils.isDoubleClick(500)) {
                FeedbackNavigator.openFeedback(requireActivity());
            }
        } else if (viewId == R.id.m_about_ll) {
            intent.setClass(getActivity(), AboutActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.m_refresh_iv) {
            refreshVip();
        } else if (viewId == R.id.m_scan_row) {
            // The row may still be tappable after login or config state changed, so the same
            // conditions onResume used to show it are checked again here.
            if (!AccountSession.getInstance().isLoggedIn()
                    || !RemoteConfig.getInstance().isScanEnabled()) {
                return;
            }
            // Without camera permission, the permission screen opens with a rationale ("the camera
            // permission is used to scan with the phone camera") and no scan starts. The user must
            // tap again after granting it.
            if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                final ArrayList<String> rationales = new ArrayList<>();
                rationales.add("相机权限用于使用手机摄像头进行扫描");
                final ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                CommonUtils.startPermissionActivity(getActivity(), rationales, permissions);
                return;
            }
            startScan();
        } else if (viewId == R.id.m_earn_ll) {
            if (!RemoteConfig.getInstance().isEarnEnabled()) {
                return;
            }
            intent.setClass(getActivity(), InviteToEarnCashActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 不跳页面，直接刷新页面
            refreshUserCenter();
        }
    }

    private void setupView() {
        // Must be set before refreshUserCenter, which returns early while it is false.
        viewActive = true;
        userIdForCoupon = UserSettings.getInstance().getVipStatus();
        // 设置状态栏
        ImmersionBar.with(this).titleBar(mRootLl2).statusBarDarkFont(true).keyboardEnable(true).keyboardMode(16);
        refreshUserCenter();
        // Starts a rights refresh without a callback. The screen picks up its result on a later
        // rebind.
        RightsManager.getInstance(getActivity()).refreshRights("", null);
    }

    /**
     * Requests "1141" once and stores the response's "uuid" as the session device id. An empty
     * uuid is replaced by a device id from CommonUtils, and the session is then saved. Unparsable
     * JSON or a missing "uuid" key throws inside the try block, so nothing is saved.
     */
    private void fetchUserUuid() {

        ChatRequestHelper.requestStatusOnce(getActivity(), "1141", "", new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    AccountSession.getInstance().deviceId = jsonObject.getString("uuid");
                    if (StringUtil.isEmptyText(AccountSession.getInstance().deviceId)) {
                        AccountSession.getInstance().deviceId = CommonUtils.getDeviceIdOrGenerate(getActivity());
                    }
                    AccountSession.getInstance().saveToFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                CallbackDispatcher.notifyFailed(this, errorCode, errorMsg);
            }
        });
    }

    /**
     * Downloads avatarUrl on an AsyncTask background thread and hands the bitmap to the handler as
     * MSG_AVATAR. A null bitmap leaves the current image unchanged.
     */
    public void loadAvatar() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void ... unused) {
                Bitmap bitmap = CommonUtils.downloadBitmap(AccountSession.getInstance().avatarUrl);
                if (bitmap != null) {
                    Message msg = new Message();
                    msg.what = MSG_AVATAR;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Runs 10 s after a refresh tap. If the icon is still spinning, stopRefresh abandons the
     * refresh and bumps refreshSeq, so a late callback is ignored. Otherwise it only clears the
     * cooldown and enables the button.
     */
    private void enableRefresh() {
        if (refreshing) {
            stopRefresh();
            return;
        }
        refreshEnabled = true;
        if (!refreshing && mRefreshVipIv != null) {
            mRefreshVipIv.setEnabled(true);
        }
    }

    private void stopRefresh() {
        // Incrementing the sequence invalidates any rights callback still in flight. This is what
        // the seq check in onRefreshFinished relies on.
        refreshSeq++;
        refreshing = false;
        refreshEnabled = true;
        handler.removeCallbacks(refreshTimeoutTask);
        clearRotation();
        if (mRefreshVipIv != null) {
            mRefreshVipIv.setEnabled(true);
        }
    }

    private void refreshUserCenter() {
        if (!viewActive || !isAdded() || mRefreshVipIv == null) {
            return;
        }
        updateEarnRow();
        // A refresh started for another user or guest id is abandoned. For example, a refresh
        // started as user A that is still pending when the session switches to user B is stopped
        // here, and its callback is dropped.
        if ((refreshing || !refreshEnabled)
                && !GuestIds.isSameIds(refreshUserId,
                refreshChannel, AccountSession.userId,
                AccountSession.getInstance().guestId)) {
            stopRefresh();
        }

        if (AccountSession.getInstance().isGuestLoggedIn()) {
            mVisitorBind.setVisibility(View.VISIBLE);
        } else {
            mVisitorBind.setVisibility(View.GONE);
        }

        // The listener is set again on every rebind. Setting it replaces the earlier one, so there
        // is still one listener.
        mVisitorBind.setOnClickListener(view -> onLoginClick(view));

        Logger.log("showUserInfo()");
        if (AccountSession.getInstance().isLoggedIn()) {

            // Prefers the nickname unless it is empty or the literal "null", then falls back to
            // userName. If neither has text, the previous label stays.
            if (StringUtil.hasText(AccountSession.getInstance().nickname) && (!AccountSession.getInstance().nickname.equals("null"))) {
                mNameTv.setText(AccountSession.getInstance().nickname);
            } else if (StringUtil.hasText(AccountSession.getInstance().userName)) {
                mNameTv.setText(AccountSession.getInstance().userName);
            }
            // 设置算法账号
            CryptographicUtils mCryptographicUtils = new CryptographicUtils();
            mCryptographicUtils.setDeviceId(AccountSession.getInstance().deviceId);

            mRefreshVipIv.setVisibility(View.VISIBLE);
            mScanRow.setVisibility(RemoteConfig.getInstance().isScanEnabled() ? View.VISIBLE : View.GONE);
            mVipTimeTv.setVisibility(View.VISIBLE);
            updateIdLabel();

            boolean noAvatar = false;
            String avatar = AccountSession.getInstance().avatarUrl;
            // Empty, null or "null" avatar URLs show the default image instead of starting a load.
            if (avatar == null || avatar.isEmpty() || avatar.equals("null")) {
                noAvatar = true;
            }
            if (noAvatar) {
                mHeadIv.setImageResource(R.drawable.avatar_default);
            } else {
                ImageLoader.with(getActivity()).useDefaultOptions()
                        .setModel(avatar)
                        .placeholder(R.drawable.avatar_default)
                        .intoView(mHeadIv);
            }
            privilegeLocked = true;
            mSizeTv.setVisibility(View.GONE);

            // 显示会员信息
            UserSettings prefs = UserSettings.getInstance();
            // Cached VIP fields are trusted only when they were stored for the current user id.
            // Otherwise a neutral "member rights pending refresh" text is shown.
            boolean hasCachedMemberData = AccountSession.userId.equals(prefs.getRightsUserId());
            if (!hasCachedMemberData) {
                // The cached member data does not belong to the current account.
                mVipTimeTv.setText("会员权益待刷新");
            } else if (AccountSession.getInstance().isVip()) {
                String expiredAt = prefs.getVipEndTime();
                // The end time must start with a yyyy-mm-dd date. Anything else shows the plain
                // "VIP member" text.
                if (StringUtil.isEmptyText(expiredAt) || !expiredAt.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                    mVipTimeTv.setText("VIP会员");
                } else {
                    String year = expiredAt.substring(0, 4);
                    String nowYear = CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy");
                    // An end year more than 30 years past the current year is treated as lifetime.
                    // For example, 40 years ahead gives 40 > 30, so the lifetime label shows.
                    // Otherwise the label is followed by the first 10 characters, the date part.
                    if (Integer.parseInt(year) - Integer.parseInt(nowYear) > 30) {
                        mVipTimeTv.setText(getString(R.string.VIP终身会员));
                    } else {
                        mVipTimeTv.setText(getString(R.string.VIP到期时间) + expiredAt.substring(0, 10));
                    }
                }
            } else {
                // For non-VIP users, a stored status of "0" shows the expired text, and any other
                // value shows the never-a-member text.
                if ("0".equals(prefs.getVipStatus())) {
                    mVipTimeTv.setText(R.string.VIP会员已过期);
                } else {
                    mVipTimeTv.setText(R.string.你还不是VIP会员哦);
                }
            }
        } else {
            mNameTv.setText(R.string.点击登录);

            privilegeLocked = true;
            mUserinfoTv.setVisibility(View.GONE);
            mCopyTv.setVisibility(View.GONE);
            mVipTimeTv.setVisibility(View.GONE);
            // Logging out also ends any running refresh and re-enables its button.
            stopRefresh();
            mRefreshVipIv.setVisibility(View.GONE);
            mScanRow.setVisibility(View.GONE);
            mSizeTv.setVisibility(View.GONE);

            // 设置算法账号
            CryptographicUtils mCryptographicUtils = new CryptographicUtils();
            mCryptographicUtils.setDeviceId(CommonUtils.getDeviceIdOrGenerate(getActivity()));

            updateIdLabel();
            mHeadIv.setImageResource(R.drawable.avatar_default);
        }

        // Runs after every rebind, so the banner always reflects the current login and VIP state.
        updateCouponState();
    }

    private void onLoginClick(View view) {
        GuestLoginManager.getInstance()
                .promptLogin(requireActivity(), false);
    }

    /**
     * Clears and hides the banner in both branches before any new request. This keeps a stale
     * coupon from showing while the fetch for logged-in non-VIP users is in flight.
     */
    private void updateCouponState() {
        if (AccountSession.getInstance().isLoggedIn()
                && !AccountSession.getInstance().isVip()) {
            discountCoupon = null;
            mDiscountCouponGroup.setVisibility(View.GONE);
            loadDiscountCoupon();
        } else {
            discountCoupon = null;
            mDiscountCouponGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the angle to 0 so the icon is not left at a partial turn after cancelling.
     */
    private void clearRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (mRefreshVipIv != null) {
            mRefreshVipIv.setRotation(0f);
        }
    }

    private void onRefreshFinished(int seq, String error, boolean notifyVip) {
        // A different seq means the refresh was superseded or stopped by timeout, view teardown or
        // logout.
        if (seq != refreshSeq || !isAdded() || getView() == null) {
            return;
        }
        if (!GuestIds.isSameIds(refreshUserId,
                refreshChannel, AccountSession.userId,
                AccountSession.getInstance().guestId)) {
            // Account/channel changed while the refresh was in flight; don't
            // rebind the new account's VIP UI to the old account's refresh.
            stopRefresh();
            return;
        }
        refreshing = false;
        clearRotation();
        // refreshEnabled is still false here. If the callback beats the timeout (say at 2 s), the
        // button stays disabled until refreshTimeoutTask fires at the 10 s mark.
        mRefreshVipIv.setEnabled(refreshEnabled);
        refreshUserCenter();
        // On success the message "会员信息已刷新" (member info refreshed) arrives through the error
        // parameter, so both outcomes show a toast.
        if (StringUtil.hasText(error)) {
            ToastUtil.showToast(requireActivity(), error);
        }
        if (notifyVip) {
            GuestLoginManager.getInstance().checkLoginOnResume(requireActivity());
        }
    }

    /**
     * Manual VIP refresh. The disabled-button check blocks a second start until the first one
     * finishes or times out.
     */
    private void refreshVip() {
        if (!AccountSession.getInstance().isLoggedIn() || !mRefreshVipIv.isEnabled()) {
            return;
        }
        // The callback captures this value. onRefreshFinished compares it with refreshSeq to drop
        // stale results.
        final int seq = ++refreshSeq;
        refreshUserId = AccountSession.userId;
        refreshChannel = AccountSession.getInstance().guestId;
        refreshing = true;
        refreshEnabled = false;
        mRefreshVipIv.setEnabled(false);
        clearRotation();
        rotateAnimator = ObjectAnimator.ofFloat(mRefreshVipIv, View.ROTATION, 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();
        // Fallback so the button cannot stay disabled forever if the callback never arrives;
        // enableRefresh() abandons a refresh that is still spinning and re-enables the button.
        handler.postDelayed(refreshTimeoutTask, 10000);

        RightsManager.getInstance(requireActivity()).refreshRightsWithCallback("",
                null, new RightsManager.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        onRefreshFinished(seq, "会员信息已刷新", true);
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        onRefreshFinished(seq, errorMsg, false);
                    }
                });
    }

    /**
     * Configures the ZXing IntentIntegrator for QR codes only, with camera id 0 and ScanActivity
     * as the capture screen. Because the integrator is built with the activity, the scan result
     * goes to the hosting activity's onActivityResult.
     */
    private void startScan() {
        com.google.zxing.integration.android.IntentIntegrator options =
                new com.google.zxing.integration.android.IntentIntegrator(requireActivity());
        options.setDesiredBarcodeFormats("QR_CODE");
        options.setBeepEnabled(true);
        options.setPrompt("请扫描二维码");
        options.setCameraId(0);
        options.setBarcodeImageEnabled(false);
        options.setOrientationLocked(false);
        options.setCaptureActivity(ScanActivity.class);
        options.initiateScan();
    }

    private void loadDiscountCoupon() {
        // Ids captured at request time. Both callbacks ignore the response if the session has
        // changed since then.
        final String userId = AccountSession.userId;
        final String guestId = AccountSession.getInstance().guestId;
        ShareRequest.requestDefault(requireActivity(), ShareApiPath.PRODUCT.getPath(),
                "10202", "{\"scene\":\"default\"}",
                new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                if (!isAdded() || !GuestIds.isSameIds(userId,
                        guestId, AccountSession.userId,
                        AccountSession.getInstance().guestId)) {
                    return;
                }
                discountCoupon = null;
                try {
                    java.util.List<MemberCatalog.MemberCoupon> coupons =
                            MemberCatalog.parseCoupons(data);
                    android.content.SharedPreferences prefs =
                            requireActivity().getSharedPreferences("member_coupon_claims_v1", 0);
                    // Takes the first coupon, in response order, that is valid now with its stored
                    // claim time, has a positive price and has a non-empty id. A parse failure
                    // leaves discountCoupon null, so showDiscountCoupon hides the banner.
                    for (MemberCatalog.MemberCoupon item : coupons) {
                        long claimedAt = prefs.getLong(
                                MemberCatalog.buildKey(userId, guestId, item.id), 0L);
                        if (item.isValidAt(claimedAt, System.currentTimeMillis() / 1000)
                                && item.price.signum() > 0 && !item.id.isEmpty()) {
                            discountCoupon = item;
                            couponUserId = userId;
                            couponGuestId = guestId;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
                showDiscountCoupon();
            }

            @Override
            public void onFailed(String errorMsg) {
                if (isAdded() && GuestIds.isSameIds(userId,
                        guestId, AccountSession.userId,
                        AccountSession.getInstance().guestId)) {
                    discountCoupon = null;
                    mDiscountCouponGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // The two-argument failure only forwards the message to the one-argument path,
                // which hides the banner.
                onFailed(errorMsg);
            }
        });
    }

    /**
     * Shows the ID text and the copy label for a logged-in session. If no "fishes_face" file
     * exists on external storage, it also writes a JPEG of the face image with the ID drawn on it.
     * An existing file is left as is.
     */
    private void updateIdLabel() {
        if (getActivity() == null) {
            return;
        }
        if (AccountSession.getInstance().isLoggedIn()) {
            mUserinfoTv.setVisibility(View.VISIBLE);
            mCopyTv.setVisibility(View.VISIBLE);
            mUserinfoTv.setText(String.format("ID：%s", AccountSession.getInstance().userId));
            String filePath = Environment.getExternalStorageDirectory() + "/fishes_face";
            File file = new File(filePath);
            if (!file.exists()) {

                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.face);

                Bitmap qrCode = BitmapUtils.drawTextOnBitmap(getActivity(),
                        bm,
                        "ID:" + AccountSession.getInstance().userId, 4,
                        Color.parseColor("#000000"), 3, 3);

                CommonUtils.saveBitmapJpeg(qrCode, filePath);
            }
        } else {
            mUserinfoTv.setVisibility(View.GONE);
            mCopyTv.setVisibility(View.GONE);
        }
    }

    private void updateEarnRow() {
        // Needs an active view. The row shows only when the remote config enables earning.
        if (viewActive && mEarnRow != null) {
            mEarnRow.setVisibility(RemoteConfig.getInstance().isEarnEnabled()
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Target of hideCouponTask. It re-runs the full banner check rather than simply hiding the
     * banner.
     */
    private void refreshCoupon() {
        showDiscountCoupon();
    }

}
