/*
 * Builds an ErrMsg with opt lookups, so it never throws: a missing code becomes 0 and a missing
 * msg becomes "".
 */
package com.nd.teamfile.sdk.parser.json;

import com.nd.teamfile.sdk.type.ErrMsg;

import org.json.JSONObject;

/**
 * 错误应答：{"code": 错误码, "msg": 错误信息}
 */
public class ErrMsgParser {
    public ErrMsg parse(JSONObject json) {
        ErrMsg msg = new ErrMsg();
        msg.setCode(json.optInt("code"));
        msg.setMsg(json.optString("msg"));
        return msg;
    }
}
