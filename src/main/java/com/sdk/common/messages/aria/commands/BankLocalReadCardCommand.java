/*
 * Implements a command that waits for a magnetic card swipe and reports the decoded tracks as
 * SetVar values. execute enables the reader, shows a form, then polls every 100 ms for either a
 * swipe or a cancel/timeout result on that form. Either outcome adds SetVars to one
 * BareTerminalMessage, with SUCCESS set to true or false. The finally block always disables the
 * reader and clears the form result, so the next command starts with the reader off and no
 * leftover result. Because it is an ActivityBoundCommand, AriaCommand.run waits for an activity
 * before calling execute.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.AriaTimeouts;
import com.sdk.common.messages.aria.details.PlainCommandDetails;
import com.sdk.common.messages.terminal.BareTerminalMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.ui.FormResult;
import app.cardterminal.data.CommandAction;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Команда чтения магнитной карты
 */
public class BankLocalReadCardCommand extends AriaCommand<PlainCommandDetails> implements ActivityBoundCommand {

    /**
     * Regex for runs of NUL characters at the very start or end of a string. For example
     * "\0\0;1234=56\0" becomes ";1234=56". NULs in the middle are kept.
     */
    private static final String ZERO_PADDING = "^\\x00+|\\x00+$";

    @Override
    public long getTimeout() {
        // 45000 ms is the default. A DETAILS timeout in seconds overrides it through
        // getEffectiveTimeout, which run uses while waiting for the activity. The polling loop in
        // execute has no clock of its own: it ends only on a swipe, a cancel/timeout form result,
        // or an exception.
        return AriaTimeouts.TIMEOUT_45000_MS;
    }

    public BankLocalReadCardCommand(BankLocalReadCardCommand other) {
        super(other);
    }

    public BankLocalReadCardCommand() {
    }

    @Override
    public AriaCommand copy() {
        return new BankLocalReadCardCommand(this);
    }

    /**
     * Skips any null track and always appends SUCCESS=true last. In execute every argument comes
     * from new String(...), so none is null there, and an empty track gives an empty value.
     */
    private List<CommandAction.SetVar> buildTrackParams(String track1,
                                                        String track2,
                                                        String track3) {
        List<CommandAction.SetVar> setVarList = new ArrayList<>();
        if (track1 != null) {
            setVarList.add(new CommandAction.SetVar("track1", track1));
        }
        if (track2 != null) {
            setVarList.add(new CommandAction.SetVar("track2", track2));
        }
        if (track3 != null) {
            setVarList.add(new CommandAction.SetVar("track3", track3));
        }
        setVarList.add(new CommandAction.SetVar("SUCCESS", "true"));
        return setVarList;
    }

    /**
     * ARIA_ERR_CODE is always set. A message is added only for the user-cancel and user-timeout
     * codes, which are the only codes execute passes in. errorCode must not be null.
     */
    private List<CommandAction.SetVar> buildErrorParams(String errorCode) {
        List<CommandAction.SetVar> setVarList = new ArrayList<>();
        setVarList.add(new CommandAction.SetVar("ARIA_ERR_CODE", errorCode));
        if (errorCode.equals(ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code())) {
            setVarList.add(new CommandAction.SetVar("ARIA_ERR_MESSAGE", "Отменено пользователем"));
        } else if (errorCode.equals(ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code())) {
            setVarList.add(new CommandAction.SetVar("ARIA_ERR_MESSAGE", "Ошибка таймаута"));
        }
        setVarList.add(new CommandAction.SetVar("SUCCESS", "false"));
        return setVarList;
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        sr.getGlobalManager().getActivityManager().getContext();
        sr.getPaymentLogic().getWakeLockerMediator().acquire();
        final TerminalMessage terminalMessageResponse = new BareTerminalMessage();
        // Stays ERROR_OK on a swipe, and also when a reader error or an interrupt ends the loop,
        // in which case only SUCCESS=false is added.
        terminalMessageResponse.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());

        BaseCardReader cardReader = AbstractTerminal.getInstance().getCardReader();
        try {
            // The reader is enabled before the form appears so that an early swipe is not missed.
            // The finally block disables it on every exit path.
            cardReader.enable(true, false, false);
            TerminalFragmentLogic terminalFragmentLogic = sr.getPaymentLogic().getTerminalFragmentLogic();
            terminalFragmentLogic.showForm(144);
            Charset charset = StandardCharsets.UTF_8;
            // Ждём прокатки карты либо отмены/таймаута на форме
            while (true) {
                // The swipe is checked before the form result. If a swipe and a cancel arrive in
                // the same 100 ms pass, the swipe wins.
                if (cardReader.magneticCardSwiped()) {
                    BaseCardReader.MagneticCardInfo cardInfo = new BaseCardReader.MagneticCardInfo();
                    cardReader.readMagneticCard(cardInfo);
                    // Zero padding at either end of each decoded track is trimmed, so it does not
                    // reach the SetVar values.
                    terminalMessageResponse.addSetVars(buildTrackParams(new String(cardInfo.getTrack1(), charset).replaceAll(ZERO_PADDING, ""),
                            new String(cardInfo.getTrack2(), charset).replaceAll(ZERO_PADDING, ""),
                            new String(cardInfo.getTrack3(), charset).replaceAll(ZERO_PADDING, "")));
                    break;
                }
                FormResult result = terminalFragmentLogic.getFormResult();
                // Null results, results without a code, and any other codes are ignored, and
                // polling continues.
                if (result != null && result.getErrorCode() != null
                        && (result.getErrorCode().equals(ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code())
                        || result.getErrorCode().equals(ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code()))) {
                    terminalMessageResponse.addSetVars(buildErrorParams(result.getErrorCode()));
                    // Only this path changes the response code. The swipe path and both exception
                    // paths leave it at ERROR_OK.
                    terminalMessageResponse.setErrorCode(result.getErrorCode());
                    break;
                }
                // Interruption during this sleep lands in the InterruptedException handler below.
                Thread.sleep(100);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // up the stack still see it.
            Thread.currentThread().interrupt();
            terminalMessageResponse.addSetVars(Collections.singletonList(new CommandAction.SetVar("SUCCESS", "false")));

        } catch (CardReaderException e) {
            e.printStackTrace();
            // A failure to enable or read the reader reports SUCCESS=false, with no error code or
            // message vars.
            terminalMessageResponse.addSetVars(Collections.singletonList(new CommandAction.SetVar("SUCCESS", "false")));

        } finally {
            try {
                // A failure to disable is only logged, so clearing the form result below still
                // runs.
                cardReader.disable();
            } catch (CardReaderException e1) {
                e1.printStackTrace();
            }
            // Clears this form's cancel/timeout result so a later poll of the same
            // TerminalFragmentLogic does not see it again.
            sr.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);
        }

        return terminalMessageResponse;
    }
}
