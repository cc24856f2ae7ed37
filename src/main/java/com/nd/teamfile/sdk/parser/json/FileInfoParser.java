/*
 * Maps one server file object to a FileInfo; fid and name are required and throw JSONException
 * when absent.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件对象：{fid, name, gid, size, uid, create_time, state, md5, sha1}
 */
public class FileInfoParser {
    public FileInfo parse(JSONObject json) throws JSONException {
        FileInfo info = new FileInfo();
        info.setId(json.getString("fid"));
        info.setName(json.getString("name"));
        // The remaining fields use opt lookups, so a missing number becomes 0 and a missing md5 or
        // sha1 becomes "".
        info.setGid(json.optLong("gid"));
        info.setSize(json.optLong("size"));
        info.setCreaterUid(json.optLong("uid"));
        info.setCreateTime(json.optLong("create_time"));
        info.setState(json.optInt("state"));
        info.setMd5(json.optString("md5"));
        info.setSha1(json.optString("sha1"));
        return info;
    }
}
