/*
 * Computes MD5 digests of strings and files as lowercase hexadecimal text, 32 characters for the
 * 16-byte digest. The string and file methods return null on any exception, while md5Padded throws
 * if MD5 is unavailable; printSample only prints one sample digest to standard output.
 */
package com.fenvero.common.text;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5加密
 */

public class Md5Utils {

    public static void printSample(String[] args){
        String data = "123456";
        System.out.println("原文：" + data);
        // 加密
        String md5Data = md5(data);
        System.out.println("加密成密文：" + md5Data);
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private static final String toHex(byte[] bytes) {

        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two characters, high nibble first; masking with 0x0f drops the
            // sign bits the shift carries in, so byte 0xAB gives a then b.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

    public static final String md5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so non-ASCII text hashes whatever bytes
            // that charset produces; a null s throws inside the try and returns null.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static final String md5File(String filePath) {
        final byte[] buffer = new byte[1024];
        try {
            // 获得摘要对象
            InputStream bis = new FileInputStream(filePath);
            int n;
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // The file is fed to the digest in chunks of up to 1024 bytes until read reports the
            // end; a missing or unreadable file ends in the catch and yields null.
            while ((n = bis.read(buffer)) > 0) {
                mdInst.update(buffer, 0, n);
            }
            bis.close();
            byte[] digest = mdInst.digest();
            return toHex(digest);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 以32位补齐的方式生成md5字符串
     */
    public static String md5Padded(String password) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }
        byte[] result = md.digest(password.getBytes());

        // BigInteger with signum 1 reads the digest as positive, but toString(16) drops leading
        // zeros, so the loop left-pads to 32 characters; a digest whose first byte is 0x00 loses
        // at least two digits, which the loop restores.
        String passwordStr = new BigInteger(1, result).toString(16);
        int padding = 32 - passwordStr.length();
        for (int i = 0; i < padding; i++) {
            passwordStr = "0" + passwordStr;
        }
        return passwordStr;
    }
}
