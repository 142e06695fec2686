/*
 * Type tests that the processing code uses to route commands to the right processor. Each method
 * checks only the runtime class of the command, so subclasses and implementors of the listed types
 * also match.
 */
package com.sdk.common.processing;

import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.CommandMarker;
import com.sdk.common.messages.aria.common.OptionsCommand;
import com.sdk.common.messages.aria.commands.EcrResultCommand;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.sdk.common.messages.aria.commands.LocalFlowEcrResultCommand;
import com.sdk.common.messages.aria.commands.IdleCommand;
import com.sdk.common.messages.aria.commands.OptionsPromptCommand;

import java.util.ArrayList;
import java.util.Queue;

public class CommandChecks {

    public static boolean isMarkerCommand(AriaCommand command) {
        return command instanceof CommandMarker;
    }

    /**
     * Scans a copy of the queue, so the check walks a fixed snapshot rather than the live queue.
     * It returns true at the first marker found, and false for an empty queue.
     */
    public static boolean containsMarkerCommand(Queue<AriaCommand> cmds) {
        for (AriaCommand command : new ArrayList<>(cmds)) {
            if (command instanceof CommandMarker) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOptionsCommand(AriaCommand command) {
        return command instanceof OptionsCommand;
    }

    public static boolean isIdleCommand(AriaCommand command) {
        return command instanceof IdleCommand;
    }

    /**
     * The commands that end a transaction with a result for the ECR: the ones
     * EcrProcessor.handleResultCommands turns into an EcrResult.
     */
    public static boolean isTransactionEndCommand(AriaCommand command) {
        // Exactly four types count here, together with any of their subclasses; every other
        // command, including a null, gives false.
        return command instanceof EndTrxCommand
                || command instanceof EcrResultCommand
                || command instanceof OptionsPromptCommand
                || command instanceof LocalFlowEcrResultCommand;
    }
}
