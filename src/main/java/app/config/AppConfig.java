/*
 * Compile-time constants for the debug flag, package name and build type.
 */
package app.config;

public final class AppConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.example.sdk";
    public static final String BUILD_TYPE = "release";
}
