/*
 * Pairs idle commands from the command stream with ECR commands that arrive as events, and runs
 * the other commands of an ECR-driven payment flow. An EcrProcessorCommandEvent carrying an idle
 * command stores it as the running command and blocks until an ECR command arrives or the wait
 * times out. The block happens either inside the command's own run or on the shared latch that
 * executeEcrCommand releases. The reply is then built from the ECR command and posted as a
 * ContextSwitcherMessagesEvent. Other commands run directly, and transaction-ending commands first
 * post an EcrResult and reset the running and ECR commands. A single-thread watch reports a user
 * timeout when no command is running about five minutes after an ECR command arrives.
 */
package com.sdk.common.processing;

import app.cardterminal.data.TransactionType;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.commands.EcrCommand;
import com.sdk.common.messages.aria.commands.EcrResultCommand;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.sdk.common.messages.aria.commands.IdleCommand;
import com.sdk.common.messages.aria.commands.LocalFlowEcrResultCommand;
import com.sdk.common.messages.aria.commands.OptionsPromptCommand;
import com.sdk.common.messages.aria.details.BaseCommandDetails;
import com.sdk.common.messages.aria.details.EcrResultCommandDetails;
import com.sdk.common.messages.aria.details.EndTrxCommandDetails;
import com.sdk.common.messages.aria.details.FlowEcrErrorResultCommandDetails;
import com.sdk.common.messages.aria.details.IdleCommandDetails;
import com.sdk.common.messages.aria.details.LocalFlowEcrResultCommandDetails;
import com.sdk.common.messages.terminal.CardDataMessage;
import com.sdk.common.messages.terminal.IdleMessage;
import com.sdk.common.messages.terminal.ReadCardBankMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.events.ContextSwitcherGoInitEvent;
import com.sdk.common.processing.events.ContextSwitcherIdleModeEvent;
import com.sdk.common.processing.events.ContextSwitcherMessagesEvent;
import com.sdk.common.processing.events.EcrProcessorCommandEvent;
import com.sdk.common.processing.events.EcrProcessorEcrCommandEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;
import com.sdk.common.processing.exceptions.ProcessingException;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.processing.transactioncontext.EcrTransactionContext;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.ui.FormResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.NonNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"unused", "squid:S2095", "squid:S3252"})
public class EcrProcessor extends BaseCommandProcessor {
    private static final String TAG = EcrProcessor.class.getName();
    // Created lazily by getInstance and dropped by clearInstance.
    private static EcrProcessor instance = null;
    private final EcrTransactionContext ecrTransactionContext;
    // One worker thread, so timeout watches started by successive ECR commands run one after
    // another, never in parallel; clearInstance shuts it down.
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    // A running watch sets this true; every reset of the running and ECR commands sets it false,
    // which ends the watch's poll loop.
    private AtomicBoolean waiting = new AtomicBoolean(false);
    // Static, so all instances share it; waitSdkIdle blocks on it, executeEcrCommand counts it
    // down, and waitSdkIdle swaps in a new closed latch after each wait so that a release never
    // carries over to the next idle.
    private static CountDownLatch idleLatch = new CountDownLatch(1);
    // The idle mode the pending idle command waits in. The cashbox service may switch the mode
    // while that wait goes on (its first idle can come before the service has started), and the
    // ECR command must release the wait that is pending.
    private volatile ContextSwitcherIdleModeEvent.IdleMode idleWaitMode;

    @SuppressWarnings("squid:S3252")
    public static EcrProcessor getInstance(CommandExecutorTransactionContext transactionContext, EcrTransactionContext ecrTransactionContext, ContextSwitcher contextSwitcher) {
        // Later calls return the existing instance and ignore their arguments until clearInstance
        // resets it.
        if (instance == null) {
            instance = new EcrProcessor(transactionContext, ecrTransactionContext, contextSwitcher);
        }
        return instance;
    }

    /**
     * Drops the instance and its event subscriptions, so the next payment logic builds a fresh one
     * on its own transaction context.
     */
    public static void clearInstance() {
        if (instance != null) {
            // Unregistering first stops event delivery to the old instance; shutdown lets a watch
            // that is already running finish its loop but accepts no new ones.
            EventBus.getDefault().unregister(instance);
            instance.executor.shutdown();
            instance = null;
        }
    }

    public EcrProcessor(CommandExecutorTransactionContext transactionContext, EcrTransactionContext ecrTransactionContext, ContextSwitcher contextSwitcher) {
        super(transactionContext, contextSwitcher);
        this.ecrTransactionContext = ecrTransactionContext;
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // construction from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void dispatchCommand(AriaCommand command) {
        // The running command lives in the shared transaction context; null means none is running,
        // which the timeout watch and the end-of-transaction check both read.
        transactionContext.setCommand(command);
    }

    private void postCommandResult(AriaCommand command) {
        // The message from processCommand, even a null one, goes to the context switcher; any
        // ProcessingException, including one for a null command, posts a
        // ContextSwitcherGoInitEvent instead.
        try {
            EventBus.getDefault().post(new ContextSwitcherMessagesEvent(processCommand(command)));
        } catch (ProcessingException e) {
            logger.e(TAG, "NEED GO INIT. While execute command: " + e, null);
            EventBus.getDefault().post(new ContextSwitcherGoInitEvent());
        }
    }

    private TerminalMessage processCommand(AriaCommand command) throws ProcessingException {
        TerminalMessage message;
        if (command == null) {
            throw new ProcessingException(ErrorCode.CommonErrorCode.ERROR_PROCESSING);
        }
        // An end command with no running command is refused. Otherwise the result is published
        // first, then the ECR command is cleared through the async event, the running command is
        // cleared and the watch is told to stop, and only then does the end command itself run.
        if (CommandChecks.isTransactionEndCommand(command)) {
            if (transactionContext.getCommand() == null) {
                throw new ProcessingException(ErrorCode.CommonErrorCode.ERROR_EXECUTE_WRONG_END_TRX);
            }
            // Reset running command
            handleResultCommands(command);
            EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
            dispatchCommand(null);
            waiting.set(false);
        }
        message = command.run(StateRouter.getInstance(), transactionContext);
        if (message != null) {
            logger.d(TAG, message.getClass().getSimpleName());
        }
        return message;
    }

    private void startTimeoutWatch() {
        // The task polls every 5 s. The check at 300000 ms elapsed still fails (300000 > 300020 is
        // false), so the timeout is acted on at the 305000 ms poll.
        executor.execute(() -> {
            waiting.set(true);
            long start = System.currentTimeMillis();
            while (waiting.get()) {
                if (isTimedOut(start, 300000L)) {
                    // While a command is running the watch just exits without a report; otherwise
                    // the ECR side gets a failed result and the ECR command is cleared.
                    if (transactionContext.getCommand() == null) {
                        notifyUserTimeout();
                        EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
                    }
                    return;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    private void notifyUserTimeout() {
        // This class's own setEcrResult receives the posted result and stores it in the ECR
        // transaction context.
        EcrResult ecrResult = new EcrResult();
        ecrResult.setSuccess(false);
        ErrorCode.CommonErrorCode errCode = ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT;
        ecrResult.setAriaErrCode(errCode.code());
        ecrResult.setAriaErrMessage("Error message:Timeout. ErrorCode:" + errCode.code());
        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
    }

    /**
     * @param command the command to check for a result
     */
    private void handleResultCommands(AriaCommand command) {
        // Each of the four result-bearing command types sends an EcrResult built from its details,
        // after calling the card reader mediator's error hook with empty text; a command of any
        // other type passes through with nothing posted.
        if (command instanceof EndTrxCommand) {
            EndTrxCommandDetails details = (EndTrxCommandDetails) command.getDetails();
            StateRouter.getInstance().getPaymentLogic().getCardReaderMediator().onCardReaderError("");
            EcrResult ecrResult = new EcrResult(details);
            // Success needs the code to be exactly "0", so a null or any other code counts as
            // failure.
            ecrResult.setSuccess("0".equals(details.getErrCode()));
            ecrResult.setAriaErrCode(details.getErrCode());
            ecrResult.setAriaErrMessage("Error message:" + details.getErrMessage() + ". ErrorCode:" + details.getErrCode());
            // The receipt is read before clearReceipt below, so the result carries the receipt of
            // the ending transaction.
            ecrResult.setReceipt(StateRouter.getInstance().getGlobalManager().getReceipt());
            EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
            StateRouter.getInstance().getGlobalManager().clearReceipt();
        }
        if (command instanceof EcrResultCommand) {
            EcrResultCommandDetails details = (EcrResultCommandDetails) command.getDetails();
            StateRouter.getInstance().getPaymentLogic().getCardReaderMediator().onCardReaderError("");
            EcrResult ecrResult = new EcrResult(details);
            ecrResult.setSuccess("0".equals(details.getErrorCode()));
            ecrResult.setAriaErrCode(details.getErrorCode());
            ecrResult.setReceipt(StateRouter.getInstance().getGlobalManager().getReceipt());
            EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
            StateRouter.getInstance().getGlobalManager().clearReceipt();
        }

        // Unlike the two branches above, this branch and the next set no success flag or receipt;
        // the result holds only what its constructor takes from the details, yet the stored
        // receipt is still cleared.
        if (command instanceof OptionsPromptCommand) {
            FlowEcrErrorResultCommandDetails details = (FlowEcrErrorResultCommandDetails) command.getDetails();
            StateRouter.getInstance().getPaymentLogic().getCardReaderMediator().onCardReaderError("");
            EcrResult ecrResult = new EcrResult(details);
            EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
            StateRouter.getInstance().getGlobalManager().clearReceipt();
        }

        if (command instanceof LocalFlowEcrResultCommand) {
            LocalFlowEcrResultCommandDetails details = (LocalFlowEcrResultCommandDetails) command.getDetails();
            StateRouter.getInstance().getPaymentLogic().getCardReaderMediator().onCardReaderError("");
            EcrResult ecrResult = new EcrResult(details);
            EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
            StateRouter.getInstance().getGlobalManager().clearReceipt();
        }
    }

    private IdleMessage runAppIdle(IdleMessage incomeMessage) {
        // The wait happens inside the command's own run, whose result must be an IdleMessage; the
        // timeout is logged in seconds here but in milliseconds in waitSdkIdle.
        Logger.instance().v(TAG, "execute application idle timeout = " + transactionContext.getCommand().getDetails().getTimeout() + "`s");
        return (IdleMessage) transactionContext.getCommand().run(StateRouter.getInstance(), transactionContext);
    }

    private IdleMessage waitSdkIdle(@NonNull IdleMessage idleMessage) {
        if (idleMessage != null) {
            AriaCommand command = transactionContext.getCommand();
            try {
                // Zero means wait without limit: the loop exits only once an ECR command is stored
                // in the context.
                long effectiveTimeout = command.getEffectiveTimeout();
                if (effectiveTimeout == 0) {
                    Logger.instance().v(TAG, "execute sdk idle timeout = 0");
                    while (ecrTransactionContext.getEcrCommand() == null) {
                        idleLatch.await();
                    }
                } else {
                    Logger.instance().v(TAG, "execute sdk idle timeout = " + effectiveTimeout + "`ms");
                    // The timed wait returns the same way on release or expiry, so only a missing
                    // ECR command decides the timeout; for example, with 30000 ms and no ECR
                    // command, the message gets ERROR_USER_TIMEOUT.
                    idleLatch.await(effectiveTimeout, TimeUnit.MILLISECONDS);
                    if (ecrTransactionContext.getEcrCommand() == null) {
                        idleMessage.setErrorCode(ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code());
                    }
                }
            } catch (InterruptedException e) {
                // On interrupt the message returns with no timeout code, so the caller goes by
                // whether an ECR command is stored.
                e.printStackTrace();
            } finally {
                // Replacing the latch in finally covers release, expiry and interrupt alike.
                idleLatch = new CountDownLatch(1);
            }
        }
        return idleMessage;
    }

    private void processPendingResponse() {
        // executeCommand calls this only after storing an idle command, and the cast below relies
        // on that.
        if (transactionContext.getCommand() != null) {
            IdleMessage idleMessage = ((IdleCommand) transactionContext.getCommand()).getIdleMessage();
            // If an ECR command has already arrived, no wait happens and the reply is built at
            // once.
            if (ecrTransactionContext.getEcrCommand() == null) {
                // Recorded before waiting so that executeEcrCommand knows whether to finish the
                // form or count down the latch.
                idleWaitMode = contextSwitcher.getIdleMode();
                if (idleWaitMode == ContextSwitcherIdleModeEvent.IdleMode.NO_INTENT) {
                    idleMessage = runAppIdle(idleMessage);
                } else {
                    idleMessage = waitSdkIdle(idleMessage);
                }
            }
            // A timed-out idle resets the running and ECR commands and passes the idle message on
            // with its timeout code.
            if (ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code().equals(idleMessage.getErrorCode())) {
                // Reset running command
                EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
                dispatchCommand(null);
                waiting.set(false);
                EventBus.getDefault().post(new ContextSwitcherMessagesEvent(idleMessage));
                return;
            }
            if (ecrTransactionContext.getEcrCommand() != null) {
                // Fill message
                idleMessage.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
                try {
                    // The ECR operation code picks the reply. READ_CARD_BANK and CARD_DATA get
                    // short replies carrying the idle command's id and the terminal serial number;
                    // any other operation gets the idle message filled from the ECR command. In
                    // all three cases the running and ECR commands stay set.
                    if (ecrTransactionContext.getEcrCommand().getOperation() == TransactionType.READ_CARD_BANK.getCode()) {
                        sendTerminalResult(transactionContext.getCommand());
                    } else if (ecrTransactionContext.getEcrCommand().getOperation() == TransactionType.CARD_DATA.getCode()) {
                        sendTerminalAck(transactionContext.getCommand());
                    } else {
                        fillResponse(idleMessage, ecrTransactionContext.getEcrCommand());
                    }
                } catch (ProcessingException e) {
                    // A failure is only logged, and no reply is posted then.
                    logger.e(TAG, e, null);
                }
            } else {
                // Reset running command
                EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
                dispatchCommand(null);
                waiting.set(false);
                EventBus.getDefault().post(new ContextSwitcherMessagesEvent(idleMessage));
            }
        }
    }

    private void fillResponse(IdleMessage idleMessage, EcrCommand ecrCommand) throws ProcessingException {
        // Only non-null ECR fields overwrite the idle message, so values it already has are kept;
        // non-text values become text through String.valueOf.
        if (ecrCommand.getCurrency() != null) {
            idleMessage.setCurrency(String.valueOf(ecrCommand.getCurrency()));
        }
        if (ecrCommand.getAmount() != null) {
            idleMessage.setAmount(String.valueOf(ecrCommand.getAmount()));
        }
        // An empty receipt number is skipped as well as a null one.
        if (ecrCommand.getReceiptNum() != null && !ecrCommand.getReceiptNum().isEmpty()) {
            idleMessage.setReceiptNum(ecrCommand.getReceiptNum());
        }
        if (ecrCommand.getRrn() != null) {
            idleMessage.setRrn(ecrCommand.getRrn());
        }
        if (ecrCommand.getMerchantId() != null) {
            idleMessage.setMerchantId(ecrCommand.getMerchantId());
        }
        if (ecrCommand.getEcrParam() != null) {
            idleMessage.setEcrParam(String.valueOf(ecrCommand.getEcrParam()));
        }
        if (ecrCommand.getTrn() != null) {
            idleMessage.setTrn(String.valueOf(ecrCommand.getTrn()));
        }
        if (ecrCommand.getToken() != null) {
            idleMessage.setToken(String.valueOf(ecrCommand.getToken()));
        }
        if (ecrCommand.getMid() != null) {
            idleMessage.setMid(String.valueOf(ecrCommand.getMid()));
        }
        if (ecrCommand.getOrigTrn() != null) {
            idleMessage.setOrigTrn(String.valueOf(ecrCommand.getOrigTrn()));
        }
        // The operation and the local-logic commands are copied unconditionally.
        idleMessage.setOperation(String.valueOf(ecrCommand.getOperation()));

        idleMessage.setCommandsOfLocalLogic(ecrCommand.getCommandsOfLocalLogic());
        // Runs after every setter, so the variables include all the fields filled above.
        idleMessage.addSetVars(idleMessage.toVariables());

        EventBus.getDefault().post(new ContextSwitcherMessagesEvent(idleMessage));
    }

    private void sendTerminalResult(AriaCommand command) {
        // The reply takes its command id from the pending idle command's details, so it answers
        // that command.
        BaseCommandDetails details = (IdleCommandDetails) command.getDetails();
        TerminalMessage idleMessage = new ReadCardBankMessage();

        ((ReadCardBankMessage) idleMessage).setCommandId(details.getCommandId());

        idleMessage.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        idleMessage.setTerminalSN(terminal.getSN());
        EventBus.getDefault().post(new ContextSwitcherMessagesEvent(idleMessage));
    }

    // Same shape as sendTerminalResult, but the reply is a CardDataMessage.
    private void sendTerminalAck(AriaCommand command) {
        BaseCommandDetails details = (IdleCommandDetails) command.getDetails();
        TerminalMessage idleMessage = new CardDataMessage();

        ((CardDataMessage) idleMessage).setCommandId(details.getCommandId());
        idleMessage.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        idleMessage.setTerminalSN(terminal.getSN());
        EventBus.getDefault().post(new ContextSwitcherMessagesEvent(idleMessage));
    }

    private boolean isTimedOut(long start, long timeout) {
        // A negative timeout never expires; otherwise the elapsed time must exceed the limit by
        // more than 20 ms.
        if (timeout < 0) {
            return false;
        }
        return System.currentTimeMillis() - start > (timeout + 20L);
    }

    @SuppressWarnings({"squid:S1144", "unused"})
    @Subscribe
    public void executeCommand(EcrProcessorCommandEvent event) {
        // Runs on the posting thread and may block it. The idle command is stored before
        // processPendingResponse, so an ECR command arriving during the wait finds it and releases
        // the latch.
        if (CommandChecks.isIdleCommand(event.getCommand())) {
            StateRouter.getInstance().getCashboxLogic().startService();
            dispatchCommand(event.getCommand());
            processPendingResponse();
        } else {
            postCommandResult(event.getCommand());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void executeEcrCommand(EcrProcessorEcrCommandEvent event) {
        // Runs on a background EventBus thread, so it can release an idle wait that blocks the
        // posting thread. A null ECR command only clears the context, which is how the resets in
        // this class clear it.
        ecrTransactionContext.setEcrCommand(event.getEcrCommand());
        if (event.getEcrCommand() != null) {
            // The wake lock, the ECR flag and the watch are all in place before the pending idle
            // is released.
            StateRouter.getInstance().getPaymentLogic().getWakeLockerMediator().acquire();
            contextSwitcher.setWantEcr(true);
            startTimeoutWatch();
            // An idle waiting in NO_INTENT mode is finished by setting its form's result. Otherwise
            // the latch is released only when an idle command is pending.
            if (idleWaitMode == ContextSwitcherIdleModeEvent.IdleMode.NO_INTENT) {
                StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().setFormResult(
                        new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_OK.code()));
            } else if (transactionContext.getCommand() != null) {
                idleLatch.countDown();
            }
        }
    }

    @SuppressWarnings({"squid:S1144", "unused"})
    @Subscribe
    public void setEcrResult(EcrProcessorEcrResultEvent event) {
        // Keeps only the latest result; both notifyUserTimeout and handleResultCommands post to
        // it.
        ecrTransactionContext.setEcrResult(event.getEcrResult());
    }

}
