// Stand-in for the BLE client library's response model (no registry serves the library); its
// members are not used by the callers in the tree.
package com.inuker.bluetooth.library.model;

public class c_2 {
}
