/*
 * Toggles a bottom grid menu for an activity: a call while the menu is showing dismisses it;
 * otherwise a fresh layout is inflated and a new GridViewMenu is shown over the activity's decor
 * view.
 */
package com.nd.android.u.menu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.u.oap.sass.R;

import java.util.List;

/**
 * 底部弹出的宫格菜单，每次 showMenuWindow 在打开与关闭之间切换
 */
public class PopGridViewMenu {
	private Activity mContext;
	private List<MenuItem> list;
	private AdapterView.OnItemClickListener popMenuEventListener;
	private GridViewMenu mPopupWindow;

	public PopGridViewMenu(Activity context, List<MenuItem> list) {
		mContext = context;
		this.list = list;
	}

	public void setPopMenuEventListener(AdapterView.OnItemClickListener popMenuEventListener) {
		this.popMenuEventListener = popMenuEventListener;
	}

	public void showMenuWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return;
		}
		View menuView = mContext.getLayoutInflater().inflate(R.layout.menu_popupwindow, null);
		mPopupWindow = new GridViewMenu(menuView, mContext.getWindow().getDecorView(), mContext, list,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The listener field is read at click time, so it may be set after the
						// menu is shown; while it is null, clicks do nothing.
						if (popMenuEventListener != null)
							popMenuEventListener.onItemClick(parent, view, position, id);
					}
				});
	}
}
