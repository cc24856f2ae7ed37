package com.nd.android.u.menu;

/**
 * 弹出菜单的一项，来自 raw 目录下的菜单配置
 */
public class MenuItem {
	private String title;

	public MenuItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
