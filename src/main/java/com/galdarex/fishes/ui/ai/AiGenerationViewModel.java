/*
 * Tracks one streaming text generation and reveals the streamed text bit by bit on the main
 * looper. Stream callbacks append chunks to two code-point buffers: extra text goes to the
 * secondary buffer and content goes to the primary one. scheduleFlush then posts flush every 20
 * ms, which moves a slice of code points from the secondary buffer first and then from the
 * primary. publishState turns the consumed text and the flags into a StreamState on LiveData. The
 * started, finished and cancelled flags block a second start, callbacks that arrive after the
 * first terminal result, and work after cancel. A failure is held until takePendingError reads it.
 */
package com.galdarex.fishes.ui.ai;

import app.prefs.CacheStore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.cache.ChargeCache;

import java.util.Map;

public final class AiGenerationViewModel extends ViewModel {
    /**
     * Passed to readCodePoints to move everything still buffered into the consumed part in one
     * step.
     */
    private static final int MAX_LIMIT = Integer.MAX_VALUE;
    private final MutableLiveData<StreamState> stateLiveData = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CodePointBuffer primaryBuffer = new CodePointBuffer();
    private final CodePointBuffer secondaryBuffer = new CodePointBuffer();
    private final Runnable flushRunnable = this::flush;
    private AiStreamClient generator;
    /**
     * Set by onError or by restoreResult with an incomplete result, and cleared by
     * takePendingError.
     */
    private AiTextApi.ApiException pendingError;
    private boolean started;
    private boolean cancelled;
    /**
     * Set by the first content chunk. From then on canConfirm depends only on secondary text still
     * waiting to be revealed.
     */
    private boolean mainChunkSeen;
    private boolean succeeded;
    private boolean finished;
    /**
     * True while a flush is posted, so at most one flush is pending at any time.
     */
    private boolean flushScheduled;

    @Override
    protected void onCleared() {
        // Removes pending flushes and destroys the stream client when the ViewModel goes away.
        cancel();
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Rebuilds a finished state without streaming. Each buffer is appended, finished off like the
     * stream callbacks do, and read out in full, so the first publish already shows all the text.
     * Setting started makes a later start() return early.
     */
    void restoreResult(String content, String think, boolean completed) {
        started = true;
        finished = true;
        succeeded = completed;
        secondaryBuffer.append(think);
        secondaryBuffer.replaceDanglingSurrogate();
        secondaryBuffer.readCodePoints(MAX_LIMIT);
        primaryBuffer.append(content);
        primaryBuffer.replaceDanglingSurrogate();
        primaryBuffer.readCodePoints(MAX_LIMIT);
        if (!completed) {
            // An incomplete restored result becomes a pending INTERRUPTED error for the UI to
            // report.
            pendingError = new AiTextApi.ApiException("INTERRUPTED", "生成已中断，请返回重新生成");
        }
        publishState();
    }

    /**
     * Only the first call does anything. It creates the client, publishes the initial state and
     * starts streaming with the given params.
     */
    void start(Context context, boolean updatePlagiarism,
               java.util.Map<String, Object> params) {
        if (started) {
            return;
        }
        started = true;
        // The application context is kept for the usage-counter update in onSuccess.
        Context appContext = context.getApplicationContext();
        generator = new AiStreamClient();
        // Initial state: nothing revealed and not finished, so empty and generating are true, and
        // canConfirm is true because no content chunk has arrived yet.
        publishState();
        generator.streamChat(updatePlagiarism, params, new AiStreamClient.StreamCallback() {
            @Override
            public void onExtra(String text) {
                // Chunks that arrive after cancel are dropped.
                if (cancelled) {
                    return;
                }
                secondaryBuffer.append(text);
                scheduleFlush();
            }

            @Override
            public void onContent(String text) {
                if (cancelled) {
                    return;
                }
                mainChunkSeen = true;
                primaryBuffer.append(text);
                scheduleFlush();
            }

            @Override
            public void onSuccess(String finalText) {
                // The finished guard lets only the first of onSuccess and onError take effect.
                if (cancelled || finished) {
                    return;
                }
                finished = true;
                primaryBuffer.replaceDanglingSurrogate();
                secondaryBuffer.replaceDanglingSurrogate();
                succeeded = true;
                // When checkAvailability is true, a refresh event is posted. Otherwise the local
                // counter for the mode is raised by one, for example "ai_limit" going from 2 to 3.
                if (ChargeCache.getInstance().checkAvailability()) {
                    RxBus.get().post("refresh",
                            new TagMessage("ai_sync"));
                } else {
                    String limitKey = updatePlagiarism ? "wyc_limit" : "ai_limit";
                    int used = (Integer) CacheStore.get(appContext, limitKey, 0);
                    CacheStore.put(appContext, limitKey, used + 1);
                }
                // Publishing before the flush exposes finished at once. generating stays true
                // until both buffers are drained.
                publishState();
                scheduleFlush();
            }

            @Override
            public void onError(AiTextApi.ApiException error) {
                if (cancelled || finished) {
                    return;
                }
                finished = true;
                primaryBuffer.replaceDanglingSurrogate();
                secondaryBuffer.replaceDanglingSurrogate();
                // The error is stored, not shown; the UI collects it through takePendingError.
                pendingError = error;
                publishState();
                scheduleFlush();
            }
        });
    }

    /**
     * cancelled is never reset, so a cancelled ViewModel ignores all later callbacks and flushes.
     */
    void cancel() {
        cancelled = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (generator != null) {
            generator.destroy();
        }
    }

    /**
     * Hands the error out only once; a second call returns null.
     */
    AiTextApi.ApiException takePendingError() {
        AiTextApi.ApiException error = pendingError;
        pendingError = null;
        return error;
    }

    LiveData<StreamState> getState() {
        return stateLiveData;
    }

    // Reveals buffered text step by step, the secondary stream first.
    private void flush() {
        flushScheduled = false;
        if (cancelled) {
            return;
        }
        CodePointBuffer priority = secondaryBuffer.hasRemaining()
                ? secondaryBuffer : primaryBuffer;
        int available = priority.remaining();
        // Slice size is remaining/15, clamped to 2..40. For example, 300 waiting code points give
        // 20, 10 give 2, and 900 give 40.
        int count = Math.max(2, Math.min(40, available / 15));
        priority.readCodePoints(count);
        publishState();
        // Reschedules itself until both buffers are empty.
        scheduleFlush();
    }

    private void publishState() {
        // generating is true while the stream is open or while text is still waiting to be
        // revealed.
        boolean hasBufferedCode = primaryBuffer.hasRemaining() || secondaryBuffer.hasRemaining();
        boolean currentlyGenerating = !finished || hasBufferedCode;
        String content = primaryBuffer.consumed();
        String think = secondaryBuffer.consumed();
        // canConfirm is true while extra text is still being revealed, or while the stream is open
        // and no content has arrived.
        boolean canConfirm = secondaryBuffer.hasRemaining() || (!finished && !mainChunkSeen);
        // empty means nothing revealed and not finished. showRetry is true only after success with
        // all text revealed.
        stateLiveData.setValue(new StreamState(content, think,
                content.isEmpty() && think.isEmpty() && !finished,
                currentlyGenerating,
                finished && succeeded && !hasBufferedCode,
                canConfirm));
    }

    private void scheduleFlush() {
        if (cancelled || flushScheduled) {
            return;
        }
        if (primaryBuffer.hasRemaining() || secondaryBuffer.hasRemaining()) {
            flushScheduled = true;
            // Posts the shared runnable. Both buffers are drained at 20 ms steps.
            mainHandler.postDelayed(flushRunnable, 20);
        }
    }

    /**
     * Snapshot of one published state. Each publish creates a new one.
     */
    static final class StreamState {
        final String primaryText;
        final String secondaryText;
        final boolean empty;
        final boolean generating;
        final boolean showRetry;
        final boolean canConfirm;

        StreamState(String primaryText, String secondaryText, boolean empty,
                    boolean generating, boolean showRetry, boolean canConfirm) {
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.empty = empty;
            this.generating = generating;
            this.showRetry = showRetry;
            this.canConfirm = canConfirm;
        }
    }
}
