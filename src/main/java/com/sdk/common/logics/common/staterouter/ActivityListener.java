/*
 * Single hook for handling a back press on the host activity.
 */
package com.sdk.common.logics.common.staterouter;

public interface ActivityListener {

    void onActivityBackPressed();
}
