/*
 * Shows a list of MenuItem entries as a grid inside a full-width popup window anchored to the
 * bottom of the screen. initMenu inflates the layout, binds a MenuItemAdapter and creates the
 * window, and it must run before any show or hide call. Both showMenuWindow overloads toggle: if
 * the popup is open they close it, otherwise they open it. Grid item clicks are forwarded to a
 * listener that can be set at any time.
 */
package com.nd.android.u.chat.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.nd.android.u.chat.R;

import java.util.List;

public class PopGridViewMenu {
	private Activity mContext;// 运行的上下文对象
	private AdapterView.OnItemClickListener popMenuEventListener;
	private GridView mMenuGrid;
	private View mMenuView;
	private PopupWindow mPopupWindow;
	private List<MenuItem> menuitemList;
	private View parentView;

	public void setMenuitemList(List<MenuItem> menuitemList) {
		this.menuitemList = menuitemList;
	}

	private Activity activity;

	private MenuItemAdapter mainMenuAdapter;
	private List<MenuItem> list;

	public PopGridViewMenu(Activity context, List<MenuItem> list) {
		// Delegates with type 0.
		this(context, list, 0);
	}

	public PopGridViewMenu(Activity context, List<MenuItem> list, int type) {
		mContext = context;
		this.list = list;

		initMenu();
		// Must follow initMenu, which is where the grid is created.
		mMenuGrid.setBackgroundResource(R.drawable.menu_dialog_bg);
	}

	public void initMenu() {
		LayoutInflater inflater = mContext.getLayoutInflater();
		mMenuView = inflater.inflate(R.layout.menu_popupwindow, null);
		mMenuGrid = (GridView) mMenuView.findViewById(R.id.menu_gridview);
		mainMenuAdapter = new MenuItemAdapter(mContext, list);
		mMenuGrid.setAdapter(mainMenuAdapter);
		// The inner listener reads popMenuEventListener on each click, so it can be set or
		// replaced after construction; clicks are dropped while it is null.
		mMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (popMenuEventListener != null) {
					popMenuEventListener.onItemClick(parent, view, position, id);
				}

			}

		});
		mMenuGrid.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		// The popup spans the full width, wraps its content height and takes focus.
		mPopupWindow = new PopupWindow(mMenuView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		// A fully transparent background drawable is set, so only the grid's own background is
		// visible.
		ColorDrawable dw = new ColorDrawable(  
                0x00000000);  
        mPopupWindow.setBackgroundDrawable(dw);  
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
	}

	private void registerOnKeyListener() {
		mMenuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				event.getAction();
				return false;
			}
		});
	}

	public void setPopMenuEventListener(
			AdapterView.OnItemClickListener popMenuEventListener) {
		this.popMenuEventListener = popMenuEventListener;
	}

	public void showMenuWindow(View parentView) {
		// A second call while the popup is open closes it instead of reopening it.
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		else {
			mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}

	public void showMenuWindow(List<MenuItem> list) {
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		else {
			// The new items are pushed into the adapter before showing, and the anchor view is
			// looked up by id in the activity.
			menuitemList = list;
			mainMenuAdapter.setMenuList(list);
			mainMenuAdapter.notifyDataSetChanged();
			mPopupWindow.showAtLocation((View) mContext.findViewById(R.id.menu_foot_layout),
					Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * Returns true only if the popup was open and has now been dismissed.
	 */
	public boolean hideMenu() {
		boolean isHide = false;
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			isHide = true;
		}
		return isHide;
	}
}
