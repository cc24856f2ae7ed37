package com.nd.rj.common.login.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开网页(如找回密码)：extras WEB 为地址，TITLE 为标题
 */
public class NdOpenUrl extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		if (extra != null)
		{
			setTitle(extra.getString("TITLE"));
			web.loadUrl(extra.getString("WEB"));
		}
	}
}
