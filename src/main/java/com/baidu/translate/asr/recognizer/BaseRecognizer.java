/*
 * Holds a recognizer's shared lifecycle: start resets state, cancels pending TTS tasks and hands
 * off to the subclass. Results, partials and errors are posted to the main thread before they
 * reach the AsrEventListener. Final results are stored through RecognitionDao and kept as
 * pendingResult, so tryTtsSynthesis can speak them and synthesize can later replay a stored record
 * by id. params is read on start, delivery and TTS paths, so setParams must come first.
 */
package com.baidu.translate.asr.recognizer;

import android.content.Context;

import com.baidu.translate.asr.AsrEventListener;
import com.baidu.translate.asr.recognition.Language;
import com.baidu.translate.asr.recognition.RecognitionRecord;
import com.baidu.translate.asr.recognition.RecognitionResponse;
import com.baidu.translate.asr.recognition.RecordConverter;
import com.baidu.translate.asr.recognition.storage.RecognitionDao;
import com.baidu.translate.asr.recognition.storage.RecognitionDatabase;
import com.baidu.translate.asr.tts.TaskBase;
import com.baidu.translate.asr.tts.TaskManager;
import com.baidu.translate.asr.util.Logger;
import com.baidu.translate.asr.util.MainThreadUtil;

public abstract class BaseRecognizer {
    Context context;
    /**
     * Set by every deliverResult and deliverError and cleared by start; BaiduRecognizer uses it to
     * tell whether asr.finish still owes an answer.
     */
    boolean finished;
    RecognizeParams params;
    /**
     * Latest delivered result, cleared by start and by every error; tryTtsSynthesis reads it.
     */
    private RecognitionResponse pendingResult;
    private AsrEventListener callback;
    /**
     * Obtained lazily from TaskManager and reused by both tryTtsSynthesis and synthesize.
     */
    private TaskBase ttsEngine;

    protected abstract void onCancel();

    protected abstract void onRelease();

    protected abstract void onStart(String str, String str2);

    protected abstract void onStop();

    BaseRecognizer(Context context2) {
        this.context = context2;
    }

    private void notifyTtsListener(RecognitionRecord record) {
        // Persists the record so synthesize can find it by id later; nothing is stored when no dao
        // is available.
        RecognitionDao dao = RecognitionDatabase.getDao(this.context);
        if (dao != null) {
            dao.insert(record);
        }
    }

    private void deferPartial(String text) {
        deliverPartial(text);
    }

    private void deferError(int errCode, String errMsg) {
        deliverError(errCode, errMsg);
    }

    private void reportError(TaskBase.Listener listener, String id, int errCode, String errMsg) {
        if (listener != null) {
            listener.onError(id, errCode, errMsg);
        }
    }

    private void deferResult(RecognitionResponse details) {
        deliverResult(details);
    }

    /**
     * finished and pendingResult are set on the calling thread before posting, and again when the
     * method re-enters on the main thread. The record is stored and sent as type 0 only when a
     * callback exists, but TTS runs whenever ttsEnabled is set.
     */
    final void deliverResult(RecognitionResponse details) {
        this.finished = true;
        this.pendingResult = details;
        if (MainThreadUtil.isMainThread()) {
            if (this.callback != null) {
                RecognitionRecord record = details.toRecord();
                notifyTtsListener(record);
                this.callback.onResult(0, record);
            }
            if (this.params.ttsEnabled) {
                tryTtsSynthesis();
                return;
            }
            return;
        }
        MainThreadUtil.runOnMainThread(() -> deferResult(details));
    }

    /**
     * Partials are sent as type 1 records carrying only srcText; with no callback nothing is
     * posted.
     */
    final void deliverPartial(String text) {
        if (this.callback != null) {
            if (MainThreadUtil.isMainThread()) {
                RecognitionResponse partial = new RecognitionResponse();
                partial.srcText = text;
                this.callback.onResult(1, partial.toRecord());
                return;
            }
            MainThreadUtil.runOnMainThread(() -> deferPartial(text));
        }
    }

    public final void start(String from, String to) {
        // Only logs; start continues for any target language.
        if (!Language.isExtendedCode(to)) {
            Logger.debug("Recognizer", "[asr start] tts not supported");
        }
        this.finished = false;
        this.pendingResult = null;
        // Cancelling all TTS tasks first keeps speech from the previous session from overlapping
        // the new one.
        initTts();
        onStart(from, to);
    }

    /**
     * Errors reach the callback as type 0 records with errorCode and errorMsg set. Clearing
     * pendingResult keeps a later tryTtsSynthesis from speaking an earlier result.
     */
    final void deliverError(int errCode, String errMsg) {
        this.finished = true;
        this.pendingResult = null;
        if (MainThreadUtil.isMainThread()) {
            RecognitionResponse error = new RecognitionResponse();
            error.errorCode = errCode;
            error.errorMsg = errMsg;
            AsrEventListener asrEventListener = this.callback;
            if (asrEventListener != null) {
                asrEventListener.onResult(0, error.toRecord());
                return;
            }
            return;
        }
        MainThreadUtil.runOnMainThread(() -> deferError(errCode, errMsg));
    }

    public void setParams(RecognizeParams params2) {
        this.params = params2;
    }

    public final void cancel() {
        onCancel();
    }

    public final void stop() {
        onStop();
    }

    /**
     * Returns -1001 when the pending result's target is not an extended code and the engine's
     * start value when it runs. It returns 0 when there is no successful pending result or no
     * engine could be obtained.
     */
    public final int tryTtsSynthesis() {
        RecognitionResponse response = this.pendingResult;
        if (response != null && response.errorCode == 0) {
            if (!Language.isExtendedCode(this.pendingResult.toLang)) {
                return -1001;
            }
            if (this.ttsEngine == null) {
                this.ttsEngine = TaskManager.obtain(this.context, this.params);
            }
            if (this.ttsEngine != null) {
                this.ttsEngine.setConfig(this.params);
                return this.ttsEngine.start(this.pendingResult);
            }
        }
        return 0;
    }

    public final void initTts() {
        TaskManager.cancelAll();
    }

    public final void release() {
        // Closes the shared database, then lets the subclass detach from the speech engine.
        RecognitionDatabase.close();
        onRelease();
    }

    public void setCallback(AsrEventListener callback2) {
        this.callback = callback2;
    }

    /**
     * Failures go only to the listener, and only if it is non-null: 1001 when no dao is available,
     * 1002 for an unknown id and 1003 when no engine can be obtained.
     */
    public final void synthesize(String id, TaskBase.Listener listener2) {
        RecognitionDao dao = RecognitionDatabase.getDao(this.context);
        if (dao == null) {
            reportError(listener2, id, 1001, "Id not found: " + id);
            return;
        }
        RecognitionRecord details = dao.findById(id);
        if (details == null) {
            reportError(listener2, id, 1002, "Id not found: " + id);
            return;
        }
        if (this.ttsEngine == null) {
            this.ttsEngine = TaskManager.obtain(this.context, this.params);
        }
        if (this.ttsEngine == null) {
            reportError(listener2, id, 1003, "TTS engine init failed: " + id);
            return;
        }
        this.ttsEngine.setConfig(this.params);
        this.ttsEngine.execute(RecordConverter.toResponse(details), listener2);
    }
}
