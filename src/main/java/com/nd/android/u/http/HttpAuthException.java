/*
 * Thrown by HttpClient for status 401 or 403, with the response body as the message.
 */
package com.nd.android.u.http;

/**
 * 权限异常（401、403）
 */
public class HttpAuthException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HttpAuthException(String msg, int statusCode) {
		super(msg, statusCode);
	}
}
