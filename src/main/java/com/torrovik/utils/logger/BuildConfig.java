package com.torrovik.utils.logger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torrovik.utils.logger";
  public static final String BUILD_TYPE = "release";
}
