/*
 * Holds process-wide SDK settings in static fields: credentials, timing, operator code (default
 * "CU"), display language and result listener. Setters overwrite the fields directly. reset clears
 * the token, app id and both times, but leaves the app secret, operator, user agent, language and
 * listener as they are.
 */
package sdk.account.core.internal.util;

import com.unicom.online.account.shield.ResultListener;
import com.unicom.online.account.shield.UniAccountHelper;

public final class SdkConfig {
    public static String userAgent = "";
	private static String token = "";
	private static String appId = "";
	private static String appSecret = "";
	private static String operator = "CU";
	
	private static long startTime = 0;
	private static long endTime = 0;
	
	public static UniAccountHelper.Language language = UniAccountHelper.Language.SIMPLECHINESE;
	public static ResultListener resultListener = null;

	public static void setToken(String token) {
		SdkConfig.token = token;
	}

	public static void setAppId(String appId) {
		SdkConfig.appId = appId;
	}
	
	public static void setAppSecret(String appSecret) {
		SdkConfig.appSecret = appSecret;
	}
	
	public static void setStartTime(long startTime) {
		SdkConfig.startTime = startTime;
	}
		
	public static void setEndTime(long endTime) {
		SdkConfig.endTime = endTime;
	}
	
	public static String getOperator() {
		return operator;
	}
	
	public static void reset() {
		token = "";
		appId = "";
		startTime = 0;
		endTime = 0;
	}

	public static void setOperator(String operator) {
		SdkConfig.operator = operator;
	}

	public static Boolean isUsable(String param) {
		// Rejects null, empty and whitespace-only strings and the literal text "null"; "  " and
		// "null" both fail, while " x " passes.
		if (param == null || param.length() == 0 || param.trim().length() == 0
				|| "null".equals(param) || param.equals("")) {
			return false;
		}
		return true;
	}
}
