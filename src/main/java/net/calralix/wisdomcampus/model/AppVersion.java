/*
 * Version record carrying name, code, download link, update log and install flag; only versionName
 * and versionCode have setters, so local package data can fill just those two.
 */
package net.calralix.wisdomcampus.model;

/**
 * 版本信息，服务端返回或由本地包信息填写
 */
public class AppVersion {

    private int id;
    private String appName;
    private String versionName;
    private int versionCode;
    private String downloadUrl;
    private String updateLog;
    /**
     * Held as a String, so checks must compare text, e.g. "1".equals(updateInstall), which also
     * copes with null.
     */
    private String updateInstall; // "1" 强制安装

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * An unset code reads as 0.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getUpdateInstall() {
        return updateInstall;
    }
}
