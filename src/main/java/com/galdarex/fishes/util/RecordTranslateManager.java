/*
 * Runs one speech-recognition session at a time on the Tencent AAI client and forwards its events
 * to a single RecognitionCallback. Every client call (start, stop, cancel, release) is queued on a
 * single-thread executor, so these calls run in order. Callback deliveries are posted through
 * HandlerUtils and run only while their session token still matches sessionId, recording is set
 * and the manager is not released. startRecording opens a session and stopRecording asks the
 * client to stop. onSuccess or the first error ends the session, and resetSession and release
 * abandon it by bumping sessionId.
 */
package com.galdarex.fishes.util;

import android.os.Handler;

import app.prefs.CacheStore;
import com.galdarex.fishes.handler.HandlerHost;
import com.galdarex.fishes.handler.HandlerUtils;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordTranslateManager implements HandlerHost {
    private static final String TAG = "RecordTranslateManagerT";
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile RecordTranslateManager instance;

    /**
     * Read once when the instance is built. It is parsed in the constructor, so a non-numeric
     * remote value leaves client null.
     */
    int appId;
    int projectId = 0; // 腾讯云项目ID
    /**
     * Both credentials are read from RemoteConfig when the instance is created, before the
     * constructor body runs.
     */
    String secretId = RemoteConfig.getInstance().getRecognizerSecretId();
    String secretKey = RemoteConfig.getInstance().getRecognizerSecretKey();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds recognized text keyed by sequence number. The TreeMap keeps the keys ascending, so
     * parts are joined in that order, and a newer text for the same number replaces the older one.
     */
    private final Map<Integer, String> segments = new TreeMap<>();

    private RecognitionCallback callback;
    private AAIClient client;
    /**
     * cancel, stop and release do nothing when there is no client. startRecognize throws instead,
     * so startRecognizer reports a start failure.
     */
    private RecognizerController controller = new RecognizerController() {
        @Override
        public void cancel() {
            if (client != null) {
                client.cancelAudioRecognize();
            }
        }

        @Override
        public void startRecognize(AudioRecognizeRequest request,
                                   AudioRecognizeResultListener resultListener,
                                   AudioRecognizeStateListener stateListener,
                                   AudioRecognizeConfiguration configuration) {
            if (client == null) {
                throw new IllegalStateException("Recognizer unavailable");
            }
            client.startAudioRecognize(request, resultListener, stateListener, configuration);
        }

        @Override
        public void release() {
            if (client != null) {
                client.release();
            }
        }

        @Override
        public void stop() {
            if (client != null) {
                client.stopAudioRecognize();
            }
        }
    };

    /**
     * released is set once by release and never cleared. sessionId is raised by startRecording and
     * resetSession, so listeners holding an older token are ignored.
     */
    private volatile boolean released;
    private volatile boolean recording;
    private volatile long sessionId;
    /**
     * Snapshot taken at session start. runIfSessionActive compares against it to notice an account
     * change during recording.
     */
    private String accountKey;

    /**
     * Any exception while configuring or building the client is swallowed. With client null, every
     * later start ends in reportError.
     */
    public RecordTranslateManager() {
        try {
            appId = Integer.parseInt(RemoteConfig.getInstance().getRecognizerAppId());
            ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
            ClientConfiguration.setAudioRecognizeWriteTimeout(5000);

            // AAIClient是语音识别请求类，appId、projectId、secretId为鉴权信息
            // LocalCredentialProvider为本地获取签名的类
            client = new AAIClient(MyApplication.getInstance(), appId, projectId, secretId, new LocalCredentialProvider(secretKey));
        }catch (Exception e){

        }

    }

    /**
     * Joins the user id, guest id, session id and cached access token with newlines, so a change
     * to any of the four makes the key differ.
     */
    private String buildAccountKey() {
        return AccountSession.userId + "\n"
                + AccountSession.getInstance().guestId + "\n"
                + AccountSession.sessionId + "\n"
                + CacheStore.get(MyApplication.getInstance(), "access_token", "");
    }

    private void postForSession(long token, Runnable action) {
        post(() -> runIfSessionActive(token, action));
    }

    /**
     * Skipped if the session was reset, released or ended before this queued task ran. A stop
     * failure ends the session through reportError.
     */
    private void stopRecognizer(long token) {
        if (!isSessionActive(token)) {
            return;
        }
        try {
            controller.stop();
        } catch (Exception e) {
            reportError(token, "录音结束失败，请重试");
        }
    }

    private void startRecognizer(long token,
                                 AudioRecognizeRequest request,
                                 AudioRecognizeResultListener resultListener,
                                 AudioRecognizeStateListener stateListener,
                                 AudioRecognizeConfiguration configuration) {
        if (!isSessionActive(token)) {
            return;
        }
        try {
            // Clears any recognition left from an earlier run. State is checked again afterwards
            // because resetSession or release may have ended this session while cancel ran.
            controller.cancel();
            if (!isSessionActive(token)) {
                return;
            }
            controller.startRecognize(request, resultListener, stateListener, configuration);
        } catch (Exception e) {
            reportError(token, "录音启动失败，请重试");
        }
    }

    private void cancelRecognizer() {
        try {
            controller.cancel();
        } catch (Exception e) {
            // ignore cancel failure
        }
    }

    /**
     * Drops the action for a stale token, and after release, which nulls callback. If the account
     * snapshot no longer matches, the session ends with an error instead.
     */
    private void runIfSessionActive(long token, Runnable action) {
        if (!isSessionActive(token) || callback == null) {
            return;
        }
        if (!buildAccountKey().equals(accountKey)) {
            reportError(token, "账号已变化，请重新录音");
            return;
        }
        action.run();
    }

    /**
     * Example: a session started with token 3 stops being active once resetSession makes sessionId
     * 4, recording is cleared, or release runs.
     */
    private boolean isSessionActive(long token) {
        return !released && recording && token == sessionId;
    }

    /**
     * The outer read avoids locking after creation. The inner read stops two threads from both
     * constructing an instance.
     */
    public static RecordTranslateManager getInstance() {
        if (instance == null) {
            synchronized (RecordTranslateManager.class) {
                if (instance == null) {
                    instance = new RecordTranslateManager();
                }
            }
        }
        return instance;
    }

    public interface RecognitionCallback {
        void onStartRecord(AudioRecognizeRequest request);

        void onStopRecord(AudioRecognizeRequest request);

        void onResult(String result);

        void onComplete();

        void onError(String message);
    }

    public void setCallback(RecognitionCallback callback) {
        this.callback = callback;
    }

    public interface RecognizerController {
        void cancel();

        void startRecognize(AudioRecognizeRequest request,
                            AudioRecognizeResultListener resultListener,
                            AudioRecognizeStateListener stateListener,
                            AudioRecognizeConfiguration configuration);

        void release();

        void stop();
    }

    /**
     * Ignored while a session is open or after release. The request, listeners and configuration
     * are built on the calling thread, and only the client start is queued.
     */
    public void startRecording() {
        if (released || recording) {
            return;
        }
        // Every listener below captures this token, so its events are dropped once a later session
        // or a reset moves sessionId on.
        final long token = ++sessionId;
        recording = true;

        accountKey = buildAccountKey();
        segments.clear();

        AudioRecognizeRequest request = new AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(new AudioRecordDataSource(false))
                // 识别引擎
                .setEngineModelType("16k_zh")
                // 过滤脏词
                .setFilterDirty(0)
                // 过滤语气词
                .setFilterModal(0)
                // 过滤标点符号
                .setFilterPunc(0)
                // 将数字由口语化转换为书面化
                .setConvert_num_mode(1)
                // 过滤静语音
                .setNeedvad(1)
                // 输出分词信息
                .setWordInfo(1)
                .build();

        AudioRecognizeResultListener resultListener = new AudioRecognizeResultListener() {
            @Override
            public void onSliceSuccess(AudioRecognizeRequest recordRequest,
                                       AudioRecognizeResult result, int seqNum) {
                // Slice and segment results both go through postSegment under their seqNum key.
                postSegment(token, seqNum, result.getText());
            }

            @Override
            public void onSegmentSuccess(AudioRecognizeRequest recordRequest,
                                         AudioRecognizeResult result, int seqNum) {
                postSegment(token, seqNum, result.getText());
            }

            @Override
            public void onSuccess(AudioRecognizeRequest request,
                                  String result) {
                // The result string is not used. finishRecognition clears recording and then
                // delivers onComplete.
                postForSession(token, this::finishRecognition);
            }


            @Override
            public void onFailure(AudioRecognizeRequest recordRequest,
                                  ClientException clientException,
                                  ServerException serverException,
                                  String message) {
                // The exception details are discarded, and the callback receives only this fixed
                // message.
                reportError(token, "识别失败，请检查网络后重试");
            }

            private void finishRecognition() {
                recording = false;
                callback.onComplete();
            }
        };

        AudioRecognizeStateListener stateListener = new AudioRecognizeStateListener() {
            @Override
            public void onStartRecord(AudioRecognizeRequest request) {
                postForSession(token, () -> dispatchStartRecord(request));
            }

            @Override
            public void onStopRecord(AudioRecognizeRequest recordRequest) {
                postForSession(token, () -> dispatchStopRecord(recordRequest));
            }

            @Override
            public void onSilentDetectTimeOut() {

            }

            @Override
            public void onNextAudioData(short[] data, int finalFlag) {

            }

            @Override
            public void onVoiceVolume(AudioRecognizeRequest request, int volume) {

            }

            private void dispatchStartRecord(AudioRecognizeRequest request) {
                callback.onStartRecord(request);
            }

            private void dispatchStopRecord(AudioRecognizeRequest request) {
                callback.onStopRecord(request);
            }
        };

        AudioRecognizeConfiguration config = new AudioRecognizeConfiguration.Builder()
                .setSilentDetectTimeOut(false)
                .audioFlowSilenceTimeOut(5000)
                .minVolumeCallbackTime(80)
                .build();

        // Queued behind any stop or cancel already waiting on the executor.
        executor.execute(() -> startRecognizer(token, request, resultListener, stateListener, config));
    }

    /**
     * recording stays true after stopRecording until onSuccess or an error arrives, so a second
     * toggle before then issues another stop, not a new start.
     */
    public void toggleRecording() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    public void resetSession() {
        // Invalidates every captured token, so pending listener events and queued stop or start
        // tasks become no-ops. removeAllCallbacks also drops runnables already posted to the
        // handler.
        sessionId += 1;
        recording = false;
        removeAllCallbacks();
        // Once release has shut the executor down, execute would reject the task, so it is not
        // queued.
        if (!executor.isShutdown()) {
            executor.execute(this::cancelRecognizerTask);
        }
    }

    /**
     * Runs only once. resetSession queues a cancel before released is set, and releaseRecognizer
     * is queued before shutdown. shutdown still runs already queued tasks but refuses new ones, so
     * the client is cancelled and then released.
     */
    public void release() {
        if (released) {
            return;
        }
        resetSession();
        released = true;
        callback = null;
        executor.execute(this::releaseRecognizer);
        executor.shutdown();
    }

    public void stopRecording() {
        if (released || !recording) {
            return;
        }
        // Does not bump sessionId, so results still arriving for this session keep passing the
        // token check.
        final long token = sessionId;
        executor.execute(() -> stopRecognizer(token));
    }

    private void releaseRecognizer() {
        try {
            controller.release();
        } catch (Exception e) {
            // ignore release failure
        }
    }

    private void cancelRecognizerTask() {
        try {
            controller.cancel();
        } catch (Exception e) {
            // ignore cancel failure
        }
    }

    /**
     * Can be called from any thread. The handling is posted so that it runs through the handler
     * like other deliveries.
     */
    private void reportError(long token, String message) {
        post(() -> handleError(token, message));
    }

    /**
     * Only the first error in an active session acts, because clearing recording turns later
     * errors and events for this token into no-ops. The cancel is queued, and the callback hears
     * about the error without waiting for the cancel to finish.
     */
    private void handleError(long token, String message) {
        if (!isSessionActive(token)) {
            return;
        }
        recording = false;
        executor.execute(this::cancelRecognizer);
        if (callback != null) {
            callback.onError(message);
        }
    }

    private void postSegment(long token, int seqNum, String text) {
        postForSession(token, () -> appendSegment(text, seqNum));
    }

    /**
     * Rebuilds the whole transcript on each call, ending every part with CR LF. Example: keys 0
     * "hello" and 1 "world" give "hello\r\nworld\r\n". A null text adds nothing but still re-sends
     * the current transcript.
     */
    private void appendSegment(String text, int seqNum) {
        if (text != null) {
            segments.put(seqNum, text);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : segments.values()) {
            sb.append(part).append("\r\n");
        }
        callback.onResult(sb.toString());
    }

    /**
     * Each HandlerHost method delegates to HandlerUtils, keyed by this instance.
     */
    @Override
    public Handler getHandler() {
        return HandlerUtils.getHandler(this);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delay) {
        return HandlerUtils.postDelayed(this, runnable, delay);
    }

    @Override
    public boolean postAtTime(Runnable runnable, long uptimeMillis) {
        return HandlerUtils.postAtTime(this, runnable, uptimeMillis);
    }

    @Override
    public boolean post(Runnable runnable) {
        return HandlerUtils.post(this, runnable);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        HandlerUtils.removeCallbacks(this, runnable);
    }

    @Override
    public void removeAllCallbacks() {
        HandlerUtils.removeAllCallbacks(this);
    }
}
