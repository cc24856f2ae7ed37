/*
 * A static rules page; its only click listener, on the back icon, finishes it.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.view.View;

import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;

/**
 * 暗恋规则说明页，由暗恋管理打开，返回键关闭
 */
public class HiddenLoveRule extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_love_rule);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	/**
	 * Only ivBack is registered, so any click that reaches here closes the page.
	 */
	public void onClick(View v) {
		finish();
	}
}
