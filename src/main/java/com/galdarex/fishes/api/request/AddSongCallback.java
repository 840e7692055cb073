/*
 * Turns the server reply to the add-song request sent by AddSongTask into a result for the
 * caller's ResultCallback, which is held on the task. A reply whose "code" is "200" goes on
 * unchanged as success. A non-200 code, a transport failure or an unparsable reply becomes a
 * failure. Transport failures and non-200 codes are also recorded as a "Click_Save" event, using
 * the Context of the task's service.
 */
package com.galdarex.fishes.api.request;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.config.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

class AddSongCallback implements ResultCallback {
    final AddSongTask task;

    AddSongCallback(AddSongTask task) {
        this.task = task;
    }

    @Override
    public void onFailed(String message) {
        // The raw transport message is only recorded in the event, with an "addCloud info=="
        // prefix. The caller gets the generic network error string instead.
        EventReporter.reportEventWithValue(task.service.context, "Click_Save", "addCloud info==" + message);
        task.callback.onFailed(task.service.context.getString(R.string.network_error));
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            String code = resultJson.getString("code");
            if (code.equals("200")) {
                task.callback.onSuccess(result);
            } else {
                // The whole raw reply is recorded for every non-200 code, before the choice of
                // which failure message to pass on.
                EventReporter.reportEventWithValue(task.service.context, "Click_Save", "addCloud result==" + result);
                // Code "100027" gets a fixed built-in message. Any other code forwards the reply's
                // "message" field; if that field is missing, getString throws and control goes to
                // the catch below.
                if (code.equals("100027")) {
                    task.callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                } else {
                    task.callback.onFailed(resultJson.getString("message"));
                }
            }
        } catch (JSONException e) {
            // A malformed reply or a missing "code" ends here, with the same generic error as a
            // transport failure, and no event is recorded.
            task.callback.onFailed(task.service.context.getString(R.string.network_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(String message, String detail) {
        // The two-argument failure goes to CallbackDispatcher together with this callback, not
        // straight to task.callback.
        CallbackDispatcher.notifyFailed(this, message, detail);
    }
}
