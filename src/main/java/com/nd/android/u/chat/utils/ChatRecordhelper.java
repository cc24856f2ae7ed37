/*
 * Builds one message's export text: an empty string for null, otherwise the describe text read
 * after analyMessage has run on the message.
 */
package com.nd.android.u.chat.utils;

import com.nd.android.u.chat.message.AnalyMessageHelper;
import com.nd.android.u.chat.message.ImsMessage;

/**
 * 导出聊天记录时一条消息的文本
 */
public class ChatRecordhelper {

	public static String getText(ImsMessage msg) {
		if (msg == null) {
			return "";
		}
		msg.analyMessage();
		return msg.getDescribeText();
	}
}
