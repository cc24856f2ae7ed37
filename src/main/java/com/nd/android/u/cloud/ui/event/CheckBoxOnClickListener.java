/*
 * Callback that receives the clicked person's fid together with the CheckBox that was clicked.
 */
package com.nd.android.u.cloud.ui.event;

import android.widget.CheckBox;

/**
 * 树节点中人员勾选框的点击回调
 */
public interface CheckBoxOnClickListener {
	void onClick(long fid, CheckBox checkBox);
}
