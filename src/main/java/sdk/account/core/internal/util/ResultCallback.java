/*
 * Receives a single result as the JSON text built by ResultReporter.
 */
package sdk.account.core.internal.util;

/**
 * 结果回调
 */
public interface ResultCallback {

    void onResult(String msg);
}
