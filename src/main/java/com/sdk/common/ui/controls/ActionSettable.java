/*
 * Lets a control receive the callback that gets its form results.
 */
package com.sdk.common.ui.controls;

public interface ActionSettable {
    void setAction(FormResultCallback formResultCallback);
}
