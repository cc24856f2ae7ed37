/*
 * Thin wrapper over one HttpClient. Each method fixes the HTTP method and passes null for file,
 * params and cookie store. Requests therefore carry JSON or no body, and cookies set by the server
 * are not kept between calls.
 */
package com.nd.android.u.http;

import org.json.JSONObject;

/**
 * 网络通讯：GET、POST、PUT、DELETE，应答为JSON
 */
public class HttpCom {

	protected HttpClient httpclient;

	public HttpCom() {
		httpclient = new HttpClient();
	}

	public void setSid(String sid) {
		httpclient.setSid(sid);
	}

	public Response get(String url) throws HttpException {
		return httpclient.httpRequest(url, null, "GET", null, null, null);
	}

	public Response post(String url, JSONObject json) throws HttpException {
		return httpclient.httpRequest(url, json, "POST", null, null, null);
	}

	public Response put(String url, JSONObject json) throws HttpException {
		return httpclient.httpRequest(url, json, "PUT", null, null, null);
	}

	public Response delete(String url) throws HttpException {
		return httpclient.httpRequest(url, null, "DELETE", null, null, null);
	}

	/**
	 * 上传字节数据
	 */
	public Response dopost(String url, byte[] data) throws HttpException {
		// Always a POST with an octet-stream body, regardless of the URL.
		return httpclient.httpRequest(url, data);
	}
}
