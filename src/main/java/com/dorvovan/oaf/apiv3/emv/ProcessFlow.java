package com.dorvovan.oaf.apiv3.emv;

/**
 * EMV process flow type enumeration.
 */
public enum ProcessFlow {
    /** Standard processing flow */
    EMV_PROCESS_FLOW_STANDARD,

    /** Read application data flow */
    EMV_PROCESS_FLOW_READ_APPDATA
}
