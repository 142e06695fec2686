/*
 * Numbers each module of the program with a distinct, non-contiguous value that error codes
 * combine with their own value.
 */
package com.torrovik.common;

public enum ModuleCode {

    MODULE_COMMON(0),
    MODULE_DESKTOP(10),
    MODULE_CRYPTO(11),
    MODULE_PRINTER(14),
    MODULE_NETWORK(27),
    MODULE_COMMAND_LOAD_KEY(32),
    MODULE_COMMAND_READ_CARD(33),
    MODULE_CARD_READER(38),
    MODULE_BUZZER(40),
    MODULE_COMMAND_SEND_CERT(43),
    MODULE_COMMAND_LOAD_KLK(44),
    MODULE_RKL(45),
    MODULE_UPGRADE_SW(46),
    MODULE_CAD(47),
    MODULE_SERIAL(48),
    MODULE_DUKPT_LOADER(49),
    MODULE_COMMAND_CHECK_BIN_RANGE(52),
    MODULE_COMMAND_LOG_SEARCH(55),
    MODULE_COMMAND_ECR_RESULT(60),
    MODULE_COMMAND_ENCRYPT(65),
    MODULE_COMMAND_DECRYPT(70),
    MODULE_UPDATE_STOP_LISTS(75),
    MODULE_CHECK_STOP_LIST(80),
    MODULE_SCAN_CODE(86),
    MODULE_LOCAL_FLOW_ECR_RESULT(90),
    MODULE_FLOW(91),
    MODULE_CASHBOX(92),
    MODULE_STATE_ROUTER(93),
    MODULE_ONBOARDING(95),
    MODULE_CURL_ARIA(96),
    MODULE_CURL_CA(97);

    private final int module;

    private ModuleCode(int module) {
        this.module = module;
    }

    /**
     * CommonErrorCode.code() multiplies this by 1000 to form the thousands part of its code.
     */
    public int getValue() {
        return module;
    }

}
