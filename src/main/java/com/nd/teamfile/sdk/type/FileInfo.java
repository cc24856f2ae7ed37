/*
 * Serializable record of one shared file. The server fields are filled by FileInfoParser. The
 * local state, such as the database row, cache path, download flag and progress, is left at its
 * defaults by the parser. isDownloaded combines that local state with a check of the file system.
 */
package com.nd.teamfile.sdk.type;

import java.io.File;
import java.io.Serializable;

/**
 * 共享文件
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 本地数据库的行号 */
    private int keyId;
    /** 服务器端的文件id */
    private String id;
    private String name;
    private long gid;
    private long size;
    private long createrUid;
    /**
     * Not set by FileInfoParser, so it stays null until assigned elsewhere.
     */
    private String createUsername;
    /**
     * Read from create_time, and 0 when the server omits it.
     */
    private long createTime;
    /** 0:上传中 非0:已完成 */
    private int state;
    private String md5;
    private String sha1;
    /**
     * Path of the local copy; it is null until set, which makes isDownloaded false.
     */
    private String localCachePath;
    private boolean downloading;
    /**
     * No range is enforced; whatever value the caller sets is returned.
     */
    private int currentUpLoadOrDownloadProgress;

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreaterUid() {
        return createrUid;
    }

    public void setCreaterUid(long createrUid) {
        this.createrUid = createrUid;
    }

    public String getCreateUsername() {
        return createUsername;
    }

    public void setCreateUsername(String createUsername) {
        this.createUsername = createUsername;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getLocalCachePath() {
        return localCachePath;
    }

    public void setLocalCachePath(String localCachePath) {
        this.localCachePath = localCachePath;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getCurrentUpLoadOrDownloadProgress() {
        return currentUpLoadOrDownloadProgress;
    }

    public void setCurrentUpLoadOrDownloadProgress(int progress) {
        this.currentUpLoadOrDownloadProgress = progress;
    }

    /** 本地缓存中已有该文件 */
    public boolean isDownloaded() {
        // The file system is checked on every call, so a cache file deleted after being recorded
        // makes this false; while downloading is set it is false even if a partial file exists.
        return !downloading && localCachePath != null && new File(localCachePath).exists();
    }
}
