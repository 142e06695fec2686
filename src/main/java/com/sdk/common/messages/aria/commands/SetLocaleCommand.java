/*
 * Switches the terminal language and replies with a SetLocaleMessage marked ERROR_OK. applyLocale
 * stores the requested locale, runs the native resource reload and reloads the translator, then
 * clears and rebuilds the resource caches. The reply is built only after applyLocale returns, so
 * an exception during the switch propagates out of execute without a reply.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.SetLocaleCommandDetails;
import com.sdk.common.messages.terminal.SetLocaleMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.resources.ResourcesManager;
import com.sdk.common.utils.database.preferences.LocalePreferences;

public class SetLocaleCommand extends AriaCommand<SetLocaleCommandDetails> {

    public SetLocaleCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext trxContext) {
        Context context = stateRouter.getGlobalManager().getActivityManager().getContext();
        applyLocale(context);

        SetLocaleMessage succMsg = new SetLocaleMessage();
        succMsg.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        succMsg.setCommandId(details.getCommandId());
        succMsg.setTerminalSN(AbstractTerminal.getInstance().getSN());
        return succMsg;
    }

    private void applyLocale(Context context) {
        ResourcesManager resourcesManager = ResourcesManager.getInstance(context);
        // A null locale is stored as the empty string; any other value is uppercased, e.g. "en"
        // becomes "EN".
        String locale = details.getLocale() != null ? details.getLocale().toUpperCase() : "";
        // Written before any of the reload calls below, which receive only the context.
        LocalePreferences.putString(context, "LOCALE_PREFIX", locale);
        ReloadResources(context);
        Translator.getInstance().load(context);
        // Both caches are cleared after the translator reload, and initResources then repopulates
        // the manager.
        ResourceCache.getInstance().clear();
        resourcesManager.clearResources();
        resourcesManager.initResources(context);
    }

    @Override
    public long getTimeout() {
        return 5 * 60 * 1000;
    }

    @Override
    public SetLocaleCommand copy() {
        return new SetLocaleCommand(this);
    }

    /**
     * Implemented in native code and called with the activity context during applyLocale.
     */
    private native void ReloadResources(Context context);

}
