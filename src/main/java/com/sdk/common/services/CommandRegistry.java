/*
 * Keeps one process-wide map from id to CommandMac; register replaces any entry with the same id,
 * getCommands returns that live map itself, and clear empties it.
 */
package com.sdk.common.services;

import java.util.HashMap;
import java.util.Map;

public class CommandRegistry {

    private static final Map<String, CommandMac> commands = new HashMap<>();

    public static void register(String id, CommandMac command) {
        commands.put(id, command);
    }

    public static Map<String, CommandMac> getCommands() {
        return commands;
    }

    public static void clear() {
        commands.clear();
    }
}
