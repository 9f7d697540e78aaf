package com.callafen.hetgetij;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.callafen.hetgetij";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.3";
  public static final int VERSION_CODE = 97;
}
