/*
 * Immutable menu entry holding an id, an icon drawable resource id and a title; MenuItemAdapter
 * reads all three.
 */
package com.nd.android.u.chat.menu;

/**
 * 菜单项：图标与文字
 */
public class MenuItem {

	private int id;
	private int iconResId;
	private String title;

	public MenuItem(int id, int iconResId, String title) {
		this.id = id;
		this.iconResId = iconResId;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getTitle() {
		return title;
	}
}
