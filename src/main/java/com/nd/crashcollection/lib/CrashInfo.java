/*
 * Holds one crash record, which CrashHandler fills from the throwable and device state and
 * CrashInfoSQLiteHelper reads back from the crash table; each field maps to one column of that
 * table.
 */
package com.nd.crashcollection.lib;

/**
 * 一条崩溃记录
 */
public class CrashInfo {
    private int androidSdk;
    private String androidRelease;
    private String language;
    private String appVersion;
    private String networkType;
    private String crashType;
    /**
     * Full printed stack trace of the throwable, including any "Caused by" sections.
     */
    private String crashInfo;
    /**
     * Milliseconds since the epoch at capture; it is the table's primary key, so it also
     * identifies the record when it is marked as uploaded.
     */
    private long crashTime;
    /**
     * Lowercase hex MD5 of the UTF-8 bytes of crashInfo, or null when hashing failed.
     */
    private String crashStackMd5;

    public int getAndroidSdk() {
        return androidSdk;
    }

    public void setAndroidSdk(int androidSdk) {
        this.androidSdk = androidSdk;
    }

    public String getAndroidRelease() {
        return androidRelease;
    }

    public void setAndroidRelease(String androidRelease) {
        this.androidRelease = androidRelease;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getCrashType() {
        return crashType;
    }

    public void setCrashType(String crashType) {
        this.crashType = crashType;
    }

    public String getCrashInfo() {
        return crashInfo;
    }

    public void setCrashInfo(String crashInfo) {
        this.crashInfo = crashInfo;
    }

    public long getCrashTime() {
        return crashTime;
    }

    public void setCrashTime(long crashTime) {
        this.crashTime = crashTime;
    }

    public String getCrashStackMd5() {
        return crashStackMd5;
    }

    public void setCrashStackMd5(String crashStackMd5) {
        this.crashStackMd5 = crashStackMd5;
    }
}
