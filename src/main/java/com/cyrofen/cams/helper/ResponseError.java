/*
 * Immutable pair of an error code and a message; MyAccount uses code -1 for a reply it cannot
 * parse.
 */
package com.cyrofen.cams.helper;

/**
 * 服务器返回的错误码与说明，7001 表示需要重新授权
 */
public class ResponseError {
    private final int code;
    private final String msg;

    public ResponseError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
