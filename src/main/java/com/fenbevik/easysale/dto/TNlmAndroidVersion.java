package com.fenbevik.easysale.dto;

/**
 * Carries one Android version record as three strings: the version, its explanation text and a
 * download value, each with a plain getter and setter and no checks.
 */
public class TNlmAndroidVersion {
    /**
     * Kept as a String, so any comparison between versions is left to the caller.
     */
    private String fAndroidVersion;
    private String fAndroidExplain;
    private String fAndroidDownload;

    public String getfAndroidVersion() {
        return fAndroidVersion;
    }

    public void setfAndroidVersion(String fAndroidVersion) {
        this.fAndroidVersion = fAndroidVersion;
    }

    public String getfAndroidExplain() {
        return fAndroidExplain;
    }

    public void setfAndroidExplain(String fAndroidExplain) {
        this.fAndroidExplain = fAndroidExplain;
    }

    public String getfAndroidDownload() {
        return fAndroidDownload;
    }

    public void setfAndroidDownload(String fAndroidDownload) {
        this.fAndroidDownload = fAndroidDownload;
    }
}
