/*
 * Holds per-transaction state for a command executor: a string map, a salt stored in that same map
 * under a fixed key, the current command and the last command. Because the salt lives in the map,
 * clear and setKeyValue also affect it.
 */
package com.sdk.common.processing.transactioncontext;

import com.sdk.common.messages.aria.common.AriaCommand;

import java.util.HashMap;
import java.util.Map;

public class CommandExecutorTransactionContext extends TransactionContext {

    /**
     * getKeyValue returns this live map, so writes by callers, including to the salt key, change
     * this context.
     */
    private Map<String, String> keyValue = new HashMap<>();

    private AriaCommand command = null;

    private com.sdk.common.messages.aria.common.AriaCommand lastCommand = null;

    private final String saltKeyName = "SAVED_RKL_SALT_KEY";

    public String getSalt() {
        return keyValue.get(saltKeyName);
    }

    public void setSalt(String salt) {
        keyValue.put(saltKeyName, salt);
    }

    /**
     * Drops the command and every map entry, including the salt; lastCommand is kept.
     */
    public void clear() {
        command = null;
        keyValue.clear();
    }

    public Map<String, String> getKeyValue() {
        return keyValue;
    }

    public AriaCommand getCommand() {
        return command;
    }

    public com.sdk.common.messages.aria.common.AriaCommand getLastCommand() {
        return lastCommand;
    }

    public String getSaltKeyName() {
        return saltKeyName;
    }

    /**
     * Replaces the map object itself, so afterwards the salt is whatever the new map holds under
     * the salt key.
     */
    public void setKeyValue(final Map<String, String> keyValue) {
        this.keyValue = keyValue;
    }

    public void setCommand(final AriaCommand command) {
        this.command = command;
    }

    public void setLastCommand(final com.sdk.common.messages.aria.common.AriaCommand lastCommand) {
        this.lastCommand = lastCommand;
    }

    @Override
    public String toString() {
        // Prints the salt key name, not the salt; the salt value appears only inside the keyValue
        // output.
        return "CommandExecutorTransactionContext(keyValue=" + this.getKeyValue() + ", command=" + this.getCommand() + ", lastCommand=" + this.getLastCommand() + ", SAVED_RKL_SALT_KEY=" + this.getSaltKeyName() + ")";
    }
}
