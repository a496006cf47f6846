package com.dh.log.server.util;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) in plain Java, so it works on every
 * Android version and off Android.
 */
public class Base64 {

	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * e.g. "abc".getBytes() gives "YWJj"; null gives "".
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			int triple = (b0 << 16) | (b1 << 8) | b2;
			out.append(ALPHABET[(triple >> 18) & 0x3f]);
			out.append(ALPHABET[(triple >> 12) & 0x3f]);
			out.append(i + 1 < data.length ? ALPHABET[(triple >> 6) & 0x3f] : '=');
			out.append(i + 2 < data.length ? ALPHABET[triple & 0x3f] : '=');
		}
		return out.toString();
	}
}
