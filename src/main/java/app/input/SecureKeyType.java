/*
 * Chooses DES or AES as the key type for secure entry.
 */
package app.input;

public enum SecureKeyType {
        SECURE_ENTRY_KEY_TYPE_ENUM_DES,

        SECURE_ENTRY_KEY_TYPE_ENUM_AES,
        ;
    }
