/*
 * Contract for the HTTP client: each method returns the HTTP status code, or a string resource id
 * when the network call throws, and puts the reply body or the error message into receive.
 */
package com.nd.rj.common.util.http;

import java.io.File;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * http请求：返回http状态码，网络异常时返回错误提示的字符串资源id；应答内容写入receive
 */
public interface IHttpRequest
{
	int doGet(String url, StringBuilder receive);

	int doPost(String url, JSONObject content, StringBuilder receive);

	int doPost(String url, String content, StringBuilder receive);

	int doPost(String url, byte[] content, StringBuilder receive);

	int doPost(String url, HttpEntity entity, StringBuilder receive);

	int doPut(String url, String content, StringBuilder receive);

	int doPut(String url, JSONObject content, StringBuilder receive);

	int doDelete(String url, StringBuilder receive);

	int doDownFile(String url, File saveFile);
}
