/*
 * Implemented by the app to renew the session; HttpExceptionHandlerProxy delegates to it.
 */
package com.nd.android.u.http;

/**
 * 权限异常处理，返回新的sid，不能重新登录时返回null
 */
public interface HttpAuthExceptionHandlerInter {

	String authExceptionHandler();
}
