/*
 * Callback that accepts a FormResult from a control or screen.
 */
package com.sdk.common.ui.controls;

import com.sdk.common.ui.FormResult;

public interface FormResultCallback {
    void onResult(FormResult formResult);
}
