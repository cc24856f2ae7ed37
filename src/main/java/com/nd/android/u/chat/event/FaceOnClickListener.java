/*
 * Callbacks an outside app implements to switch screens when the chat module reports a tap. Each
 * one receives the Context to start from.
 */
package com.nd.android.u.chat.event;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.Contact;

/**
 * 头像、最近联系人等点击后由外部应用切换界面
 */
public interface FaceOnClickListener {

	void onClick(Context context, long fid);

	void recentContactFaceOnClick(Context context, Contact contact);

	void onItemClick(Context context, BaseAdapter adapter, int position);

	void goToToDoApp(Context context);

}
