package com.misarel.AndroidAnimal.playdemo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.misarel.AndroidAnimal.playdemo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.136";
  public static final int VERSION_CODE = 139;
}
