package com.quaretia.GraalClassic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quaretia.GraalClassic";
  public static final String BUILD_TYPE = "releasegoogleplay";
  public static final String FLAVOR = "GraalClassic";
  public static final int VERSION_CODE = 701027;
  public static final String VERSION_NAME = "2.2";
}
