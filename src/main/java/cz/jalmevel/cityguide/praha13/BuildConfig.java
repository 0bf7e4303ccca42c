package cz.jalmevel.cityguide.praha13;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.jalmevel.cityguide.praha13";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.5.1";
  public static final int VERSION_CODE = 42;
}
