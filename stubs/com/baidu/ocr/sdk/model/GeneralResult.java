/* Stand-in for com.baidu.ocr.sdk.model.GeneralResult (Baidu OCR SDK; the cloud OCR service can't be had here): a recognition's answer as its JSON text. */
package com.baidu.ocr.sdk.model;

public class GeneralResult {
    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
