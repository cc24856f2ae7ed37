/*
 * Builds a full-width, content-height popup whose grid lists the given items and sends clicks to
 * the listener; the constructor also shows it at the bottom of parentView's window, so each
 * instance appears as soon as it is made.
 */
package com.nd.android.u.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.nd.android.u.chat.menu.MenuItemAdapter;
import com.nd.android.u.oap.sass.R;

import java.util.List;

/**
 * 宫格菜单：建好即在 parentView 所在窗口底部弹出，点击项交给 listener
 */
public class GridViewMenu extends PopupWindow {

	public GridViewMenu(View popupView, View parentView, Activity activity, List<MenuItem> list,
			AdapterView.OnItemClickListener listener) {
		// The final true makes the popup focusable, so it receives key events while shown.
		super(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		GridView grid = (GridView) popupView.findViewById(R.id.menu_gridview);
		grid.setAdapter(new MenuItemAdapter(activity, list));
		grid.setOnItemClickListener(listener);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
}
