/*
 * Sends a file's name, url, md5 and size to the server with request code "1020" and hands back the
 * "ID" value the reply carries. All four values go as strings in one Gson-built JSON object. The
 * call runs on a new background thread, and the reply is read with JSONObject to pick either the
 * ID or a failure.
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

public class FileUploader extends BaseApi {
    public interface UploadCallback {
        public void onSuccess(String fileId);

        public void onFailed(String msg);
    }

    public FileUploader(Context context) {
        this.context = context;
    }

    /**
     * size arrives as a string and is sent unchanged; the method returns at once while the work
     * continues on a new thread.
     */
    public void upload(final String name, final String url, final String md5, final String size, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> values = new HashMap<>();
                    values.put("name", name);
                    values.put("url", url);
                    values.put("md5", md5);
                    values.put("size", size);

                    Gson parser = new Gson();
                    String jsonStr = parser.toJson(values);
                    ChatRequestHelper.requestStatusOnce(context, "1020", jsonStr, new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject rsj = new JSONObject(data);
                                String resultStatus = rsj.getString("status");
                                // Status "0" reaches onSuccess with the returned ID; any other
                                // status reaches onFailed with that status, and so does a JSON error.
                                if (resultStatus.equals("0")) {
                                    callback.onSuccess(rsj.getString("ID"));
                                } else {
                                    // Here the message is the raw status code itself, e.g.
                                    // "100027", not a descinfo text as in the other request
                                    // classes.
                                    callback.onFailed(resultStatus);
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
                            // callback instead of the UploadCallback.
                            CallbackDispatcher.notifyFailed(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions while building or sending the request reach the caller as the
                    // network_error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
