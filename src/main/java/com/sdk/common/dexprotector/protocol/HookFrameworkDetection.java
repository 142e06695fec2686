/*
 * Holds seven int flags for hook-framework checks, each tied by @SerializedName to a fixed JSON
 * key so Gson can fill and emit them; the accessors only get and set the fields.
 */
package com.sdk.common.dexprotector.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HookFrameworkDetection {

    /**
     * The JSON key, not the field name, decides the mapping: renaming xposedJar keeps the wire
     * format, while editing the string changes it.
     */
    @Expose
    @SerializedName("XposedJar")
    private int xposedJar;

    @Expose
    @SerializedName("XposedApk")
    private int xposedApk;

    @Expose
    @SerializedName("XposedClassPath")
    private int xposedClassPath;

    @Expose
    @SerializedName("XposedClasses")
    private int xposedClasses;

    /**
     * Keys are matched case-sensitively, so a payload carrying fridaLibs instead of FridaLibs
     * leaves this field at its default of 0.
     */
    @Expose
    @SerializedName("FridaLibs")
    private int fridaLibs;

    @Expose
    @SerializedName("FridaHooks")
    private int fridaHooks;

    @Expose
    @SerializedName("DrozerAgentApp")
    private int drozerAgentApp;

    public int getXposedJar() {
        return xposedJar;
    }

    public void setXposedJar(int xposedJar) {
        this.xposedJar = xposedJar;
    }

    public int getXposedApk() {
        return xposedApk;
    }

    public void setXposedApk(int xposedApk) {
        this.xposedApk = xposedApk;
    }

    public int getXposedClassPath() {
        return xposedClassPath;
    }

    public void setXposedClassPath(int xposedClassPath) {
        this.xposedClassPath = xposedClassPath;
    }

    public int getXposedClasses() {
        return xposedClasses;
    }

    public void setXposedClasses(int xposedClasses) {
        this.xposedClasses = xposedClasses;
    }

    public int getFridaLibs() {
        return fridaLibs;
    }

    public void setFridaLibs(int fridaLibs) {
        this.fridaLibs = fridaLibs;
    }

    public int getFridaHooks() {
        return fridaHooks;
    }

    public void setFridaHooks(int fridaHooks) {
        this.fridaHooks = fridaHooks;
    }

    public int getDrozerAgentApp() {
        return drozerAgentApp;
    }

    public void setDrozerAgentApp(int drozerAgentApp) {
        this.drozerAgentApp = drozerAgentApp;
    }
}
