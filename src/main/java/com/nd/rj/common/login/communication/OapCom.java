/*
 * Holds the single base address for OAP requests, starting from a built-in default; setOapUrl
 * changes it for every caller that uses the shared instance.
 */
package com.nd.rj.common.login.communication;

import android.content.Context;

/**
 * OAP服务器地址
 */
public class OapCom
{
	private static OapCom mInstance = null;
	private String mOapUrl = "http://oap.example/";

	private OapCom()
	{
	}

	public static synchronized OapCom getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new OapCom();
		}
		return mInstance;
	}

	public void setOapUrl(String url)
	{
		mOapUrl = url;
	}

	/**
	 * LoginPro appends paths such as /passport/logincookie directly to this value.
	 */
	public String getBaseUrl()
	{
		return mOapUrl;
	}
}
