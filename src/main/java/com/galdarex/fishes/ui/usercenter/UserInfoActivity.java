/*
 * Shows the signed-in account's nickname, phone and WEIXIN binding from the shared AccountSession
 * singleton, and lets the user save a new nickname, go to phone binding, or sign out. initView
 * fills the views from AccountSession and sends every click to onClick. onClick then calls
 * saveProfile, opens BindMobileActivity, or runs requestLogout followed by logout. saveProfile
 * sends the name through the UserInfoManager created in initView, guarded by the submitting flag
 * that setSubmitting keeps in step with which views are enabled. logout first clears rights state;
 * only if that succeeds does it wipe session, settings and SDK identifiers, broadcast refresh
 * events and close the screen.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.fenvero.common.SdkManager;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.ChatRequestHelper;
import com.galdarex.fishes.api.request.UserInfoManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * phone and username are copied from the views in onClick just before saveProfile reads
     * username, so they hold the last values checked, not the live text.
     */
    String phone;
    String username;
    LinearLayout rootLl;
    private UserInfoManager profilePresenter;
    private EditText usernameEt;
    private TextView phoneTv;
    private TextView weixinTv;
    private TextView titleTv;
    private TextView rightTv;
    /**
     * True while a save request is in flight; saveProfile returns early while it is set, so
     * repeated confirm taps send a single request.
     */
    private boolean submitting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    /**
     * Sets the flag and the enabled state together so the guard and the UI agree; it is called
     * with true before the request and with false in both callback branches.
     */
    private void setSubmitting(boolean isSubmitting) {
        submitting = isSubmitting;
        TextView confirm = findViewById(R.id.confirm);
        confirm.setEnabled(!isSubmitting);
        // When not submitting, the label goes back to R.string.保存; while submitting, the literal
        // in-code text is shown instead.
        confirm.setText(isSubmitting ? "保存中…" : getString(R.string.保存));
        usernameEt.setEnabled(!isSubmitting);
        rightTv.setEnabled(!isSubmitting);
        phoneTv.setEnabled(!isSubmitting);
    }


    /**
     * Both finish and onDestroy dispose the presenter, so dispose can run twice for one screen
     * when finish leads to destruction.
     */
    @Override
    public void finish() {
        if (profilePresenter != null) {
            profilePresenter.dispose();
        }
        super.finish();
    }

    @Override
    protected void initView() {
        // Created before the listeners are attached, since saveProfile relies on it and clicks can
        // only arrive after initView returns.
        profilePresenter = new UserInfoManager(this);
        rootLl = findViewById(R.id.m_root_ll);
        CommonUtils.setStatusBarPadding(this, rootLl);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        rightTv = findViewById(R.id.m_right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(R.string.退出);
        rightTv.setOnClickListener(this);

        titleTv = findViewById(R.id.m_title_tv);
        titleTv.setText(R.string.用户资料);
        findViewById(R.id.confirm).setOnClickListener(this);

        usernameEt = findViewById(R.id.username);
        phoneTv = findViewById(R.id.phonenm);
        weixinTv = findViewById(R.id.wx);
        // A null nickname is mapped to an empty string before it is set.
        usernameEt.setText(AccountSession.getInstance().nickname == null ? "" : AccountSession.getInstance().nickname);
        // An empty telephone means no phone is bound: the view then shows the R.string.绑定手机号
        // prompt and only then gets a click listener, which leads to the R.id.phonenm case in
        // onClick; when a number exists, tapping it does nothing.
        if (StringUtil.isEmptyText(AccountSession.getInstance().telephone)) {
            phoneTv.setText(R.string.绑定手机号);
            phoneTv.setOnClickListener(this);
        } else {
            phoneTv.setText(AccountSession.getInstance().telephone);
        }
        weixinTv.setText(AccountSession.getInstance().weixin != null ? AccountSession.getInstance().weixin : "");


    }

    /**
     * Clearing rights on the RightsManager side comes first; all local resets happen inside
     * onSuccess, so on failure the user stays signed in and only sees the message.
     */
    public void logout() {
        RightsManager.getInstance(this).clearCoinState(new RightsManager.ResultCallback() {
            @Override
            public void onSuccess() {
                UMShareAPI.get(UserInfoActivity.this).deleteOauth(UserInfoActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(UserInfoActivity.this).deleteOauth(UserInfoActivity.this, SHARE_MEDIA.QQ, null);
                try {
                    // The SDK config calls are wrapped so an exception there does not stop the
                    // local reset below.
                    SdkManager.getInstance().getConfig().setOaid("");
                    SdkManager.getInstance().getConfig().setToken("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resets AccountSession fields to empty strings or defaults (userLevel becomes 2,
                // netCoins becomes 0); userId and sessionId are static and assigned through the
                // class.
                AccountSession.getInstance().nickname = "";
                AccountSession.getInstance().email = "";
                AccountSession.getInstance().userLevel = 2;
                AccountSession.getInstance().qq = "";
                AccountSession.getInstance().telephone = "";
                AccountSession.getInstance().weixin = "";
                AccountSession.getInstance().photo = "";
                AccountSession.getInstance().netCoins = 0;
                AccountSession.getInstance().authName = "";
                AccountSession.getInstance().authPassword = "";
                AccountSession.getInstance().province = "";
                AccountSession.getInstance().city = "";
                AccountSession.getInstance().area = "";
                AccountSession.getInstance().serverUpdateIndex = "";
                AccountSession.getInstance().authPassword = "";
                AccountSession.getInstance();
                AccountSession.userId = "";
                AccountSession.getInstance();
                AccountSession.sessionId = "";
                AccountSession.getInstance().isUserApiLogin = false;
                AccountSession.getInstance().guestId = "";
                AccountSession.getInstance().userCode = "";
                // The stored "guestid" entry is removed as well, so the guest id is cleared in the
                // cache and not only in memory.
                CacheStore.remove(MyApplication.getInstance(), "guestid");
                AccountSession.getInstance().musicIds = new ArrayList<>();
                AccountSession.getInstance().serverUpdateIndex = "";
                // VIP and SVIP state returns to status "-1" with empty end times, and the month
                // value to "0".
                UserSettings.getInstance().setVipEndTime("");
                UserSettings.getInstance().setSVipEndTime("");
                UserSettings.getInstance().setVipStatus("-1");
                UserSettings.getInstance().setRightsUserId("");
                UserSettings.getInstance().setRightsSnapshot("");
                UserSettings.getInstance().setSVipStatus("-1");
                UserSettings.getInstance().setUpSVipMonth("0");
                // Saved only after every field is reset, so the written file holds the cleared
                // state.
                AccountSession.getInstance().saveToFile();
                // Two "refresh" events tagged "userinfo" and "login" are posted after saveToFile,
                // so any subscriber that reloads the session from file sees the cleared values.
                RxBus.get().post("refresh", new TagMessage("userinfo"));
                RxBus.get().post("refresh", new TagMessage("login"));
                CryptographicUtils cryptographicUtils = new CryptographicUtils();
                cryptographicUtils.setUserId("", UserInfoActivity.this);
                MobclickAgent.onProfileSignOff();
                // finish also disposes the presenter.
                finish();


            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // While the phone view still shows the bind prompt, the phone counts as empty, so
                // an unbound account always gets the phone toast and never reaches saveProfile.
                // With a bound phone, a name of "  " trims to "" and gets the name toast instead.
                phone = phoneTv.getText().toString();
                username = usernameEt.getText().toString().trim();
                if (phone.equals(getString(R.string.绑定手机号))) {
                    phone = "";
                }
                if (StringUtil.isEmptyText(phone)) {
                    ToastUtil.showToast(UserInfoActivity.this, getString(R.string.请输入手机号));

                } else if (StringUtil.isEmptyText(username)) {
                    ToastUtil.showToast(UserInfoActivity.this, getString(R.string.请输入用户名));
                } else {
                    saveProfile();
                }
                break;
            case R.id.m_back_iv:
                finish();
                break;
            // requestLogout only starts the server request; logout begins right after without
            // waiting for it, so neither result affects the other.
            case R.id.m_right_tv:
                requestLogout();
                logout();
                break;

            // Reachable only when no phone was bound, since the listener is set only then.
            // AccountSession.authType goes along as the "type" extra, and this screen is finished
            // so it is not left beneath the bind screen.
            case R.id.phonenm:
                String authType = AccountSession.getInstance().authType;
                Intent i = new Intent();
                i.setClass(UserInfoActivity.this, BindMobileActivity.class);
                i.putExtra("type", authType);
                startActivity(i);
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        if (profilePresenter != null) {
            profilePresenter.dispose();
        }
        super.onDestroy();
    }

    /**
     * Sends the status request with code "1181" once; a successful body is ignored and both
     * failure overloads are passed on to CallbackDispatcher with the anonymous callback as the
     * source.
     */
    public void requestLogout() {
        ChatRequestHelper.requestStatusOnce(this, "1181", "", new ResultCallback() {
            @Override
            public void onSuccess(String body) {

            }

            @Override
            public void onFailed(String error) {
                CallbackDispatcher.notifySuccess(this, error);
            }

            @Override
            public void onFailed(String message, String FunctionId) {
                CallbackDispatcher.notifyFailed(this, message, FunctionId);
            }
        });
    }

    /**
     * Only the trimmed username goes into the request through withName; the phone checked in
     * onClick is not sent. Both callbacks clear the submitting state before showing the returned
     * message, so the user can edit and try again.
     */
    public void saveProfile() {
        if (submitting) {
            return;
        }
        setSubmitting(true);
        profilePresenter.fetchUserInfo(UserInfoManager.buildRequest()
                        .withName(username)
                , new UserInfoManager.UserInfoCallback() {
                    @Override
                    public void onFailed(String message) {
                        setSubmitting(false);
                        Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String message) {
                        setSubmitting(false);
                        Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
