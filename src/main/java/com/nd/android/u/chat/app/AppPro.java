/*
 * Lazily created singleton that builds the grid of functions shown under the chat input bar.
 * getChatApp creates a new list on every call. Each item's id, 0 to 4, equals its position in that
 * list.
 */
package com.nd.android.u.chat.app;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.chat.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏下方的功能格：表情、图片、拍照、涂鸦、手写(顺序即点击的位置)
 */
public class AppPro {

	private static AppPro instance;

	public static synchronized AppPro getInstance() {
		if (instance == null) {
			instance = new AppPro();
		}
		return instance;
	}

	public List<MenuItem> getChatApp() {
		List<MenuItem> list = new ArrayList<MenuItem>();
		// Titles are read through ChatConfiguration.mContext, so that context must be set before
		// this is called, or getString is called on a null reference.
		list.add(new MenuItem(0, R.drawable.app_smiley, ChatConfiguration.mContext.getString(R.string.face)));
		list.add(new MenuItem(1, R.drawable.app_photo, ChatConfiguration.mContext.getString(R.string.pic)));
		list.add(new MenuItem(2, R.drawable.app_capture, ChatConfiguration.mContext.getString(R.string.chat_app_capture)));
		list.add(new MenuItem(3, R.drawable.app_scrawl, ChatConfiguration.mContext.getString(R.string.graffiti)));
		list.add(new MenuItem(4, R.drawable.app_write, ChatConfiguration.mContext.getString(R.string.hand_written)));
		return list;
	}
}
