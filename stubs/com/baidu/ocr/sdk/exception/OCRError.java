/* Stand-in for com.baidu.ocr.sdk.exception.OCRError (Baidu OCR SDK; the cloud OCR service can't be had here): an OCR service error. */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public static final int NETWORK_REQUEST_ERROR = 283504;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
