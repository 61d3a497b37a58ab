// Stand-in for the Sangfor SSL-VPN client SDK (com.sangfor.ssl): address helper.
package com.sangfor.ssl.common;

public class VpnCommon {

	/** "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d; 0 when it is not an IPv4 address. */
	public static long ipToLong(String ip) {
		if (ip == null) return 0;
		String[] parts = ip.split("\\.");
		if (parts.length != 4) return 0;
		long value = 0;
		try {
			for (String part : parts) {
				int b = Integer.parseInt(part);
				if (b < 0 || b > 255) return 0;
				value = (value << 8) | b;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}
}
