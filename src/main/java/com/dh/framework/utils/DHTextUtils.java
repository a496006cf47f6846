package com.dh.framework.utils;

public class DHTextUtils {
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
