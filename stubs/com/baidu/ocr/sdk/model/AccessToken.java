/* Stand-in for com.baidu.ocr.sdk.model.AccessToken (Baidu OCR SDK; the cloud OCR service can't be had here): a service token. */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
