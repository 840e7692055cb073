/* Stand-in for com.tencent.aai.auth.LocalCredentialProvider (Tencent Cloud real-time speech recognition SDK, a cloud service that can't be had here): holds the secret key. */
package com.tencent.aai.auth;

public class LocalCredentialProvider {
    /**
     * The key is only held here. The SDK uses it to sign recognition requests.
     */
    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }
}
