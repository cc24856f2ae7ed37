/*
 * Thrown by Response when the body is not valid JSON, keeping the HTTP status.
 */
package com.nd.android.u.http;

/**
 * 返回内容无法解析
 */
public class ResponseException extends HttpException {

	private static final long serialVersionUID = 1L;

	public ResponseException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
