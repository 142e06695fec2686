// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the outcome of a driver's connect, as the project's driver reports it.
package mpos;

public interface ConnectListener {
    void onConnected(DeviceSession session);

    void onClosed();

    void onError(String errorInfo);
}
