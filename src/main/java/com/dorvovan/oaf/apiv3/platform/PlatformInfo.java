/*
 * Mutable data holder with an integer stage, seven text fields and a latitude and longitude pair.
 * Each field is exposed through a plain getter and setter that store and return values unchanged,
 * with no validation.
 */
package com.dorvovan.oaf.apiv3.platform;

public class PlatformInfo {
    /**
     * Defaults to 0 until set.
     */
    private int stage;
    /**
     * Text fields start as null until their setters are called.
     */
    private String name;
    private String version;
    private String path;
    private String hash;
    private String md5;
    /**
     * Both coordinates start at 0.0, so an unset position reads as 0, 0. The setters accept any
     * double, including values outside normal latitude and longitude ranges.
     */
    private double latitude;
    private double longitude;
    private String url;
    private String address;

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
