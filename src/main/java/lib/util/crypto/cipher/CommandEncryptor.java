/*
 * Stateless singleton. Each call rebuilds the key and IV from cmd, appId and timestamp through
 * AesCrypto, so the result depends on all three as well as on the body.
 */
package lib.util.crypto.cipher;

import com.galdarex.fishes.LiliIlll.AesCrypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes a request's JSON body for the backend's "c=&a=&t=" API: AES/CBC over the body, keyed by
 * the command, app id and timestamp of the URL, sent as Base64. AesCrypto.decrypt, which builds its
 * key and IV from the same three values, reads it back.
 */
public final class CommandEncryptor {
    public static final CommandEncryptor INSTANCE = new CommandEncryptor();

    private CommandEncryptor() {
    }

    public String encrypt(String body, String cmd, String appId, String timestamp) {
        try {
            String keyStr = AesCrypto.buildKey(cmd, appId, timestamp);
            String ivStr = AesCrypto.buildIv(cmd, appId, timestamp);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key is the UTF-8 bytes of the built string; AES accepts only 16, 24 or 32 bytes,
            // and any other length fails at init.
            SecretKeySpec keySpec = new SecretKeySpec(keyStr.getBytes(StandardCharsets.UTF_8), "AES");
            // CBC needs a 16-byte IV; any other length fails at init.
            IvParameterSpec ivSpec = new IvParameterSpec(ivStr.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // PKCS5 always adds 1 to 16 bytes, e.g. a 20-byte body gives 32 bytes and a 32-byte
            // body gives 48.
            byte[] encrypted = cipher.doFinal(body.getBytes(StandardCharsets.UTF_8));
            // Standard Base64 alphabet with = padding and no line breaks.
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (Exception e) {
            // Every failure, including a null body, surfaces as this unchecked exception.
            throw new RuntimeException("Encryption failed", e);
        }
    }
}
