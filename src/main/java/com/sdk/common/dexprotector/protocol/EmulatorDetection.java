/*
 * Holds four int flags for emulator checks, mapped by Gson to the JSON keys named in
 * @SerializedName; @Expose keeps each field when Gson is set to skip fields that lack it.
 */
package com.sdk.common.dexprotector.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmulatorDetection {

    /**
     * Gson leaves an int field at 0 when its key is absent from the JSON, so a missing DetectNox
     * reads back as 0.
     */
    @Expose
    @SerializedName("DetectNox")
    private int noxDetected;

    @Expose
    @SerializedName("DetectQemu")
    private int qemuDetected;

    @Expose
    @SerializedName("DetectQemuDriver")
    private int qemuDriverDetected;

    @Expose
    @SerializedName("DetectEmulator")
    private int emulatorDetected;

    public int getNoxDetected() {
        return noxDetected;
    }

    public void setNoxDetected(int noxDetected) {
        this.noxDetected = noxDetected;
    }

    public int getQemuDetected() {
        return qemuDetected;
    }

    public void setQemuDetected(int qemuDetected) {
        this.qemuDetected = qemuDetected;
    }

    public int getQemuDriverDetected() {
        return qemuDriverDetected;
    }

    public void setQemuDriverDetected(int qemuDriverDetected) {
        this.qemuDriverDetected = qemuDriverDetected;
    }

    public int getEmulatorDetected() {
        return emulatorDetected;
    }

    public void setEmulatorDetected(int emulatorDetected) {
        this.emulatorDetected = emulatorDetected;
    }
}
