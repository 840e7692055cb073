/* Stand-in for com.tencent.aai.exception.ServerException (Tencent Cloud real-time speech recognition SDK, a cloud service that can't be had here): a failure reported by the server. */
package com.tencent.aai.exception;

public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
