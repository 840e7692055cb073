/*
 * Sends encrypted POST requests over a shared OkHttp client and hands results back on the Android
 * main thread. There are two kinds of request: a server-sent-event text stream (streamChat), or a
 * single forwarded request whose body is parsed into a typed value (fetchSampleDict). Each request
 * gets a RequestSession that captures the account and base parameters at start, and starting a
 * request cancels the previous one in the same slot. Network threads only post to mainHandler,
 * where postResult lets just the first outcome through and deliverResult drops it if the session
 * was replaced, the client destroyed or the account changed. After destroy(), new requests return
 * silently.
 */
package com.galdarex.fishes.ui.ai;

import com.google.gson.Gson;
import lib.util.crypto.cipher.CommandEncryptor;

import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;

import com.galdarex.fishes.api.config.ApiConfig;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.account.VipInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AiStreamClient {
    public interface Callback<T> {
        void onSuccess(T data);

        void onError(AiTextApi.ApiException error);
    }

    /**
     * onExtra gets each chunk's reasoning text and onContent its text piece, while onSuccess gets
     * the whole accumulated text once at the end.
     */
    public interface StreamCallback extends Callback<String> {
        void onExtra(String value);

        void onContent(String value);
    }

    /**
     * Shared by every instance; the 90 s read timeout applies to each read, separately from the
     * six-minute timer that streamChat sets.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(90L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Slot for the forwarded request, while streamSession is the slot for the stream; isActive
     * compares them by identity, so replacing a slot silences the old session's pending
     * deliveries.
     */
    private RequestSession currentSession;
    private RequestSession streamSession;
    /**
     * Set only by destroy and never cleared.
     */
    private boolean destroyed;

    public void streamChat(boolean claudeAllowed, Map<String, Object> param, StreamCallback callback) {
        if (destroyed) return;
        cancelStream();
        RequestSession session = new RequestSession();
        // Assigned before enqueueing so that callbacks from this call pass isActive.
        streamSession = session;
        session.timeoutTask = () -> onTimeout(session, callback);
        // 360000 ms is six minutes for the whole stream; it is posted before the call is built, so
        // postResult can remove it even if building fails.
        mainHandler.postDelayed(session.timeoutTask, 360000L);
        try {
            // Trailing slashes are stripped so the path joins cleanly, e.g. "host//" becomes
            // "host" and then "host/chat/api/".
            String host = ApiConfig.writeUrl.replaceAll("/+$", "");
            // claudeAllowed picks the module and command as a pair; the module also goes into the
            // URL and the encryption.
            String module = claudeAllowed ? "14019" : "14038";
            String cmd = claudeAllowed ? "pseudoMaxBd" : "magicChatStream";
            session.call = httpClient.newCall(buildRequest(host + "/chat/api/", module, cmd, param, session));
            session.call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyError(session, true, callback, new AiTextApi.ApiException("NETWORK", "生成连接失败，已保留内容，请返回重试"));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    StringBuilder builder = new StringBuilder();
                    // The try-with-resources closes the response on every return and on every
                    // exception.
                    try (response) {
                        if (response.body() == null) throw new IOException();
                        String type = response.header("Content-Type", "").toLowerCase(Locale.ROOT);
                        // A JSON reply carries the whole answer at once; it is parsed before the
                        // status check, so an ApiException thrown by parseResponse reaches the
                        // caller unchanged through toError.
                        if (type.contains("json")) {
                            AiTextApi.ParsedResult parsed = AiTextApi.parseResponse(response.body().string());
                            if (!response.isSuccessful()) throw new IOException();
                            appendChunk(session, parsed, builder, callback);
                            finishWithText(session, builder, callback);
                            return;
                        }
                        // Any other reply must be a successful event stream, or it falls through
                        // to the generic interrupted-connection error.
                        if (!response.isSuccessful() || !type.contains("text/event-stream")) throw new IOException();
                        SseLineParser parser = new SseLineParser();
                        String line;
                        // Checking finished stops reading after a cancel or timeout; cancelling
                        // the call can also break the blocking read, and the exception it raises
                        // is then ignored by postResult.
                        while (!session.finished.get() && (line = response.body().source().readUtf8Line()) != null) {
                            String data = parser.parseLine(line);
                            // Lines for which the parser returns null carry no payload and are
                            // skipped.
                            if (data == null) continue;
                            AiTextApi.ParsedResult parsed = AiTextApi.parseResponse(data);
                            appendChunk(session, parsed, builder, callback);
                            if (parsed.finished) {
                                finishWithText(session, builder, callback);
                                return;
                            }
                        }
                        // The stream ended without a finished chunk, so whatever has accumulated
                        // is still delivered, or the EMPTY error.
                        if (!session.finished.get()) finishWithText(session, builder, callback);
                    } catch (Exception e) {
                        notifyError(session, true, callback, toError(e, "生成连接已中断，已保留内容，请返回重试"));
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building, encrypting or enqueueing the request.
            notifyError(session, true, callback, toError(e, "生成启动失败，请返回重试"));
        }
    }

    public void cancelStream() {
        // Nulling the slot makes chunks and results already posted for this session fail isActive.
        cancelSession(streamSession);
        streamSession = null;
    }

    public void fetchSampleDict(Callback<List<AiTextApi.AiModel>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("content", "modelPlateNew");
        param.put("appid", "aiwyc");
        forwardRequest("1185", "GetSampleDict", param, AiTextApi::parseModels, callback);
    }

    /**
     * removeCallbacksAndMessages(null) clears every delivery and the timeout still queued on this
     * client's handler.
     */
    public void destroy() {
        destroyed = true;
        cancelSession(currentSession);
        cancelStream();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void appendChunk(RequestSession session, AiTextApi.ParsedResult parsed, StringBuilder builder, StreamCallback callback) {
        // Only the network thread touches the builder, so it needs no locking.
        builder.append(parsed.text);
        mainHandler.post(() -> dispatchChunk(session, callback, parsed));
    }

    private void dispatchChunk(RequestSession session, StreamCallback callback, AiTextApi.ParsedResult parsed) {
        if (!isActive(session, true)) return;
        // A changed account cancels the stream; because the slot is then null, later chunks and
        // the final result are dropped.
        if (!isLoggedIn(session)) {
            cancelStream();
            callback.onError(new AiTextApi.ApiException("ACCOUNT_CHANGED", "账号已变化，请返回重试"));
            return;
        }
        // A chunk may carry reasoning, text, both or neither; empty parts are not reported.
        if (!parsed.reasoning.isEmpty()) callback.onExtra(parsed.reasoning);
        if (!parsed.text.isEmpty()) callback.onContent(parsed.text);
    }

    private void finishWithText(RequestSession session, StringBuilder builder, StreamCallback callback) {
        // Whitespace-only output counts as empty, e.g. "\n  " ends with the EMPTY error instead of
        // onSuccess.
        if (builder.toString().trim().isEmpty()) {
            notifyError(session, true, callback, new AiTextApi.ApiException("EMPTY", "未生成有效内容，请返回重试"));
            return;
        }
        postResult(session, true, callback, builder.toString(), null);
    }

    private <T> void forwardRequest(String module, String cmd, Object param, ResponseParser<T> parser, Callback<T> callback) {
        if (destroyed) return;
        // Only one forwarded request runs at a time, and starting one cancels the previous one.
        cancelSession(currentSession);
        RequestSession session = new RequestSession();
        currentSession = session;
        // The outer command is always ForwardPhp, while c, cmd and param inside the body name the
        // target call.
        Map<String, Object> forward = new HashMap<>();
        forward.put("Biz_APPID", "andpyy");
        forward.put("c", module);
        forward.put("cmd", cmd);
        // A copy of the common parameters is taken now, so later changes to them don't affect this
        // request.
        forward.put("base", new HashMap<>(ApiConfig.getCommonParams()));
        forward.put("param", param);
        try {
            session.call = httpClient.newCall(buildRequest(ApiConfig.bizUrl + "/biz/old/api/", module, "ForwardPhp", forward, session));
            session.call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyError(session, false, callback, new AiTextApi.ApiException("NETWORK", "模型加载失败，请重试"));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (response) {
                        if (!response.isSuccessful() || response.body() == null) throw new IOException();
                        // The parser runs on the network thread; anything it throws becomes an
                        // error through toError.
                        postResult(session, false, callback, parser.parse(response.body().string()), null);
                    } catch (Exception e) {
                        notifyError(session, false, callback, toError(e, "模型加载失败，请重试"));
                    }
                }
            });
        } catch (Exception e) {
            notifyError(session, false, callback, toError(e, "模型加载失败，请重试"));
        }
    }

    private <T> void postResult(RequestSession session, boolean stream, Callback<T> callback, T data, AiTextApi.ApiException error) {
        // The compare-and-set lets only the first result, error or timeout through, and every
        // later one is ignored.
        if (!session.finished.compareAndSet(false, true)) return;
        if (session.timeoutTask != null) mainHandler.removeCallbacks(session.timeoutTask);
        // Cancelling here also stops a stream that is still being read when the timeout fires.
        if (session.call != null) session.call.cancel();
        mainHandler.post(() -> deliverResult(session, stream, callback, error, data));
    }

    private void deliverResult(RequestSession session, boolean stream, Callback callback, AiTextApi.ApiException error, Object data) {
        if (!isActive(session, stream)) return;
        // The account check comes before both the error and the data.
        if (!isLoggedIn(session)) callback.onError(new AiTextApi.ApiException("ACCOUNT_CHANGED", "账号已变化，请返回重试"));
        else if (error != null) callback.onError(error);
        else callback.onSuccess(data);
    }

    private <T> void notifyError(RequestSession session, boolean stream, Callback<T> callback, AiTextApi.ApiException error) {
        postResult(session, stream, callback, null, error);
    }

    /**
     * Runs on the main thread from the handler and goes through the same first-outcome-wins path.
     */
    private void onTimeout(RequestSession session, StreamCallback callback) {
        notifyError(session, true, callback, new AiTextApi.ApiException("TIMEOUT", "生成超时，已保留内容，请返回重试"));
    }

    private boolean isActive(RequestSession session, boolean stream) {
        return !destroyed && (stream ? streamSession == session : currentSession == session);
    }

    // Compares the account captured when the request started with the current one.
    private boolean isLoggedIn(RequestSession session) {
        return VipInfo.verifySignature(session.uid, session.token, AccountSession.userId, AccountSession.getInstance().guestId);
    }

    private AiTextApi.ApiException toError(Exception exception, String fallback) {
        if (exception instanceof AiTextApi.ApiException) return (AiTextApi.ApiException) exception;
        // An IllegalArgumentException keeps its own message, while any other exception gets the
        // fallback text; both use the code FAILED.
        String message = exception instanceof IllegalArgumentException ? exception.getMessage() : fallback;
        return new AiTextApi.ApiException("FAILED", message);
    }

    private void cancelSession(RequestSession session) {
        if (session == null) return;
        // Marking the session finished makes later postResult calls no-ops and stops the stream's
        // read loop.
        session.finished.set(true);
        if (session.timeoutTask != null) mainHandler.removeCallbacks(session.timeoutTask);
        if (session.call != null) session.call.cancel();
    }

    private Request buildRequest(String root, String module, String cmd, Object param, RequestSession session) {
        // One timestamp in seconds is used for both the URL and the encryption, so the two always
        // match.
        long current = System.currentTimeMillis() / 1000L;
        String timestamp = String.valueOf(current);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("cmd", cmd);
        // Base parameters come from the session snapshot, not the current configuration.
        map.put("base", session.baseParams);
        map.put("param", param);
        String body = CommandEncryptor.INSTANCE.encrypt(new Gson().toJson(map), module, "andpyy", timestamp);
        // The query is appended directly after root, which ends in "/api/"; only the forwarded
        // command asks for JSON, and the stream commands ask for an event stream.
        return new Request.Builder().url(root + "c=" + module + "&v=9.1&a=andpyy&t=" + timestamp)
                .header("Accept", "ForwardPhp".equals(cmd) ? "application/json" : "text/event-stream")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
    }

    private interface ResponseParser<T> { T parse(String body); }

    // Account and base parameters as they were when the request started.
    private static final class RequestSession {
        final String uid;
        final String token;
        final Map<String, Object> baseParams;
        /**
         * The network thread and the main thread both read and set this flag, so it is atomic.
         */
        final AtomicBoolean finished;
        /**
         * Set after construction, once the request is built; the timeout task is only set for
         * streams.
         */
        Call call;
        Runnable timeoutTask;

        private RequestSession() {
            AccountSession.getInstance();
            uid = AccountSession.userId;
            token = AccountSession.getInstance().guestId;
            baseParams = new HashMap<>(ApiConfig.getBaseParams());
            finished = new AtomicBoolean();
        }
    }
}
