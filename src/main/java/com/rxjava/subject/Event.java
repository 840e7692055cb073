/*
 * Declares an abstract Observable that is also an Observer and exposes its terminal state.
 * toSerialized wraps it in a SerializedEvent at most once, returning an existing wrapper
 * unchanged.
 */
package com.rxjava.subject;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.annotations.Nullable;

public abstract class Event<T> extends Observable<T> implements Observer<T> {

    @Nullable
    public abstract Throwable getError();

    public abstract boolean isTerminated();

    public abstract boolean hasValue();

    public abstract boolean hasError();

    @NonNull
    public final Event<T> toSerialized() {
        if (this instanceof SerializedEvent) {
            return this;
        }
        return new SerializedEvent<>(this);
    }

}
