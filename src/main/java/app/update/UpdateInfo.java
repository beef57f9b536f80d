/*
 * Holds the APK download URL, the version file URL and the update description. The constructor
 * builds both URLs from the server host, and UpdateManager may replace any of the three from a
 * bundled XML asset.
 */
package app.update;

import com.drarivel.books.cache.ServerConfig;

/**
 * 软件更新信息类
 * 用于存储软件更新的各种信息，包括下载地址、版本信息文件地址、更新说明
 */
public class UpdateInfo {
    private String description;         //软件更新说明
    private String apkUrl;              //apk文件下载地址
    private String versionUrl;          //版本信息文件地址

    public UpdateInfo() {
        // These defaults stay in effect whenever the asset lacks the matching tag.
        this.apkUrl = ServerConfig.HOST + "/app-release.apk";
        this.versionUrl = ServerConfig.HOST + "/update.txt";
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
