/*
 * Static registry of three optional listeners that the login code calls at fixed points. Each
 * setter replaces the single listener of its kind, and each dispatch method does nothing when none
 * is set, except onLoginProcess.
 */
package com.nd.rj.common.login;

import android.graphics.drawable.Drawable;

import com.nd.rj.common.login.entity.UserInfo;

/**
 * 登录过程中回调应用的监听器
 */
public class NdMiscCallbackListener
{
	private static IProcessListener mProcessListener = null;
	private static ILoginProcessListener mLoginProcessListener = null;
	private static IGetCheckcodeListener mGetCheckcodeListener = null;

	public interface IProcessListener
	{
		void onBeforeFinishLoginProcess(UserInfo user);

		void onFinishLoginProcess(UserInfo user);
	}

	public interface ILoginProcessListener
	{
		/** 登录成功后应用的处理，返回false表示登录失败 */
		boolean onLoginProcess(UserInfo user);

		void onDeleteUser(UserInfo user);
	}

	public interface IGetCheckcodeListener
	{
		void onGetCheckcodeFinish(Drawable checkcode);
	}

	public static void setProcessListener(IProcessListener listener)
	{
		mProcessListener = listener;
	}

	public static void setLoginProcessListener(ILoginProcessListener listener)
	{
		mLoginProcessListener = listener;
	}

	public static void setOnGetCheckcodeListener(IGetCheckcodeListener listener)
	{
		mGetCheckcodeListener = listener;
	}

	public static void onBeforeFinishLoginProcess(UserInfo user)
	{
		if (mProcessListener != null)
			mProcessListener.onBeforeFinishLoginProcess(user);
	}

	/** user为null表示登录未完成(用户取消) */
	public static void onFinishLoginProcess(UserInfo user)
	{
		if (mProcessListener != null)
			mProcessListener.onFinishLoginProcess(user);
	}

	public static boolean onLoginProcess(UserInfo user)
	{
		// With no listener registered, the login counts as accepted.
		if (mLoginProcessListener == null)
			return true;
		return mLoginProcessListener.onLoginProcess(user);
	}

	public static void onDeleteUser(UserInfo user)
	{
		if (mLoginProcessListener != null)
			mLoginProcessListener.onDeleteUser(user);
	}

	/**
	 * NdLogin91Assistant calls this on the main thread after it has fetched a check code image.
	 */
	public static void onGetCheckcodeFinish(Drawable checkcode)
	{
		if (mGetCheckcodeListener != null)
			mGetCheckcodeListener.onGetCheckcodeFinish(checkcode);
	}
}
