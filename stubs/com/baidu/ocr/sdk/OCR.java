/*
 * Stand-in for com.baidu.ocr.sdk.OCR (Baidu OCR SDK; the cloud OCR service can't be had here). The token service can't be reached, so initAccessToken answers
 * onError (NETWORK_REQUEST_ERROR, "OCR service is not available") on the main thread.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {
    private static OCR instance;

    private final Context context;

    private OCR(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR(context);
        return instance;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(OCRError.NETWORK_REQUEST_ERROR, "OCR service is not available"));
            }
        });
    }
}
