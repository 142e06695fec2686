// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the driver interface the project's reader driver implements.
package mpos;

public interface DeviceDriver {
    void connect(String address, ConnectListener listener);

    void connect(ConnectListener listener);

    DeviceSession getSession();

    boolean isReady();
}
