/*
 * Adds to the receiver check of its parent command by starting a background thread that runs seven
 * detector probes against the application context. It then returns whatever the parent execute
 * returns, without waiting for that thread.
 */
package app.protect;

import android.content.Context;

import com.sdk.common.dexprotector.CustomFirmwareDetector;
import com.sdk.common.dexprotector.DebuggerDetector;
import com.sdk.common.dexprotector.EmulatorDetector;
import com.sdk.common.dexprotector.HooksDetector;
import com.sdk.common.dexprotector.IntegrityDetector;
import com.sdk.common.dexprotector.RootDetector;
import com.sdk.common.dexprotector.WirelessSecurityDetector;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.terminal.CardTerminalCheckCommand;

public class ProtectorStartCommand extends CardTerminalCheckCommand {
    public ProtectorStartCommand(ReadCardCommand commandData) {
        super(commandData);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext txContext) {
        // The context is read on the calling thread and captured by the lambda, so all the probes
        // share that one instance.
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();

        // Runs all protection probes in the background before continuing with the command
        Thread thread = new Thread(()->{
            new CustomFirmwareDetector().doProbe(context);
            new DebuggerDetector().doProbe(context);
            new EmulatorDetector().doProbe(context);
            new HooksDetector().doProbe(context);
            new IntegrityDetector().doProbe(context);
            new RootDetector().doProbe(context);
            new WirelessSecurityDetector().doProbe(context);
        });

        // The probes run one after another on this thread, and if one throws, the later ones are
        // skipped. Their outcome never reaches the returned message.
        thread.start();

        return super.execute(stateRouter, txContext);
    }
}
