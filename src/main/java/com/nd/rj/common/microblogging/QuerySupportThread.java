package com.nd.rj.common.microblogging;

import android.content.Context;

/**
 * 后台登录分享服务器并取回支持的SNS列表
 */
public class QuerySupportThread extends Thread {
	private Context mContext;

	public QuerySupportThread(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	@Override
	public void run() {
		if (SNSModleMgr.GetInstance(mContext).login() != 0) {
			return;
		}
		StringBuffer receive = new StringBuffer();
		if (ServerInterface.GetInstance(mContext).querySNSType(receive) == 0) {
			ConfigFile.getInstance(mContext).SaveSNSSupport(receive.toString());
		}
	}
}
