package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Callback receiving the print result.
 */
public interface PrintListener {
    /**
     *  The print listener call back.
     *
     *  @param retCode  The call back return value.
     */
    void onPrintResult(int retCode);
}
