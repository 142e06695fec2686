// Stand-in for the BLE client library's connection-state listener (no registry serves the library).
package listener;

public abstract class ConnectStatusListener {
    /** status 16: connected, 32: disconnected. */
    public abstract void onConnectStatusChanged(String mac, int status);
}
