/*
 * Serializes signals with an emitter loop. The first thread to arrive becomes the emitter: it
 * delivers its own signal, then drains whatever other threads queued meanwhile. Those other
 * threads only enqueue and return. The done flag flips as soon as a terminal signal is accepted,
 * even if it is only queued. The state getters ask the wrapped event instead, so they can lag
 * behind until the queue drains.
 */
package com.rxjava.subject;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an Event so that its onSubscribe/onNext/onError/onComplete may be called from several
 * threads: a signal that arrives while another is being delivered is queued and delivered after
 * it, by the thread already delivering, so the wrapped event sees one call at a time, in order.
 * After a terminal signal, later signals are dropped (an error goes to RxJavaPlugins, a
 * disposable is disposed).
 */
final class SerializedEvent<T> extends Event<T> {

    /**
     * Sentinel for onComplete, recognised by identity in deliver.
     */
    private static final Object COMPLETE = new Object();

    private final Event<T> actual;
    /**
     * True while some thread is inside deliver or drain; read and written only under this object's
     * lock.
     */
    private boolean emitting;
    private List<Object> queue;
    /**
     * Volatile so the first check in emit can skip the lock once terminated.
     */
    private volatile boolean done;

    SerializedEvent(Event<T> actual) {
        this.actual = actual;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // Observers subscribe to the wrapped event directly; the wrapper only orders the signals
        // coming in.
        actual.subscribe(observer);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (!emit(new SubscribeSignal(d), false)) {
            // A subscription arriving after termination is disposed so its upstream does not keep
            // running.
            d.dispose();
        }
    }

    @Override
    public void onNext(T t) {
        emit(new NextSignal<>(t), false);
    }

    @Override
    public void onError(Throwable e) {
        if (!emit(new ErrorSignal(e), true)) {
            // An error that can no longer reach the event goes to the global handler instead of
            // vanishing.
            RxJavaPlugins.onError(e);
        }
    }

    @Override
    public void onComplete() {
        emit(COMPLETE, true);
    }

    /** Returns false when the signal came after a terminal one and was dropped. */
    private boolean emit(Object signal, boolean terminal) {
        if (done) {
            return false;
        }
        synchronized (this) {
            // Checked again under the lock, since another thread may have accepted a terminal
            // signal after the first check.
            if (done) {
                return false;
            }
            if (terminal) {
                // Set before delivery, so every later signal is refused even while this one is
                // still waiting in the queue.
                done = true;
            }
            if (emitting) {
                if (queue == null) {
                    queue = new ArrayList<>();
                }
                queue.add(signal);
                // Accepted: the emitting thread delivers it later, e.g. thread B's onNext(2) waits
                // while thread A delivers onNext(1).
                return true;
            }
            emitting = true;
        }
        // Delivery runs outside the lock, so the event's callbacks never hold it; if they call
        // back into this wrapper, those calls are queued.
        deliver(signal);
        drain();
        return true;
    }

    private void drain() {
        for (;;) {
            List<Object> pending;
            synchronized (this) {
                // The whole batch is taken at once; signals queued while it is delivered are
                // picked up on the next pass.
                pending = queue;
                if (pending == null || pending.isEmpty()) {
                    // Cleared in the same locked block that found the queue empty, so no signal
                    // can be queued with no thread left to drain it.
                    emitting = false;
                    return;
                }
                queue = null;
            }
            for (Object signal : pending) {
                deliver(signal);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object signal) {
        if (signal == COMPLETE) {
            actual.onComplete();
        } else if (signal instanceof ErrorSignal) {
            actual.onError(((ErrorSignal) signal).error);
        } else if (signal instanceof SubscribeSignal) {
            actual.onSubscribe(((SubscribeSignal) signal).disposable);
        } else {
            // Anything that is not one of the other signal kinds is taken to be a NextSignal.
            actual.onNext(((NextSignal<T>) signal).value);
        }
    }

    @Override
    public Throwable getError() {
        return actual.getError();
    }

    @Override
    public boolean isTerminated() {
        // Reflects the wrapped event, which may not yet have received a queued terminal signal.
        return actual.isTerminated();
    }

    @Override
    public boolean hasValue() {
        return actual.hasValue();
    }

    @Override
    public boolean hasError() {
        return actual.hasError();
    }

    private static final class NextSignal<T> {
        final T value;

        NextSignal(T value) {
            this.value = value;
        }
    }

    private static final class ErrorSignal {
        final Throwable error;

        ErrorSignal(Throwable error) {
            this.error = error;
        }
    }

    private static final class SubscribeSignal {
        final Disposable disposable;

        SubscribeSignal(Disposable disposable) {
            this.disposable = disposable;
        }
    }
}
