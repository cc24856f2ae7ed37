/*
 * Holds one ImsMessage and passes it to MessageReceiveHandler.msgHandler when a user profile
 * refresh calls back.
 */
package com.nd.android.u.cloud.message;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.ProfileUserCacheCallback;

class ProfileUserCacheCallbackImpl implements ProfileUserCacheCallback {

	ImsMessage mMessage;
	public ProfileUserCacheCallbackImpl(ImsMessage msg) {
		mMessage = msg;
	}

	@Override
	public void refresh(OapUser user) {
		// Dispatches even when user is null, unlike the group callback's null check.
		MessageReceiveHandler.msgHandler(mMessage);
	}


}
