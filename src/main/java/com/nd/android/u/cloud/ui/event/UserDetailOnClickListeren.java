/*
 * Opens the profile screen for the user id set through setFid when the attached view is clicked.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.cloud.helper.PubFunction;

/**用户名称事件
 */
public class UserDetailOnClickListeren implements View.OnClickListener {
	private long fid;
	private Context context;
	
	
	public UserDetailOnClickListeren(Context context) {
		this.context = context;
	}
	
	/**
	 * fid stays 0 until this is called, so callers set it before the view can be clicked.
	 */
	public void setFid(long fid) {
		this.fid = fid;
	}

	@Override
	public void onClick(View v) {
		PubFunction.toTweetProfileActivity(context, fid);
	}
	
}
