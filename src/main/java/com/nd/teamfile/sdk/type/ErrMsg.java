/*
 * Plain holder for a server error code and message, filled by ErrMsgParser.
 */
package com.nd.teamfile.sdk.type;

/**
 * 服务器返回的错误
 */
public class ErrMsg {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
