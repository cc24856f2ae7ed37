/*
 * Wrap-content, focusable popup tied to an anchor view; the show methods offset it horizontally
 * from the anchor by measuring the content's unconstrained width.
 */
package com.nd.android.u.weibo.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 挂在某个视图下方弹出的窗口。子类在 onCreate（构造时调用）中 setContentView；
 * 点窗口外即关闭。
 */
public class BetterPopupWindow extends PopupWindow {
	protected final View anchor;

	public BetterPopupWindow(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		// This runs before a subclass's field initializers and constructor body, so overrides must
		// not depend on subclass fields.
		onCreate();
	}

	protected void onCreate() {
	}

	/**
	 * 右边与 anchor 对齐，在其下方弹出（菜单）
	 */
	public void showLikePopDownMenu() {
		// Example: an anchor 300 wide and content 120 wide give an offset of 180.
		showAsDropDown(anchor, anchor.getWidth() - measureContentWidth(), 0);
	}

	/**
	 * 居中于 anchor 下方弹出（选择框）
	 */
	public void showLikePopDownSelection() {
		showAsDropDown(anchor, (anchor.getWidth() - measureContentWidth()) / 2, 0);
	}

	private int measureContentWidth() {
		View root = getContentView();
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return root.getMeasuredWidth();
	}
}
