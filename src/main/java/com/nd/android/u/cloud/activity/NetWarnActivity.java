/*
 * Shows or hides the nwview warning bar on the recent-contacts header screen: hidden when the
 * network check passes in onStart and shown otherwise, shown by handler_CMD_506 and hidden by
 * handler_CMD_507; tapping it opens NetUnReachActivity.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.ui.NetUnReachActivity;
import com.nd.android.u.chat.utils.CommUtil;

public class NetWarnActivity extends RecentContactHeaderActivity{
	private static final String TAG = "NetWarnActivity";
	protected LinearLayout nwview ;
	protected void initComponent(){
		super.initComponent();
		// onStart and initEvent both dereference nwview, so initComponent has to have run first.
		nwview = (LinearLayout)findViewById(R.id.nwview);
	}
	
	protected void onStart(){
		super.onStart();
		if(CommUtil.JudgeNetWorkStatus()) {
			nwview.setVisibility(View.GONE);
		}else {
			nwview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		nwview.setOnClickListener(onclick);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NetWarnActivity.this, NetUnReachActivity.class);
			startActivity(intent);
		}
	};
	@Override
	public void handler_CMD_506() {
		nwview.setVisibility(View.VISIBLE);
	}
	@Override
	public void handler_CMD_507() {
		nwview.setVisibility(View.GONE);
	}

}
