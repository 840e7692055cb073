/*
 * Thin static wrappers. The SM4 encrypt and decrypt methods pass mode 1 or 2 to Sm4Cipher with the
 * content moved to third position. process forwards to CryptoHelper.compute with its two arguments
 * swapped.
 */
package sdk.account.core.internal.util;

public final class CryptoUtil {
    private static CryptoHelper helper = CryptoHelper.getInstance();
    private static Sm4Cipher sm4 = new Sm4Cipher();

	public static byte[] encryptSm4(byte[] content, byte[] sm4Key, byte[] ivParameter) {
		return Sm4Cipher.sm4Crypt(sm4Key, ivParameter, content, 1);
	}

	public static byte[] process(byte[] algorithm, byte[] data) {
		return CryptoHelper.compute(data, algorithm);
    }

	public static byte[] decryptSm4(byte[] content, byte[] sm4Key, byte[] ivParameter) {
		return Sm4Cipher.sm4Crypt(sm4Key, ivParameter, content, 2);
	}
}
