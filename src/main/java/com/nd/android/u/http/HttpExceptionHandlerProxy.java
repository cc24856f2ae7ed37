/*
 * Process-wide singleton that holds one registered auth handler and forwards renewal requests to
 * it. It returns null while no handler is set. Registering a new handler replaces the previous
 * one.
 */
package com.nd.android.u.http;

public class HttpExceptionHandlerProxy {

	private static HttpExceptionHandlerProxy instance = new HttpExceptionHandlerProxy();

	private HttpAuthExceptionHandlerInter mHttpAuthExceptionHandlerInter;

	public static HttpExceptionHandlerProxy getInstance() {
		return instance;
	}

	public void setmHttpAuthExceptionHandlerInter(HttpAuthExceptionHandlerInter handler) {
		mHttpAuthExceptionHandlerInter = handler;
	}

	/**
	 * 401时重新登录
	 * @return 新的sid，没有处理者或登录失败时为null
	 */
	public String authExceptionHandler() {
		if (mHttpAuthExceptionHandlerInter == null) {
			return null;
		}
		return mHttpAuthExceptionHandlerInter.authExceptionHandler();
	}
}
