/*
 * Supplied by an outside app through MenuProxy. It returns the menu resource id for a contact's
 * chat screen and the item-click listeners for the chat and recent-contact menus. Each listener is
 * given the PopGridViewMenu it serves.
 */
package com.nd.android.u.chat.data.proxy.inter;

import android.content.Context;
import android.widget.AdapterView;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.menu.PopGridViewMenu;

/**
 * 聊天界面和最近联系人界面的菜单：菜单资源及菜单项的点击
 */
public interface ObtainMenuResInterface {

	int getChatActivityMenuResId(Contact contact);

	AdapterView.OnItemClickListener getChatActivityMenuOnItemClickListener(PopGridViewMenu popGridMenu, Context context, Contact contact);

	AdapterView.OnItemClickListener getRecentContactActivityMenuOnItemClickListener(PopGridViewMenu popGridMenu, Context context);

}
