/*
 * Chooses between password entry and component entry as the input mode.
 */
package app.input;

public enum EntryMode {
        ENTRY_MODE_ENUM_PASSWORD,

        ENTRY_MODE_ENUM_COMPONENT,
        ;
    }
