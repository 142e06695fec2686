/*
 * Runs each command from a ProcessorCommandEvent against the StateRouter and the shared
 * transaction context, and posts the resulting message as a ContextSwitcherMessagesEvent. When the
 * context switcher reports the processor as not running, or the command throws a
 * ProcessingException, it posts a ContextSwitcherGoInitEvent instead. One instance, built by
 * getInstance and dropped by clearInstance, is registered with the default EventBus.
 */
package com.sdk.common.processing;

import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.events.ContextSwitcherGoInitEvent;
import com.sdk.common.processing.events.ContextSwitcherMessagesEvent;
import com.sdk.common.processing.events.ProcessorCommandEvent;
import com.sdk.common.processing.exceptions.ProcessingException;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings({"unused", "squid:S1104", "squid:S1444"})
public class Processor extends BaseCommandProcessor {
    private static final String TAG = Processor.class.getName();
    private static Processor instance;

    public static Processor getInstance(CommandExecutorTransactionContext transactionContext, ContextSwitcher contextSwitcher) {
        // Later calls return the existing instance and ignore their arguments until clearInstance
        // resets it.
        if (instance == null) {
            instance = new Processor(transactionContext, contextSwitcher);
        }
        return instance;
    }

    /**
     * Drops the instance and its event subscriptions, so the next payment logic builds a fresh one
     * on its own transaction context.
     */
    public static void clearInstance() {
        if (instance != null) {
            EventBus.getDefault().unregister(instance);
            instance = null;
        }
    }

    private Processor(CommandExecutorTransactionContext transactionContext, ContextSwitcher contextSwitcher) {
        super(transactionContext, contextSwitcher);
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // construction from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private TerminalMessage processCommand(AriaCommand incomeCommand) throws ProcessingException {
        TerminalMessage message;
        if (incomeCommand == null) {
            // executeCommand turns this into a go-init event.
            throw new ProcessingException(ErrorCode.CommonErrorCode.ERROR_PROCESSING);
        }
        message = incomeCommand.run(StateRouter.getInstance(), transactionContext);
        if (message != null) {
            logger.d(TAG, message.toString());
        }
        return message;
    }

    @SuppressWarnings({"squid:S1144", "unused"})
    @Subscribe
    public void executeCommand(ProcessorCommandEvent event) {
        Logger.instance().i(TAG, "processor running = " + contextSwitcher.isProcessorRunning() + " idle mode = " + contextSwitcher.getIdleMode());
        // The command is dropped, not kept for later, and the context switcher is asked to go to
        // init.
        if (!contextSwitcher.isProcessorRunning()) {
            Logger.instance().i(TAG, "Skip command " + (event.getCommand() == null ? null : event.getCommand().getCommand()));
            Logger.instance().i(TAG, "GO init!");
            EventBus.getDefault().post(new ContextSwitcherGoInitEvent());
            return;
        }

        try {
            // A null message from the command is still posted.
            EventBus.getDefault().post(new ContextSwitcherMessagesEvent(processCommand(event.getCommand())));
        } catch (ProcessingException e) {
            logger.e(TAG, "NEED GO INIT. While execute command: " + e, null);
            EventBus.getDefault().post(new ContextSwitcherGoInitEvent());
        }
    }

}
