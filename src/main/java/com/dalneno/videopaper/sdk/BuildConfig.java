package com.dalneno.videopaper.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalneno.videopaper.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String APP_CHANNEL = "main";
  public static final String APP_PKG_NAME = "com.nd.old.desktopcontacts";
  public static final String OVERSEA_CHANNEL = "oversea";
  public static final String MAIN_CHANNEL = "main";
  public static final String PLUGIN_VERSION_CODE = "7";
}
