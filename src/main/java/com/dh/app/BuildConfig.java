package com.dh.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dh.test";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "channel";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
