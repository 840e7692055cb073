/*
 * Singleton client that sends files through the inherited AudioExportHelper upload routines under
 * fixed type tags such as "Conf", "share", "opinion", "realVoice" and "music". The first
 * getInstance call stores its Context in the inherited context field. Most methods wrap the
 * caller's callback so that success and one-argument failures pass straight through, while
 * two-argument failures go to CallbackDispatcher. A Handler field shows string messages tagged
 * MSG_RESULT as toasts.
 */
package com.galdarex.fishes.audio.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.prefs.ToastUtil;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.util.FileUtil;

import java.util.UUID;

public class ShareClient extends AudioExportHelper {
    private static final int MSG_RESULT = 0;

    private static ShareClient instance = null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the client, and
     * toasts msg.obj cast to String for MSG_RESULT.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ShareClient.MSG_RESULT:
                    String result = (String) msg.obj;
                    ToastUtil.showToast(context, result);
                    break;
            }
        }
    };

    /**
     * Only the first call's ctx is kept; later calls return the existing client whatever Context
     * they pass.
     */
    public static ShareClient getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ShareClient.class) {
                if (instance == null) {
                    instance = new ShareClient(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a client and the context field is set once
     * at creation.
     */
    private ShareClient(Context ctx) {
        this.context = ctx;
    }

    /**
     * Passes the caller's callback unwrapped, so unlike uploadShare a two-argument failure reaches
     * the caller directly. The fourth argument is an empty string.
     */
    public void uploadConfig(Context ctx, String filePath, String author, com.galdarex.fishes.audio.callback.ResultCallback callback) {
        uploadMp3WithTag("Conf", filePath, author, "", callback, ctx);
    }

    /**
     * Same routine as uploadConfig but under the "share" type, with micVolume in the fourth
     * argument slot and failures split between the caller and CallbackDispatcher.
     */
    public void uploadShare(Context ctx, String filePath, String author, String micVolume, com.galdarex.fishes.audio.callback.ResultCallback callback) {
        uploadMp3WithTag("share", filePath, author, micVolume, new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }

            @Override
            public void onFailed(String code, String message) {
                CallbackDispatcher.notifyFailed(this, code, message);
            }
        }, ctx);
    }

    /**
     * Uses uploadFile rather than the MP3 routines and relays success only, as a no-argument call
     * on the caller's SuccessCallback.
     */
    public void submitOpinion(Context ctx, String filePath, String author, SuccessCallback callback) {
        uploadFile("opinion", filePath, author, new ResultCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {

            }
        }, ctx);
    }

    /**
     * Uses uploadMp3Result, not uploadMp3WithTag, even though the type tag matches uploadConfig's
     * "Conf".
     */
    public void fetchConfig(Context ctx, String filePath, String author, com.galdarex.fishes.audio.callback.ResultCallback callback) {
        // The single-argument failure is passed on to the caller.
        uploadMp3Result("Conf", filePath, author, new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }

            @Override
            public void onFailed(String code, String message) {
                CallbackDispatcher.notifyFailed(this, code, message);
            }
        }, ctx);
    }

    /**
     * fetchMp3Url takes the Context first and the callback last, unlike the other inherited calls
     * here, and receives channel in the third position.
     */
    public void uploadWithCallback(Context ctx, String filePath, String channel, com.galdarex.fishes.audio.callback.ResultCallback callback) {
        fetchMp3Url(ctx, filePath, channel, new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }

            @Override
            public void onFailed(String code, String message) {
                CallbackDispatcher.notifyFailed(this, code, message);
            }
        });
    }

    /**
     * Identical in shape to submitOpinion, differing only in the "realVoice" type tag.
     */
    public void submitRealVoice(Context ctx, String filePath, String author, SuccessCallback callback) {
        uploadFile("realVoice", filePath, author, new ResultCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
            }
        }, ctx);
    }

    /**
     * Each call gets a distinct author of the form "feedback_" plus a random UUID, so repeated
     * image submissions do not share a name.
     */
    public void submitFeedbackImage(Context ctx, String localPath, com.galdarex.fishes.audio.callback.ResultCallback callback) {
        String type = "opinion";
        String author = "feedback_" + UUID.randomUUID();
        String ext = FileUtil.getExtension(localPath);
        // When FileUtil yields null or an empty extension, "png" is sent in the fourth slot
        // instead.
        if (ext == null || ext.isEmpty()) {
            ext = "png";
        }
        uploadMp3WithTag(type, localPath, author, ext, callback, ctx);
    }

    /**
     * Same wrapping as fetchConfig, sent under the "music" type.
     */
    public void uploadMusic(Context ctx, String filePath, String author, com.galdarex.fishes.audio.callback.ResultCallback callback) {
        uploadMp3Result("music", filePath, author, new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }

            @Override
            public void onFailed(String code, String message) {
                CallbackDispatcher.notifyFailed(this, code, message);
            }
        }, ctx);
    }
}
