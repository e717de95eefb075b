/*
 * Stand-in for UpdateInfo of the iFlytek auto-update SDK, which no registry serves: the newest
 * version as the update service stand-in reports it. After a failed check every field is null.
 */
package com.iflytek.autoupdate;

public class UpdateInfo {
    private final String versionCode;
    private final String versionName;
    private final String updateDetail;
    private final String downloadUrl;

    UpdateInfo(String versionCode, String versionName, String updateDetail, String downloadUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateDetail = updateDetail;
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateVersionCode() {
        return versionCode;
    }

    public String getUpdateVersion() {
        return versionName;
    }

    public String getUpdateDetail() {
        return updateDetail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
