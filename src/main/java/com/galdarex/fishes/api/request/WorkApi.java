/*
 * Sends work and album requests to the server, each on a fresh thread. requestWork,
 * updateAlbumIcon, verifyCheck and shareWork put their string arguments into a map, serialize it
 * with Gson and pass it with a request type to ChatRequestHelper.forwardRequestOnce, while
 * queryAlbum delegates the same steps to AlbumTask. Every reply is checked by its "code" field:
 * "200" means success with the raw JSON forwarded, "100027" yields a fixed message, and anything
 * else forwards the reply's "message". Parse errors, single-message transport failures and
 * exceptions while sending become the network_error text from the context set in the constructor.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WorkApi extends BaseApi {

    /**
     * AlbumTask also reads this context through this object, and it supplies the network_error
     * string on every failure path.
     */
    public WorkApi(Context context) {
        this.context = context;
    }


    /**
     * Request type "1002" with the work id under "workid"; the method returns at once and reports
     * only through callback.
     */
    public void requestWork(final String workId, final ResultCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("workid", workId);
                    ChatRequestHelper.forwardRequestOnce(context, "1002", new Gson().toJson(paramsMap), new ResultCallback() {

                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.getString("code");
                                // Success is recognised only by the exact text "200"; the caller
                                // then gets the whole reply, not just its payload.
                                if (code.equals("200")) {
                                    callback.onSuccess(json);
                                } else if (code.equals("100027")) {
                                    callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                                } else {
                                    // If "message" is missing, getString throws and the catch
                                    // reports network_error instead.
                                    callback.onFailed(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                callback.onFailed(context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // The transport's message is discarded here, unlike in
                            // RecordSamplesApi and ChargeInfoApi, which pass it through.
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onFailed(String errCode, String errMsg) {
                            // Failures that carry an error code are not sent to callback directly;
                            // they are handed to CallbackDispatcher together with this wrapper.
                            CallbackDispatcher.notifyFailed(this, errCode, errMsg);
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions raised while building the body or issuing the request on
                    // this thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        thread.start();
    }


    /**
     * Request type "1005" carrying the album id under "ablumid" and the new icon URL under
     * "iconurl"; the reply is handled exactly as in requestWork.
     */
    public void updateAlbumIcon(final String albumId, final String iconUrl, final ResultCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    // The key "ablumid" matches the one AlbumTask sends, so both requests name the
                    // album the same way.
                    paramsMap.put("ablumid", albumId);
                    paramsMap.put("iconurl", iconUrl);
                    ChatRequestHelper.forwardRequestOnce(context, "1005", new Gson().toJson(paramsMap), new ResultCallback() {

                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.getString("code");
                                if (code.equals("200")) {
                                    callback.onSuccess(json);
                                } else if (code.equals("100027")) {
                                    callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                                } else {
                                    callback.onFailed(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON or lacks "code" ends here.
                                callback.onFailed(context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onFailed(String errCode, String errMsg) {
                            CallbackDispatcher.notifyFailed(this, errCode, errMsg);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        thread.start();
    }


    /**
     * Request type "1009" for one album; the work is done by AlbumTask, which gets this object so
     * it can reach the context.
     */
    public void queryAlbum(final String albumId, final ResultCallback callback) {
        Thread thread = new Thread(new AlbumTask(this, albumId, callback));
        thread.start();
    }

    /**
     * Request type "1010" with "id", "checkid" and "type"; null arguments are put into the map
     * unchanged and serialized however Gson treats null.
     */
    public void verifyCheck(final String id, final String checkId, final String type, final ResultCallback callback) {
        // The body is built from three entries and then handled like requestWork; one request
        // thread is started per call.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("id", id);
                    paramsMap.put("checkid", checkId);
                    paramsMap.put("type", type);
                    // Request type "1010"; checkid and type are sent as given, with no validation
                    // here.
                    ChatRequestHelper.forwardRequestOnce(context, "1010", new Gson().toJson(paramsMap), new ResultCallback() {

                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.getString("code");
                                if (code.equals("200")) {
                                    callback.onSuccess(json);
                                } else if (code.equals("100027")) {
                                    callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                                } else {
                                    callback.onFailed(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                callback.onFailed(context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // Transport failures lose their message and become network_error, as
                            // in the other methods.
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onFailed(String errCode, String errMsg) {
                            CallbackDispatcher.notifyFailed(this, errCode, errMsg);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        thread.start();
    }


    /**
     * Request type "1003" with four entries, "workid", "shareurl", "iconurl" and "lrcurl"; the
     * reply goes through the same code checks as requestWork.
     */
    public void shareWork(final String workId, final String shareUrl, final String iconUrl, final String lrcUrl, final ResultCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("workid", workId);
                    paramsMap.put("shareurl", shareUrl);
                    paramsMap.put("iconurl", iconUrl);
                    paramsMap.put("lrcurl", lrcUrl);
                    ChatRequestHelper.forwardRequestOnce(context, "1003", new Gson().toJson(paramsMap), new ResultCallback() {

                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.getString("code");
                                if (code.equals("200")) {
                                    // On "200" the caller gets the full reply JSON and must pick
                                    // out any fields it needs.
                                    callback.onSuccess(json);
                                } else if (code.equals("100027")) {
                                    callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                                } else {
                                    callback.onFailed(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                callback.onFailed(context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onFailed(String errCode, String errMsg) {
                            CallbackDispatcher.notifyFailed(this, errCode, errMsg);
                        }
                    });
                } catch (Exception e) {
                    // Any exception before or during forwardRequestOnce is reported as
                    // network_error.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        // The thread is not kept or joined, so the call cannot be cancelled through this object.
        thread.start();
    }

}
