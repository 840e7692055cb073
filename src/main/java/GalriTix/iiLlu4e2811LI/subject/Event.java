package GalriTix.iiLlu4e2811LI.subject;

import reactive.core.Result;
import reactive.core.Source;
import reactive.core.annotations.NonNull;
import reactive.core.annotations.Nullable;

public abstract class Event<T> extends Source<T> implements Result<T> {

    @Nullable
    public abstract Throwable getError();

    public abstract boolean isTerminated();

    public abstract boolean hasValue();

    public abstract boolean hasError();

    @NonNull
    public final Event<T> toSerialized() {
        // An already serialized event is returned as is, so it is never wrapped twice.
        if (this instanceof SerializedEvent) {
            return this;
        }
        return new SerializedEvent<>(this);
    }

}
