/*
 * Unchecked base of the HTTP errors; statusCode is -1 when no response was received.
 */
package com.nd.android.u.http;

/**
 * 网络请求异常，带HTTP状态码
 */
public class HttpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public HttpException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
