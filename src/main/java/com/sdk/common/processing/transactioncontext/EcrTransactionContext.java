/*
 * Process-wide holder for the current ECR command and its result, reached through one lazily
 * created instance.
 */
package com.sdk.common.processing.transactioncontext;

import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

public class EcrTransactionContext {

    private static EcrTransactionContext instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EcrTransactionContext getInstance() {
        if (instance == null) {
            instance = new EcrTransactionContext();
        }
        return instance;
    }

    /**
     * Both fields start as null and keep their values until overwritten; nothing here resets them.
     */
    private EcrCommand ecrCommand = null;

    private EcrResult ecrResult = null;

    public EcrCommand getEcrCommand() {
        return ecrCommand;
    }

    public EcrResult getEcrResult() {
        return ecrResult;
    }

    public void setEcrCommand(final EcrCommand ecrCommand) {
        this.ecrCommand = ecrCommand;
    }

    public void setEcrResult(final EcrResult ecrResult) {
        this.ecrResult = ecrResult;
    }

    @Override
    public String toString() {
        return "EcrTransactionContext(ecrCommand=" + this.getEcrCommand() + ", ecrResult=" + this.getEcrResult() + ")";
    }
}
