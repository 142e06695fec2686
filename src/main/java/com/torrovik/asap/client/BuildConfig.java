package com.torrovik.asap.client;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.torrovik.asap.client";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "1.5.33";
}
