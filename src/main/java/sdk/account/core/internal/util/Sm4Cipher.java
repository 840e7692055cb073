/*
 * Runs SM4 in CBC mode with PKCS5 padding through the "BC" provider. It checks the key, IV and
 * data before touching the cipher and reports every failure as a ChannelConfig carrying a
 * PermissionUtil code.
 */
package sdk.account.core.internal.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public final class Sm4Cipher {
    /**
     * opmode follows the Cipher constants, where 1 encrypts and 2 decrypts; input is the IV.
     * SneakyThrows lets the checked exceptions escape without a throws clause.
     */
    @SneakyThrows
    static byte[] sm4Crypt(byte[] key, byte[] input, byte[] data, int opmode) {
        if (null == key || key.length != 16) {
            throw new ChannelConfig(PermissionUtil.E10410);
        } else if (null == data) {
            throw new ChannelConfig(PermissionUtil.E10400);
        } else if (null == input) {
            throw new ChannelConfig(PermissionUtil.E10411);
        } else {
            int length = data.length;
            if (opmode == 1) {
                if (length <= 0) {
                    throw new ChannelConfig(PermissionUtil.E10408);
                }
            } else if (length <= 0 || data.length % 16 != 0) {
                throw new ChannelConfig(PermissionUtil.E10409);
            }
            if (input.length != 16) {
                throw new ChannelConfig(PermissionUtil.E10411);
            }
            Key sm4Key = new SecretKeySpec(key, "SM4");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(input);
            try {
                String str = "SM4/CBC/PKCS5Padding";
                Cipher cipher = Cipher.getInstance(str, "BC");
                Key aesKey = new SecretKeySpec(key, "SM4");
                cipher.init(opmode, aesKey, ivParameterSpec);
                byte[] result = cipher.doFinal(data);
                return result;
            } catch (Exception e) {
                // Cipher errors map to a separate code for each direction and keep the original
                // cause.
                if (opmode == 1) {
                    throw new ChannelConfig(PermissionUtil.E10204, e);
                }
                throw new ChannelConfig(PermissionUtil.E10205, e);
            }
        }
    }
}
