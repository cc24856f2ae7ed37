/*
 * Click listener for an avatar in the recent-contact list. setContact must be called with the
 * row's contact before a click, because onClick passes the stored contact, null until set, to
 * OnClickListenerProxy.
 */
package com.nd.android.u.chat.event;

import android.content.Context;
import android.view.View;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.OnClickListenerProxy;

/**
 * 最近联系人中点击头像
 */
public class FaceImgOnClickListeren implements View.OnClickListener {

	private Context mContext;
	private Contact mContact;

	public FaceImgOnClickListeren(Context context) {
		mContext = context;
	}

	public void setContact(Contact contact) {
		mContact = contact;
	}

	@Override
	public void onClick(View v) {
		OnClickListenerProxy.getInstance().recentContactFaceOnClick(mContext, mContact);
	}
}
