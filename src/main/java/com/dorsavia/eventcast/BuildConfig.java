package com.dorsavia.eventcast;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.dorsavia.days_of_prayer";
  public static final String FLAVOR = "days_of_prayer";
  public static final int VERSION_CODE = 5855803;
  public static final String VERSION_NAME = "3.0.1";
}
