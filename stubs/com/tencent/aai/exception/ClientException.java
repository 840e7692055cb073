/* Stand-in for com.tencent.aai.exception.ClientException (Tencent Cloud real-time speech recognition SDK, a cloud service that can't be had here): a failure on this side. */
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public final int code;

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }
}
