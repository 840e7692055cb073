/*
 * Global switches, the digest algorithm name, the server host and the version string;
 * getFullVersion appends a fixed build suffix after an underscore.
 */
package sdk.account.core.internal.util;

public final class SdkConstants {
    public static String digestAlgorithm = "MD5";
    public static boolean enabled = true;
    public static String serverHost = "service.example";
	public static boolean debugMode = false;
	public static boolean checkEnabled = true;
	public static String getFullVersion() {
	    return getVersion() + "_20231130v1";
    }

	public static String getVersion() {
		return "6.1.1BR001B1127";
    }
}
