/*
 * Success or failure callback pair, implemented by the state router.
 */
package com.sdk.common.logics.common.staterouter;

public interface ActionResult {

    void onSuccess();

    void onFail();
}
