/*
 * Estimates the traffic of one HTTP exchange as the entity content length plus twice the character
 * count of every header name and value. Only PUT and POST requests contribute a body; other
 * request types count headers alone.
 */
package com.nd.android.u.cloud.helper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 列出常用请求流量
 */
public class HttpFlowUtilsImpl implements HttpFlowUtils {
	private final static String TAG = "HttpFlowUtils";

	/**
	 * 获取请求长度
	 */
	@Override
	public int getHttpRequestLength(HttpUriRequest request) {
		int lenth = 0;
		if (request instanceof HttpPut) { // put
			HttpPut httpput = (HttpPut) request;
			if (httpput.getEntity() != null) {
				lenth += httpput.getEntity().getContentLength();
			}
		} else if (request instanceof HttpPost) { // post
			HttpPost post = (HttpPost) request;
			if (post.getEntity() != null) {
				lenth += post.getEntity().getContentLength();
			}
		}

		// 获取所有头部
		Header[] headerAll = request.getAllHeaders();
		for (Header header : headerAll) {
			String name = header.getName();
			String value = header.getValue();

			if (name != null) {
				// Each character counts as two bytes: a header Accept with value abc adds (6 + 3)
				// * 2 = 18.
				lenth += name.length() * 2;
			}
			if (value != null) {
				lenth += value.length() * 2;
			}
		}
		return lenth;
	}

	/**
	 * 获取返回长度
	 */
	@Override
	public int getResponseLength(HttpResponse responseMsg) {
		int lenth = 0;
		// 获取所有返回包头
		Header[] headerAll = responseMsg.getAllHeaders();
		HttpEntity entity = responseMsg.getEntity();
		if (entity != null) {
			// getContentLength returns -1 when the length is unknown, for example with chunked
			// responses. In that case 4000 is added instead, so such responses still count.
			if (entity.getContentLength() == -1) {
				// 长度未知时按固定值估算返回包长度
				lenth += 4000;
			} else {
				// The compound assignment narrows the long length to int.
				lenth += entity.getContentLength();
			}
		}
		// 返回包拼装
		for (Header header : headerAll) {
			String name = header.getName();
			String value = header.getValue();
			if (name != null) {
				lenth += name.length() * 2;
			}
			if (value != null) {
				lenth += value.length() * 2;
			}
		}

		return lenth;
	}

}
