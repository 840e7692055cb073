/*
 * Sends one tracking event as a JSON POST to the channel URL held in the shared SdkManager config,
 * and reports the result through Callback. send runs on a CommonThreadPool worker, builds the
 * envelope (cmd, appid, the base block from buildBaseInfo, vendor trackid and the event), reads
 * the whole reply and decides by its status field. Every value comes from SdkManager's DeviceInfo,
 * so that config must be set before the task runs. If it is not, getConfig throws inside the
 * worker and the caller only sees onFailed with the exception message.
 */
package com.fenvero.common.retain;

import android.util.Log;

import com.fenvero.common.SdkManager;
import text.util.chars.StringUtil;
import com.fenvero.common.thread.CommonThreadPool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RetainEventRequest {
    private final static String TAG = "BizRetainEventRequest";

    public RetainEventRequest() {
    }

    /**
     * Returns at once, because the request runs later on the pool. callback must be non-null,
     * since every outcome, exceptions included, calls it directly on the worker thread.
     */
    public void send(RetainManager.EventType type, String value, Callback callback) {
        CommonThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = SdkManager.getInstance().getConfig().getChannel();
                    URL requestUrl = new URL(url);
                    JSONObject root = new JSONObject();
                    root.put("cmd","eventCall");
                    root.put("appid", SdkManager.getInstance().getConfig().getAppId());
                    root.put("base", buildBaseInfo());
                    JSONObject vendor = new JSONObject();
                    JSONObject event = new JSONObject();
                    vendor.put("trackid", SdkManager.getInstance().getConfig().getTrackId());
                    event.put("type",type.getCode());
                    // value is added only when non-empty, so active and register events carry just
                    // the type code.
                    if (StringUtil.isNotEmpty(value)) event.put("value",value);
                    // Pay and pay-order events also send out_trade_no and product_id, read from
                    // the brand and serial that RetainManager.reportPayOrder stores in the config
                    // before sending.
                    if (type == RetainManager.EventType.PAY || type == RetainManager.EventType.PAY_ORDER){
                        event.put("out_trade_no",SdkManager.getInstance().getConfig().getBrand());
                        event.put("product_id", SdkManager.getInstance().getConfig().getSerial());
                    }
                    root.put("vendor",vendor);
                    root.put("event",event);
                    Log.d(TAG,url);
                    Log.d(TAG,root.toString());
                    HttpURLConnection httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
                    httpURLConnection.setConnectTimeout(20 * 1000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    String body = root.toString();
                    // The body is written as UTF-8 to match the charset in the Content-Type
                    // header. The output is closed before getInputStream, which completes the
                    // request and waits for the reply.
                    DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
                    out.write(body.getBytes("utf8"));
                    out.flush();
                    out.close();

                    // HttpURLConnection throws here for HTTP error statuses (400 and above), so
                    // such replies end in the catch block and onFailed.
                    InputStream in = httpURLConnection.getInputStream();
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(in));
                    String responseAsString = "";
                    // Lines are joined without separators, which JSON parsing does not need.
                    String responseLine = responseReader.readLine();
                    while (responseLine != null) {
                        responseAsString = responseAsString + responseLine;
                        responseLine = responseReader.readLine();
                    }
                    Log.d(TAG,responseAsString);
                    JSONObject jsonObject = new JSONObject(responseAsString);
                    // getString throws if "status" is absent, which also ends in onFailed. "0"
                    // means success, "100027" maps to a fixed permission or upgrade message, and
                    // any other status passes along the server's descinfo text.
                    String status = jsonObject.getString("status");
                    if (status.equals("0") ){
                        callback.onSuccess(responseAsString);
                    }else if ( status.equals("100027")){
                        callback.onFailed("请检查权限或升级版本");
                    }else {
                        callback.onFailed(jsonObject.getString("descinfo"));
                    }

                } catch (Exception exception) {
                    // getMessage can be null, so onFailed may receive null.
                    callback.onFailed(exception.getMessage());
                }
            }
        });
    }


    /**
     * Builds the "base" device block from the config. Any exception is logged and the object built
     * so far is returned, so a partly filled or empty block can still be sent.
     */
    public JSONObject buildBaseInfo() {
        JSONObject baseDic = new JSONObject();
        try {
            if (SdkManager.getInstance().getConfig() == null) {
                Log.e(TAG, "MySdk is not init");
                throw new Exception("MySdk is not init");
            }
            Log.e(TAG, SdkManager.getInstance().getConfig().getMissingFields());
            baseDic.put("sha1", SdkManager.getInstance().getConfig().getSha1());
            baseDic.put("df", SdkManager.getInstance().getConfig().getDf());
            baseDic.put("userid", SdkManager.getInstance().getConfig().getUserId());
            baseDic.put("sid", SdkManager.getInstance().getConfig().getSid());
            baseDic.put("deviceid", SdkManager.getInstance().getConfig().getDeviceId());
            baseDic.put("osid", SdkManager.getInstance().getConfig().getOsId());
            baseDic.put("lg", SdkManager.getInstance().getConfig().getLg());
            baseDic.put("version", SdkManager.getInstance().getConfig().getVersion());
            baseDic.put("ua", SdkManager.getInstance().getConfig().getUa());
            baseDic.put("model", SdkManager.getInstance().getConfig().getUa());
            // "ap" is the fixed string "wifi" and is not read from the device.
            baseDic.put("ap", "wifi");
            baseDic.put("appid", SdkManager.getInstance().getConfig().getAppId());
            baseDic.put("uag", SdkManager.getInstance().getConfig().getUag());
            baseDic.put("imei", SdkManager.getInstance().getConfig().getAppKey());
            baseDic.put("oaid", SdkManager.getInstance().getConfig().getOaid());
            baseDic.put("oaidmd5", SdkManager.getInstance().getConfig().getOaidMd5());
            baseDic.put("androidid", SdkManager.getInstance().getConfig().getAndroidId());
            baseDic.put("androididmd5", SdkManager.getInstance().getConfig().getAndroidIdMd5());
            baseDic.put("ip", SdkManager.getInstance().getConfig().getManufacturer());
            baseDic.put("idfa", SdkManager.getInstance().getConfig().getOsId());
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }

        return baseDic;
    }

    public interface Callback {
        public void onSuccess(String response);
        public void onFailed(String msg);
    }


}
