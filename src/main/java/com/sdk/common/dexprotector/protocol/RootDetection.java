/*
 * Holds ten int flags for root checks, each bound by @SerializedName to a fixed JSON key that Gson
 * uses to fill and emit it; any key absent from the input leaves its field at 0, and the getters
 * and setters do nothing beyond reading and writing the fields.
 */
package com.sdk.common.dexprotector.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RootDetection {


    @Expose
    @SerializedName("DetectTestKeys")
    private int testKeys;

    /**
     * The key is matched exactly as spelled here; changing the string, even by one letter, stops
     * payloads that use the current key from filling this field.
     */
    @Expose
    @SerializedName("DetectRootManagmentApps")
    private int rootManagementApps;

    @Expose
    @SerializedName("DetectPotentiallyDangerousApps")
    private int dangerousApps;

    @Expose
    @SerializedName("DetectRootCloakingApps")
    private int rootCloakingApps;

    /**
     * CheckForSuBinary and CheckSuExists are separate keys, so each lands in its own field and
     * neither fills the other.
     */
    @Expose
    @SerializedName("CheckForSuBinary")
    private int suBinary;

    @Expose
    @SerializedName("CheckForDangerousProps")
    private int dangerousProps;

    @Expose
    @SerializedName("CheckForRWPaths")
    private int rwPaths;

    /**
     * Gson matches keys case-sensitively, so CheckForMagiskFiles must appear in the JSON with
     * exactly this casing.
     */
    @Expose
    @SerializedName("CheckForMagiskFiles")
    private int magiskFiles;

    @Expose
    @SerializedName("CheckForMagiskManagerApp")
    private int magiskManagerApp;

    @Expose
    @SerializedName("CheckSuExists")
    private int suExists;


    /**
     * Accessors return the stored int unchanged; no value range is enforced, so any int from the
     * JSON comes through as is.
     */
    public int getTestKeys() {
        return testKeys;
    }

    public void setTestKeys(int testKeys) {
        this.testKeys = testKeys;
    }

    public int getRootManagementApps() {
        return rootManagementApps;
    }

    public void setRootManagementApps(int rootManagementApps) {
        this.rootManagementApps = rootManagementApps;
    }

    public int getDangerousApps() {
        return dangerousApps;
    }

    public void setDangerousApps(int dangerousApps) {
        this.dangerousApps = dangerousApps;
    }

    public int getRootCloakingApps() {
        return rootCloakingApps;
    }

    public void setRootCloakingApps(int rootCloakingApps) {
        this.rootCloakingApps = rootCloakingApps;
    }

    public int getSuBinary() {
        return suBinary;
    }

    public void setSuBinary(int suBinary) {
        this.suBinary = suBinary;
    }

    public int getDangerousProps() {
        return dangerousProps;
    }

    public void setDangerousProps(int dangerousProps) {
        this.dangerousProps = dangerousProps;
    }

    public int getRwPaths() {
        return rwPaths;
    }

    public void setRwPaths(int rwPaths) {
        this.rwPaths = rwPaths;
    }

    public int getMagiskFiles() {
        return magiskFiles;
    }

    public void setMagiskFiles(int magiskFiles) {
        this.magiskFiles = magiskFiles;
    }

    public int getMagiskManagerApp() {
        return magiskManagerApp;
    }

    public void setMagiskManagerApp(int magiskManagerApp) {
        this.magiskManagerApp = magiskManagerApp;
    }

    public int getSuExists() {
        return suExists;
    }

    public void setSuExists(int suExists) {
        this.suExists = suExists;
    }
}
