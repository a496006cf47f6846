package com.dh.config;

public final class BuildConfig {
	public static final String LIBRARY_PACKAGE_NAME = "com.dh.dh";
	public static final String BUILD_TYPE = "debug";
	public static final boolean DEBUG = Boolean.parseBoolean("true");
}
