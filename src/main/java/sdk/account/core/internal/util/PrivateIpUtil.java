/*
 * Builds query-string fragments listing private addresses: "&private_ip=" for IPv4 and
 * "&private_ip_v6=" for IPv6. Each fragment appears only when its set is non-empty, and any
 * exception yields an empty string.
 */
package sdk.account.core.internal.util;

import java.util.HashSet;
import java.util.Set;

/**
 * 拼接内网IP参数
 */
public abstract class PrivateIpUtil {
	public static String getPrivateIpParams() {
		try {
			Set<String> ips = new HashSet();
			Set<String> ipv6s = new HashSet();
			StringBuilder ipBuilder = new StringBuilder();
			StringBuilder ipv6Builder = new StringBuilder();
			StringBuilder sb = new StringBuilder();
			if (ips.size() > 0) {
				Object[] list = ips.toArray();
				// At most five entries are joined with "-", so three entries give "a-b-c"; the
				// order follows the unordered set.
				int max = list.length < 5 ? list.length : 5;
				for (int i = 0; i < max; i++) {
					ipBuilder.append((String)list[i]);
					if (i < max - 1) {
						ipBuilder.append("-");
					}
				}
				sb.append("&private_ip=" + ipBuilder.toString());
			}
			if (ipv6s.size() > 0) {
				Object[] list = ipv6s.toArray();
				int max = list.length < 5 ? list.length : 5;
				for (int i = 0; i < max; i++) {
					String tmp = (String)list[i];
					if (tmp.contains("%")) {
						// Drops an IPv6 scope suffix, so "fe80::1%wlan0" becomes "fe80::1".
						tmp = tmp.substring(0, tmp.indexOf("%"));
					}
					ipv6Builder.append(tmp);
					if (i < max - 1) {
						ipv6Builder.append("-");
					}
				}
				sb.append("&private_ip_v6=" + ipv6Builder.toString());
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
