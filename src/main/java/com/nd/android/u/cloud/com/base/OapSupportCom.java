/*
 * Base for the OAP clients: each instance owns one HttpComExt, setSid passes the session id to it,
 * and encodeParam URL-encodes query values as UTF-8.
 */
package com.nd.android.u.cloud.com.base;

import com.nd.android.u.cloud.com.HttpComExt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 开放平台接口通信基类.
 */
public class OapSupportCom {
	
	protected HttpComExt oapApi = new HttpComExt();
	
	public void setSid(String sid){
		if(oapApi != null){
			oapApi.setSid(sid);
		}
	}

	/**
	 * 参数值按 UTF-8 编码后放入url
	 */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
