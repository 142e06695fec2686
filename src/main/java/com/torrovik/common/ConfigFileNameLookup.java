/*
 * Resolves a ConfigFile constant name to its file name by delegating to
 * ConfigFileRegistry.fileNameOf.
 */
package com.torrovik.common;

public class ConfigFileNameLookup {

    public static String resolveFileName(String obfName) {
        return ConfigFileRegistry.fileNameOf(obfName);
    }

}
