package callback;

/**
 * Result of an asynchronous device request: the value on success, or an error code and message.
 */
public interface DeviceCallback<T> {

    void onFinish(T result);

    void onError(int errCode, String msg);
}
