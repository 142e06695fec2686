/*
 * Gives access to a Context and to the current AppCompatActivity, with a waiting variant for the
 * activity that takes a timeout.
 */
package com.sdk.common.logics.common.activitymanager;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

public interface ActivityContextProvider {

    void setContext(Context context);

    Context getContext();

    void setActivity(AppCompatActivity activity);

    AppCompatActivity getActivity();

    AppCompatActivity waitForActivity(Long timeout, TimeUnit unit);

}
