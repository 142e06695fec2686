/*
 * Recovers the card reader after an error by resetting the chip card interface and restarting the
 * reader. While a card stays inside, it holds the card-removal screen and beeps. It then may
 * switch to the follow-up screen, and finally disables the reader.
 */
package com.sdk.common.logics.common.payment;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;

public class TerminalCardReaderMediator implements CardReaderMediator {

    private final TerminalFragmentLogic terminalFragmentLogic;

    public TerminalCardReaderMediator(final TerminalFragmentLogic terminalFragmentLogic) {
        this.terminalFragmentLogic = terminalFragmentLogic;
    }

    @Override
    public void onCardReaderError(final String errorCode) {
        try {
            final AbstractTerminal terminal = AbstractTerminal.getInstance();

            //get card reader
            final BaseCardReader reader = terminal.getCardReader();
            final BaseBuzzer buzzer = terminal.getBuzzer();
            reader.resetICC();
            reader.disable();
            reader.enable(false, true, false);

            //if card inside card reader, show proper screen and beep until card removed
            if (reader.cardInside()) {
                terminalFragmentLogic.showForm(118);
                // There is no timeout: the calling thread blocks, beeping roughly every 300 ms,
                // until the card is pulled; an interrupt is only printed and the loop goes on.
                while (true) {
                    buzzer.beepSuccess();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!reader.cardInside()) { break; }
                }
            }
            //leave the error screen unless a card re-read was requested or the sandwich was clicked
            if (!ErrorCode.CommonErrorCode.ERROR_REFRESH_READ_CARD.code().equals(errorCode) && !terminalFragmentLogic.getSandwichWasClicked()) {
                terminalFragmentLogic.showForm(104);
            }
            // A CardReaderException at any step ends the method silently and skips the steps after
            // it, including this final disable.
            reader.disable();
        } catch (CardReaderException ignored) {
        }
    }
}
