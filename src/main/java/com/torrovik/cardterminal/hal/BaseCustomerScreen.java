/*
 * Operations for a customer-facing display. It covers raw text and bitmap output, plus ready-made
 * screens for welcome, wait, card entry, PIN entry, success and decline. Line count and width are
 * reported as bytes. The nested enum maps message kinds to fixed integer codes.
 */
package com.torrovik.cardterminal.hal;

public interface BaseCustomerScreen {

    byte getNumberOfLines();

    byte getLineWidth();

    void clear();

    void displayTextCP1251(String msg);

    void displayTextAtLine(String msg, int lineNum);

    void displayBitmap(int resID, boolean isCenter, int ofsLine);

    void clearCustomerScreen();

    void displayWelcomeStr();

    void displayWait();

    void displayEnterCard(String msg, boolean visaWaveSupport, boolean visaWaveSupported, boolean isContactEMV);

    void displayEnterPin();

    void displaySuccess();

    void displayDecline();

    void displayFormMessage(int resID);

    /**
     * Перечисление типов сообщений для отображения на пинпаде
     */
    enum CustomerScreenMsg {
        MSG_PINPAD_CLEAR(0),
        MSG_PINPAD_WELCOME(1),
        MSG_PINPAD_WAIT(2),
        MSG_PINPAD_TAP_A_CARD(3),
        MSG_PINPAD_ENTER_PIN(4),
        MSG_PINPAD_SUCCESS(5),
        MSG_PINPAD_DECLINE(6),
        MSG_PINPAD_BALANCE(7);

        private final int value;

        CustomerScreenMsg(int v) {
            value = v;
        }

        /**
         * Scans the values linearly and returns null for any code outside 0 to 7, so callers must
         * check the result.
         */
        public static CustomerScreenMsg fromIntValue(int v) {
            for (CustomerScreenMsg t : values())
                if (t.getValue() == v)
                    return t;
            return null;
        }

        public int getValue() {
            return value;
        }
    }
}
