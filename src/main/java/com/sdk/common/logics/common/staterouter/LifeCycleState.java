/*
 * Lifecycle hooks a router receives: resume with a config and an init callback, and destroy with
 * the activity.
 */
package com.sdk.common.logics.common.staterouter;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.entities.LogicConfig;

public interface LifeCycleState {

    void onResume(LogicConfig config, InitCallback callback);
    void onDestroy(AppCompatActivity activity);

}
