package com.sdk.common.logics.common.entities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Configuration holder for logic components.
 * Contains an AppCompatActivity reference for use in logic operations.
 */
public class LogicConfig {

    // Activity reference used in logic components
    private AppCompatActivity activity;

    /**
     * Constructor
     *
     * @param activity - AppCompatActivity used in logic configuration
     */
    public LogicConfig(final AppCompatActivity activity) {
        // Stored as given with no null check, so getActivity returns whatever was passed, null
        // included.
        this.activity = activity;
    }

    /**
     * Update the activity reference
     *
     * @param activity - new AppCompatActivity reference
     */
    public void setActivity(final AppCompatActivity activity) {
        // Replaces the reference in place, so every holder of this config sees the new activity on
        // its next read.
        this.activity = activity;
    }

    /**
     * Get the activity reference
     *
     * @return - AppCompatActivity instance
     */
    public AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * String representation of LogicConfig
     *
     * @return - text with the activity reference
     */
    @Override
    public String toString() {
        // Reads through getActivity, so the text shows the current reference, or "null" when none
        // is set.
        return "LogicConfig" +
                "(activity=" + getActivity() +
                ")";
    }
}
