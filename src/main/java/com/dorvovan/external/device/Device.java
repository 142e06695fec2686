/*
 * Lifecycle contract for port-attached peripherals: open on a CommPort, close, query state.
 */
package com.dorvovan.external.device;

import com.dorvovan.external.comm.CommPort;

public interface Device {

  public int open(final CommPort commPort);

  public void close();

  public boolean isClosed();
}
