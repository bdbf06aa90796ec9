package com.lordavia.audiofitplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.audioapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_free";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "3.1.2";
  public static final String EXTRA_INFO = "";
  public static final String PRO_APPLICATION_ID = "com.example.audioapp.pro";
}
