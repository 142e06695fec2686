// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the session interface the project's reader session implements.
package mpos;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DeviceSession {
    void setParam(DeviceParam param, String value);

    void setParams(Map<DeviceParam, String> params);

    String getParam(DeviceParam param);

    Map<DeviceParam, String> getParams(List<DeviceParam> params);

    boolean addKeyData(byte[] keyData);

    boolean addDataKey(byte[] key, byte[] data);

    byte[] encrypt(byte[] data);

    boolean clearKeys();

    boolean clearDataKey(byte[] key);

    void reset();

    Date getDeviceDate();

    void setDeviceDate(Date date);

    String getDeviceSn();

    int nextFlowNo();

    DataStore getDataStore();

    CardReader getCardReader();

    Printer getPrinter();

    CodeScanner getScanner();

    boolean isMposDevice();

    boolean supportsQr();

    boolean supportsNfc();

    boolean isConnected();

    byte[] deriveKey(byte[] keyData);

    boolean verifyKey(byte[] keyData, byte[] checksum);

    byte[] calcMac(MacKeyType flag, byte[] data, byte[] wKey);

    byte[] sendKeyCommand(byte[] commandType, byte[] sendData);
}
