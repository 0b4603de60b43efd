package com.fenmevo.wisdomseal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenmevo.wisdomseal";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final String VERSION_NAME = "2.2.7";
  // Field from default config.
  public static final int VERSION_CODE = 35;
}
