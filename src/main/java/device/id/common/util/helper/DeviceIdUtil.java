/*
 * Three independent static lookups, each returning a string that is never null. getCuid hashes
 * ANDROID_ID, getImei reads the telephony id, and getMacAddress formats the wlan0 address. getImei
 * and getMacAddress turn failures into an empty string.
 */
package device.id.common.util.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

/**
 * Device identifiers sent with translation and recognition requests.
 */
public class DeviceIdUtil {

    /**
     * A stable id for this device and app signing key: the upper-case MD5 hex of ANDROID_ID, or
     * of "0" when the system gives none.
     */
    public static String getCuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            // Every device without an ANDROID_ID therefore gets the same cuid.
            androidId = "0";
        }
        try {
            // MD5 gives 16 bytes, so the result is 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0 to 255, e.g. -1 becomes FF and 10 becomes
                // 0A.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so in practice the raw id is not
            // returned.
            return androidId;
        }
    }

    /**
     * The IMEI when the system still hands it out (phone permission, Android 9 and older);
     * otherwise an empty string.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service and a null id both end as an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi (wlan0) hardware address as upper-case "AA:BB:CC:DD:EE:FF", or an empty string
     * when the interface is absent or the system hides its address.
     */
    public static String getMacAddress(Context context) {
        try {
            // getNetworkInterfaces may return null, which makes Collections.list throw; the catch
            // below turns that into an empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // The first wlan0 ends the search whether or not it has an address.
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Colons go only between bytes, so 6 bytes give 17 characters.
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no readable interface: fall through to the empty id
        }
        return "";
    }
}
