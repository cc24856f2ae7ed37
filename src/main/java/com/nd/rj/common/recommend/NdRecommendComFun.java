package com.nd.rj.common.recommend;

import android.content.Context;

/**
 * 软件推荐模块的公用函数
 */
public class NdRecommendComFun
{
	/** 本应用的版本号，取不到时为0 */
	public static int getAppVersionCode(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
