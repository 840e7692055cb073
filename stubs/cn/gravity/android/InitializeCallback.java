/* Stand-in for cn.gravity.android.InitializeCallback (Gravity Engine analytics SDK, a service that can't be had here). */
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onSuccess(JSONObject response, JSONObject extra);

    void onFailed(String message, JSONObject data);
}
