package com.nd.rj.common.microblogging;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.rj.common.microblogging.help.ConfigSet;

/**
 * 在分享服务器的关联页上授权SNS帐号(extras SNS_TYPE、SNS_TYPE_NAME)；返回时查询并保存关联状态
 */
public class SNSAuthorized extends Activity {
	private WebView mWeb;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = Integer.parseInt(String.valueOf(getIntent().getExtras().get("SNS_TYPE")));
		setTitle(getIntent().getStringExtra("SNS_TYPE_NAME"));
		mWeb = new WebView(this);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.setWebViewClient(new WebViewClient());
		setContentView(mWeb);
		new Thread() {
			@Override
			public void run() {
				SNSModleMgr.GetInstance(SNSAuthorized.this).login();
				final String url = ServerInterface.GetInstance(SNSAuthorized.this).getBindUrl(mType);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWeb.loadUrl(url);
					}
				});
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		new Thread() {
			@Override
			public void run() {
				int r = ServerInterface.GetInstance(SNSAuthorized.this).queryBind(mType, new SNSUserInfo());
				new ConfigSet(SNSAuthorized.this).setBindState(mType, r == 0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		}.start();
	}
}
