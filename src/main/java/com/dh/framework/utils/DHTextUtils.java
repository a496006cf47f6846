package com.dh.framework.utils;

import java.nio.charset.StandardCharsets;

public class DHTextUtils {
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The UTF-8 bytes of str.
	 */
	public static byte[] stringToByte(String str) {
		return str.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Two lowercase hex digits per byte.
	 */
	public static String byteToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
