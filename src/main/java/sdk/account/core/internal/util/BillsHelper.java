/*
 * Caches and retrieves access codes under a key built from the app identifier, the device's first
 * non-loopback IPv4 address and two caller-supplied strings, so a stored code only matches while
 * the device keeps the same address. verifyAccessCode stores a code and getAccessCode reads it
 * back through CacheStore, and both build the key with buildCacheKey. clearAccessCodes removes
 * every entry whose key starts with the shared "accessCode" prefix.
 */
package sdk.account.core.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

public class BillsHelper {
    private static final String tag = "ilL1lLl\u4e28";
    private static Boolean enabled = true;

    public static String getAccessCode(Context context, String params1, String params2) {
        try {
            // Any exception, whether from building the key or reading the cache, ends in a null
            // result instead of propagating.
            String cacheKey = buildCacheKey(context, params1, params2);
            if (AccountChecker.isValid(cacheKey)) {
                return CacheStore.getValue(context, cacheKey);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String buildCacheKey(Context context, String params1, String params2) {
        String appIdentifier = AppInfo.getAppIdentifier(context);
        String localIp = getLocalIp();
        if (AccountChecker.isValid(localIp)) {
            return "accessCode" + appIdentifier + localIp + params1 + params2;
        }
        return null;
    }

    private static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface ni = en.nextElement();
                Enumeration<InetAddress> ips = ni.getInetAddresses();
                while (ips.hasMoreElements()) {
                    InetAddress inetAddress = ips.nextElement();
                    // Returns the first match in interface enumeration order. It returns null when
                    // there is none or enumeration fails, and a null here makes the key null.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    public static boolean verifyAccessCode(Context context, String params1, String params2, String accessCode) {
        if (AccountChecker.isValid(accessCode)) {
            String cacheKey = buildCacheKey(context, params1, params2);
            if (AccountChecker.isValid(cacheKey)) {
                return CacheStore.putValue(context, cacheKey, accessCode);
            }
        }
        return false;
    }

    public static void clearAccessCodes(Context context) {
    	SharedPreferences sdPreferences = context.getSharedPreferences("cuAuthCacheName", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sdPreferences.edit();
    	Map<String, ?> entrys = sdPreferences.getAll();
    	Set<String> keys = entrys.keySet();
    	// Removals are buffered in the editor, so iterating the getAll snapshot while removing is
    	// fine; commit writes them synchronously.
    	for(String key : keys) {
    		if (key.startsWith("accessCode")) {
    			editor.remove(key);
    		}
    	}
    	editor.commit();
    }
}
