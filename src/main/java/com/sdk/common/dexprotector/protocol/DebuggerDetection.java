/*
 * Holds two int flags for debugger checks, which Gson maps to and from JSON under the keys given
 * in @SerializedName; the getters and setters only read and write the fields.
 */
package com.sdk.common.dexprotector.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DebuggerDetection {

    @Expose
    @SerializedName("DetectDebuggerIsConnected")
    private int debuggerConnected;

    @Expose
    @SerializedName("DetectDebuggerHasTracerPid")
    private int tracerPidFound;

    public int getDebuggerConnected() {
        return debuggerConnected;
    }

    public void setDebuggerConnected(int debuggerConnected) {
        this.debuggerConnected = debuggerConnected;
    }

    public int getTracerPidFound() {
        return tracerPidFound;
    }

    public void setTracerPidFound(int tracerPidFound) {
        this.tracerPidFound = tracerPidFound;
    }
}
