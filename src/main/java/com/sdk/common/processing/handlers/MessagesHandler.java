/*
 * Base type for handlers that turn queued terminal messages into a deque of commands. Each
 * instance starts with a new transaction context and the shared Logger instance. The messages
 * queue is not created here, so it must be set before collectCommands runs.
 */
package com.sdk.common.processing.handlers;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

import java.util.Deque;
import java.util.Queue;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public abstract class MessagesHandler {

    protected Queue<TerminalMessage> messages;
    protected MessageHandlerTransactionContext transactionContext;
    protected Logger logger;

    private final String TAG = MessagesHandler.class.getCanonicalName();

    public MessagesHandler() {
        transactionContext = new MessageHandlerTransactionContext();
        logger = Logger.instance();
    }
    /**
     * Subclasses read the messages queue and return the commands built from it in order.
     */
    public abstract Deque<AriaCommand> collectCommands(Context context) throws CommonException;
}
