/*
 * Sends a picture file to the OCR SDK's general basic recognition and turns both outcomes into one
 * JSON string for an OcrResultListener. Callers therefore parse a single format for success and
 * for failure.
 */
package com.galdarex.fishes.bl.camera;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Text recognition of a picture file through the OCR SDK's general recognition.
 */
public class CameraHelper {

    public interface OcrResultListener {
        /**
         * The recognition's JSON: "words_result" holds one {"words": line} per line; on failure it
         * holds "error_code" and "error_msg" instead.
         */
        void onResult(String result);
    }

    /**
     * Recognises the text of the picture at filePath; the answer reaches listener on the main
     * thread.
     */
    public static void recognizeText(Context context, String filePath, final OcrResultListener listener) {
        // Only the image file is set; every other GeneralBasicParams option keeps its default.
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(new File(filePath));
        OCR.getInstance(context).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // Passes the SDK's raw JSON on unchanged.
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // If a put fails, the stack trace is printed and the listener still receives
                // whatever was added, at worst "{}". Either way the listener is called exactly
                // once.
                JSONObject json = new JSONObject();
                try {
                    json.put("error_code", error.getErrorCode());
                    json.put("error_msg", error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onResult(json.toString());
            }
        });
    }
}
