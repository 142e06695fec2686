/*
 * Single-method callback through which a PlatformInfo object is handed to the listener.
 */
package com.dorvovan.oaf.apiv3.platform;

public interface PlatformInfoListener {
    void onInfoReceived(PlatformInfo platformInfo);
}
