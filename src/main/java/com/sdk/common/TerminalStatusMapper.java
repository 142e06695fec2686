/*
 * Maps the current command state to a terminal status code, and maps status codes to translated
 * text. resolveStatus reads the current command, its phase and the PIN-entry flag, and picks one
 * TerminalStatus. fromValue and getTranslatedText go the other way, from an integer code to the
 * constant or to the Translator text keyed by the constant's name.
 */
package com.sdk.common;

import com.sdk.common.messages.aria.common.AriaCommand;

public class TerminalStatusMapper {

    /**
     * Each constant carries its integer code. The codes 0x00 to 0x08 are distinct, so a lookup by
     * value matches at most one constant.
     */
    public enum TerminalStatus {
        STATUS_CODE_IS_NOT_AVAILABLE(0x00),
        CARD_WAS_READ(0x01),
        USE_A_CHIP_CARD(0x02),
        AUTH_IN_PROGRESS(0x03),
        WAITING_FOR_CASHIER_ACTION(0x04),
        PRINTING_RECEIPT(0x05),
        PIN_ENTRY_IS_NEEDED(0x06),
        CARD_WAS_REMOVED(0x07),
        EMV_MULTI_AIDS(0x08);

        private final int code;

        TerminalStatus(int i) {
            this.code = i;
        }

        public int getValue() {
            return this.code;
        }

        /**
         * Linear scan over the constants; an unknown code such as 0x09 gives null.
         */
        public static TerminalStatus fromValue(int i) {
            for (TerminalStatus terminalStatus : values()) {
                if (terminalStatus.getValue() == i) {
                    return terminalStatus;
                }
            }
            return null;
        }

        /**
         * Looks up text by constant name, so 0x07 gives the translation of "CARD_WAS_REMOVED". A
         * code with no constant returns null. The checks are separate ifs, but distinct codes mean
         * at most one assigns.
         */
        public static String getTranslatedText(int status) {
            String translatedText = null;

            if (status == TerminalStatus.STATUS_CODE_IS_NOT_AVAILABLE.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.STATUS_CODE_IS_NOT_AVAILABLE.name());
            }

            if (status == TerminalStatus.CARD_WAS_READ.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.CARD_WAS_READ.name());
            }

            if (status == TerminalStatus.USE_A_CHIP_CARD.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.USE_A_CHIP_CARD.name());
            }

            if (status == TerminalStatus.AUTH_IN_PROGRESS.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.AUTH_IN_PROGRESS.name());
            }

            if (status == TerminalStatus.WAITING_FOR_CASHIER_ACTION.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.WAITING_FOR_CASHIER_ACTION.name());
            }

            if (status == TerminalStatus.PRINTING_RECEIPT.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.PRINTING_RECEIPT.name());
            }

            if (status == TerminalStatus.PIN_ENTRY_IS_NEEDED.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.PIN_ENTRY_IS_NEEDED.name());
            }

            if (status == TerminalStatus.CARD_WAS_REMOVED.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.CARD_WAS_REMOVED.name());
            }

            if (status == TerminalStatus.EMV_MULTI_AIDS.getValue()) {
                translatedText = Translator.getInstance().get(TerminalStatus.EMV_MULTI_AIDS.name());
            }

            return translatedText;
        }
    }


    /**
     * The first matching rule wins. PIN entry comes first when ENTER_PIN is in phase "BEFORE" or
     * the PIN fragment flag is set, whatever command is current. Only IDLE, READ_CARD,
     * BEGIN_EMV_TRX and PRINT in the listed phases give other statuses, and everything else falls
     * back to STATUS_CODE_IS_NOT_AVAILABLE, so CARD_WAS_REMOVED and EMV_MULTI_AIDS never come from
     * here.
     */
    public static TerminalStatus resolveStatus() {
        TerminalStatus status;
        String snapshotAriaCommand = AriaCommand.getCurrentCommand();
        String snapshotCommandPhase = AriaCommand.getCommandPhase();
        // Each value is read once and reused, and equals is called on the command and the phase,
        // so both must be non-null.
        boolean snapshotIsPinEntry = AriaCommand.isEnterPinFragment();

        if ((snapshotAriaCommand.equals("ENTER_PIN") && snapshotCommandPhase.equals("BEFORE")) || snapshotIsPinEntry) {
            status = TerminalStatus.PIN_ENTRY_IS_NEEDED;
        } else if (snapshotAriaCommand.equals("IDLE") && snapshotCommandPhase.equals("BEFORE")) {
            status = TerminalStatus.STATUS_CODE_IS_NOT_AVAILABLE;
        } else if (snapshotAriaCommand.equals("READ_CARD") && snapshotCommandPhase.equals("AFTER")) {
            status = TerminalStatus.CARD_WAS_READ;
        } else if (snapshotAriaCommand.equals("BEGIN_EMV_TRX") && snapshotCommandPhase.equals("BEFORE")) {
            status = TerminalStatus.USE_A_CHIP_CARD;
        } else if (snapshotAriaCommand.equals("BEGIN_EMV_TRX") && snapshotCommandPhase.equals("AFTER")) {
            status = TerminalStatus.AUTH_IN_PROGRESS;
        } else if (snapshotAriaCommand.equals("PRINT") && snapshotCommandPhase.equals("BEFORE")) {
            status = TerminalStatus.PRINTING_RECEIPT;
        } else {
            status = TerminalStatus.STATUS_CODE_IS_NOT_AVAILABLE;
        }

        return status;
    }
}
