package xxx.xxx.xxx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from build type: debug
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";

  // Fields from default config.
  public static final String LIBRARY_PACKAGE_NAME = "xxx.xxx.xxx";
}
