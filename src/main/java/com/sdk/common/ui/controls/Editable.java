/*
 * Input control contract: entered data, its validity, and input modes.
 */
package com.sdk.common.ui.controls;

public interface Editable extends XmlControl {
    boolean isValid();
    String getData();

    /**
     * Mode of user input
     */
    enum InputMode {
        PIN,
        AMOUNT,
        AMOUNT_MANUAL_DOT,
        TEXT,
        NUM,
        PASSWORD,
        VSN,
    }
}
