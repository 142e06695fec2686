// Stand-in for the BLE client library's search request (no registry serves the library); its
// members are not used by the callers in the tree.
package com.inuker.bluetooth.library.search;

public class h_2 {
}
