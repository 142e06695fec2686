package com.mf.mpos.bluetooth2;

/**
 * Receives the value a task of ReflectiveTaskRunner returned, on the runner's handler thread.
 */
public interface ReturnListener {
    void onReturn(Object result);
}
