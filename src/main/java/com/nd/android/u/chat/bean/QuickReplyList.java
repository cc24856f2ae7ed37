/*
 * Quick-reply list kept in display order. A drag move reorders entries with exchange, and resort
 * then sets each order field to its current index.
 */
package com.nd.android.u.chat.bean;

import java.util.ArrayList;

/**
 * 快捷回复列表，按 order 排列
 */
public class QuickReplyList extends ArrayList<QuickReply> {
	private static final long serialVersionUID = 1L;

	public boolean isExist(String text) {
		for (QuickReply reply : this) {
			if (reply.getText() != null && reply.getText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 拖动排序：from 位置的项移到 to 位置
	 */
	public void exchange(int from, int to) {
		// Removing first shifts later items down, so to is an index in the shortened list. For
		// example, [A,B,C] with from 0 and to 2 gives [B,C,A].
		add(to, remove(from));
	}

	/**
	 * 按当前位置重新编号
	 */
	public void resort() {
		for (int i = 0; i < size(); i++) {
			get(i).setOrder(i);
		}
	}
}
