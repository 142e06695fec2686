/*
 * Drives the terminal message and command cycle and chooses between an online and an offline
 * message handler, based on the context type kept in `ContextStorage`. Messages arrive as events,
 * are queued, and are filtered so that special messages can switch the context, defer earlier
 * messages or replace the batch with a fresh init message. The active handler turns the batch into
 * a queue of commands, and each run hands exactly one command to the ECR processor or the general
 * processor through the event bus. `start` must run before commands are dispatched. `initPending`
 * and `initInProgress` track the init sequence, from its marker command to its options command.
 */
package com.sdk.common.processing;

import android.content.Context;
import android.util.Log;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.CheckFilesCommand;
import com.sdk.common.messages.aria.commands.LoadKeysCommand;
import com.sdk.common.messages.aria.commands.LoadKlkCommand;
import com.sdk.common.messages.aria.commands.SendCertCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.terminal.ReadCardBankMessage;
import com.sdk.common.messages.terminal.CardDataMessage;
import com.sdk.common.messages.terminal.ExecFlowMessage;
import com.sdk.common.messages.terminal.ExtendedTerminalMessage;
import com.sdk.common.messages.terminal.FinishMessage;
import com.sdk.common.messages.terminal.FlowCommandMarker;
import com.sdk.common.messages.terminal.GoOnlineMessage;
import com.sdk.common.messages.terminal.GoOnlineMessageSwitcher;
import com.sdk.common.messages.terminal.GoPreviousContextSwitcher;
import com.sdk.common.messages.terminal.InitMessage;
import com.sdk.common.messages.terminal.TerminalAckMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.events.ContextSwitcherChangeProcessorStateEvent;
import com.sdk.common.processing.events.ContextSwitcherGoInitEvent;
import com.sdk.common.processing.events.ContextSwitcherIdleModeEvent;
import com.sdk.common.processing.events.ContextSwitcherMessagesEvent;
import com.sdk.common.processing.events.EcrProcessorCommandEvent;
import com.sdk.common.processing.events.EmptyProcessingEvent;
import com.sdk.common.processing.events.ProcessorCommandEvent;
import com.sdk.common.processing.events.TerminalFragmentLogicHandleExceptionEvent;
import com.sdk.common.processing.exceptions.FlowMessageException;
import com.sdk.common.processing.exceptions.FlowStateException;
import com.sdk.common.processing.exceptions.ProcessorException;
import com.sdk.common.processing.handlers.MessagesHandler;
import com.sdk.common.processing.handlers.OfflineHandler;
import com.sdk.common.processing.handlers.OnlineHandler;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.services.FileDownloadService;
import com.sdk.common.services.aria.CertificateService;
import com.sdk.common.services.aria.CommandServiceFactory;
import com.sdk.common.utils.database.room.flow.FlowDao;

import app.cashbox.exception.TransportException;
import terminal.errors.InitializationException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Single instance, registered on the default EventBus when it is constructed and unregistered by
 * `clearInstance`.
 */
public class ContextSwitcher {
    private final String tag = ContextSwitcher.class.getCanonicalName();
    private final Object lock = new Object();
    /**
     * When set, the handler's transaction context is marked refreshable and `EmptyProcessingEvent`
     * is not posted.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    private final OfflineHandler offlineHandler;
    private final OnlineHandler onlineHandler;
    private final FlowDao storage;
    private final ContextStorage contextStorage;
    private final Logger logger;
    private final CommandExecutorTransactionContext transactionContext;
    /**
     * With INTENT, a stopped processor and ECR disabled cause `handleMessages` to discard all
     * queued messages.
     */
    private ContextSwitcherIdleModeEvent.IdleMode idleMode = ContextSwitcherIdleModeEvent.IdleMode.INTENT;
    /**
     * Commands collected from the handler in one run and handed out one per `handleMessages` call;
     * new commands are collected only once this is empty.
     */
    private Queue<AriaCommand> pendingCommands = new ArrayDeque<>();
    private final Queue<TerminalMessage> pendingMessages = new ArrayDeque<>();
    /**
     * Messages held back by an `ExecFlowMessage`, keyed by the context they are released in. They
     * are released only when a `FinishMessage` arrives.
     */
    private final Map<ContextType, Queue<TerminalMessage>> deferredMessages = new HashMap<>();
    /**
     * Snapshot of the last filtered batch, which `handleCommand` inspects for an init message.
     */
    private ArrayList<TerminalMessage> lastMessages = new ArrayList<>();
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Starts true, so messages are processed before any processor state event arrives.
     */
    private final AtomicBoolean processorRunning = new AtomicBoolean(true);
    /**
     * Set when a marker command has been sent to the ECR processor. It blocks `goInit` until an
     * options command in ECR mode clears it.
     */
    private final AtomicBoolean initPending = new AtomicBoolean(false);
    /**
     * Lets `handleCommand` keep dispatching while stopped, as long as the last batch held an init
     * message and no options command has ended the sequence yet.
     */
    private final AtomicBoolean initInProgress = new AtomicBoolean(false);
    private static ContextSwitcher instance;

    /**
     * `getValue` returns the constant's own name, which is what lets `ContextStorage` read the
     * stored value back with `valueOf`.
     */
    public enum ContextType {
        ONLINE("ONLINE"), OFFLINE("OFFLINE");
        private final String value;

        ContextType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Builds the instance on first use with the given transaction context. Later calls ignore
     * their argument until `clearInstance` runs.
     */
    public static ContextSwitcher getInstance(CommandExecutorTransactionContext transactionContext) {
        if (instance == null) {
            instance = new ContextSwitcher(transactionContext);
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

    /**
     * Joins the simple class names, each followed by a comma, for log lines only; an empty queue
     * gives an empty string.
     */
    private String describePendingMessages() {
        String names = "";
        for (TerminalMessage pendingMessage : pendingMessages) {
            names = names + pendingMessage.getClass().getSimpleName() + ",";
        }
        return names;
    }

    private String describePendingCommands() {
        String names = "";
        for (AriaCommand pendingCommand : pendingCommands) {
            names = names + pendingCommand.getClass().getSimpleName() + ",";
        }
        return names;
    }

    /**
     * Registers with the EventBus before any fields are set, and skips the registration if this
     * object is already subscribed.
     */
    private ContextSwitcher(CommandExecutorTransactionContext context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.transactionContext = context;
        onlineHandler = new OnlineHandler();
        offlineHandler = new OfflineHandler();
        storage = DatabaseService.getInstance().getService().flowDao();
        contextStorage = ContextStorage.getInstance();
        this.logger = Logger.instance();
    }

    /**
     * If commands from an earlier run are still queued, the handler only receives the new batch
     * and the next queued command is dispatched; no new commands are collected. When the queue is
     * empty and the switcher is not started, nothing is dispatched.
     */
    private void processMessages(Queue<TerminalMessage> messages) throws CommonException {
        Queue<TerminalMessage> filtered = filterMessages(messages);
        lastMessages = new ArrayList<>(filtered);
        MessagesHandler handler = getHandler();
        handler.getTransactionContext().setRefreshable(refreshing.get());
        handler.setMessages(filtered);
        if (pendingCommands.isEmpty()) {
            if (!started.get()) {
                return;
            }
            Context ctx = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
            // Checked on the filtered batch before collecting, so an init message that carries
            // battery info resets the offline handler's state after the new commands are built.
            boolean hasInitOk = hasInitWithData(filtered);
            pendingCommands = handler.collectCommands(ctx);
            if (hasInitOk) {
                offlineHandler.clearState(ctx);
            }
        }
        // `poll` gives null when the handler produced no commands, and that null still goes
        // through `handleCommand`.
        AriaCommand ariaCommand = pendingCommands.poll();
        handleCommand(ariaCommand);
    }

    /**
     * A transport failure during init, when the offline main flow says to skip, moves to OFFLINE
     * and restarts init instead of reporting an error. For example, a batch of [InitMessage] with
     * a `TransportException` and `shouldSkipFlow()` true takes this early return.
     */
    private void handleException(CommonException ex, Queue<TerminalMessage> messages) {
        logger.i(tag, "handleByException: " + ex, null);
        for (TerminalMessage message : messages) {
            if (ex instanceof TransportException && message instanceof InitMessage) {
                if (getOfflineHandler().getMainFlowHandler().shouldSkipFlow()) {
                    switchContext(ContextType.OFFLINE, false);
                    Logger.instance().i(tag, "handleByException GO init!");
                    EventBus.getDefault().post(new ContextSwitcherGoInitEvent());
                    return;
                }
            }
        }
        logger.w(tag, Log.getStackTraceString(ex));
        // A flow message failure always drops back to the online context.
        if (ex instanceof FlowMessageException) {
            switchContext(ContextType.ONLINE, false);
        }
        EventBus.getDefault().post(new TerminalFragmentLogicHandleExceptionEvent(ex));
        // In ECR mode the error becomes an end-transaction command routed like any other command.
        // Otherwise a new init is requested, except after an `InitializationException`, so a
        // failed init does not start another one by itself.
        if (isEcrEnabled() || isWantEcr()) {
            handleCommand(CommandFactory.endTrxWithError(ex));
        } else {
            if (!(ex instanceof InitializationException)) {
                logger.d(tag, "GO INIT by NotInitializedException");
                EventBus.getDefault().post(new ContextSwitcherGoInitEvent());
            }
        }
    }

    /**
     * Routes a single command: it may be replaced by an end-transaction command while ECR is
     * wanted but not yet enabled; marker and options commands go to the ECR processor; everything
     * else goes to the general processor.
     */
    private void handleCommand(AriaCommand ariaCommand) {
        logger.d(tag, String.format("\t\tHANDLE %s <<< c[%s]",
                (ariaCommand == null) ? "null" : ariaCommand.getClass().getSimpleName(),
                describePendingCommands()));
        if (!(started.get() || initInProgress.get())) {
            return;
        }
        // `lastMessages` is the batch just filtered, so an init message there opens the init
        // sequence even if `stop` ran earlier.
        if (containsInitMessage(lastMessages)) {
            initInProgress.set(true);
        }
        if (!refreshing.get()) {
            EventBus.getDefault().post(new EmptyProcessingEvent());
        }
        if (shouldRouteToInit(ariaCommand)) {
            EventBus.getDefault().post(new EcrProcessorCommandEvent(CommandFactory.endTrxCommand()));
        } else if (CommandChecks.isMarkerCommand(ariaCommand)) {
            initPending.set(true);
            EventBus.getDefault().post(new EcrProcessorCommandEvent(ariaCommand));
        } else if (CommandChecks.isOptionsCommand(ariaCommand)) {
            // The options command ends the init sequence. With ECR enabled or wanted it goes to
            // the ECR processor and this switcher stops itself.
            initInProgress.set(false);
            if (isEcrEnabled() || isWantEcr()) {
                initPending.set(false);
                EventBus.getDefault().post(new EcrProcessorCommandEvent(ariaCommand));
                stop();
            } else {
                EventBus.getDefault().post(new ProcessorCommandEvent(ariaCommand));
            }
        } else {
            EventBus.getDefault().post(new ProcessorCommandEvent(ariaCommand));
        }
    }

    /**
     * Returns true only when an ECR flag is stored, ECR is off but wanted, and the command is not
     * one of the five types allowed during init. For example, with want-ECR true and ECR false, a
     * `LoadKeysCommand` passes through unchanged, while any other command is swapped for an
     * end-transaction command.
     */
    private boolean shouldRouteToInit(AriaCommand cmd) {
        if (!hasEcrSetting()) {
            return false;
        }
        return !isEcrEnabled()
                && isWantEcr()
                && !(cmd instanceof CheckFilesCommand)
                && !(cmd instanceof SendCertCommand)
                && !(cmd instanceof LoadKlkCommand)
                && !(cmd instanceof LoadKeysCommand)
                && !CommandChecks.isOptionsCommand(cmd);
    }

    /**
     * Always empties the pending command queue, so the init message starts a fresh command cycle.
     * `clearContext` decides whether the transaction context is reset as well.
     */
    private TerminalMessage createInitMessage(boolean clearContext) {
        if (clearContext) {
            transactionContext.clear();
        }
        pendingCommands.clear();
        StateRouter instance = StateRouter.getInstance();
        instance.getPaymentLogic().getCardReaderMediator().onCardReaderError("");
        return InitMessage.create(instance.getGlobalManager().getActivityManager().getContext(),
                offlineHandler.getMainFlowHandler().getFlows());
    }

    /**
     * Only the first init message in the batch counts; it matters only whether its battery info is
     * set.
     */
    private boolean hasInitWithData(Queue<TerminalMessage> messages) {
        for (TerminalMessage message : new ArrayList<>(messages)) {
            if (message instanceof InitMessage) {
                InitMessage initMessage = (InitMessage) message;
                return initMessage.getBatteryInfo() != null;
            }
        }
        return false;
    }

    private boolean containsInitMessage(ArrayList<TerminalMessage> messages) {
        for (TerminalMessage message : messages) {
            if (message instanceof InitMessage) {
                return true;
            }
        }
        return false;
    }

    /**
     * An incoming init message discards all queued messages, so the init goes out on its own.
     */
    private void clearOnInit(TerminalMessage message) {
        if (message instanceof InitMessage) {
            pendingMessages.clear();
        }
    }

    /**
     * With `preSwitch`, the stored current context is first saved as the previous one, so a later
     * ack can return to it. The lock keeps the read and the two writes together.
     */
    private void switchContext(ContextType contextType, boolean preSwitch) {
        logger.d(tag, "switchContext to " + contextType);
        synchronized (lock) {
            if (preSwitch) {
                ContextType preContext = contextStorage.getContextType(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext());
                contextStorage.setPreContextType(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(), preContext);
            }
            contextStorage.setContextType(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(), contextType);
        }
    }

    private ContextType getCurrentContext() {
        synchronized (lock) {
            return contextStorage.getContextType(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext());
        }
    }

    /**
     * Copies messages in order until the first switching message, hands that message to its
     * handler, and drops everything after it from this batch. For example, [A, B, ExecFlowMessage,
     * C] becomes [ExecFlowMessage]: A and B are deferred under ONLINE, and C is dropped. The check
     * order decides which handler wins for a message of more than one switching type.
     */
    private Queue<TerminalMessage> filterMessages(Queue<TerminalMessage> messages)
            throws FlowStateException {

        logger.d(tag, "current context is " + contextStorage.getContextType(StateRouter
                .getInstance().getGlobalManager().getActivityManager().getContext()));

        Queue<TerminalMessage> messagesForSend = new ArrayDeque<>();

        for (TerminalMessage message : messages) {
            if (message instanceof FlowCommandMarker) {
                handleTerminalMessage(message, messagesForSend);
                break;
            }
            if (message instanceof GoOnlineMessageSwitcher) {
                handleOnlineMessage(message, messagesForSend);
                break;
            }
            if (message instanceof GoPreviousContextSwitcher) {
                handleOfflineMessage(message, messagesForSend);
                break;
            }
            messagesForSend.add(message);
        }
        return messagesForSend;
    }

    /**
     * Card read and card data messages save the current context as previous before going offline;
     * an exec-flow message does not. The message itself is always passed on.
     */
    private void handleTerminalMessage(TerminalMessage message,
                                       Queue<TerminalMessage> messagesForSend)
            throws FlowStateException {

        if (message instanceof ExecFlowMessage) {
            switchContext(ContextType.OFFLINE, false);
            // messages collected so far are sent once the offline flow finishes
            deferredMessages.put(ContextType.ONLINE, new LinkedList<>(messagesForSend));
            messagesForSend.clear();
        }
        if (message instanceof ReadCardBankMessage) {
            switchContext(ContextType.OFFLINE, true);
        }
        if (message instanceof CardDataMessage) {
            switchContext(ContextType.OFFLINE, true);
        }
        messagesForSend.add(message);
    }

    /**
     * Every online switching message sets the context to ONLINE. The checks are separate `if`s, so
     * a message of several matching types passes through each branch in turn.
     */
    private void handleOnlineMessage(TerminalMessage message,
                                     Queue<TerminalMessage> messagesForSend) {

        final ContextType currentContext = ContextType.ONLINE;
        switchContext(currentContext, false);

        // Leaving offline through this message keeps the transaction context and saves the offline
        // handler's state before the batch is replaced by an init message.
        if (message instanceof GoOnlineMessage) {
            offlineHandler.persistState();
            messagesForSend.clear();
            messagesForSend.add(createInitMessage(false));
        }
        if (message instanceof ExtendedTerminalMessage) {
            messagesForSend.clear();
            messagesForSend.add(createInitMessage(true));
        }
        // The finish message carries the offline transaction items. Any messages deferred by an
        // earlier exec-flow message are sent after it in the same batch.
        if (message instanceof FinishMessage) {
            FinishMessage finish = (FinishMessage) message;
            finish.setVariables(offlineHandler.getTransactionItems());
            storage.deleteFlowById("PRIVAT_LOCAL");
            storage.deleteFlowById("RZD_LOCAL");
            messagesForSend.add(finish);
            final Collection<TerminalMessage> deferred = deferredMessages.remove(currentContext);
            if (deferred != null && !deferred.isEmpty()) {
                messagesForSend.addAll(deferred);
            }
        }
    }

    /**
     * Only an ack changes anything. With `preSwitch` true, the current and previous contexts swap,
     * the offline handler returns to MAIN, and the batch becomes a fresh init message. Other
     * messages of this kind add nothing to the batch.
     */
    private void handleOfflineMessage(TerminalMessage message,
                                      Queue<TerminalMessage> messagesForSend) {

        if (message instanceof TerminalAckMessage) {
            switchContext(contextStorage.getPreContextType(StateRouter
                    .getInstance().getGlobalManager().getActivityManager().getContext()), true);
            offlineHandler.switchContext(OfflineHandler.ContextType.MAIN);
            messagesForSend.clear();
            messagesForSend.add(createInitMessage(true));
        }
    }

    /**
     * The choice follows the stored context on every call, so a switch made while filtering takes
     * effect for the same batch.
     */
    private MessagesHandler getHandler() throws ProcessorException {
        ContextType currentContext = getCurrentContext();
        if (currentContext == ContextType.ONLINE) {
            return onlineHandler;
        } else if (currentContext == ContextType.OFFLINE) {
            return offlineHandler;
        }
        throw new ProcessorException(ErrorCode.CommonErrorCode.ERROR_PROCESSING);
    }

    /**
     * Runs on a background thread. Building the init message under this object's monitor, the same
     * one `handleMessages` holds, keeps it from clearing the command queue in the middle of a run.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void goInit(ContextSwitcherGoInitEvent ev) {
        logger.d(tag, "GO INIT");
        setProcessorRunning(true);
        // While a marker command is outstanding, no new init is posted.
        if (!initPending.get()) {
            final TerminalMessage initMessage;
            synchronized (this) {
                initMessage = createInitMessage(true);
            }
            EventBus.getDefault().post(new ContextSwitcherMessagesEvent(initMessage));
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing.set(refreshing);
    }

    /**
     * Synchronized and posted on the caller's thread, so runs never overlap. A null message with
     * an empty queue still produces a cycle, started by a fresh init message.
     */
    @Subscribe
    public synchronized void handleMessages(ContextSwitcherMessagesEvent ev) {

        logger.d(tag, String.format("\tBEGIN %s >>> m[%s] c[%s]",
                (ev.getMessage() == null) ? "null" : ev.getMessage().getClass().getSimpleName(),
                describePendingMessages(), describePendingCommands()));

        // Discarding applies only in INTENT idle mode; in other modes messages are still processed
        // while the processor is stopped.
        if (!isProcessorRunning() && !isEcrEnabled()) {
            if (idleMode == ContextSwitcherIdleModeEvent.IdleMode.INTENT) {
                while (pendingMessages.poll() != null) {
                }
                logger.v(tag, String.format("\tSKIPP ALL MESSAGES c[%s]", describePendingCommands()));
                return;
            }
        }

        if (ev.getMessage() != null) {
            TerminalMessage message = ev.getMessage();
            clearOnInit(message);
            pendingMessages.add(message);
        }
        if (pendingMessages.isEmpty()) {
            pendingMessages.add(createInitMessage(true));
        }

        logger.v(tag, String.format("\t\tEVALUATED m[%s] c[%s]",
                describePendingMessages(), describePendingCommands()));

        // messages are dropped only when no commands were queued before this run
        boolean clearMessages = pendingCommands.size() == 0;
        try {
            processMessages(pendingMessages);
        } catch (CommonException e) {
            handleException(e, pendingMessages);
        } catch (Exception e) {
            // Any other exception is only logged; the finally block still runs its clean-up.
            logger.w(tag, "Unhandled exception: " + Log.getStackTraceString(e));
        } finally {
            if (clearMessages) {
                pendingMessages.clear();
            }
            logger.v(tag, String.format("\tEND m[%s] c[%s]",
                    describePendingMessages(), describePendingCommands()));
        }
    }

    @Subscribe
    public void changeProcessorState(ContextSwitcherChangeProcessorStateEvent ev) {
        Logger.instance().i(tag, "set processor running = " + ev.getRunning());
        setProcessorRunning(ev.getRunning());
    }

    @Subscribe
    public void handleIdleMode(ContextSwitcherIdleModeEvent ev) {
        idleMode = ev.getIdleMode();
    }

    /**
     * Runs once until `stop`: it starts the command and connection services, marks the switcher
     * started, then asks for an init through the event bus.
     */
    public void start() {
        if (!started.get()) {
            Logger.instance().d(tag, "Start ContextSwitcher");
            CommandServiceFactory.start();
            CertificateService.instance.getConnectionManager().start();
            FileDownloadService.instance.getConnectionManager().start();
            started.set(true);
            EventBus.getDefault().post(new ContextSwitcherGoInitEvent());
        }
    }

    /**
     * Not guarded, so it can run repeatedly. Once `started` is cleared, `handleCommand` ignores
     * commands unless an init sequence is in progress.
     */
    public void stop() {
        Logger.instance().d(tag, "Stop ContextSwitcher");
        CommandServiceFactory.stop();
        CertificateService.instance.getConnectionManager().stop();
        FileDownloadService.instance.getConnectionManager().stop();
        started.set(false);
    }

    /**
     * ECR counts as enabled when the stored flag is set or when the app runs in tap-to-phone mode.
     */
    public boolean isEcrEnabled() {
        return contextStorage.isEcr(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()) ||
                AppConfig.isTap2Phone();
    }

    public boolean hasEcrSetting() {
        return contextStorage.hasEcr(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext());
    }

    public boolean isWantEcr() {
        return contextStorage.isWantEcr(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext());
    }

    public void setWantEcr(boolean wantEcr) {
        contextStorage.setWantEcr(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(), wantEcr);
    }

    public void setProcessorRunning(boolean processorRunning) {
        Logger.instance().i(tag, "!!! isProcessorRunning = " + processorRunning);
        this.processorRunning.set(processorRunning);
    }

    public boolean isProcessorRunning() {
        return this.processorRunning.get();
    }

    public OfflineHandler getOfflineHandler() {
        return offlineHandler;
    }

    public ContextSwitcherIdleModeEvent.IdleMode getIdleMode() {
        return idleMode;
    }
}
