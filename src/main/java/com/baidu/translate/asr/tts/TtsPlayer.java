/*
 * Fetches spoken audio for a text into a local cache file and plays it with a MediaPlayer,
 * reporting the outcome of one utterance to one listener. play does its work on a background
 * thread: it checks the cache, downloads on a miss, checks the response Content-Type, then hands
 * the file to playFile. The singleton's fields hold the state of the current request and are
 * cleared by reset. A cancel or a newer play therefore makes an older download end without a
 * callback. Playback completion ends in onSuccess through reset(true), and failures end in onError
 * through reportError.
 */
package com.baidu.translate.asr.tts;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.translate.asr.util.FileCache;
import com.baidu.translate.asr.util.Logger;
import com.baidu.translate.asr.http.HttpClient;
import com.baidu.translate.asr.http.HttpParams;
import com.baidu.translate.asr.http.HttpResponse2;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 下载并播放TTS音频，带本地缓存
 */
class TtsPlayer {

    /**
     * Single shared instance; release() nulls it so the next getInstance builds a fresh player
     * with a newly resolved cache folder.
     */
    private static TtsPlayer instance;
    /**
     * requestKey is the URL of the current request. A download whose URL no longer matches it on
     * return has been superseded or cancelled. downloadingKey blocks a second download of the same
     * URL while one is underway.
     */
    private String requestKey, downloadingKey;
    private String cacheDir;
    private MediaPlayer mediaPlayer;
    private TaskBase.Listener listener;
    private String utteranceId;

    static TtsPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new TtsPlayer(context);
        }

        return instance;
    }

    private TtsPlayer(Context context) {
        cacheDir = FileCache.getTtsDir(context);
    }

    void setListener(TaskBase.Listener listener) {
        this.listener = listener;

    }


    /**
     * self=true reports onSuccess for the current utterance before clearing. reportError passes
     * false because it has already sent onError. Clearing requestKey here is what makes in-flight
     * downloads drop their result.
     */
    void reset(boolean self) {
        if (this.listener != null && self) {
            this.listener.onSuccess(this.utteranceId);
        }

        this.requestKey = null;
        this.downloadingKey = null;
        this.utteranceId = null;
        this.listener = null;

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void release() {
        this.reset(true);
        instance = null;
    }

    /**
     * Stops the current clip and forgets the pending request, so a download still running ends
     * silently. cancelCallback=true drops the listener unnotified; otherwise it is told the
     * utterance ended.
     */
    void cancel(boolean cancelCallback) {
        if (cancelCallback) {
            this.listener = null;
        }
        this.reset(true);
    }

    void play(final String text, final Map<String, String> config, String utteranceId) {
        // The network fetch and MediaPlayer.prepare block, so a call from the main thread reruns
        // itself on a new named thread, which then takes the else branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread th = new Thread(() -> TtsPlayer.this.playOnBackground(text, config, utteranceId));
            th.setName("play-tts-" + Math.random());
            th.start();

        } else {
            // Null or empty text fails with 1040 before any request state is set.
            if (TextUtils.isEmpty(text)) {
                reportErrorCode(1040);
                return;
            }


            HttpParams params = new HttpParams(config);
            final String requestUrl = HttpClient.buildUrl(text, params);
            // Set before the download so that a later play or cancel can overwrite it, and the
            // staleness checks below see the change.
            this.requestKey = requestUrl;
            this.utteranceId = utteranceId;
            // The file name comes from HttpClient.buildSignedUrl for the same text and params, so
            // a repeated request finds its cached file and skips the network.
            File ttsFile = new File(cacheDir,
                    TtsPlayer.buildFileName(text, params));

            // 播放已下载的文件
            final String fileToPlay;
            if (!ttsFile.exists()) {
                Logger.info("TTSPlayer", "音频文件未下载：" + ttsFile.getName());
                // 如果正在下载同一个文件，则跳过
                if (requestUrl.equals(this.downloadingKey)) {
                    return;
                }

                // 创建TTS缓存目录
                if (!ttsFile.getParentFile().exists()) {
                    try {
                        boolean created = ttsFile.getParentFile().mkdirs();
                        if (!created) {
                            reportErrorCode(1060);
                            return;
                        }
                    } catch (Exception e) {
                        reportErrorCode(1060);
                        return;
                    }
                }

                this.downloadingKey = requestUrl;

                // 下载TTS文件
                HttpClient client = new HttpClient();
                // The cache file path travels to fetch through the params.
                params.setUrl(ttsFile.getAbsolutePath());
                HttpResponse2 response = client.fetch(null, requestUrl, params);
                if (!response.isSuccess()) {
                    // Remove any partial file so it is not later mistaken for a cached clip.
                    if (ttsFile.exists()) {
                        ttsFile.delete();
                    }
                    // A superseded or cancelled request drops the failure without notifying
                    // anyone.
                    if (!requestUrl.equals(this.requestKey)) {
                        return;
                    }
                    reportError(1030, response.statusCode);
                    Logger.debug("TTSPlayer", "TTS文件下载失败：" + requestUrl);
                    return;
                }


                // 下载成功
                String contentType = null;
                if (response.headers != null) {
                    List<String> contentTypeList = response.headers.get("Content-Type");
                    if (contentTypeList != null && contentTypeList.size() > 0) {
                        contentType = contentTypeList.get(0);
                    }
                }

                Logger.info("TTSPlayer", "TTS Content-Type: " + contentType);

                // audio/wav audio/mpeg
                // application/json application/octet-stream application/x-protobuf

                boolean valid = true;
                // Examples: a null type, "audio/mpeg" and "application/octet-stream" stay valid.
                // "application/json" and "text/html" are rejected.
                if (contentType != null && !contentType.startsWith("audio/")) {
                    // application/octet-stream
                    // application/x-protobuf
                    if (contentType.startsWith("application/")) {
                        if (contentType.equals("application/json")) {
                            valid = false;
                        }
                    } else {
                        valid = false;
                    }
                }

                // Checked after the download and before reporting or playing, because the request
                // may have been cancelled or replaced while fetch blocked.
                if (!requestUrl.equals(this.requestKey)) {
                    return;
                }

                // 合法性检查
                if (!valid) {
                    reportError(1050, response.statusCode);
                    Logger.debug("TTSPlayer", "TTS文件不是音频：" + contentType + "  " + requestUrl);
                    return;
                }

                fileToPlay = ttsFile.getAbsolutePath();

            } else {
                Logger.info("TTSPlayer", "直接从缓存播放TTS：" + ttsFile.getPath());
                fileToPlay = ttsFile.getPath();
            }

            playFile(fileToPlay);

        }
    }


    // 播放TTS
    private void playFile(String path) {
        // Release any previous clip so only one MediaPlayer is held at a time.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }

        try {
            Logger.info("TTSPlayer", "正在播放TTS MP3：" + path);
            mediaPlayer = new MediaPlayer();
            // Completion calls reset(true), which sends onSuccess to the listener and frees the
            // player.
            mediaPlayer.setOnCompletionListener(mp -> TtsPlayer.this.onPlaybackComplete(mp));
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the unplayable file forces the next play of this text to download again
            // instead of failing from the cache.
            new File(path).delete();

            reportErrorCode(1050);
            Logger.debug("TTSPlayer", "TTS文件播放失败：" + path);
        }
    }

    private void onPlaybackComplete(MediaPlayer player) {
        this.reset(true);
    }


    // 生成TTS文件名
    private static String buildFileName(String path, HttpParams params) {
        return HttpClient.buildSignedUrl(path, params);
    }

    private void reportErrorCode(int errorCode) {
        this.reportError(errorCode, 0);
    }

    /**
     * Example: code 1030 with status 500 yields the 1030 message followed by "(status: 500)",
     * while status 0 adds nothing. The listener is notified at most once and then cleared, so
     * reset(false) sends no success callback.
     */
    private void reportError(int errorCode, int statusCode) {
        String errorMessage = TtsErrorMessages.getErrorMessage(errorCode);
        if (statusCode != 0) {
            errorMessage += "(status: " + statusCode + ")";
        }
        if (this.listener != null) {
            this.listener.onError(utteranceId, errorCode, errorMessage);
            this.listener = null;
        }
        this.reset(false);
    }

    private void playOnBackground(final String text, final Map<String, String> config, String utteranceId) {
        this.play(text, config, utteranceId);


    }

}
