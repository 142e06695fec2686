/*
 * Declares the single call that shows a set-aside fragment again.
 */
package com.sdk.common.logics.common.activitymanager;

public interface FragmentRestorer {

    void restoreFragment();

}
