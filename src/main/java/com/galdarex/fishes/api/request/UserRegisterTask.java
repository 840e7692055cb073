/*
 * Registers an account with request code "1003": the auth type, name and password go out as a
 * Gson-built JSON body from a new background thread. On status "0" the reply's userid and sid,
 * together with the credentials passed to register, are stored in the AccountSession singleton and
 * saved to file. The caller's RegisterCallback then gets the server's descinfo. Other statuses,
 * malformed replies and send errors each end in a single onFailed message.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterTask extends BaseApi {
    public UserRegisterTask(Context context) {
        this.context = context;
    }

    public interface RegisterCallback {
        public void onSuccess(String msg);

        public void onFailed(String msg);
    }

    public void register(final RegisterCallback callback, final String authType, final String authName,
                         final String authPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> values = new HashMap<>();
                    values.put("authtype", authType);
                    values.put("authname", authName);
                    values.put("authpassword", authPassword);

                    Gson parser = new Gson();
                    String jsonStr = parser.toJson(values);
                    ChatRequestHelper.requestStatusOnce(context, "1003", jsonStr, new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject rsj = new JSONObject(data);
                                String resultStatus = rsj.getString("status");
                                if (resultStatus.equals("0")) {
                                    // userid and sid are read before the credentials are stored,
                                    // so a reply missing either throws before the rest of the
                                    // session changes; userId may already be set when sid is
                                    // missing.
                                    AccountSession.getInstance().userId = rsj.getString("userid");
                                    AccountSession.getInstance().sessionId = rsj.getString("sid");
                                    // The credentials stored are the ones passed to register, not
                                    // values from the reply.
                                    AccountSession.getInstance().authType = authType;
                                    AccountSession.getInstance().authName = authName;
                                    AccountSession.getInstance().authPassword = authPassword;
                                    // Saving happens before onSuccess, so the file already holds
                                    // the new account when the caller is told.
                                    AccountSession.getInstance().saveToFile();
                                    callback.onSuccess(rsj.getString("descinfo"));
                                } else if (resultStatus.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    // Any other status passes the server's descinfo through; if
                                    // descinfo is missing, the JSONException goes to the catch
                                    // below.
                                    callback.onFailed(rsj.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String errcode) {
                            callback.onFailed(errcode);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The two-argument failure goes to CallbackDispatcher with this inner
                            // callback, not to the RegisterCallback.
                            CallbackDispatcher.notifyFailed(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
