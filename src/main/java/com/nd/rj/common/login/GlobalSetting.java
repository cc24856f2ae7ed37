/*
 * Lazily created shared settings holder; the network environment stays 0 because nothing in this
 * class assigns it after construction.
 */
package com.nd.rj.common.login;

import android.content.Context;

/**
 * 登录模块的设置：网络环境 0 外网，2 内网测试
 */
public class GlobalSetting
{
	private static GlobalSetting mInstance = null;
	private int mNetworkEnv = 0;

	public static synchronized GlobalSetting getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new GlobalSetting();
		}
		return mInstance;
	}

	public int getNetworkEnv()
	{
		return mNetworkEnv;
	}
}
