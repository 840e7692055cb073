/*
 * Encrypts and decrypts short strings with DES, and converts between files or byte arrays and
 * Base64 text. There are three key schemes. expandKey appends characters picked from DeviceInfo's
 * signatureSha1, and the other two wrap the caller's key as "sqx"…"andpyy" or "my"…"andpyy". Each
 * encrypt method pairs with the decrypt method of the same scheme. Ciphertext travels as Android
 * Base64, NO_WRAP on output and DEFAULT on input, and every cipher method returns null on any
 * exception. A hand-written Base64 encoder and decoder work on byte arrays, while the file helpers
 * use Android's URL_SAFE Base64 and fall back to a plain copy through FileUtil.
 */
package com.galdarex.fishes.util;

import android.util.Base64;

import com.galdarex.fishes.DeviceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtil {
    /**
     * Reverses encryptWithKeyFile with the key expandKey(str). str must consist only of digits, or
     * parseInt throws and the method returns null. The ciphertext is read as DEFAULT Base64.
     */
    public static String decryptWithKeyFile(String encrypted, String str) {
        byte[] result;
        try {
            // DESKeySpec takes only the first 8 bytes of the key material and throws if there are
            // fewer than 8. A 4-digit key such as "0312" expands to exactly 8 characters.
            DESKeySpec dks = new DESKeySpec(expandKey(str).getBytes());
            SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
            SecretKey key = sk.generateSecret(dks);
            String ALGORITHM = "DES";
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key);
            byte[] decryptedData = Base64.decode(encrypted, 0);
            result = cipher.doFinal(decryptedData);
            // new String uses the platform default charset, matching the getBytes() call on the
            // encrypt side.
            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptWithSqxKey(String encrypted, String str) {
        byte[] result;
        try {
            // Only the first 8 bytes reach DES. For str "abcdefg" they are "sqxabcde", so
            // characters past the fifth never change the key. For str "ab" they are "sqxaband".
            String sqxKey = "sqx" + str + "andpyy";
            byte[] btsKey = sqxKey.getBytes();
            DESKeySpec dks = new DESKeySpec(btsKey);
            SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
            SecretKey key = sk.generateSecret(dks);
            String ALGORITHM = "DES";
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(2, key);
            byte[] decryptedData = Base64.decode(encrypted, 0);
            result = cipher.doFinal(decryptedData);
            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins every line of the UTF-8 file with the line breaks removed, which suits Base64 text. On
     * any error it prints the trace and returns what was read so far, which is an empty string
     * when the file cannot be opened.
     */
    private static String readFileText(String bshPath) {
        StringBuffer strBuffer = new StringBuffer();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(bshPath);
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                strBuffer.append(line);
            }
            br.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strBuffer.toString();
    }

    /**
     * Encrypts str with expandKey(str2) and returns NO_WRAP Base64 (flag 2), so the result is a
     * single line. decryptWithKeyFile undoes it.
     */
    public static String encryptWithKeyFile(String str, String str2) {
        byte[] result;
        try {
            String iv = "12345678";
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            DESKeySpec dks = new DESKeySpec(expandKey(str2).getBytes());
            SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
            SecretKey key = sk.generateSecret(dks);
            String ALGORITHM = "DES";
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, key);
            byte[] encryptedData = cipher.doFinal(str.getBytes());
            result = Base64.encode(encryptedData, 2);
            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Standard Base64 alphabet, indexed by a 6-bit value from 0 to 63.
     */
    private static final char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Packs each three input bytes into a 24-bit int d and emits four 6-bit indices from the top
     * down. A tail of one or two bytes is zero-filled and padded with "==" or "=". Example: 5
     * bytes give one full group, then chunkStart 3 equals len-2, so three characters plus "="
     * follow, 8 characters in all. Empty input returns an empty string.
     */
    public static String encodeBase64(byte[] data) {
        int len = data.length;
        int d = 0;
        int chunkStart = 0;
        int groupCount = 0;
        // With limit = len-3, the loop runs only while a full triple remains at chunkStart.
        int limit = len - 3;
        StringBuffer sb = new StringBuffer(len * 3 / 2);
        while (chunkStart <= limit) {
            // The & 255 masks stop negative bytes from sign-extending into the high bits of d.
            d = ((data[chunkStart] & 255) << 16) | ((data[chunkStart + 1] & 255) << 8) | (data[chunkStart + 2] & 255);
            sb.append(base64Chars[(d >> 18) & 63]);
            sb.append(base64Chars[(d >> 12) & 63]);
            sb.append(base64Chars[(d >> 6) & 63]);
            sb.append(base64Chars[d & 63]);
            chunkStart += 3;
            // a space after every 15 groups of four characters
            if (groupCount >= 14) {
                sb.append(" ");
                groupCount = 0;
            } else {
                groupCount++;
            }
        }
        if (chunkStart == len - 2) {
            d = ((data[chunkStart] & 255) << 16) | ((data[chunkStart + 1] & 255) << 8);
            sb.append(base64Chars[(d >> 18) & 63]);
            sb.append(base64Chars[(d >> 12) & 63]);
            sb.append(base64Chars[(d >> 6) & 63]);
            sb.append("=");
        } else if (chunkStart == len - 1) {
            d = (data[chunkStart] & 255) << 16;
            sb.append(base64Chars[(d >> 18) & 63]);
            sb.append(base64Chars[(d >> 12) & 63]);
            sb.append("==");
        }
        return sb.toString();
    }

    /**
     * Works like encryptWithSqxKey with the "my" prefix instead. The 8 DES key bytes are "my" plus
     * the first six bytes of str2, filled out by "andpyy" when str2 is shorter; "ab" gives
     * "myabandp". decryptWithMyKey reverses it.
     */
    public static String encryptWithMyKey(String str, String str2) {
        byte[] result;
        try {
            String myKey = "my" + str2 + "andpyy";
            byte[] btsKey = myKey.getBytes();
            String iv = "12345678";
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            DESKeySpec dks = new DESKeySpec(btsKey);
            SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
            SecretKey key = sk.generateSecret(dks);
            String ALGORITHM = "DES";
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(1, key);
            byte[] encryptedData = cipher.doFinal(str.getBytes());
            result = Base64.encode(encryptedData, 2);
            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes four characters at a time into up to three bytes, skipping characters at or below
     * space before each group. A '=' in the third position ends decoding after one byte, and in
     * the fourth after two, so "TQ==" writes one byte. Input must come in complete groups of four,
     * because charAt(i+3) is read before any check. Any character outside the alphabet throws from
     * decodeBase64Char.
     */
    private static void decodeBase64ToStream(String str, OutputStream outputStream) throws IOException {
        int length = str.length();
        int i = 0;
        while (true) {
            // skip whitespace and control characters between groups
            if (i < length && str.charAt(i) <= ' ') {
                i++;
                continue;
            }
            if (i == length) {
                return;
            }
            int accum = (decodeBase64Char(str.charAt(i)) << 18) + (decodeBase64Char(str.charAt(i + 1)) << 12);
            accum += decodeBase64Char(str.charAt(i + 2)) << 6;
            accum += decodeBase64Char(str.charAt(i + 3));
            outputStream.write((accum >> 16) & 255);
            if (str.charAt(i + 2) == '=') {
                return;
            }
            outputStream.write((accum >> 8) & 255);
            if (str.charAt(i + 3) == '=') {
                return;
            }
            outputStream.write(accum & 255);
            i += 4;
        }
    }

    /**
     * Reverses encryptWithMyKey using the same "my"+str2+"andpyy" key. DEFAULT Base64 decoding
     * also accepts the single-line NO_WRAP form produced there.
     */
    public static String decryptWithMyKey(String str, String str2) {
        byte[] result;
        try {
            String myKey = "my" + str2 + "andpyy";
            DESKeySpec dks = new DESKeySpec(myKey.getBytes());
            SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
            SecretKey key = sk.generateSecret(dks);
            String ALGORITHM = "DES";
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(2, key);
            byte[] decryptedData = Base64.decode(str, 0);
            result = cipher.doFinal(decryptedData);
            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counterpart of decryptWithSqxKey: DES with the "sqx" key, output as single-line NO_WRAP
     * Base64, or null on any failure.
     */
    public static String encryptWithSqxKey(String str, String str2) {
        byte[] result;
        try {
            String sqxKey = "sqx" + str2 + "andpyy";
            byte[] btsKey = sqxKey.getBytes();
            String iv = "12345678";
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            DESKeySpec dks = new DESKeySpec(btsKey);
            SecretKeyFactory sk = SecretKeyFactory.getInstance("DES");
            SecretKey key = sk.generateSecret(dks);
            String ALGORITHM = "DES";
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(1, key);
            byte[] encryptedData = cipher.doFinal(str.getBytes());
            result = Base64.encode(encryptedData, 2);
            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a Base64 character back to its 6-bit index by range arithmetic: 'c' gives 2+26 = 28 and
     * '5' gives 5+52 = 57. '=' maps to 0 so padding adds no bits, and any other character throws
     * RuntimeException.
     */
    private static int decodeBase64Char(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 65;
        }
        if (c >= 'a' && c <= 'z') {
            return (c - 97) + 26;
        }
        if (c >= '0' && c <= '9') {
            return (c - 48) + 52;
        }
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
        }
    }

    /**
     * Decodes the Base64 text file at path and writes the bytes to path2; readFileText drops the
     * line breaks and flag 8 selects the URL_SAFE alphabet. An IOException only prints a trace.
     * Any other exception, such as text that is not valid Base64, makes it copy path to path2
     * unchanged instead.
     */
    public static void writeBase64ToFile(String path, String path2) {
        try {
            byte[] decoded = Base64.decode(readFileText(path), 8);
            FileOutputStream fos = new FileOutputStream(path2);
            fos.write(decoded);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            FileUtil.copyFileQuietly(path, path2);
        }
    }

    /**
     * Runs decodeBase64ToStream into a memory buffer. An IOException from the stream becomes a
     * bare RuntimeException, while a close failure is only reported on stderr after the bytes are
     * taken.
     */
    public static byte[] decodeBase64(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeBase64ToStream(s, bos);
            byte[] decodedBytes = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException e) {
                System.err.println("Error while decoding BASE64: " + e.toString());
            }
            return decodedBytes;
        } catch (IOException e2) {
            throw new RuntimeException();
        }
    }

    /**
     * For each digit of key, appends the character at that index of DeviceInfo's signatureSha1,
     * doubling the length. Key "0312" gives "0312" followed by characters 0, 3, 1 and 2 of that
     * string. Every character of key must be a decimal digit, or parseInt throws
     * NumberFormatException, so indices never exceed 9.
     */
    public static String expandKey(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        String sha1 = DeviceInfo.getInstance().signatureSha1;
        char[] cs = key.toCharArray();
        for (char c : cs) {
            int index = Integer.parseInt(String.valueOf(c));
            sb.append(sha1.substring(index, index + 1));
        }
        return sb.toString();
    }

    /**
     * Reads the whole file at path into one buffer sized by its length, encodes it as URL_SAFE
     * Base64 (flag 8, with line breaks) and overwrites path2 with the text, which it also returns.
     * On any exception it prints the trace, copies path to path2 raw and returns out. out is still
     * empty if the failure came before encoding.
     */
    public static String encodeFileToBase64(String path, String path2) {
        String out = "";
        File file = new File(path);
        try {
            FileInputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[((int) file.length())];
            inputFile.read(buffer);
            inputFile.close();
            out = Base64.encodeToString(buffer, 8);
            File file2 = new File(path2);
            if (!file2.exists()) {
                file2.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(path2, false);
            fos.write(out.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.copyFileQuietly(path, path2);
            return out;
        }
        return out;
    }
}
