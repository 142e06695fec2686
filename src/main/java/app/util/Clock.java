package app.util;

public final class Clock {
    private static final long NANOS_PER_MILLI = 1 * 1000 * 1000;

    private Clock() {
    }

    /**
     * Gets System.nanoTime in millis.
     * @return The monotonic time in milliseconds
     */
    public static long currentMillis() {
        // Monotonic, so it is unaffected by wall-clock changes. Only differences between two calls
        // are meaningful.
        return System.nanoTime() / NANOS_PER_MILLI;
    }

}
