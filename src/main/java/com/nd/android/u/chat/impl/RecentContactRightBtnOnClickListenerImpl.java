/*
 * Opens SelectReceiveUserActivity from the given context when the recent-contacts right button is
 * clicked, and does nothing when the context is null.
 */
package com.nd.android.u.chat.impl;

import android.content.Context;
import android.content.Intent;

import com.nd.android.u.chat.data.proxy.inter.RecentContactRightBtnOnClickListenerInterface;
import com.nd.android.u.cloud.activity.SelectReceiveUserActivity;

public class RecentContactRightBtnOnClickListenerImpl implements RecentContactRightBtnOnClickListenerInterface {

	@Override
	public void onClick(Context ctx) {
		if(ctx ==null)
		{
			return ;
		}
		
		Intent intent = new Intent(ctx,SelectReceiveUserActivity.class);
		ctx.startActivity(intent);
	}

}
