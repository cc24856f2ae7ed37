/*
 * Holds an uploader's numeric uid and display name as plain fields with getters and setters.
 */
package com.nd.teamfile.sdk.type;

/**
 * 文件上传者
 */
public class UserInfo {
    private long uid;
    private String name;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
