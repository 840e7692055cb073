/*
 * Loads reply types from the server on a background thread for a given type value. loadReplyTypes
 * sends {"type": ...} under request code 1084 through ChatRequestHelper.requestStatusOnce and maps
 * the JSON reply onto the caller's callback. It treats status "0" as success and otherwise reports
 * descinfo, unlike the comment calls, which read code and message.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载评论类型
 * 
 */
public class CommentTypeLoader extends BaseApi {

    /**
     * 初始化
     * 
     * @param context
     *            执行上下文
     */
    public CommentTypeLoader(Context context) {
        // Saves the context in the BaseApi field, where it is used for the request and for the
        // network_error string.
        this.context = context;
    }

    /**
     * 加载回复类型
     * 
     * @param type
     *            回复类型
     * @param callback
     */
    public void loadReplyTypes(final String type,
            final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("type", type);
                    // This call uses requestStatusOnce rather than forwardRequestOnce, and its
                    // replies carry status and descinfo instead of code and message.
                    ChatRequestHelper.requestStatusOnce(context, "1084",
                            new Gson().toJson(param),
                            new ResultCallback() {
                                @Override
                                public void onFailed(String errorMessage) {
                                    // Here the transport's message is passed on unchanged rather
                                    // than replaced by network_error.
                                    callback.onFailed(errorMessage);
                                }

                                @Override
                                public void onSuccess(String message) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(message);
                                        String error = jsonObject
                                                .getString("status");
                                        // Success is status "0". For example,
                                        // {"status":"3","descinfo":"x"} fails with the text x,
                                        // while a reply with no status throws and ends in the
                                        // catch.
                                        if (error.equals("0")) {
                                            callback.onSuccess(message);
                                        } else if (error.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(jsonObject
                                                    .getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        // If the reply cannot be parsed, the exception is logged
                                        // and the callback reports the generic network error.
                                        e.printStackTrace();
                                        callback.onFailed(context
                                                .getString(R.string.network_error));
                                    }

                                }

                                @Override
                                public void onFailed(String errorMessage,
                                        String responseString) {
                                    // Two-argument failures go to CallbackDispatcher together with
                                    // this inner callback and the raw response.
                                    CallbackDispatcher.notifyFailed(this,
                                            errorMessage, responseString);
                                }
                            });
                } catch (Exception e) {
                    // An exception thrown while building or sending the request is reported as
                    // network_error from the worker thread.
                    callback.onFailed(context
                            .getString(R.string.network_error));
                }
            }
        }).start();

    }

}
