/*
 * Reads the reply to the form submission made by SubmitFormTask and reports it to the task's
 * callback. Code "200" forwards the raw reply as success. Code "100027" becomes a fixed built-in
 * message, and other codes forward the reply's "message". Transport and parse failures both give
 * the generic network error string.
 */
package com.galdarex.fishes.api.request;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SubmitFormCallback implements ResultCallback {
    final SubmitFormTask task;

    SubmitFormCallback(SubmitFormTask task) {
        this.task = task;
    }

    @Override
    public void onFailed(String message) {
        // The transport message is replaced, so the caller only sees the localized network error.
        task.callback.onFailed(task.service.context.getString(R.string.network_error));
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            String code = resultJson.getString("code");
            if (code.equals("200")) {
                task.callback.onSuccess(result);
            } else if (code.equals("100027")) {
                task.callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
            } else {
                task.callback.onFailed(resultJson.getString("message"));
            }
        } catch (JSONException e) {
            // A missing "code" or "message" field also ends here, with the same generic error.
            task.callback.onFailed(task.service.context.getString(R.string.network_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(String message, String detail) {
        CallbackDispatcher.notifyFailed(this, message, detail);
    }
}
