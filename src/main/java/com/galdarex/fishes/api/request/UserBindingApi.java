/*
 * Groups six account-related server calls that all follow one pattern. Each method starts a new
 * thread and sends one ChatRequestHelper status request, with either an empty body or a small JSON
 * map built by Gson. It then reads the reply's status field. "0" passes the whole raw reply string
 * to UserInfoCallback.onSuccess, so callers parse it themselves. "100027" gives a fixed message
 * asking the user to check permissions or upgrade. Any other status gives the reply's descinfo.
 * Malformed replies and exceptions thrown while sending report the network_error resource through
 * the inherited context.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindingApi extends BaseApi {
    public UserBindingApi(Context context) {
        this.context = context;
    }

    public interface UserInfoCallback {
        void onSuccess(String result);

        void onFailed(String error);
    }

    /**
     * The callback comes first. The ID is sent under the key "bindUserid", with a capital U only
     * in "User", so the body for an ID of "42" is {"bindUserid":"42"}.
     */
    public void bindUser(final UserInfoCallback callback, final String bindUserId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    HashMap<String, String> reqMap = new HashMap<>();
                    reqMap.put("bindUserid", bindUserId);
                    ChatRequestHelper.requestStatusOnce(context, "1052",
                            new Gson().toJson(reqMap), new ResultCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        String status = jo.getString("status");
                                        // status is read with getString, which in Android's
                                        // org.json also returns a numeric status as text. So both
                                        // "0" and 0 take this branch.
                                        if (status.equals("0")) {
                                            callback.onSuccess(result);
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            String descinfo = jo.getString("descinfo");//错误描述。
                                            callback.onFailed(descinfo);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // This runs when the reply is not JSON, lacks status, or
                                        // lacks descinfo on the error branch.
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }

                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }

                                @Override
                                public void onFailed(String code, String message) {
                                    // The caller's callback is not called directly here. The code
                                    // and message go to CallbackDispatcher with this inner
                                    // callback.
                                    CallbackDispatcher.handleFailure(this, code, message);
                                }
                            });
                } catch (Exception e) {
                    // This covers exceptions thrown while the request is being sent, including
                    // ones from Gson building the body.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();

    }

    /**
     * Sends an empty body and passes the whole reply through on success. The account fields are
     * left for the caller to parse.
     */
    public void fetchAccountInfo(final UserInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ChatRequestHelper.requestStatusOnce(context, "1051",
                            "", new ResultCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        String status = jo.getString("status");
                                        if (status.equals("0")) {
                                            callback.onSuccess(result);
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            String descinfo = jo.getString("descinfo");//错误描述。
                                            // For example, {"status":"7","descinfo":"x"} ends as
                                            // onFailed("x"), and the same status without descinfo
                                            // ends as the network_error text.
                                            callback.onFailed(descinfo);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }

                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }

                                @Override
                                public void onFailed(String code, String message) {
                                    // As elsewhere in this class, two-argument failures go to
                                    // CallbackDispatcher and not straight to the caller.
                                    CallbackDispatcher.handleFailure(this, code, message);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();

    }

    /**
     * Sends an empty body, like fetchAccountInfo, and differs only in the request code it passes.
     * The balance arrives inside the raw reply string.
     */
    public void fetchBalance(final UserInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ChatRequestHelper.requestStatusOnce(context, "1053",
                            "", new ResultCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        String status = jo.getString("status");
                                        if (status.equals("0")) {
                                            callback.onSuccess(result);
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            String descinfo = jo.getString("descinfo");//错误描述。
                                            callback.onFailed(descinfo);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Failures here report the localized network_error text,
                                        // never the exception itself.
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }

                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }

                                @Override
                                public void onFailed(String code, String message) {
                                    CallbackDispatcher.handleFailure(this, code, message);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * The extra value is sent as-is under the key "type". No check is made on it here, so any
     * string, including an empty one, is passed to the server.
     */
    public void fetchByType(final UserInfoCallback callback, final String extra) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    HashMap<String, String> reqMap = new HashMap<>();
                    reqMap.put("type", extra);
                    ChatRequestHelper.requestStatusOnce(context, "1055",
                            new Gson().toJson(reqMap), new ResultCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        String status = jo.getString("status");
                                        if (status.equals("0")) {
                                            // The raw reply is handed on unchanged. Interpreting
                                            // it for the given type is up to the caller.
                                            callback.onSuccess(result);
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            String descinfo = jo.getString("descinfo");//错误描述。
                                            callback.onFailed(descinfo);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }

                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }

                                @Override
                                public void onFailed(String code, String message) {
                                    CallbackDispatcher.handleFailure(this, code, message);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();


    }

    /**
     * All four values are sent as strings in one map, so cash is passed as text with no numeric
     * check here. The parameter acount is sent under the key "account". For example,
     * ("a","b","c","10") gives {"account":"a","name":"b","phone":"c","cash":"10"}, with key order
     * left to HashMap.
     */
    public void withdrawCash(final UserInfoCallback callback, final String acount, final String userName,
                             final String userPhone, final String cash) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    HashMap<String, String> reqMap = new HashMap<>();
                    reqMap.put("account", acount);
                    reqMap.put("name", userName);
                    reqMap.put("phone", userPhone);
                    reqMap.put("cash", cash);
                    ChatRequestHelper.requestStatusOnce(context, "1056",
                            new Gson().toJson(reqMap), new ResultCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        String status = jo.getString("status");
                                        if (status.equals("0")) {
                                            // A status of "0" is the only success signal. The rest
                                            // of the raw reply, including any withdrawal details,
                                            // is passed to the caller unread.
                                            callback.onSuccess(result);
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            String descinfo = jo.getString("descinfo");//错误描述。
                                            // Server-side rejections surface here as the descinfo
                                            // text, so callers see the server's own wording.
                                            callback.onFailed(descinfo);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }

                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);

                                }

                                @Override
                                public void onFailed(String code, String message) {
                                    CallbackDispatcher.handleFailure(this, code, message);
                                }
                            });
                } catch (Exception e) {
                    // This is also reached if the callback itself throws while being called
                    // synchronously inside requestStatusOnce.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();


    }

    /**
     * Sends an empty body and follows the same status rules as the other methods. The caller gets
     * the whole reply on success.
     */
    public void fetchStatus(final UserInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ChatRequestHelper.requestStatusOnce(context, "1054", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jo = new JSONObject(result);
                                String status = jo.getString("status");
                                if (status.equals("0")) {
                                    callback.onSuccess(result);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = jo.getString("descinfo");//错误描述。
                                    callback.onFailed(descinfo);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // This runs when the reply cannot be read as JSON, or when a
                                // required field is missing.
                                callback.onFailed(context.getString(R.string.network_error));
                            }

                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            CallbackDispatcher.handleFailure(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    // The message is resolved through the inherited context on the worker thread,
                    // so that context must be non-null.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();

    }
}
