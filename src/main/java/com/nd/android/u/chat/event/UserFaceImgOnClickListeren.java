/*
 * Avatar click listener in a chat. It forwards the context and the stored user id to
 * OnClickListenerProxy.faceOnClick, and that id is 0 until setFid is called.
 */
package com.nd.android.u.chat.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.chat.data.proxy.OnClickListenerProxy;

/**
 * 聊天中点击用户头像
 */
public class UserFaceImgOnClickListeren implements View.OnClickListener {

	private Context mContext;
	private long mFid;

	public UserFaceImgOnClickListeren(Context context) {
		mContext = context;
	}

	public void setFid(long fid) {
		mFid = fid;
	}

	@Override
	public void onClick(View v) {
		OnClickListenerProxy.getInstance().faceOnClick(mContext, mFid);
	}
}
