/*
 * Creates a share link on a background thread. createShareLink packs the audio, lyric and metadata
 * arguments into a string map and sends it as action 1015 through
 * ChatRequestHelper.requestStatusOnce. On status 0 it builds the link from RemoteConfig's share
 * prefix and the returned ID. It keeps its own context in context5 and uses it for the request and
 * for error strings.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkCreator extends BaseApi {

    /**
     * Set only by the constructor. This class does not assign the inherited BaseApi context.
     */
    Context context5;

    public ShareLinkCreator(Context context){
        this.context5 = context;
    }

    public interface ShareLinkCallback {
        void onSuccess(String link);
        void onFailed(String message);
    }

    public void createShareLink(String audioUrl, String lrcUrl, String title, String description,
                                int textLength, String voiceName, String bmMusic,
                                String creator, int totalTime, ShareLinkCallback callback) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, String> serviceParams = new HashMap<>();
                    serviceParams.put("audiourl", audioUrl);
                    serviceParams.put("lrcurl", lrcUrl);
                    serviceParams.put("title", title);
                    serviceParams.put("creator", creator);
                    // Numbers are sent as decimal strings, so totalTime 95 goes out as "95".
                    serviceParams.put("totaltime", String.format("%d", totalTime));
                    serviceParams.put("description", description);
                    serviceParams.put("voicename", voiceName);
                    // Gson drops entries whose value is null, so a null argument such as bmMusic
                    // leaves its key out of the request.
                    serviceParams.put("bgmusic", bmMusic);
                    serviceParams.put("textlength", String.format("%d", textLength));

                    Gson jsonParser = new Gson();
                    ResultCallback callbackAdapter = new ResultCallback() {
                        @Override
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    // The link is the prefix followed by ?id= and the ID; with
                                    // prefix S and ID 42 the result is S?id=42. A reply without ID
                                    // throws and ends in the network_error branch.
                                    callback.onSuccess(String.format(RemoteConfig.getInstance().getPrefixShareUrl() + "?id=%s",
                                            jsonObject.getString("ID")));
                                }else if(status.equals("100027")){
                                    callback.onFailed("请检查权限或升级版本");
                                }else{
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context5.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String status, String message) {
                            CallbackDispatcher.notifyFailed(this, status, message);
                        }

                    };
                    String action = "1015";
                    ChatRequestHelper.requestStatusOnce(context5, action,
                            jsonParser.toJson(serviceParams), callbackAdapter);

                }catch (Exception e){
                    // Exceptions while building or sending the request are reported as the
                    // network_error string, not the exception text.
                    callback.onFailed(context5.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
