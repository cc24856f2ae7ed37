/*
 * Contract for estimating how many bytes an HTTP request and its response take, implemented by
 * HttpFlowUtilsImpl.
 */
package com.nd.android.u.cloud.helper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public interface HttpFlowUtils {
	/**
	 * 获取请求长度
	 */
	public int getHttpRequestLength(HttpUriRequest request);

	/**
	 * 获取返回长度
	 */
	public int getResponseLength(HttpResponse responseMsg);

}
