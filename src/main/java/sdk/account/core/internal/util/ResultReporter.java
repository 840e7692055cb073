/*
 * Packs a result code, message, data and sequence into a JSON object and hands its text to the
 * registered callback.
 */
package sdk.account.core.internal.util;

import org.json.JSONObject;

/**
 * 结果返回
 */
public final class ResultReporter {
    public ResultCallback callback = null;

    public final void reportResult(int resultCode, String resultMsg, String resultData, String seq) {
        try {
            if (callback == null) {
                return;
            }
            JSONObject resultJson = new JSONObject();
            resultJson.put("resultCode", resultCode);
            resultJson.put("resultMsg", resultMsg);
            resultJson.put("resultData", resultData);
            resultJson.put("seq", seq);
            callback.onResult(resultJson.toString());
            // The callback is cleared after delivery, so only the first report per registration
            // reaches it; later calls return early.
            callback = null;
            if (resultCode < 0) {
                new StringBuilder().append(resultCode);
                ErrorHandler.onFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportError(int resultCode, String resultMsg) {
        // Error reports carry empty data and sequence fields.
        reportResult(resultCode, resultMsg, "", "");
    }
}
