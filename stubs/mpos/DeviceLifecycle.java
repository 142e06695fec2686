// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the end of a session's link, as the project's session implements it.
package mpos;

public interface DeviceLifecycle {
    void close();
}
