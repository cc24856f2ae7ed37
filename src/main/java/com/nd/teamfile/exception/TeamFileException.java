/*
 * Checked exception that carries a server error code alongside its message; the code is read back
 * with getCode.
 */
package com.nd.teamfile.exception;

/**
 * 文件服务器返回的错误
 */
public class TeamFileException extends Exception {
    private static final long serialVersionUID = 1L;
    private int code;

    public TeamFileException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
