/*
 * Runs WeChat and SMS logins through UserLoginManager by posting the input to a Handler. The login
 * therefore starts from the message queue of the Looper of the thread that created the instance,
 * not inside the caller. getInstance returns a new object each call, and each login call
 * overwrites the callback field, so two pending logins on one instance both report to the latest
 * callback. On success each path increments its own login counter in CacheStore, posts a "login"
 * refresh event on RxBus and asks RightsManager to refresh rights.
 */
package com.galdarex.fishes.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.prefs.CacheStore;
import text.util.log.LogSwitch;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.request.UserLoginManager;
import com.galdarex.fishes.bl.bizinterface.model.ParamInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.personal.PersonalInfoCache;

public class ThirdPartyLogin {
    private Context context;
    private LoginCallback callback;

    private ThirdPartyLogin(Context context) {
        this.context = context;
    }

    public static synchronized ThirdPartyLogin getInstance(Context context) {
        return new ThirdPartyLogin(context);
    }

    public void loginWithWeixin(ParamInfo dataInfo, LoginCallback cb) {
        this.callback = cb;
        Message message = new Message();
        // what is not read by the handlers. Each handler serves one login kind, so the login type
        // comes from which handler receives the message.
        message.what = 0;
        message.obj = dataInfo;
        weixinHandler.sendMessage(message);
    }

    public void loginWithSms(String tel, LoginCallback cb) {
        this.callback = cb;
        Message message = new Message();
        message.what = 0;
        message.obj = tel;
        smsHandler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String phoneNo = (String) msg.obj;
            LogSwitch.debug("ThirdPartLogin", "phoneHandler");
            // The phone number fills several argument slots, one of them as the number with a
            // fixed suffix. The meaning of each position is set by UserLoginManager.login.
            new UserLoginManager(context).login(new UserLoginManager.LoginCallback() {
                @Override
                public void onFailed(String text) {
                    callback.onFailed(text);
                }

                @Override
                public void onSuccess(String text) {
                    // On this path the caller is told before the counter, event and rights refresh
                    // run, whereas the WeChat path notifies the caller last.
                    callback.onSuccess();
                    // The count is read as an Integer defaulting to 0, so the first successful
                    // login stores 1.
                    int count = (Integer) CacheStore.get(context, PersonalInfoCache.userInfoPhoneKey, 0);
                    CacheStore.put(context, PersonalInfoCache.userInfoPhoneKey, count + 1);
                    com.hwangjr.rxbus.RxBus.get()
                            .post("refresh", new TagMessage("login"));
                    RightsManager.getInstance(context).refreshRights("", null);
                }
            }, "SMS", phoneNo, phoneNo + "andpyy", phoneNo, "",
                    "", phoneNo, "", "", "", phoneNo);

        }
    };

    @SuppressLint("HandlerLeak")
    Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must hold the ParamInfo set by loginWithWeixin. Its fields are passed to the
            // login call by position.
            ParamInfo dataInfo = (ParamInfo) msg.obj;
            LogSwitch.debug("ThirdPartLogin", "weixinHandler");

            new UserLoginManager(context).login(new UserLoginManager.LoginCallback() {
                @Override
                public void onFailed(String text) {
                    callback.onFailed(text);
                }

                @Override
                public void onSuccess(String text) {
                    int count = (Integer) CacheStore.get(MyApplication.getInstance(), PersonalInfoCache.userInfoThirdKey, 0);
                    CacheStore.put(MyApplication.getInstance(), PersonalInfoCache.userInfoThirdKey, count + 1);
                    com.hwangjr.rxbus.RxBus.get()
                            .post("refresh", new TagMessage("login"));
                    RightsManager.getInstance(context).refreshRights("", null);
                    callback.onSuccess();
                }
            }, dataInfo.authtype, dataInfo.authname, dataInfo.authpassword, dataInfo.name,
                    dataInfo.sex, "", "", "", "", dataInfo.photo, dataInfo.authunionid);
        }
    };

    public interface LoginCallback {
        void onSuccess();

        void onFailed(String message);
    }
}
