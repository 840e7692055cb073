/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and renders it as 32
 * lowercase hex characters. md5Hex does this nibble by nibble, while md5Padded goes through
 * BigInteger and left-pads with zeros. printDemo prints a fixed sample string and its md5Hex
 * value.
 */
package com.galdarex.fishes.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5工具类
 */
public class Md5Utils {


    /**
     * 使用MD5进行加密
     */
    public static void printDemo(String[] args) {
        //原密码字符串
        String str = "123456";
        System.out.println(new StringBuilder().append("原文：").append("123456").toString());
        //加密后的字符串
        String newPasswork = md5Hex(str);
        System.out.println("加密成密文：" + newPasswork);
    }

    /*
     *
     * 加密字符串
     * @return String
     */
    public static final String md5Hex(String src) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] strTemp = src.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte widens to a sign-extended int, but the mask keeps only four bits after
                // the shift. For example, byte 0xAB yields 'a' and then 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // Any failure returns null instead of throwing, including the NullPointerException
            // from a null src.
            return null;
        }
    } // 调用MessageDigest库函数，并把byte数组结果转换成16进制

    /**
     * 利用Java原生的摘要实现MD5
     *
     * @param input
     * @return
     */
    public static String md5Padded(String input) {
        MessageDigest md5Digest;
        byte[] byteData;
        try {
            md5Digest = MessageDigest.getInstance("md5");
            byteData = md5Digest.digest(input.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }
        BigInteger bigInt = new BigInteger(1, byteData);// 这里得到的是数字,1代表绝对值
        String str = bigInt.toString(16);// 使用mBigInteger.toString(16)可以把10进制数字转换为十六进制
        // toString(16) drops leading zeros. A digest starting with byte 0x0a gives only 31
        // characters until it is padded back to 32.
        while (str.length() < 32) {
            str = "0" + str;
        }
        return str;
    }
}
