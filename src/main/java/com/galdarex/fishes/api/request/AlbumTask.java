/*
 * Fetches one album by id for WorkApi: run sends request type "1009" with the id under "ablumid"
 * through ChatRequestHelper.forwardRequestOnce, and the inner AlbumResponseCallback turns the
 * reply into a call on the caller's ResultCallback. Error text comes from the owning WorkApi's
 * context, so that object must hold a usable context before run executes.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class AlbumTask implements Runnable {
    final String albumId;
    final ResultCallback callback;
    final WorkApi workApi;

    class AlbumResponseCallback implements ResultCallback {
        AlbumResponseCallback() {
        }

        public void onSuccess(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.getString("code");
                // The reply's "code" is compared as text: "200" forwards the raw JSON unchanged,
                // "100027" gets a fixed message, and any other code forwards the server's
                // "message".
                if (code.equals("200")) {
                    AlbumTask.this.callback.onSuccess(json);
                } else if (code.equals("100027")) {
                    AlbumTask.this.callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                } else {
                    AlbumTask.this.callback.onFailed(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                // Reached when the body is not JSON, lacks "code", or lacks "message" on the
                // fallback branch; each of these becomes the network_error text.
                AlbumTask.this.callback.onFailed(AlbumTask.this.workApi.context.getString(R.string.network_error));
                e.printStackTrace();
            }
        }

        public void onFailed(String message) {
            // The transport's own message is dropped in favour of network_error.
            AlbumTask.this.callback.onFailed(AlbumTask.this.workApi.context.getString(R.string.network_error));
        }

        public void onFailed(String errCode, String errMsg) {
            CallbackDispatcher.notifyFailed(this, errCode, errMsg);
        }
    }

    AlbumTask(WorkApi workApi, String str, ResultCallback resultCallback) {
        this.workApi = workApi;
        this.albumId = str;
        this.callback = resultCallback;
    }

    public void run() {
        try {
            Map<String, String> paramsMap = new HashMap();
            paramsMap.put("ablumid", this.albumId);
            ChatRequestHelper.forwardRequestOnce(this.workApi.context, "1009", new Gson().toJson(paramsMap), new AlbumResponseCallback());
        } catch (Exception e) {
            this.callback.onFailed(this.workApi.context.getString(R.string.network_error));
        }
    }
}
