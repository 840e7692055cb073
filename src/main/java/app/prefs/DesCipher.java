/*
 * Encrypts and decrypts byte arrays with DES in ECB mode, using a raw key that the caller passes
 * on every call. Each method builds a new Cipher from the shared transformation string, stores it
 * in the static cipher field, sets it up for one direction and runs one doFinal. Every failure is
 * printed and comes back as a null return.
 */
package app.prefs;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    static Cipher cipher;
    static final String transformation = "DES/ECB/PKCS7Padding";

    // 密钥表
    private static byte[][] tables = new byte[10][24];

    /**
     * Returns the ciphertext, or null if init or doFinal throws. If init rejects the key, the
     * cipher is left uninitialised, so doFinal then throws and the generic catch returns null.
     */
    public static byte[] encrypt(byte[] plaintext, byte[] raw) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, transformation);
        try {
            cipher = Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        try {
            return cipher.doFinal(plaintext);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike encrypt, one outer catch covers both init and doFinal, so a wrong key or broken
     * padding returns null instead of throwing.
     */
    public static byte[] decrypt(byte[] encrypted, byte[] raw) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, transformation);
            try {
                cipher = Cipher.getInstance(transformation);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
