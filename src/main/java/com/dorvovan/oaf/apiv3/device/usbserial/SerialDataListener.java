/*
 * Callback that receives each chunk of bytes read from a serial port.
 */
package com.dorvovan.oaf.apiv3.device.usbserial;

public interface SerialDataListener {

    void onDataReceived(byte[] data);
}
