// Stand-in for the LED index type of a terminal vendor's firmware API (android.device, not in the
// tree, not served by a registry). LedManager only takes it as a parameter; no value is named.
package android.device;

public enum Led {
}
