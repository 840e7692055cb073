/*
 * Runs the login screen, which offers two routes once the terms checkbox is ticked or the privacy
 * dialog is confirmed: a one-key phone login through PhoneNumberAuthHelper and a
 * SHARE_MEDIA.WEIXIN authorisation through UMShareAPI. In the one-key route, a network request
 * turns the auth token into a phone number, which is passed to ThirdPartyLogin.loginWithSms. In
 * the authorisation route, the returned user map is built into a ParamInfo and passed to
 * ThirdPartyLogin.loginWithWeixin. Both routes report back to this activity as its LoginCallback,
 * whose onSuccess and onFailed post messages to the handler, and the handler closes the screen.
 * RxBus carries logining and hide_logining notices out and a login_complete notice in.
 */
package com.galdarex.fishes.ui.usercenter;

import lib.log.core.Logger;

import com.google.gson.Gson;


import app.prefs.ToastUtil;
import app.prefs.CacheStore;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.galdarex.fishes.login.LoginApi;
import com.galdarex.fishes.login.ThirdPartyLogin;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ParamInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener , ThirdPartyLogin.LoginCallback{
    /**
     * Holds the telephone number extracted from the token-exchange response in loginByToken, which
     * is then handed to loginWithSms.
     */
    String loginData;
    /**
     * Records consent on this screen only. It starts false, so the first login tap on either route
     * shows the privacy dialog.
     */
    boolean agreedToTerms = false;

    /**
     * Read only once, to seed countdown in initView. The parameter of the same name in
     * fetchLoginToken shadows it.
     */
    private final int timeout = 60;
    private int countdown;
    RelativeLayout  accountLayout;
    ImageView choiceImage;
    /**
     * Created only after a one-key login gets a phone number, so it stays null until then. Every
     * dismiss site checks for null first.
     */
    AlertDialog loadingDialog8;
    LinearLayout rootLayout;
    UMShareAPI shareApi;

    /**
     * Shared by initAuthHelper, startOneKeyLogin and the token callbacks. startOneKeyLogin
     * replaces it with an instance obtained on the application context.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Created in initAuthHelper and reused by startOneKeyLogin, so initView must have run before
     * any one-key login.
     */
    private TokenResultListener tokenListener;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finish();
                    break;
                case 1:
                    String message=(String)msg.obj;
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

                    finish();
                    break;
                case 2:
                    ToastUtil.showToast(LoginActivity.this,getString(R.string.验证码已发送));
                    resetState();
                    break;
            }
        };
    };

    @Override
    protected int getLayoutId() {
        return  R.layout.activity_login;
    }

    @Override
    protected void initView() {

        // Registered here and unregistered in onDestroy, so onRefresh receives events only while
        // the activity lives.
        RxBus.get().register(this);
        setStatusBarDarkView(findViewById(R.id.m_root_ll));
        initAuthHelper("");
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.qq).setVisibility(View.GONE);
        findViewById(R.id.confirm2).setOnClickListener(this);
        findViewById(R.id.mobile).setOnClickListener(this);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        TextView tvTip = findViewById(R.id.agreement_tv);
        accountLayout=findViewById(R.id.m_account_rl);
        String text = new String(getString(R.string.我已阅读并同意));
        SpannableStringBuilder mSpans = new SpannableStringBuilder(text);

        String mockKey = getString(R.string.用户服务条款2);
        String mockPrivacy = getString(R.string.隐私政策2);
        // Both link strings must occur in the agreement text, because indexOf returns -1 otherwise
        // and setSpan rejects a negative start. For example, a 6-character terms string found at
        // index 7 gets a span from 7 to 13.
        int tipIndex = text.indexOf(mockKey);
        int tipIndexPrivacy = text.indexOf(mockPrivacy);
        // termsSpan and privacyPolicySpan are field initialisers, so they already exist when
        // initView runs.
        mSpans.setSpan(termsSpan, tipIndex, tipIndex + mockKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpans.setSpan(privacyPolicySpan, tipIndexPrivacy, tipIndexPrivacy + mockPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        try { // the links' colour is a hidden string (""): without it they keep the text's colour
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(""));

        mSpans.setSpan(colorSpan, tipIndex, tipIndex + mockKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor(""));

        mSpans.setSpan(colorSpan2, tipIndexPrivacy, tipIndexPrivacy + mockPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        tvTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvTip.setText(mSpans);

        choiceImage=(ImageView)findViewById(R.id.m_choice_iv);
        choiceImage.setOnClickListener(this);
        countdown = timeout;
        shareApi=UMShareAPI.get(this);
        // When UMConfigure reports it is not initialised, the account block and the wx button are
        // hidden, which removes the one-key entry. Otherwise both are shown.
        if (!UMConfigure.getInitStatus())
        {
            accountLayout.setVisibility(View.GONE);
            findViewById(R.id.wx).setVisibility(View.GONE);
        }
        else {
            accountLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.wx).setVisibility(View.VISIBLE);

        }


    }

    String savedText;

    /**
     * The argument goes to setAuthSDKInfo and shadows the savedText field, which stays untouched.
     * tokenListener is handed to getInstance, so token results arrive at the callbacks defined
     * here.
     */
    public void initAuthHelper(String savedText) {
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("".equals(tokenRet.getCode())) {
                        Logger.logInfo("唤起授权页成功：" + s);
                    }
                    if ("".equals(tokenRet.getCode())) {
                        Logger.logInfo("" + s);
                        authHelper.setAuthListener(null);
                        loginByToken(tokenRet.getToken());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(final String s) {
                Logger.logError("" + s);
                authHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("".equals(tokenRet.getCode())) {
                        finish();
                    } else if ("".equals(tokenRet.getCode())) {
                        authHelper.quitLoginPage();
                    } else {
                        showDelayedToast(getString(R.string.一键登录失败), 500L);
                        authHelper.quitLoginPage();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                authHelper.setAuthListener(null);

            }
        };
        authHelper = PhoneNumberAuthHelper.getInstance(this, tokenListener);
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(savedText);
    }


    private void startOneKeyLogin() {
        // Fetches the helper again on the application context with the same tokenListener. It
        // checks the environment and applies the page config before fetchLoginToken opens the page
        // with a 5000 timeout.
        authHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), tokenListener);
        authHelper.checkEnvAvailable();
        configureAuthUi();
        authHelper.setAuthPageUseDayLight(true);
        fetchLoginToken(5000);
    }
    /**
     * A failing startActivity is caught and printed, so callers never see the error.
     */
    public static void startLoginActivity(Activity activity) {
        try {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    private void loginByToken(String token) {
        // The request body is a one-key JSON object: for example, the token abc becomes
        // {"accesstoken":"abc"}.
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("accesstoken",token);
        ShareRequest.requestDefault(this, ShareApiPath.BASE_API.getPath(), "", new Gson().toJson(hashMap), new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The reply can arrive after the user has left. Showing dialogs on a finishing or
                // destroyed activity fails, so the callback returns silently.
                if (LoginActivity.this.isFinishing()||LoginActivity.this.isDestroyed())
                {
                    return;
                }
                try {
                    // Any exception, from parsing or from loginWithSms, goes to this callback's
                    // own onFailed(String). That method dismisses the dialog and toasts, but
                    // unlike the activity's onFailed it does not finish the screen.
                    loginData= LoginApi.getTelephone(response);
                    loadingDialog8=DialogHelper.showLoadingDialog(LoginActivity.this,LoginActivity.this.getString(R.string.登录中));
                    ThirdPartyLogin.getInstance(LoginActivity.this).loginWithSms(loginData,LoginActivity.this);
                } catch (Exception e) {
                    onFailed("未获取到手机号，请使用验证码登录");


                }
            }

            @Override
            public void onFailed(String e) {
                if (LoginActivity.this.isFinishing()||LoginActivity.this.isDestroyed())
                {
                    return;
                }
                if (loadingDialog8!=null)
                {
                    loadingDialog8.dismiss();
                }
                ToastUtil.showToast(LoginActivity.this,e);
            }

            // The error code is dropped; only msg is shown.
            @Override
            public void onFailed(String code, String msg) {
                onFailed(msg);
            }
        });
    }


    public void fetchLoginToken(int timeout) {
        // Passes this activity, not the application context that was used to obtain the helper.
        authHelper.getLoginToken(LoginActivity.this, timeout);
    }



    public void configureAuthUi() {
        //设置授权页点击事件
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                JSONObject jsonObject = null;
                try {

                    jsonObject = TextUtils.isEmpty(jsonObj) ? null : new JSONObject(jsonObj);
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                if (code.equals("")) {
                    authHelper.quitLoginPage();
                } else if (code.equals("") && !jsonObject.optBoolean("isChecked")) {
                    showTermsTip(R.string.同意服务条款才可以登录);
                }

            }
        });
        // Clears custom views registered earlier on the shared helper, so only the config below
        // applies when login is started again.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();


        int screenOri;
        // Only API 26 gets SCREEN_ORIENTATION_BEHIND, which follows the activity underneath. Every
        // other level locks the page to portrait, which may flip with the sensor.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOri = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOri = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        // Replaces the whole page config each time startOneKeyLogin runs. The status and
        // navigation bars take theme_color, matching setAuthPageUseDayLight(true), which is set
        // right after.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(getString(R.string.隐私协议),"")
                .setAppPrivacyTwo(getString(R.string.用户服务条款),"")
                .setAppPrivacyColor(Color.GRAY, getColor(R.color.theme_color)).setSwitchAccHidden(true).setLogBtnToastHidden(true)
                .setNavColor(getColor(R.color.theme_color)).setStatusBarColor(getColor(R.color.theme_color)).setWebViewStatusBarColor(getColor(R.color.theme_color)).setLightColor(false)    .setWebNavTextSizeDp(20)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setProtocolShakePath("protocol_shake")
                .setVendorPrivacyPrefix("")
                .setVendorPrivacySuffix("")
                .setPageBackgroundPath("page_background_color")
                .setLogoImgPath("mytel_app_launcher")
                .setLogBtnBackgroundPath("login_btn_bg2")
                .setScreenOrientation(screenOri)
                .create());

    }


    /**
     * Opens HelpActivity with a title made of the app name followed by the privacy-policy string.
     */
    private ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {

            HelpActivity.startWithTitle(LoginActivity.this, LoginActivity.this.getString(R.string.app_name) + getString(R.string.隐私政策), "");
        }
    };
    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.startWithTitle(LoginActivity.this, getString(R.string.用户服务条款), "");
        }
    };

    @Override
    public void onClick(View v) {
        // Both login routes follow one pattern. Without consent, confirming the privacy dialog
        // ticks the checkbox and then starts the route. With consent, the route starts at once.
        switch (v.getId()) {
            case R.id.confirm2:
                //微信登录
                if (!agreedToTerms)
                {
                    DialogHelper.showPrivacyDialog(this, new ActionDialog.ClickCallback<View>() {
                        @Override
                        public void onClick(ActionDialog dialog, View v) {
                            agreedToTerms=true;
                            choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                            //微信授权登录
                            RxBus.get().post("refresh", new TagMessage("logining"));
                            // Posts logining on the refresh tag just before authorising; onDestroy
                            // posts hide_logining on the same tag as its counterpart.
                            shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }
                    });
                }
                else {
                    //微信授权登录
                    RxBus.get().post("refresh", new TagMessage("logining"));
                    shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            case  R.id.privacy://隐私政策
                HelpActivity.startWithTitle(this, getString(R.string.app_name) + getString(R.string.隐私政策), "");
                break;
            case  R.id.mobile:
                // Hands off to OtherLoginActivity and finishes, so going back from there does not
                // return to this screen.
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this,OtherLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.user_statement://用户服务条款
                HelpActivity.startWithTitle(this, getString(R.string.用户服务条款), "");
                break;
            case R.id.m_choice_iv://同意用户条款
                // Toggles consent and swaps the icon in the same step, so the icon always matches
                // the flag.
                if (agreedToTerms)
                {
                    agreedToTerms=false;
                    choiceImage.setImageResource(R.mipmap.icon_unchoice);
                }
                else {
                    agreedToTerms=true;
                    choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            case R.id.wx:
                //一键登录
                if (!agreedToTerms)
                {
                    DialogHelper.showPrivacyDialog(this, new ActionDialog.ClickCallback<View>() {
                        @Override
                        public void onClick(ActionDialog dialog, View v) {
                            agreedToTerms=true;
                            choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                            startOneKeyLogin();
                        }
                    });
                }
                else {
                    startOneKeyLogin();

                }
                break;

            case R.id.m_back_iv://返回
                finish();
                break;

            default:
                break;
        }
    }





    /**
     * onActivityResult forwards results to UMShareAPI, which reports the getPlatformInfo outcome
     * through this listener.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

            Logger.log(platform.getName());
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (platform.getName().contains("")) {//微信授权
                // Maps the platform's user map onto ParamInfo: name fills authname and name,
                // openid becomes authpassword, unionid becomes authunionid, and iconurl becomes
                // photo. The qq, telephone, weixin and email fields get fixed values.
                ParamInfo info=new ParamInfo();
                info.authtype = "weixin";
                info.authname = data.get("name");
                info.authpassword = data.get("openid");
                info.authunionid = data.get("unionid");
                info.name = data.get("name");
                info.sex = data.get("gender").equals("")?"":"";
                info.qq = "";
                info.telephone = "";
                info.weixin = "";
                info.email = "";
                info.photo = data.get("iconurl");
                // Records this completed authorisation in CacheStore under isWeixinInstalled.
                CacheStore.put(LoginActivity.this,"isWeixinInstalled",Boolean.TRUE);
                //第三方登录
                loginWithInfo(info);
            } else if (platform.getName().equals("qq")) {//QQ授权
                // Uses the same mapping, except that uid supplies authpassword. The result still
                // goes through loginWithInfo and therefore through loginWithWeixin.
                ParamInfo info=new ParamInfo();
                info.authtype = "qq";
                info.authname = data.get("name");
                info.authpassword = data.get("uid");
                info.authunionid = data.get("unionid");
                info.name = data.get("name");
                info.sex = data.get("gender").equals("")?"":"";
                info.qq = "";
                info.telephone = "";
                info.weixin = "";
                info.email = "";
                info.photo = data.get("iconurl");
                loginWithInfo(info);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Only toasts the message; consent, dialogs and the screen stay as they were.
            ToastUtil.showToast(LoginActivity.this, t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued handler messages, so a pending what 0 or what 1 cannot call finish or show
        // a toast after destruction.
        handler.removeCallbacksAndMessages(null);
        RxBus.get().post("refresh", new TagMessage("hide_logining"));
        // Releases UMShareAPI, then unregisters from the RxBus registration made in initView.
        UMShareAPI.get(this).release();
        RxBus.get().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void loginWithInfo(ParamInfo paramInfo) {
        // Both authorisation platforms end up here, and ThirdPartyLogin reports to onSuccess or
        // onFailed below.
        ThirdPartyLogin.getInstance(this).loginWithWeixin(paramInfo,this);
    }


    @Override
    public void onSuccess() {
        if (loadingDialog8!=null)
        {
            loadingDialog8.dismiss();
        }
        if (authHelper!=null)
        {
            authHelper.quitLoginPage();
        }
        Message message=new Message();
        message.what=0;
        handler.sendMessage(message);
    }
    @Override
    public void onFailed(String message) {
        // Posts what 1 so the handler toasts the message and finishes. The dialog is dismissed
        // right away.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        handler.sendMessage(msg);
        if (loadingDialog8!=null)
        {
            loadingDialog8.dismiss();
        }
    }
    private void resetState() {
    }
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage event) {
        // Only login_complete on the refresh tag closes the screen. The logining and hide_logining
        // notices this class posts on the same tag are ignored here.
        if (event.tag.equals("login_complete")) {
            finish();
        }
    }
}
