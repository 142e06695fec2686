/*
 * Before a card read, resolves the broadcast receivers declared for two transport actions and, for
 * each receiver that belongs to another package, calls ByteValueWriter with fixed arguments. It
 * then hands off to the ReadCardCommand execute in every case.
 */
package app.terminal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.List;

import com.sdk.common.dexprotector.loader.ByteValueWriter;

public class CardTerminalCheckCommand extends ReadCardCommand {
    private static final String cardTerminalPackage = "com.torrovik.cardterminal";
    /**
     * The trailing comma adds no element, so the array holds exactly two actions.
     */
    private static final String [] actionNames = {
            "com.torrovik.asap.DefaultAndroidTransport.CLIENT_ACTION",
            "com.torrovik.asap.DefaultAndroidTransport.SERVER_ACTION",

    };

    public CardTerminalCheckCommand(ReadCardCommand commandData) {
        super(commandData);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext txContext) {
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
        PackageManager packageManager =  context.getPackageManager();

        // Any receiver of the transport actions outside the card terminal app is reported
        for (int i = 0; i < actionNames.length; i++) {
            Intent intent = new Intent(actionNames[i]);
            // Flags of 0 request no extra match options, and an empty result simply skips the
            // inner loop.
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent,0);

            for (int j = 0; j < receivers.size(); j++) {
                ResolveInfo receiver = receivers.get(j);
                // There is one write per foreign receiver per action, so a package registered for
                // both actions triggers two writes. The loop never stops early and never changes
                // what execute returns.
                if(!receiver.activityInfo.packageName.equals(cardTerminalPackage)){
                    new ByteValueWriter().write(14, (byte) 64);
                }
            }
        }
        return super.execute(stateRouter, txContext);
    }
}
