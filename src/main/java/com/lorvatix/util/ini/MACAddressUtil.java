/*
 * Walks the network interfaces in the order the system lists them and formats the first
 * non-loopback hardware address it finds.
 */
package com.lorvatix.util.ini;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 取本机网卡的MAC地址，形如 00-1A-2B-3C-4D-5E；没有带硬件地址的网卡时返回空串。
 */
public class MACAddressUtil {

	public static String getMacAddress() throws IOException {
		Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces != null && interfaces.hasMoreElements()) {
			NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
			byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
			if (mac == null || mac.length == 0) {
				continue;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				if (i > 0) {
					sb.append('-');
				}
				// Masking with 0xff keeps negative bytes from sign extension; for example, byte -1
				// prints as FF.
				sb.append(String.format("%02X", mac[i] & 0xff));
			}
			return sb.toString();
		}
		return "";
	}
}
