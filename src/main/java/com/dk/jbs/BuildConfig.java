package com.dk.jbs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dk.jbs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "2.0.5";
  // Fields from default config.
  public static final String DART_DEFINE_APP_ENV = "online";
}
