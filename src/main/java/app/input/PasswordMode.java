/*
 * Nine password modes: for each of A, B and C there is a verify mode plus a first and a second
 * entry mode, declared in that order.
 */
package app.input;

public enum PasswordMode {

    MODE_INPUT_VERIFY_PWD_A,

    MODE_INPUT_PWD_A_FIRST,

    MODE_INPUT_PWD_A_SECOND,

    MODE_INPUT_VERIFY_PWD_B,

    MODE_INPUT_PWD_B_FIRST,

    MODE_INPUT_PWD_B_SECOND,

    MODE_INPUT_VERIFY_PWD_C,

    MODE_INPUT_PWD_C_FIRST,

    MODE_INPUT_PWD_C_SECOND,
}
