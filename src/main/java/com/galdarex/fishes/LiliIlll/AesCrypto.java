/*
 * Decrypts Base64 AES/CBC/PKCS5 ciphertext into a UTF-8 string, deriving both the key and the IV
 * from the same three strings. buildKey fits their concatenation to 32 characters, and buildIv
 * hashes them in another order and keeps 16 hex characters. Any failure is rethrown as a
 * RuntimeException that wraps the cause.
 */
package com.galdarex.fishes.LiliIlll;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static String decrypt(String encryptedData, String appId, String appVersion, String platform) {
        try {
            // Arguments pass by position, so the key joins appId+appVersion+platform, while
            // buildIv's parameter order makes its seed platform+appId+appVersion.
            String keyStr = buildKey(appId, appVersion, platform);
            String ivStr = buildIv(appId, appVersion, platform);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // For ASCII input the 32-character key encodes to 32 bytes, which selects AES-256.
            SecretKeySpec keySpec = new SecretKeySpec(keyStr.getBytes(StandardCharsets.UTF_8), "AES");
            // 16 hex characters encode to 16 bytes, exactly the AES block size the IV must match.
            IvParameterSpec ivSpec = new IvParameterSpec(ivStr.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encryptedData));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("Decryption failed", e);
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, so a 32-byte SHA-256 hash gives 64 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // Joined values cut to 32 characters, or right-padded with '0' up to 32
    public static String buildKey(String appId, String account, String userId) {
        String key = appId + account + userId;
        if (key.length() >= 32) {
            return key.substring(0, 32);
        }
        // The space-to-'0' replace also turns any spaces inside the values into '0'; for example
        // "abcdef" becomes "abcdef" followed by 26 zeros.
        return String.format("%-32s", key).replace(' ', '0');
    }

    // First 16 hex characters of the SHA-256 of the reordered values
    public static String buildIv(String appId, String userId, String account) {
        try {
            String seed = account + appId + userId;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(seed.getBytes(StandardCharsets.UTF_8));

            String hexHash = toHex(hash);
            return hexHash.substring(0, 16);
        } catch (Exception e) {
            throw new RuntimeException("Failed to generate IV", e);
        }
    }
}
