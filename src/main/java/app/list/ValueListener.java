/*
 * Callback that receives a key and its new value as strings.
 */
package app.list;

public interface ValueListener {
    void onValueChanged(String key, String value);
}
