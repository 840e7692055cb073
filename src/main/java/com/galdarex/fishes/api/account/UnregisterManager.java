/*
 * Singleton that keeps the application context and sends one account-deletion command through
 * ShareRequest. unregister checks AccountSession first and builds a JSON body with the user and
 * guest ids. It then maps the reply onto its own ResultCallback, which has a single failure path
 * with a fallback message.
 */
package com.galdarex.fishes.api.account;

import android.content.Context;

import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.google.gson.JsonObject;

/**
 * 注销账号的最后一步：前置校验（AccountLogoutClient）通过后，请求服务端删除当前账号。
 */
public class UnregisterManager {
    /** ApiConfig.userMethodName: "1037" is UserUnregister. */
    private static final String CMD_UNREGISTER = "1037";

    private static UnregisterManager instance;
    private final Context context;

    private UnregisterManager(Context context) {
        // Keeping the application context stops the static instance from holding on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized UnregisterManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnregisterManager(context);
        }
        return instance;
    }

    public interface ResultCallback {
        void onSuccess();

        void onFailed(String message);
    }

    /**
     * Sends the deletion of the signed-in account; the reply's code "0" means the account is gone,
     * any other reply is handed on with its message.
     */
    public void unregister(final ResultCallback callback) {
        // When not logged in, this fails at once on the calling thread and sends no request.
        if (!AccountSession.getInstance().isLoggedIn()) {
            callback.onFailed("请先登录");
            return;
        }
        JsonObject param = new JsonObject();
        // userId is read as a static field, while guestId comes from the session instance.
        param.addProperty("userid", AccountSession.userId);
        param.addProperty("guestid", AccountSession.getInstance().guestId);
        ShareRequest.requestDefault(context, ShareApiPath.BASE_API.getPath(), CMD_UNREGISTER, param.toString(),
                new com.galdarex.fishes.audio.callback.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The result text is not inspected here; ShareRequest's success path alone
                        // reports the deletion.
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // The code is dropped and the message goes through the one-argument
                        // onFailed, so both failure shapes share the fallback text.
                        onFailed(message);
                    }

                    @Override
                    public void onFailed(String message) {
                        // A null or empty message is replaced by the default retry text.
                        callback.onFailed(message == null || message.isEmpty() ? "注销失败，请重试" : message);
                    }
                });
    }
}
