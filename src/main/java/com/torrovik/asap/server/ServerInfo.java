/*
 * Fixed build constants for the server library. AsapServer writes LIBRARY_VERSION into its startup
 * log.
 */
package com.torrovik.asap.server;

public final class ServerInfo {

    public final static boolean DEBUG_ENABLED = true;
    public static final String PACKAGE_NAME = "com.torrovik.asap.server";
    public static final String BUILD_TYPE = "debug";
    public static final String LIBRARY_VERSION = "1.5.33";

}
