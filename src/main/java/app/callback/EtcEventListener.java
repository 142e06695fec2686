package app.callback;

/**
 * The listener that Listener's start and stop callbacks are handed.
 */
public interface EtcEventListener {
}
