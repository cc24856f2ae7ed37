/*
 * Adds a two-argument constructor that passes 0 as the parent's middle argument.
 */
package com.nd.android.u.menu;

/**
 * 弹出菜单的一项，来自 raw 目录下的菜单配置；没有图标，id 为它在菜单中的位置
 */
public class MenuItem extends com.nd.android.u.chat.menu.MenuItem {

	public MenuItem(int id, String title) {
		super(id, 0, title);
	}
}
