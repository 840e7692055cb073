/*
 * Carries out a reply-list request for CommentService.loadReplies on whichever thread runs it. The
 * constructor captures the fields. run then sends workid, row, belongid and authorid as JSON under
 * request code 6003. It maps the reply with the same code 200, code 100027 and message rules as
 * the comment calls.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ReplyLoadTask implements Runnable {
    /**
     * run reads this service's context field both when sending and when building error text.
     */
    final CommentService commentService;
    final String workid;
    final String row;
    final String belongid;
    final String authorid;
    final ResultCallback callback;

    ReplyLoadTask(CommentService commentService, String workid, String row, String belongid, String authorid, ResultCallback callback) {
        this.commentService = commentService;
        this.workid = workid;
        this.row = row;
        this.belongid = belongid;
        this.authorid = authorid;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // 请求回复
            Map<String, String> param = new HashMap<String, String>();
            param.put("workid", workid);
            param.put("row", row);
            param.put("belongid", belongid);
            param.put("authorid", authorid);
            // Request code 6003 goes through forwardRequestOnce, as the comment calls do, rather
            // than requestStatusOnce.
            ChatRequestHelper.forwardRequestOnce(this.commentService.context, "6003", new Gson().toJson(param),
                    new ResultCallback() {
                        @Override
                        public void onFailed(String errorMessage) {
                            // The transport's message is replaced by network_error, matching the
                            // handling in CommentService.
                            callback.onFailed(commentService.context.getString(R.string.network_error));
                        }

                        @Override
                        public void onSuccess(String message) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(message);
                                // A missing code, or a non-200 reply without message, throws here
                                // and is reported as network_error.
                                String error = jsonObject.getString("code");
                                if (error.equals("200")) {
                                    callback.onSuccess(message);
                                } else if (error.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                callback.onFailed(commentService.context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String errorMessage, String responseString) {
                            // Two-argument failures go to CallbackDispatcher together with this
                            // inner callback and the raw response.
                            CallbackDispatcher.notifyFailed(this, errorMessage, responseString);
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while sending are reported as network_error from the running
            // thread.
            callback.onFailed(this.commentService.context.getString(R.string.network_error));
        }
    }
}
