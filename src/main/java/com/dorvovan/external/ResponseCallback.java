/*
 * Gets an asynchronous exchange's result code, with reply data only on success.
 */
package com.dorvovan.external;

public interface ResponseCallback {
    void onResult(int result, byte[] response);
}
