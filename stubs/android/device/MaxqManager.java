// Stand-in for the i9100 firmware's indicator lamp controller (android.device.MaxqManager, a
// framework class of the device, not in the tree, not served by a registry). Keeps which of the
// four lamps (0 blue, 1 yellow, 2 green, 3 red) are lit.
package android.device;

public class MaxqManager {
    private static final boolean[] LAMPS = new boolean[4];

    public int setIndicatorLED(int index, int on) {
        if (index < 0 || index >= LAMPS.length) {
            return -1;
        }
        synchronized (LAMPS) {
            LAMPS[index] = on != 0;
        }
        return 0;
    }

    // ---- the world around the device ----

    public static boolean isLit(int index) {
        synchronized (LAMPS) {
            return LAMPS[index];
        }
    }
}
