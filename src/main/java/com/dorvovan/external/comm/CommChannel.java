/*
 * Contract for a channel that registers listeners and publishes byte arrays to them.
 */
package com.dorvovan.external.comm;

public interface CommChannel {
    void addListener(DataListener listener);

    void removeListener(DataListener listener);

    void dispatch(byte[] data);
}
