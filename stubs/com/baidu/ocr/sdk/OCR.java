/*
 * Stand-in for com.baidu.ocr.sdk.OCR (Baidu OCR SDK; the cloud OCR service can't be had here). Text is recognised on this machine by Debian's
 * tesseract-ocr (chi_sim + eng): initAccessToken answers a local token when /usr/bin/tesseract is there, else onError (NETWORK_REQUEST_ERROR,
 * "OCR service is not available"); recognizeGeneralBasic answers {"words_result":[{"words":line},...],"words_result_num":n}, one entry per
 * non-empty line. Answers arrive on the main thread.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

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

    private static final String TESSERACT = "/usr/bin/tesseract";

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        if (listener == null) return;
        final boolean available = new File(TESSERACT).canExecute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (available) listener.onResult(new AccessToken("local-tesseract"));
                else listener.onError(new OCRError(OCRError.NETWORK_REQUEST_ERROR, "OCR service is not available"));
            }
        });
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeneralResult result = null;
                OCRError error = null;
                try {
                    ProcessBuilder tesseract = new ProcessBuilder(TESSERACT, params.getImageFile().getAbsolutePath(), "stdout", "-l", "chi_sim+eng")
                            .redirectError(ProcessBuilder.Redirect.DISCARD);
                    // One thread: on a busy machine tesseract's OpenMP threads spin waiting for each other (0.3 s became 35 s).
                    tesseract.environment().put("OMP_THREAD_LIMIT", "1");
                    Process process = tesseract.start();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = process.getInputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    if (process.waitFor() != 0) throw new IllegalStateException("tesseract exited with " + process.exitValue());
                    JSONArray words = new JSONArray();
                    for (String line : out.toString("UTF-8").split("\\r?\\n")) {
                        if (line.trim().isEmpty()) continue;
                        words.put(new JSONObject().put("words", line));
                    }
                    JSONObject json = new JSONObject().put("words_result", words).put("words_result_num", words.length());
                    result = new GeneralResult(json.toString());
                } catch (Exception e) {
                    error = new OCRError(OCRError.NETWORK_REQUEST_ERROR, String.valueOf(e.getMessage()));
                }
                final GeneralResult answer = result;
                final OCRError failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) listener.onError(failure);
                        else listener.onResult(answer);
                    }
                });
            }
        }).start();
    }
}
