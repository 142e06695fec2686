/*
 * Lists five key-length options, covering DES and AES variants, with no sizes attached.
 */
package app.input;

public enum KeyLength {

        LEN_ENUM_DES,

        LEN_ENUM_DES_16,

        LEN_ENUM_DES_24,

        LEN_ENUM_AES_16,

        LEN_ENUM_AES_24,
        ;
    }
