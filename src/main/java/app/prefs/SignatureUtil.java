/*
 * Reads a package's signing certificates from PackageManager and renders one as a lowercase hex
 * digest. getFirstSignatureHash chains the two and hashes only the first signature, and only when
 * the algorithm is SHA1. Any other algorithm name returns null.
 */
package app.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {
	public static final String ALGORITHM_SHA1 = "SHA1";

	public static Signature[] getSignatures(Context context, String packageName) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return packageInfo.signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSignatureHash(Signature s, String algorithm) {
			byte[] bytes = s.toByteArray();
			// Returned unchanged when MessageDigest has no provider for the algorithm.
			String hash = "error!";
			try {
				MessageDigest digest = MessageDigest.getInstance(algorithm);
				if (digest != null) {
					digest.update(bytes);
					byte[] hashBytes = digest.digest();

					StringBuilder sb = new StringBuilder();
					for (byte b : hashBytes) {
						// (b & 0xFF) | 0x100 always yields three hex digits, so substring(1, 3)
						// keeps two digits with any leading zero: byte 0x0A gives 10a, kept as 0a.
						sb.append(Integer.toHexString(b & 0x0FF | 0x100).substring(1, 3));
					}
					hash = sb.toString();
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		return hash;

	}
	
	public static String getFirstSignatureHash(Context context, String packageName, String algorithm){
		Signature[] signatures = getSignatures(context, packageName);
		for(Signature s : signatures){
			if(ALGORITHM_SHA1.equals(algorithm)){
				return getSignatureHash(s, ALGORITHM_SHA1);
			}
		}
		return null;
	}
}
