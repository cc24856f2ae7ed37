/*
 * Callback for the right-hand button of the chat screen; it receives a context and the contact.
 */
package com.nd.android.u.chat.data.proxy.inter;

import android.content.Context;

import com.nd.android.u.chat.bean.Contact;

/**
 * 聊天界面右侧按钮的点击
 */
public interface ChatActivityRightBtnOnClickListenerInterface {

	void onClick(Context context, Contact contact);

}
