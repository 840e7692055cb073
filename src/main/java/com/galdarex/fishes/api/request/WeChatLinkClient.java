/*
 * Calls the WeChat mini-program HTTP API directly with HttpURLConnection, each call on its own
 * thread. fetchAccessToken gets an access token using the app id and secret from RemoteConfig.
 * That token is then passed to generateUrlLink for a URL link or to getUnlimitedQrCode for a QR
 * code image, both carrying the current AccountSession user id. Every callback is skipped while
 * the shared cancelled flag is true, and fetchAccessToken clears that flag at the start of a
 * sequence.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WeChatLinkClient extends BaseApi {

    Context context4;
    /**
     * Read before every callback in all three methods and set to false by fetchAccessToken.
     */
    private Boolean cancelled = false;
    /**
     * Result type for getUnlimitedQrCode: either a decoded Bitmap or a failure message.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
        void onFailed(String message);
    }

    public WeChatLinkClient(Context context) {
        this.context4 = context;
    }

    /**
     * Expects a token from fetchAccessToken. The request asks for a link to pages/index/index with
     * userid as the query, and the expiry fields are sent as given.
     */
    public void generateUrlLink(String token, final ResultCallback result) {
        final String tokenCopy = token;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = "https://api.weixin.qq.com/wxa/generate_urllink?access_token=" + tokenCopy;
                    URL url = new URL(uri);

                    JSONObject body = new JSONObject();
                    body.put("path", "pages/index/index");
                    body.put("query", "userid=" + AccountSession.getInstance().userId);
                    body.put("env_version","release");

                    body.put("is_expire", true);
                    body.put("expire_type", 1);
                    body.put("expire_interval", 30);

                    String data = body.toString();

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Connect timeout of 20000 ms, which is 20 seconds. A slower connection
                    // attempt throws into the catch and becomes onFailed.
                    connection.setConnectTimeout(20000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.connect();

                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    out.write(data);
                    out.flush();
                    // getInputStream throws IOException for an HTTP error status, which lands in
                    // the catch and becomes onFailed with network_error.
                    InputStream is = connection.getInputStream();

                    String resp = "";
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String line;
                    // Lines are joined without their line breaks, which are only whitespace to the
                    // JSON parser below.
                    while ((line = br.readLine()) != null){
                        resp += line;
                    }

                    br.close();
                    connection.disconnect();


                    JSONObject jsonObject = new JSONObject(resp);
                    // errorcode holds the url_link field. A reply without that field throws
                    // JSONException and is reported through onFailed.
                    String errorcode = jsonObject.getString("url_link");

                    if (!cancelled && result != null){
                        result.onSuccess(errorcode);
                    }

                }catch (Exception e){
                    if (!cancelled && result != null){
                        result.onFailed(context4.getString(R.string.network_error));
                    }
                }
            }
        }).start();
    }

    /**
     * Requests a QR code image whose scene is the user id. The reply body is decoded directly as
     * an image, so a JSON error reply decodes to null and is reported as a failure.
     */
    public void getUnlimitedQrCode(String token, final BitmapCallback result) {
        final String tokenCopy = token;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = "https://api.weixin.qq.com/wxa/getwxacodeunlimit?access_token=" + tokenCopy;
                    URL url = new URL(uri);

                    JSONObject body = new JSONObject();
                    body.put("page", "pages/index/index");
                    body.put("env_version","release");
                    body.put("width", 280);
                    body.put("scene", AccountSession.getInstance().userId);

                    String data = body.toString();

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(20000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.connect();

                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    out.write(data);
                    out.flush();
                    InputStream is = connection.getInputStream();

                    // When cancelled, the body is never read and the connection is simply closed.
                    if (!cancelled && result != null){
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap == null) {
                            result.onFailed(context4.getString(R.string.network_error));
                        } else {
                            result.onBitmap(bitmap);
                        }
                    }

                    connection.disconnect();
                }catch (Exception e){
                    if (!cancelled && result != null){
                        result.onFailed(context4.getString(R.string.network_error));
                    }
                }
            }
        }).start();
    }

    /**
     * Starts a new sequence by clearing cancelled. Then it requests an access token with the app
     * id and secret in the query string and an empty POST body.
     */
    public void fetchAccessToken(final ResultCallback result) {
        cancelled = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + RemoteConfig.getInstance().getMiniProgramAppId() + "&secret=" + RemoteConfig.getInstance().getMiniProgramSecret();
                    URL url = new URL(uri);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(20000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.connect();

                    // The output stream is opened and flushed with nothing written, so the request
                    // carries an empty body.
                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    out.flush();
                    InputStream is = connection.getInputStream();

                    String resp = "";
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String line;
                    while ((line = br.readLine()) != null){
                        resp += line;
                    }

                    br.close();
                    connection.disconnect();


                    JSONObject jsonObject = new JSONObject(resp);
                    // A reply without access_token, such as an error object, throws JSONException.
                    // The caller then gets onFailed with network_error rather than the server's
                    // message.
                    String token = jsonObject.getString("access_token");

                    if (!cancelled && result != null){
                        result.onSuccess(token);
                    }

                }catch (Exception e){
                    if (!cancelled && result != null){
                        result.onFailed(context4.getString(R.string.network_error));
                    }
                }
            }
        }).start();
    }

}
