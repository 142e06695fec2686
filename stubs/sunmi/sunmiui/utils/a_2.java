// Stand-in for the screen-type holder of the Sunmi UI library (not in the tree, not served by a
// registry). The library sets the device screen type (1-4) on Sunmi devices; elsewhere it stays 0,
// which the callers treat as the default layout.
package sunmi.sunmiui.utils;

public class a_2 {
    public static int i;
}
