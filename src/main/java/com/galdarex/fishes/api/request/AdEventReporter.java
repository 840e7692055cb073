/*
 * Reports ad-attribution events to a backend by POSTing JSON and passing the server's verdict to a
 * Callback. Each public send* method may first check AppConfig.sessionValue or the event type,
 * then queues a matching report* body on BoundedThreadPool so the caller's thread does no network
 * work. Each request body holds an envelope with cmd, appid, a "base" object from
 * buildCommonParams() and an event-specific "param" object. After the POST the whole response is
 * read and its "status" decides between onSuccess and onFailed. Callbacks therefore run on a pool
 * thread, and context2 is read only to build the network-error text.
 */
package com.galdarex.fishes.api.request;

import lib.log.core.Logger;



import android.content.Context;

import com.galdarex.fishes.DeviceInfo;
import com.galdarex.fishes.LiliIlll.BoundedThreadPool;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.tracking.AdTrackerHelper;
import com.galdarex.fishes.AppConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.Md5Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import text.util.chars.StringUtil;

/**
 * Extends BaseApi and overrides buildCommonParams, so every request here shares the same "base"
 * block built freshly per call.
 */
public class AdEventReporter extends BaseApi {

    /**
     * Endpoint paths are appended directly with "+", so this value has no trailing slash and every
     * path begins with "/".
     */
    private static final String BASE_URL = "https://api.server.example";

    /**
     * The context is kept only for resolving R.string.network_error in the catch blocks; a null
     * context would make that failure path throw inside the pool task instead of reaching the
     * callback.
     */
    public AdEventReporter(Context context) {
        super();
        this.context2 = context;
    }

    /**
     * No channel check here, unlike most senders. Note the argument order flips: public methods
     * take (eventType, fee) while each report* method takes (fee, eventType).
     */
    public void sendVivoEvent(final String eventType, final String fee, final Callback callback) {
        BoundedThreadPool.getInstance().execute(() -> {
            reportVivoEvent(fee, eventType, callback);
        });
    }

    /**
     * Queues reportHonorEvent unconditionally; like every sender it returns at once and the result
     * arrives later on the pool thread.
     */
    public void sendHonorEvent(final String eventType, final String fee, final Callback callback) {
        BoundedThreadPool.getInstance().execute(() -> {
            reportHonorEvent(fee, eventType, callback);
        });
    }

    public void sendBdEvent(final String eventType, final String fee, final Callback callback) {
        // A mismatched sessionValue returns silently and the callback is never invoked, so callers
        // must not wait on it. equals is called on sessionValue itself, so a null value throws
        // here on the caller's thread; sendVivoCommonEvent and sendJladEvent compare from the
        // literal and just return instead.
        if (!AppConfig.sessionValue.equals("bdad")) {
            return;
        }
        BoundedThreadPool.getInstance().execute(() -> {
            reportBdEvent(fee, eventType, callback);
        });
    }

    public void sendOppoEvent(final String eventType, final String fee, final Callback callback) {
        // Same silent gate as sendBdEvent, keyed on this method's own literal.
        if (!AppConfig.sessionValue.equals("oppo")) {
            return;
        }
        BoundedThreadPool.getInstance().execute(() -> {
            reportOppoEvent(fee, eventType, callback);
        });
    }

    public void sendLinkEvent(final String eventType,final String fee, final Callback callback) {
        // The tracker id is fetched on the caller's thread before queueing and cached in
        // AppConfig.currentToken, because reportLinkEvent later reads it as "trackid"; once
        // non-empty it is never refetched.
        if (StringUtil.isEmptyText(AppConfig.currentToken)) {
            AppConfig.currentToken = AdTrackerHelper.getAdTrackerId("com.galdarex.fishes");
        }
        BoundedThreadPool.getInstance().execute(() -> {
            reportLinkEvent(fee,eventType, callback);
        });
    }
    public void sendXiaomiEvent(final String eventType, final String fee, final Callback callback) {
        // Same silent gate pattern; no callback fires when the session value differs.
        if (!AppConfig.sessionValue.equals("xiaomi")) {
            return;
        }
        BoundedThreadPool.getInstance().execute(() -> {
            reportXiaomiEvent(fee, eventType, callback);
        });
    }

    public void sendVivoCommonEvent(final String eventType, final String fee, final Callback callback) {
        // Literal-first comparison, so a null sessionValue simply skips the report rather than
        // throwing.
        if (!"vivoad".equals(AppConfig.sessionValue)) {
            return;
        }
        BoundedThreadPool.getInstance().execute(() -> {
            reportCommonVivoEvent(fee, eventType, callback);
        });
    }

    public void sendAdsEvent(final String eventType,final String fee, final Callback callback) {
        // Event type "3" is dropped without a callback; every other type is queued, including
        // codes reportAdsEvent does not map.
        if ("3".equals(eventType)) {
            return;
        }
        BoundedThreadPool.getInstance().execute(() -> {
            reportAdsEvent(fee,eventType, callback);
        });
    }

    public void sendJladEvent(final String eventType, final String fee, final Callback callback) {
        if (!"jlad".equals(AppConfig.sessionValue)) {
            return;
        }
        // This sender builds and posts its request inline in an anonymous Runnable rather than
        // delegating to a report* method, but follows the same envelope, POST and status mapping.
        BoundedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = "";
                    URL url = new URL(BASE_URL + "/bizad/jlad/jladEvent");
                    JSONObject josnParam = new JSONObject();
                    josnParam.put("cmd", "eventCall");
                    josnParam.put("appid", "YOUR_APP_ID");
                    // buildCommonParams runs on the pool thread, so the session and device fields
                    // reflect their values when the task runs, not when sendJladEvent was called.
                    josnParam.put("base", buildCommonParams());
                    // build param
                    JSONObject paramObj = new JSONObject();
                    if (!StringUtil.isEmptyText(fee)) {
                        // Null or empty fee leaves the "fee" key out entirely; otherwise the value
                        // is passed through CommonUtils.formatDecimal with the "0" argument before
                        // sending.
                        paramObj.put("fee", CommonUtils.formatDecimal("0", fee));
                    }
                    paramObj.put("eventType", eventType);
                    // addf is a fixed literal here, whereas the other report methods read it from
                    // RemoteConfig.getAdDef().
                    paramObj.put("addf", "gdtad");
                    if (StringUtil.isEmptyText("")) {
                        paramObj.put("imei", "");
                    } else {
                        paramObj.put("imei", Md5Utils.md5Padded(""));
                    }

                    paramObj.put("idfa", "");
                    // androidid and both oaid fields are sent as Md5Utils.md5Padded digests; the
                    // same device token feeds hash_oaid and oaid, so the two keys carry identical
                    // values.
                    paramObj.put("androidid", Md5Utils.md5Padded(CommonUtils.getAndroidId()));
                    // The result of getInstance() is discarded; getDeviceToken is reached
                    // statically.
                    MyApplication.getInstance();
                    paramObj.put("hash_oaid", Md5Utils.md5Padded(MyApplication.getDeviceToken()));
                    MyApplication.getInstance();
                    paramObj.put("oaid", Md5Utils.md5Padded(MyApplication.getDeviceToken()));

                    josnParam.put("param", paramObj);

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // 20 * 1000 gives a 20,000 ms connect timeout; no read timeout is set in this
                    // block.
                    con.setConnectTimeout(20 * 1000);
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setDoInput(true); // 允许输入
                    con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    // The body is written as UTF-8 bytes, and the stream is closed before
                    // getInputStream so the request is fully sent before the response is read.
                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                    dos.write(josnParam.toString().getBytes("utf8"));

                    dos.flush();
                    dos.close();
                    // For an HTTP error status HttpURLConnection throws here, which lands in the
                    // catch and is reported as a network error rather than a server message.
                    InputStream is = con.getInputStream();
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    // readLine strips line terminators, so the lines are joined with no separator;
                    // JSON tolerates this because raw newlines only appear as whitespace between
                    // tokens.
                    while ((line = bReader.readLine()) != null) {
                        json += line;
                    }
                    Logger.log(json);
                    JSONObject serverResponse = new JSONObject(json);
                    // A response without "status" makes getString throw a JSONException, which the
                    // catch turns into the same network-error message as a transport failure.
                    String status = serverResponse.getString("status");
                    // "0" hands the raw response text to onSuccess; "100027" gets a fixed message;
                    // any other status forwards the server's "descinfo", and a missing "descinfo"
                    // again falls to the network error.
                    if (status.equals("0")) {
                        callback.onSuccess(json);
                    } else if (status.equals("100027")) {
                        callback.onFailed("请检查权限或升级版本");
                    } else {
                        callback.onFailed(serverResponse.getString("descinfo"));
                    }
                } catch (Exception e) {
                    // Every exception, including one thrown by onSuccess itself, ends here, so a
                    // callback can see onFailed after onSuccess.
                    callback.onFailed(context2.getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * The fee arrives as ruleValue; this method posts to the adsEvent path and translates numeric
     * event codes into words.
     */
    private void reportAdsEvent(String ruleValue, String eventType,final Callback callback) {
        try {
            String json = "";
            URL url = new URL(BASE_URL + "/bizad/adhuawei/adsEvent");
            JSONObject josnParam = new JSONObject();
            josnParam.put("cmd", "eventCall");
            josnParam.put("appid", "YOUR_APP_ID");
            josnParam.put("base", buildCommonParams());
            // build param
            JSONObject paramObj = new JSONObject();
            if (!StringUtil.isEmptyText(ruleValue)) {
                paramObj.put("fee", CommonUtils.formatDecimal("0", ruleValue));
            }
            // Only "1"→"activate", "4"→"paid" and "7"→"register" are mapped. Any other code, say
            // "2", leaves eventType out of param while the request is still sent, and a null
            // eventType makes the string switch throw a NullPointerException, reported as a
            // network error.
            switch (eventType) {
                case "1":
                    paramObj.put("eventType", "activate");
                    break;
                case "4":
                    paramObj.put("eventType", "paid");
                    break;
                case "7":
                    paramObj.put("eventType", "register");
                    break;
            }
            // addf comes from RemoteConfig at task time, so a later config change affects queued
            // but not yet run reports.
            paramObj.put("addf", RemoteConfig.getInstance().getAdDef());
            if (StringUtil.isEmptyText("")) {
                paramObj.put("imei", "");
            } else {
                paramObj.put("imei", "");
            }

            paramObj.put("idfa", "");
            // Unlike reportVivoEvent, androidid and oaid go out unhashed here.
            paramObj.put("androidid", CommonUtils.getAndroidId());
            MyApplication.getInstance();
            paramObj.put("oaid",MyApplication.getDeviceToken());
            paramObj.put("idfa", "");

            josnParam.put("param", paramObj);

            HttpURLConnection con = null;
            con = (HttpURLConnection) url.openConnection();

            con.setConnectTimeout(20 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true); // 允许输入
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            Logger.log(url.toString());
            // The body is serialised once; only the URL is logged before sending, and the response
            // is logged after reading.
            String value = josnParam.toString();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(value.getBytes("utf8"));
            dos.flush();
            dos.close();
            InputStream is = con.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                json = json + line;
            }
            Logger.log(json);
            JSONObject serverResponse = new JSONObject(json);
            String status = serverResponse.getString("status");
            if (status.equals("0")) {
                callback.onSuccess(json);
            } else if (status.equals("100027")) {
                callback.onFailed("请检查权限或升级版本");
            } else {
                callback.onFailed(serverResponse.getString("descinfo"));
            }
        } catch (Exception e) {
            callback.onFailed(context2.getString(R.string.network_error));
        }
    }

    /**
     * Passes eventType through unchanged and sends raw androidid and oaid, with addf from
     * RemoteConfig.
     */
    private void reportHonorEvent(String ruleValue, String eventType,final Callback callback) {
        try {
            String json = "";
            URL url = new URL(BASE_URL + "/bizad/adhonor/honorEvent");
            JSONObject josnParam = new JSONObject();
            josnParam.put("cmd", "eventCall");
            josnParam.put("appid", "YOUR_APP_ID");
            josnParam.put("base", buildCommonParams());
            // build param
            JSONObject paramObj = new JSONObject();
            if (!StringUtil.isEmptyText(ruleValue)) {
                paramObj.put("fee", CommonUtils.formatDecimal("0", ruleValue));
            }
            paramObj.put("eventType", eventType);
            paramObj.put("addf", RemoteConfig.getInstance().getAdDef());
            if (StringUtil.isEmptyText("")) {
                paramObj.put("imei", "");
            } else {
                paramObj.put("imei", "");
            }

            paramObj.put("idfa", "");
            paramObj.put("androidid", CommonUtils.getAndroidId());
            MyApplication.getInstance();
            paramObj.put("oaid",MyApplication.getDeviceToken());
            paramObj.put("idfa", "");

            josnParam.put("param", paramObj);

            // Request and response handling mirror reportAdsEvent: POST, write UTF-8 JSON, close,
            // read all lines.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true); // 允许输入
            Logger.log(url.toString());
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            String writeStr = josnParam.toString();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(writeStr.getBytes("utf8"));

            dos.flush();
            dos.close();
            InputStream is = con.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                json += line;
            }
            Logger.log(json);
            JSONObject serverResponse = new JSONObject(json);
            String status = serverResponse.getString("status");
            if (status.equals("0")) {
                callback.onSuccess(json);
            } else if (status.equals("100027")) {
                callback.onFailed("请检查权限或升级版本");
            } else {
                callback.onFailed(serverResponse.getString("descinfo"));
            }
        } catch (Exception e) {
            callback.onFailed(context2.getString(R.string.network_error));
        }
    }

    /**
     * Builds the "base" block for each request. If DeviceInfo has no signature yet, init() is
     * called first so sha1 is populated. Exceptions are swallowed and the partly filled object is
     * returned: if AccountSession.getInstance() threw, the result would hold only sha1 and df.
     * Android's JSONObject.put with a null value removes the key, so a null userId simply leaves
     * "userid" absent.
     */
    @Override
    public JSONObject buildCommonParams() {
        JSONObject obj = new JSONObject();
        try {
            if (StringUtil.isEmptyText(DeviceInfo.getInstance().signatureSha1)) {
                DeviceInfo.getInstance().init();
            }
            obj.put("sha1", DeviceInfo.getInstance().signatureSha1);
            obj.put("df", AppConfig.sessionValue);
            obj.put("userid", AccountSession.getInstance().userId);
            obj.put("sid",AccountSession.getInstance().sessionId);
            obj.put("deviceid",AccountSession.getInstance().deviceId);
            obj.put("osid", DeviceInfo.getInstance().platform);
            obj.put("lg", DeviceInfo.getInstance().language);
            obj.put("version",DeviceInfo.getInstance().appVersion);
            obj.put("ua", DeviceInfo.getInstance().deviceSummary);
            // "ap" is a fixed literal, not read from the current connection type.
            obj.put("ap", "wifi");
            obj.put("appid","YOUR_APP_ID");

        } catch (Exception e) {
        }
        return obj;
    }


    /**
     * This variant sends no addf or imei; it adds a hashed hash_oaid, a raw oaid and "time" as the
     * current epoch milliseconds in string form.
     */
    private void reportXiaomiEvent(String ruleValue, String eventType,final Callback callback) {
        try {
            String json = "";
            URL url = new URL(BASE_URL + "/bizad/adxiaomi/xiaomiEvent");
            JSONObject josnParam = new JSONObject();
            josnParam.put("cmd", "eventCall");
            josnParam.put("appid", "YOUR_APP_ID");
            josnParam.put("base", buildCommonParams());
            // build param
            JSONObject paramObj = new JSONObject();
            if (!StringUtil.isEmptyText(ruleValue)) {
                paramObj.put("fee", CommonUtils.formatDecimal("0", ruleValue));
            }
            paramObj.put("eventType", eventType);

            MyApplication.getInstance();
            paramObj.put("hash_oaid", Md5Utils.md5Padded(MyApplication.getDeviceToken()));
            paramObj.put("androidid", CommonUtils.getAndroidId());
            MyApplication.getInstance();
            paramObj.put("oaid",MyApplication.getDeviceToken());
            paramObj.put("idfa", "");
            paramObj.put("time", System.currentTimeMillis() + "");

            josnParam.put("param", paramObj);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true); // 允许输入
            Logger.log(url.toString());
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            String writeStr = josnParam.toString();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(writeStr.getBytes("utf8"));

            dos.flush();
            dos.close();
            InputStream is = con.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                json += line;
            }
            // Unlike the other report methods the body is parsed before it is logged, so a
            // response that is not valid JSON throws before anything is logged.
            JSONObject serverResponse = new JSONObject(json);
            Logger.log(json);
            String status = serverResponse.getString("status");
            if (status.equals("0")) {
                callback.onSuccess(json);
            } else if (status.equals("100027")) {
                callback.onFailed("请检查权限或升级版本");
            } else {
                callback.onFailed(serverResponse.getString("descinfo"));
            }
        } catch (Exception e) {
            callback.onFailed(context2.getString(R.string.network_error));
        }
    }

    /**
     * Sends the same ids as reportHonorEvent plus "trackid" from AppConfig.currentToken, which
     * sendLinkEvent fills before queueing.
     */
    private void reportLinkEvent(String ruleValue, String eventType, final Callback callback) {
        try {
            String json = "";
            URL url = new URL(BASE_URL + "/bizad/adhuawei/linkEvent");
            JSONObject josnParam = new JSONObject();
            josnParam.put("cmd", "eventCall");
            josnParam.put("appid", "YOUR_APP_ID");
            josnParam.put("base", buildCommonParams());
            // build param
            JSONObject paramObj = new JSONObject();
            if (!StringUtil.isEmptyText(ruleValue)) {
                paramObj.put("fee", CommonUtils.formatDecimal("0", ruleValue));
            }
            paramObj.put("eventType", eventType);
            paramObj.put("addf", RemoteConfig.getInstance().getAdDef());
            if (StringUtil.isEmptyText("")) {
                paramObj.put("imei", "");
            } else {
                paramObj.put("imei", "");
            }

            paramObj.put("idfa", "");
            paramObj.put("androidid", CommonUtils.getAndroidId());
            MyApplication.getInstance();
            paramObj.put("oaid",MyApplication.getDeviceToken());
            paramObj.put("idfa", "");
            // If currentToken is still null the put removes the key, so the request goes out
            // without trackid rather than failing.
            paramObj.put("trackid", AppConfig.currentToken);

            josnParam.put("param", paramObj);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true); // 允许输入
            Logger.log(url.toString());
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            String writeStr = josnParam.toString();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(writeStr.getBytes("utf8"));

            dos.flush();
            dos.close();
            InputStream is = con.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                json += line;
            }
            Logger.log(json);
            JSONObject serverResponse = new JSONObject(json);
            String status = serverResponse.getString("status");
            if (status.equals("0")) {
                callback.onSuccess(json);
            } else if (status.equals("100027")) {
                callback.onFailed("请检查权限或升级版本");
            } else {
                callback.onFailed(serverResponse.getString("descinfo"));
            }
        } catch (Exception e) {
            callback.onFailed(context2.getString(R.string.network_error));
        }
    }

    /**
     * Hashes androidid and oaid with Md5Utils.md5Padded; no separate hash_oaid key is sent.
     */
    private void reportVivoEvent(String ruleValue, String eventType,final Callback callback) {
        try {
            String json = "";
            URL url = new URL(BASE_URL + "/bizad/advivo/vivoEvent");
            JSONObject josnParam = new JSONObject();
            josnParam.put("cmd", "eventCall");
            josnParam.put("appid", "YOUR_APP_ID");
            josnParam.put("base", buildCommonParams());
            // build param
            JSONObject paramObj = new JSONObject();
            if (!StringUtil.isEmptyText(ruleValue)) {
                paramObj.put("fee", CommonUtils.formatDecimal("0", ruleValue));
            }
            paramObj.put("eventType", eventType);
            paramObj.put("addf", RemoteConfig.getInstance().getAdDef());
            if (StringUtil.isEmptyText("")) {
                paramObj.put("imei", "");
            } else {
                paramObj.put("imei", Md5Utils.md5Padded(""));
            }

            paramObj.put("idfa", "");
            paramObj.put("androidid", Md5Utils.md5Padded(CommonUtils.getAndroidId()));
            MyApplication.getInstance();
            paramObj.put("oaid", Md5Utils.md5Padded(MyApplication.getDeviceToken()));
            josnParam.put("param", paramObj);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true); // 允许输入
            Logger.log(url.toString());
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            String writeStr = josnParam.toString();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(writeStr.getBytes("utf8"));

            dos.flush();
            dos.close();
            InputStream is = con.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                json += line;
            }
            Logger.log(json);
            JSONObject serverResponse = new JSONObject(json);
            String status = serverResponse.getString("status");
            if (status.equals("0")) {
                callback.onSuccess(json);
            } else if (status.equals("100027")) {
                callback.onFailed("请检查权限或升级版本");
            } else {
                callback.onFailed(serverResponse.getString("descinfo"));
            }
        } catch (Exception e) {
            callback.onFailed(context2.getString(R.string.network_error));
        }
    }

    /**
     * Differs from the others in three ways: a different cmd literal, no addf, and fee sent
     * exactly as given with no empty check or formatDecimal, so "12.5" stays "12.5" and a null fee
     * drops the key.
     */
    private void reportCommonVivoEvent(String ruleValue, String eventType,final Callback callback) {
        try {
            String json = "";
            URL url = new URL(BASE_URL + "/bizad/ad/commonVivo/adEvent");
            JSONObject josnParam = new JSONObject();
            // The cmd value here is distinct from the "eventCall" used by the other requests; keep
            // it unchanged for this endpoint.
            josnParam.put("cmd", "aixzds-app");
            josnParam.put("appid", "YOUR_APP_ID");
            josnParam.put("base", buildCommonParams());
            // build param
            JSONObject paramObj = new JSONObject();
            paramObj.put("fee", ruleValue);

            paramObj.put("eventType", eventType);

            if (StringUtil.isEmptyText("")) {
                paramObj.put("imei", "");
            } else {
                paramObj.put("imei", Md5Utils.md5Padded(""));
            }

            paramObj.put("idfa", "");
            paramObj.put("androidid", Md5Utils.md5Padded(CommonUtils.getAndroidId()));
            MyApplication.getInstance();
            paramObj.put("oaid", Md5Utils.md5Padded(MyApplication.getDeviceToken()));
            josnParam.put("param", paramObj);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true); // 允许输入
            Logger.log(url.toString());
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            String writeStr = josnParam.toString();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(writeStr.getBytes("utf8"));

            dos.flush();
            dos.close();
            InputStream is = con.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                json += line;
            }
            Logger.log(json);
            JSONObject serverResponse = new JSONObject(json);
            String status = serverResponse.getString("status");
            if (status.equals("0")) {
                callback.onSuccess(json);
            } else if (status.equals("100027")) {
                callback.onFailed("请检查权限或升级版本");
            } else {
                callback.onFailed(serverResponse.getString("descinfo"));
            }
        } catch (Exception e) {
            callback.onFailed(context2.getString(R.string.network_error));
        }
    }


    /**
     * Sends a hashed androidid, a hashed hash_oaid and the raw oaid together, so the server
     * receives the device token both hashed and unhashed.
     */
    private void reportOppoEvent(String ruleValue, String eventType,final Callback callback) {
        try {
            String json = "";
            URL url = new URL(BASE_URL + "/bizad/adoppo/oppoEvent");
            JSONObject josnParam = new JSONObject();
            josnParam.put("cmd", "eventCall");
            josnParam.put("appid", "YOUR_APP_ID");
            josnParam.put("base", buildCommonParams());
            // build param
            JSONObject paramObj = new JSONObject();
            if (!StringUtil.isEmptyText(ruleValue)) {
                paramObj.put("fee", CommonUtils.formatDecimal("0", ruleValue));
            }
            paramObj.put("eventType", eventType);
            paramObj.put("addf", RemoteConfig.getInstance().getAdDef());
            if (StringUtil.isEmptyText("")) {
                paramObj.put("imei", "");
            } else {
                paramObj.put("imei", Md5Utils.md5Padded(""));
            }

            paramObj.put("idfa", "");
            paramObj.put("androidid", Md5Utils.md5Padded(CommonUtils.getAndroidId()));
            MyApplication.getInstance();
            paramObj.put("hash_oaid", Md5Utils.md5Padded(MyApplication.getDeviceToken()));
            MyApplication.getInstance();
            paramObj.put("oaid", MyApplication.getDeviceToken());
            josnParam.put("param", paramObj);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true); // 允许输入
            Logger.log(url.toString());
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            String writeStr = josnParam.toString();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(writeStr.getBytes("utf8"));

            dos.flush();
            dos.close();
            InputStream is = con.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                json += line;
            }
            Logger.log(json);
            JSONObject serverResponse = new JSONObject(json);
            String status = serverResponse.getString("status");
            if (status.equals("0")) {
                callback.onSuccess(json);
            } else if (status.equals("100027")) {
                callback.onFailed("请检查权限或升级版本");
            } else {
                callback.onFailed(serverResponse.getString("descinfo"));
            }
        } catch (Exception e) {
            callback.onFailed(context2.getString(R.string.network_error));
        }
    }

    /**
     * Posts raw androidid and oaid with addf from RemoteConfig; the only report method that also
     * prints the stack trace on failure.
     */
    private void reportBdEvent(String ruleValue, String eventType,final Callback callback) {
        try {
            String json = "";
            URL url = new URL(BASE_URL + "/bizad/ad/xzyuanbdevent");
            JSONObject josnParam = new JSONObject();
            josnParam.put("cmd", "eventCall");
            josnParam.put("appid", "YOUR_APP_ID");
            josnParam.put("base", buildCommonParams());
            // build param
            JSONObject paramObj = new JSONObject();
            if (!StringUtil.isEmptyText(ruleValue)) {
                paramObj.put("fee", CommonUtils.formatDecimal("0", ruleValue));
            }
            paramObj.put("eventType", eventType);
            paramObj.put("addf", RemoteConfig.getInstance().getAdDef());
            if (StringUtil.isEmptyText("")) {
                paramObj.put("imei", "");
            } else {
                paramObj.put("imei", "");
            }

            paramObj.put("idfa", "");
            paramObj.put("androidid", CommonUtils.getAndroidId());
            MyApplication.getInstance();
            paramObj.put("oaid",MyApplication.getDeviceToken());
            josnParam.put("param", paramObj);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(20 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true); // 允许输入
            Logger.log(url.toString());
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            String writeStr = josnParam.toString();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write(writeStr.getBytes("utf8"));

            dos.flush();
            dos.close();
            InputStream is = con.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bReader.readLine()) != null) {
                json += line;
            }
            Logger.log(json);
            JSONObject serverResponse = new JSONObject(json);
            String status = serverResponse.getString("status");
            if (status.equals("0")) {
                callback.onSuccess(json);
            } else if (status.equals("100027")) {
                callback.onFailed("请检查权限或升级版本");
            } else {
                callback.onFailed(serverResponse.getString("descinfo"));
            }
        } catch (Exception e) {
            // Printing happens before the callback, so the trace is emitted even if onFailed then
            // throws.
            e.printStackTrace();
            callback.onFailed(context2.getString(R.string.network_error));
        }
    }

    /**
     * Package-private; assigned once in the constructor and read only when resolving the error
     * string.
     */
    Context context2;

    /**
     * Receives one outcome per queued request on the pool thread; callers must hop to the UI
     * thread themselves before touching views. A null callback causes an exception inside the
     * task, since neither branch checks it.
     */
    public interface Callback {
        /**
         * msg is the complete raw response text, not just a field from it.
         */
        public void onSuccess(String msg);

        /**
         * msg is either the fixed status text, the server's descinfo, or the localized
         * network_error string.
         */
        public void onFailed(String msg);

    }
}
