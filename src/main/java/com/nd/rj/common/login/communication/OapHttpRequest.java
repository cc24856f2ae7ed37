package com.nd.rj.common.login.communication;

import android.content.Context;

import com.nd.rj.common.util.http.HttpRequest;

/**
 * 带OAP会话(sid)的http请求
 */
public class OapHttpRequest extends HttpRequest
{
	public OapHttpRequest(Context ctx)
	{
		super(ctx);
	}

	@Override
	public void setSessionId(String sid)
	{
		super.setSessionId(sid);
	}
}
