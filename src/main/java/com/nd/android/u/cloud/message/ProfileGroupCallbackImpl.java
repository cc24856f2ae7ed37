/*
 * Holds one ImsMessage and passes it to MessageReceiveHandler.msgHandler once a group profile
 * refresh calls back with a group.
 */
package com.nd.android.u.cloud.message;

import com.nd.android.u.chat.message.ImsMessage;
import com.nd.android.u.chat.message.MessageReceiveHandler;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.cache.ProfileGroupCallback;

class ProfileGroupCallbackImpl implements ProfileGroupCallback {
	ImsMessage message;

	public ProfileGroupCallbackImpl(ImsMessage message) {
		this.message = message;
	}

	@Override
	public void refresh(OapGroup oapGroup) {
		// A null group means the held message is not dispatched by this callback.
		if (oapGroup != null)
			MessageReceiveHandler.msgHandler(message);
	}

}
