/*
 * Builds the JSON object of device and session fields that outgoing requests carry, reading from
 * the DeviceInfo and AccountSession singletons. Both builders fill the same eleven keys in the
 * same order. Each first runs DeviceInfo.init() if the signature hash is still empty, so the
 * device fields are filled in before they are read.
 */
package com.galdarex.fishes.api.request;

import text.util.chars.StringUtil;

import android.content.Context;

import com.galdarex.fishes.DeviceInfo;
import com.galdarex.fishes.api.session.AccountSession;

import org.json.JSONObject;

public class BaseApi {
    /**
     * Subclasses set this; PaymentApi assigns it in its constructor and uses it both for requests
     * and for reading error strings.
     */
    public Context context;

    public JSONObject buildCommonParams() {
        JSONObject jSONObject = new JSONObject();
        try {
            // An empty signature hash is taken to mean DeviceInfo has not been set up yet, so
            // init() runs first and every field read below comes from the filled-in instance.
            if (StringUtil.isEmptyText(DeviceInfo.getInstance().signatureSha1)) {
                DeviceInfo.getInstance().init();
            }
            jSONObject.put("sha1", DeviceInfo.getInstance().signatureSha1);
            com.galdarex.fishes.api.session.AccountSession.getInstance();
            jSONObject.put("userid", AccountSession.userId);
            com.galdarex.fishes.api.session.AccountSession.getInstance();
            jSONObject.put("sid", AccountSession.sessionId);
            jSONObject.put("deviceid", DeviceInfo.getInstance().installSource);
            jSONObject.put("osid", DeviceInfo.getInstance().platform);
            jSONObject.put("lg", DeviceInfo.getInstance().language);
            jSONObject.put("df", DeviceInfo.getInstance().appChannel);
            jSONObject.put("version", DeviceInfo.getInstance().appVersion);
            jSONObject.put("ua", DeviceInfo.getInstance().deviceSummary);
            // Network type and API version are fixed values, not read from the device.
            jSONObject.put("ap", "wifi");
            jSONObject.put("apiVersion", "4");
        } catch (Exception e) {

        }
        // Any exception while filling is swallowed, so the caller can get a partly filled object
        // in which only the keys put before the failing step are present.
        return jSONObject;
    }
    /**
     * Produces the same keys and values as buildCommonParams, but reads the session fields through
     * the AccountSession instance rather than through the class.
     */
    public JSONObject buildDefaultParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (StringUtil.isEmptyText(DeviceInfo.getInstance().signatureSha1)){
                DeviceInfo.getInstance().init();
            }
            jsonObject.put("sha1", DeviceInfo.getInstance().signatureSha1);
            jsonObject.put("userid", AccountSession.getInstance().userId);
            jsonObject.put("sid", AccountSession.getInstance().sessionId);
            jsonObject.put("deviceid", DeviceInfo.getInstance().installSource);
            jsonObject.put("osid", DeviceInfo.getInstance().platform);
            jsonObject.put("lg", DeviceInfo.getInstance().language);
            jsonObject.put("df", DeviceInfo.getInstance().appChannel);
            jsonObject.put("version", DeviceInfo.getInstance().appVersion);
            jsonObject.put("ua", DeviceInfo.getInstance().deviceSummary);
            jsonObject.put("ap", "wifi");
            jsonObject.put("apiVersion", "4");
        } catch (Exception e) {
        }
        return jsonObject;
    }
}
