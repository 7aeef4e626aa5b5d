package com.pelvero;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvero.jzxsq.junhai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ymsk_junhai";
  public static final int VERSION_CODE = 170;
  public static final String VERSION_NAME = "1.7.0";
}
