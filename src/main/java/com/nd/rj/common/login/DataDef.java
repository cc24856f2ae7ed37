/*
 * Holds the process-wide current login account, which is loaded lazily from the saved accounts and
 * replaced after each successful login.
 */
package com.nd.rj.common.login;

import android.content.Context;

import com.nd.rj.common.login.entity.UserInfo;

/**
 * 登录模块的公共数据
 */
public class DataDef
{
	public static class NdLoginConst
	{
		private static UserInfo mUserInfo = null;

		/** 当前登录的账户；还没有时取上次登录的账户，也没有时为空的账户 */
		public static UserInfo getUserInfo(int type, Context ctx)
		{
			if (mUserInfo == null)
			{
				mUserInfo = LoginPro.getInstance(ctx).getLastUserInfo();
			}
			// With no saved account the cache stays null, so each call queries again and returns a
			// new empty UserInfo.
			return mUserInfo != null ? mUserInfo : new UserInfo();
		}

		public static void setUserInfo(UserInfo user)
		{
			mUserInfo = user;
		}
	}
}
