package com.dh.config;

public final class BuildConfig {
	public static final String packageName = "com.dh.dh";
	public static final String buildType = "debug";
	public static final boolean enabled = Boolean.parseBoolean("true");
}
