/*
 * Encrypts and decrypts strings with DES, using a key built from a caller-supplied string and
 * passing ciphertext around as Base64 text. In the Sqx and My pairs the caller's value is placed
 * between fixed affixes to form the key, so text from one method of a pair only decrypts with its
 * partner and the same value. decryptBase64 and decryptBytes use the value's bytes as the key
 * directly. Each call builds its own key and Cipher, and every failure comes back as null.
 */
package com.galdarex.fishes.util;

import android.util.Base64;

import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.MyApplication;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
	private final static String CLASS_TAG = "Li丨IIL1l";
	private static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";
	private static byte[] ZERO_IV = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0};


	/**
	 * The key is "sqx" + miyao + "andpyy", and DESKeySpec reads only its first 8 bytes. For miyao
	 * "ab" the key is "sqxaband", and bytes of miyao after the fifth have no effect.
	 */
	public static String encryptSqx(String plainText, String miyao) {
		try {
			String key = "sqx" + miyao + "andpyy";
			// 初始化
			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DES");
			// 初始化加密器
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// Encrypts the platform-charset bytes of plainText and encodes them with NO_WRAP, so
			// the result is a single line with no newlines.
			return new String(Base64.encode(cipher.doFinal(plainText.getBytes()),
					Base64.NO_WRAP));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Works only with text from encryptSqx and the same miyao. Bad Base64, a wrong key or bad
	 * padding all return null silently.
	 */
	public static String decryptSqx(String cipherText, String miyao) {
		try {
			String key = "sqx" + miyao + "andpyy";
			byte[] x = Base64.decode(cipherText, Base64.DEFAULT);
			// 初始化
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			SecretKey secretKey = keyFactory
					.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DES");
			// 初始化解密器
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return new String(cipher.doFinal(x));
		} catch (Exception e) {
			return null;
		}
	}



	/**
	 * Uses the same scheme with a "my" prefix, so miyao "ab" gives the key "myabandp" and only the
	 * first six bytes of miyao count.
	 */
	public static String encryptMy(String plainText, String miyao) {
		try {
			String key = "my" + miyao + "andpyy";
			// 初始化
			IvParameterSpec ivParameter = new IvParameterSpec("12345678".getBytes());
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			SecretKey key1 = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DES");
			// 初始化加密器
			cipher.init(Cipher.ENCRYPT_MODE, key1);

			return new String(Base64.encode(cipher.doFinal(plainText.getBytes()),
					Base64.NO_WRAP));
		} catch (Exception e) {
			// Failures are reported as an "encryptError" event carrying the exception message and
			// the plaintext.
			EventReporter.reportEventWithValue(MyApplication.getInstance(), "encryptError",
					e.getMessage() + " text: " + plainText);
			return null;
		}
	}



	/**
	 * Uses miyao's own bytes as the key, so it needs at least 8 bytes. A shorter value makes
	 * DESKeySpec throw, and the call reports the error and returns null.
	 */
	public static String decryptBase64(String cipherText, String miyao) {
		try {
			// 初始化
			DESKeySpec desKeySpec = new DESKeySpec(miyao.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			SecretKey secretKey = keyFactory
					.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DES");
			// 初始化解密器
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)));
		} catch (Exception e) {
			EventReporter.reportEventWithValue(MyApplication.getInstance(), "decryptError",
					e.getMessage() + " text: " + cipherText);
			return null;
		}
	}



	public static String decryptMy(String cipherText, String miyao) {
		try {
			String key = "my" + miyao + "andpyy";
			// 初始化
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			SecretKey secretKey = keyFactory
					.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DES");
			// 初始化解密器
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)));
		} catch (Exception e) {
			EventReporter.reportEventWithValue(MyApplication.getInstance(), "decryptError",
					e.getMessage() + " text: " + cipherText);
			return null;
		}
	}

	/**
	 * Turns an even-length array of ASCII hex digits into bytes, two digits per byte. "1F" gives
	 * 31, and "FF" parses to 255, which the cast stores as -1.
	 */
	private static byte[] hexToBytes(byte[] src) {
		if (src.length % 2 != 0) throw new IllegalArgumentException();
		byte[] listb = new byte[src.length / 2];
		String line = null;
		for (int i = 0; i < src.length; i = i + 2) {
			line = new String(src, i, 2);
			listb[i / 2] = (byte) Integer.parseInt(line, 16);
		}
		return listb;
	}

	/**
	 * Writes each byte as two upper-case hex digits. Masking with 0xff turns -1 into "FF", and 10
	 * is padded to "0A". A null array yields "".
	 */
	private static String bytesToHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; b != null && i < b.length; i++) {
			int digit = b[i] & 0xff;
			if (Integer.toHexString(digit).length() == 1) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(digit));
		}
		return sb.toString().toUpperCase(Locale.CHINA);
	}


	/**
	 * Takes raw ciphertext with no Base64 step and uses miyao directly as the key.
	 */
	public static String decryptBytes(byte[] param, String miyao) {
		try {
			// 初始化
			DESKeySpec desKeySpec = new DESKeySpec(miyao.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			SecretKey secretKey = keyFactory
					.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DES");
			// 初始化解密器
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			return new String(cipher.doFinal(param));
		} catch (Exception e) {
			return null;
		}
	}


}
