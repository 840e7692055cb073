/* Stand-in for com.qiyukf.nimlib.sdk.RequestCallback (NetEase Qiyu customer-service SDK, a service that can't be had here). */
package com.qiyukf.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
