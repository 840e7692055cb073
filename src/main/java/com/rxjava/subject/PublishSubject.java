/*
 * Multicasts each received value, error or completion to the observers currently held in a
 * copy-on-write array inside an AtomicReference. subscribeActual registers observers through add,
 * and disposing a PublishDisposable unregisters it through remove; both retry compare-and-set
 * until their own update wins. The first onError or onComplete swaps the array for TERMINATED,
 * after which a new subscriber gets the stored terminal signal at once instead of being
 * registered.
 */
package com.rxjava.subject;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.subjects.Subject;
import io.reactivex.rxjava3.annotations.CheckReturnValue;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class PublishSubject extends Subject implements Observer {

    @CheckReturnValue
    public static PublishSubject create() {
        return new PublishSubject();
    }

    PublishSubject() {
        this.subscribers = new AtomicReference<>(EMPTY);
    }

    /**
     * EMPTY and TERMINATED are both zero-length, so the state checks compare against TERMINATED by
     * identity with == rather than by length.
     */
    static final PublishDisposable[] EMPTY = new PublishDisposable[0];

    static final PublishDisposable[] TERMINATED = new PublishDisposable[0];

    final AtomicReference<PublishDisposable[]> subscribers;

    final AtomicBoolean done = new AtomicBoolean();

    /**
     * Written before the array is swapped to TERMINATED, so a reader that sees TERMINATED also
     * sees this value; null after termination means completion.
     */
    Throwable terminalError;

    @Override
    public void onSubscribe(Disposable d) {
        if (subscribers.get() == TERMINATED) {
            d.dispose();
        }
    }

    @Override
    public void onNext(Object t) {
        for (PublishDisposable us : subscribers.get()) {
            us.actual.onNext(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e == null) {
            e = new NullPointerException("Null errors are not allowed in 2.x");
        }

        // done lets only the first terminal call proceed; a later onError goes to
        // RxJavaPlugins.onError and a later onComplete does nothing.
        if (done.compareAndSet(false, true)) {
            terminalError = e;

            // getAndSet returns the observers registered at that instant and blocks any further
            // add in one atomic step.
            for (PublishDisposable us : subscribers.getAndSet(TERMINATED)) {
                us.actual.onError(e);
            }
        } else {
            RxJavaPlugins.onError(e);
        }
    }

    @Override
    public void onComplete() {
        if (done.compareAndSet(false, true)) {
            for (PublishDisposable us : subscribers.getAndSet(TERMINATED)) {
                us.actual.onComplete();
            }
        }
    }

    /**
     * Also false after termination, because TERMINATED has length zero.
     */
    public boolean hasObservers() {
        return subscribers.get().length != 0;
    }

    public boolean hasThrowable() {
        return subscribers.get() == TERMINATED && terminalError != null;
    }

    public boolean hasComplete() {
        return subscribers.get() == TERMINATED && terminalError == null;
    }

    public Throwable getThrowable() {
        if (subscribers.get() == TERMINATED) {
            return terminalError;
        }
        return null;
    }

    @Override
    protected void subscribeActual(Observer t) {
        PublishDisposable us = new PublishDisposable(t, this);
        // onSubscribe runs before registration so the observer may dispose synchronously; that
        // dispose finds nothing to remove, so the isDisposed check removes it after add.
        t.onSubscribe(us);
        if (add(us)) {
            if (us.isDisposed()) {
                remove(us);
            }
        } else {
            // add fails only once TERMINATED is set, and terminalError is written before that, so
            // it is final here.
            Throwable ex = terminalError;
            if (ex != null) {
                t.onError(ex);
            } else {
                t.onComplete();
            }
        }
    }

    /**
     * Appends the entry to a copy and publishes it by compare-and-set; if another thread changed
     * the array meanwhile, it rereads and retries. Example: two current observers give a new
     * three-element array.
     */
    boolean add(PublishDisposable us) {
        PublishDisposable[] a = subscribers.get();
        for (; ; ) {
            if (a == TERMINATED) {
                return false;
            }

            int n = a.length;
            @SuppressWarnings("unchecked") PublishDisposable[] b = new PublishDisposable[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = us;

            if (subscribers.compareAndSet(a, b)) {
                return true;
            }
            a = subscribers.get();
        }
    }

    @SuppressWarnings("unchecked")
    void remove(PublishDisposable us) {
        for (; ; ) {
            PublishDisposable[] a = subscribers.get();
            int n = a.length;
            // An empty array, which includes TERMINATED, has nothing to remove.
            if (n == 0) {
                return;
            }

            int j = -1;
            for (int i = 0; i < n; i++) {
                if (a[i] == us) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            PublishDisposable[] b;

            // Removing the last observer reuses the shared EMPTY instance.
            if (n == 1) {
                b = EMPTY;
            } else {
                b = new PublishDisposable[n - 1];
                // The two copies skip index j: with n=4 and j=1 they keep a[0], then a[2] and
                // a[3].
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }
            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    /**
     * The AtomicReference holds the parent; null marks the handle disposed, and getAndSet(null) in
     * dispose makes removal run at most once.
     */
    static final class PublishDisposable extends AtomicReference<PublishSubject> implements Disposable {

        private static final long serialVersionUID = -7650903191002190468L;
        final Observer actual;

        PublishDisposable(Observer actual, PublishSubject parent) {
            this.actual = actual;
            this.lazySet(parent);
        }

        @Override
        public boolean isDisposed() {
            return get() == null;
        }

        @Override
        public void dispose() {
            PublishSubject parent = getAndSet(null);
            if (parent != null) {
                parent.remove(this);
            }
        }

    }

    int subscriberCount() {
        return subscribers.get().length;
    }

}
