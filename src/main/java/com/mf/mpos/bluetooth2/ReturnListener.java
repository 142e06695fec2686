package com.mf.mpos.bluetooth2;

/**
 * Receives the value a task submitted to ReflectiveTaskRunner returned (null for a void method),
 * on the runner's handler thread.
 */
public interface ReturnListener {
    void onReturn(Object result);
}
