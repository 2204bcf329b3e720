/**
 * Automatically generated file. DO NOT MODIFY
 */
package de.dorrotix.dictanet_1;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.dorrotix.dictanet_1";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final boolean enableCrashlytics = false;
  public static final boolean enableCrashlyticsCustomLogging = false;
}
