/*
 * A small dialog, anchored bottom-right and not modal, that shows a running count of new messages.
 * Each show(count) adds to the count while the dialog is visible and starts over when it is not;
 * dismiss resets the count to zero.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 聊天列表未滚到底时提示新到的消息数，点击后跳到新消息
 */
public class PopNewMessage extends Dialog {

	private TextView mText;
	private int mCount;

	public PopNewMessage(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mText = new TextView(context);
		mText.setBackgroundColor(0xCC333333);
		mText.setTextColor(0xFFFFFFFF);
		mText.setPadding(16, 8, 16, 8);
		mText.setGravity(Gravity.CENTER);
		setContentView(mText);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		// Clearing the dim and adding FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach
		// the chat screen underneath.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}

	public void setOnTextClickListener(View.OnClickListener listener) {
		mText.setOnClickListener(listener);
	}

	/**
	 * 显示累计的新消息数
	 */
	public void show(int count) {
		// Example: show(2) and then show(3) while it is still showing displays 5; after dismiss,
		// show(3) displays 3.
		mCount = isShowing() ? mCount + count : count;
		mText.setText(getContext().getString(com.nd.android.u.oap.sass.R.string.chat_new_msg_count, mCount));
		show();
	}

	public int getCount() {
		return mCount;
	}

	@Override
	public void dismiss() {
		mCount = 0;
		super.dismiss();
	}
}
