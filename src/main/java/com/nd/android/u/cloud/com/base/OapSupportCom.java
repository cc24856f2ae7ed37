package com.nd.android.u.cloud.com.base;

import com.nd.android.u.cloud.com.HttpComExt;

/**
 * 开放平台接口通信基类.
 */
public class OapSupportCom {
	
	/**
	 * Each instance owns its own HttpComExt, so a session id set on one instance does not reach
	 * others.
	 */
	protected HttpComExt oapApi = new HttpComExt();
	
	public void setSid(String sid){
		if(oapApi != null){
			oapApi.setSid(sid);
		}
	}
}
