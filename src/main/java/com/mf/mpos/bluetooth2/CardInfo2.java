package com.mf.mpos.bluetooth2;

/**
 * What BluetoothController read of the reader when it connected: the battery in percent, the
 * terminal number kept on the host, and the reader's serial number, token and model.
 */
public class CardInfo2 {
    public int batteryLevel;
    public String terminalNo;
    public String serialNo;
    public String tokenId;
    public String deviceModel;
}
