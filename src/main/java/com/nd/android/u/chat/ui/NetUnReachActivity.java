/*
 * Shows the netunreach layout and finishes when the header's left button is tapped; it keeps no
 * state and returns no result.
 */
package com.nd.android.u.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nd.android.u.oap.sass.R;

/**
 * 网络不可用时的说明页：点网络提示条进入，列出检查网络的办法
 */
public class NetUnReachActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netunreach);
		findViewById(R.id.header_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
