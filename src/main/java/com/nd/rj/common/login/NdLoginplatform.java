/*
 * Entry point that lazily creates one shared instance and reads the last saved account through
 * LoginPro.
 */
package com.nd.rj.common.login;

import android.content.Context;

import com.nd.rj.common.login.entity.UserInfo;

/**
 * 登录平台入口：按应用编号取实例
 */
public class NdLoginplatform
{
	private static NdLoginplatform mInstance = null;

	public static NdLoginplatform getInstance(int appId)
	{
		if (mInstance == null)
		{
			mInstance = new NdLoginplatform();
		}
		return mInstance;
	}

	/** 上次登录的账户，没有则为null */
	public UserInfo getLastUserInfo(Context ctx)
	{
		// Goes through LoginPro, so OperUserInfo is initialised before it is used; the result is
		// null when no account is saved.
		return LoginPro.getInstance(ctx).getLastUserInfo();
	}
}
