/*
 * Reads uid, which must be present, and username, which becomes "" when absent, into a UserInfo.
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAP用户信息(user/info)中的 uid 与 username
 */
public class UserParser {
    public UserInfo parse(JSONObject json) throws JSONException {
        UserInfo user = new UserInfo();
        user.setUid(json.getLong("uid"));
        user.setName(json.optString("username"));
        return user;
    }
}
