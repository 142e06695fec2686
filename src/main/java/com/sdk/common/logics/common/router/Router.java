/*
 * Names the screens the app can navigate to and the contract for moving forward and back between
 * them. The three screen enums share the empty Destination marker, so one navigateNext signature
 * accepts a main, startup or flow screen alike.
 */
package com.sdk.common.logics.common.router;

public interface Router {

    interface Destination {
    }

    enum MainScreen implements Destination {
        MENU,
        ADMINISTRATIVE,
        ARIA_SETTINGS,
        ABOUT_TERMINAL,
        NETWORK_SETTINGS,
        CERTS_INFO_ADM,
        ROOT_CERT_INFO_ADM,
        CAD_CERT_INFO_ADM,
        TERM_CERT_INFO_ADM,
        ENGINEER,
        CERTS_MANAGEMENT,
        CERTS_FROM_CA,
        CERTS_FROM_CAD,
        DELETE_TERM_CERT,
        KEYS_MANAGEMENT,
        ABOUT_KEYS,
        DELETE_KEYS,
        INPUT_KLK,
        LOAD_DUKPT,
        SETTINGS_DUKPT,
        ENGINEER_SETTINGS,
        LOGGER_SETTINGS,
        REMOTE_CA_CONNECTION_SETTINGS,
        ARIA_CONNECTION_SETTINGS,
        ARIA_CONNECTIONS,
        CONNECTION_RULES,
        PRINT_SETTINGS,
    }

    enum StartupScreen implements Destination {
        CAD,
        START_UP,
        NO_CERTS,
        LOAD_CERTS
    }

    enum FlowScreen implements Destination {
        INPUT_VSN,
        ONBOARDING,
        OPERATION_LIST,
        CURRENCY_LIST,
        INPUT_AMOUNT,
        INPUT_RECEIPT,
        SETTINGS
    }

    /**
     * Takes the target screen, a flag asking that the step not be kept on the back stack, and an
     * identifier string.
     */
    void navigateNext(Destination fragments, boolean forcedNoStack, String id);
    void navigatePrevious();
}
