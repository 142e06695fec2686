/*
 * Callback contract with paired start and stop notifications taking an EtcEventListener.
 */
package app.callback;

public interface Listener {
    void onStart(EtcEventListener listener);
    void onStop(EtcEventListener listener);
}
