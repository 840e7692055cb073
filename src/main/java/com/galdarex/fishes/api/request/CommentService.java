/*
 * Sends comment requests for a work to the server: delete a comment, post a reply, load comments
 * and load replies. Each public method returns at once and does its request on a new thread. The
 * request builds a string map, serializes it with Gson and passes it with a request code (6004,
 * 6005, 6001 or 6003) to ChatRequestHelper.forwardRequestOnce. An inner callback maps the JSON
 * reply onto the caller's callback: code 200 succeeds with the raw text, and every other code
 * fails with a message. Replies are loaded through ReplyLoadTask, which applies the same mapping.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有评论相关的流程
 * 
 */
public class CommentService extends BaseApi {

    /**
     * 初始化
     * 
     * @param context
     *            执行上下文
     */
    public CommentService(Context context) {
        // Stores the context in the field inherited from BaseApi. Every request and every error
        // string lookup below reads it, and ReplyLoadTask reads it through this object.
        this.context = context;
    }

    /**
     * 删除评论
     * 
     * @param id
     *            评论的唯一标识
     * @param authorid
     *            作者id
     * @param callback
     */
    public void deleteComment(final String id, final String authorid, final ResultCallback callback) {
        // The request runs on a fresh thread, so deleteComment returns before the server answers
        // and the caller learns the result later through callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 提交上去
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("id", id);
                    param.put("authorid", authorid);
                    // Sends an object holding id and authorid under request code 6004. The inner
                    // callback below decides how the reply reaches the caller.
                    ChatRequestHelper.forwardRequestOnce(context, "6004", new Gson().toJson(param),
                            new ResultCallback() {
                                @Override
                                public void onFailed(String errorMessage) {
                                    // The transport's own message is discarded here, so the caller
                                    // sees only the localized network_error string.
                                    callback.onFailed(context.getString(R.string.network_error));
                                }

                                @Override
                                public void onSuccess(String message) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(message);
                                        // getString throws if code is absent, and the catch then
                                        // reports network_error. The same happens in the last
                                        // branch when a non-200 reply lacks message, for example
                                        // {"code":"500"}.
                                        String respCode = jsonObject.getString("code");
                                        if (respCode.equals("200")) {
                                            callback.onSuccess(message);
                                        } else if (respCode.equals("100027")) {
                                            // Code 100027 gets a fixed prompt asking the user to
                                            // check permissions or upgrade, instead of the
                                            // server's message.
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        callback.onFailed(context.getString(R.string.network_error));
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessage, String responseString) {
                                    // A two-argument failure goes to CallbackDispatcher together
                                    // with this inner callback and the raw response, not straight
                                    // to the caller's callback.
                                    CallbackDispatcher.notifyFailed(this, errorMessage, responseString);
                                }
                            });
                } catch (Exception e) {
                    // Any exception thrown while building or sending the request is reported as
                    // network_error on this worker thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 发起一个评论
     * 
     * @param workid
     *            作品id
     * @param authorid
     *            作者
     * @param action
     *            类型
     * @param username
     *            昵称
     * @param usericon
     *            图标
     * @param info
     *            正文
     * @param toCommId
     *            所属评论id
     * @param toCommName
     *            被回复id
     * @param toCommCateName
     *            被回复人昵称
     * @param callback
     */
    public void postReply(final String workid, final String authorid,
            final String action, final String username, final String usericon,
            final String info, final String toCommId, final String toCommName,
            final String toCommCateName, final ResultCallback callback) {
        // As in the other methods, the request is sent from its own thread. The body text is the
        // only value transformed before sending.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 提交上去
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("workid", workid);
                    param.put("authorid", authorid);
                    param.put("action", action);
                    // 读取当前用户id
                    AccountSession.getInstance();
                    param.put("userid", AccountSession.userId);
                    param.put("usericon", usericon);
                    param.put("username", username);
                    // info is passed through PrefsUtil.encode before it is put in the map, while
                    // every other value is sent as given.
                    param.put("info", app.prefs.util.PrefsUtil.encode(info));
                    param.put("belongid", toCommId);
                    // The server keys differ from the parameter names: toCommId goes as belongid,
                    // toCommName as replayid and toCommCateName as replayname.
                    param.put("replayid", toCommName);
                    param.put("replayname", toCommCateName);
                    // Request code 6005. The reply is mapped as in deleteComment: code 200 passes
                    // the raw message to onSuccess, 100027 gives the fixed prompt, and anything
                    // else gives the server's message.
                    ChatRequestHelper.forwardRequestOnce(context, "6005", new Gson().toJson(param),
                            new ResultCallback() {
                                @Override
                                public void onFailed(String errorMessage) {
                                    callback.onFailed(context.getString(R.string.network_error));
                                }

                                @Override
                                public void onSuccess(String message) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(message);
                                        String error = jsonObject.getString("code");
                                        if (error.equals("200")) {
                                            callback.onSuccess(message);
                                        } else if (error.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        callback.onFailed(context.getString(R.string.network_error));
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessage, String responseString) {
                                    CallbackDispatcher.notifyFailed(this, errorMessage, responseString);
                                }

                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 加载评论
     * 
     * @param workid
     *            作品id
     * @param row
     *            一页x条评论
     * @param authorid
     *            作者id
     * @param callback
     */
    public void loadComments(final String workid, final String row, final String authorid,
            final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 请求评论
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("workid", workid);
                    param.put("row", row);
                    param.put("authorid", authorid);
                    // The sort order is fixed to ascending and callers cannot change it. row is
                    // passed through as a string, so a value such as "20" is neither parsed nor
                    // checked here.
                    param.put("order", "ASC");
                    // Request code 6001 fetches the comment list. On success the caller receives
                    // the whole JSON text and must parse the list itself.
                    ChatRequestHelper.forwardRequestOnce(context, "6001", new Gson().toJson(param),
                            new ResultCallback() {
                                @Override
                                public void onFailed(String errorMessage) {
                                    callback.onFailed(context.getString(R.string.network_error));
                                }

                                @Override
                                public void onSuccess(String message) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(message);
                                        String error = jsonObject.getString("code");
                                        if (error.equals("200")) {
                                            callback.onSuccess(message);
                                        } else if (error.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        callback.onFailed(context.getString(R.string.network_error));
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessage, String responseString) {
                                    CallbackDispatcher.notifyFailed(this, errorMessage, responseString);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 加载回复
     * 
     * @param workid
     *            作品id
     * @param belongid
     *            属于id
     * @param authorid
     *            作者id
     * @param row
     *            一行几条回复
     * @param callback
     */
    public void loadReplies(final String workid, final String belongid, final String authorid,
            final String row, final ResultCallback callback) {
        // The work is handed to ReplyLoadTask, whose constructor takes row before belongid and
        // authorid, so its argument order differs from this method's. It receives this service so
        // that it can reach the context.
        new Thread(new ReplyLoadTask(this, workid, row,
                belongid, authorid, callback)).start();
    }
}
