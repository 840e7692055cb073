/*
 * Computes the TC3-HMAC-SHA256 Authorization header for a POST to the tms host. It builds the
 * canonical request from the two fixed signed headers and the payload hash. That request is hashed
 * into the string to sign, together with the timestamp and a credential scope made from the UTC
 * date. Chained HMACs derive the signing key from the secret key, and the header text is returned.
 * The timestamp and payload must match exactly what is sent, or the server rejects the signature.
 */
package com.galdarex.fishes.util;

import com.galdarex.fishes.config.RemoteConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authorization header of Tencent Cloud API 3.0 (TC3-HMAC-SHA256) for the text moderation call
 * that TencentCloudClient posts as JSON to tms.tencentcloudapi.com. The key pair is the Tencent
 * Cloud one of the remote config, which the speech recognizer uses as well.
 */
public class TencentCloudSigner {
    private static final String ALGORITHM = "TC3-HMAC-SHA256";
    private static final String TMS_SERVICE = "tms";
    private static final String TMS_HOST = "tms.tencentcloudapi.com";

    /**
     * @param timestamp the X-TC-Timestamp sent with the request, in seconds
     * @param payload   the JSON body sent
     */
    public static String buildTmsAuthorization(String timestamp, String payload) throws Exception {
        String secretId = RemoteConfig.getInstance().getRecognizerSecretId();
        String secretKey = RemoteConfig.getInstance().getRecognizerSecretKey();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The date is formatted in UTC, so near midnight it can differ from the local day; it must
        // be the UTC day of the timestamp for the scope to verify.
        String date = format.format(new Date(Long.parseLong(timestamp) * 1000L));

        String signedHeaders = "content-type;host";
        // The parts are the method, path "/" and an empty query, then the signed headers in
        // lowercase, sorted order with a blank line after them; these must match the Content-Type
        // and Host actually sent.
        String canonicalRequest = "POST\n/\n\n"
                + "content-type:application/json\nhost:" + TMS_HOST + "\n\n"
                + signedHeaders + "\n" + sha256Hex(payload);
        String credentialScope = date + "/" + TMS_SERVICE + "/tc3_request";
        String stringToSign = ALGORITHM + "\n" + timestamp + "\n" + credentialScope + "\n" + sha256Hex(canonicalRequest);

        // The key chain runs like this: "TC3" plus the secret key signs the date, that result
        // signs the service name, and that result signs "tc3_request". The last key signs the
        // string to sign.
        byte[] secretDate = hmacSha256(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        byte[] secretService = hmacSha256(secretDate, TMS_SERVICE);
        byte[] secretSigning = hmacSha256(secretService, "tc3_request");
        String signature = toHex(hmacSha256(secretSigning, stringToSign));
        return ALGORITHM + " Credential=" + secretId + "/" + credentialScope
                + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature;
    }

    private static byte[] hmacSha256(byte[] key, String msg) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(msg.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256Hex(String s) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return toHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking to 0..255 makes negative bytes print as two lowercase digits, e.g. -1
            // becomes ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
