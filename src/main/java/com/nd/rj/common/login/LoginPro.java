package com.nd.rj.common.login;

import android.content.Context;

import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

/**
 * 登录流程：保存的账户与登录请求
 */
public class LoginPro
{
	private static LoginPro mInstance = null;
	private Context mContext;

	private LoginPro(Context ctx)
	{
		mContext = ctx.getApplicationContext();
		OperUserInfo.init(mContext);
	}

	public static synchronized LoginPro getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new LoginPro(ctx);
		}
		return mInstance;
	}

	public UserInfo getLastUserInfo()
	{
		return OperUserInfo.getInstance().getLastUser();
	}

	public UserInfo getUserByUserName(String userName)
	{
		return OperUserInfo.getInstance().getUserByName(userName);
	}

	public ArrayList<UserInfo> getUserList()
	{
		return OperUserInfo.getInstance().getUserList();
	}

	/** 记为最近登录的账户 */
	public void setUserInfo(UserInfo user)
	{
		OperUserInfo.getInstance().SetUserInfo(user);
	}
}
