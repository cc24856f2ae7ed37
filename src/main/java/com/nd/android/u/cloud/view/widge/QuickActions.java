package com.nd.android.u.cloud.view.widge;

import android.widget.PopupWindow;

/**
 * 列表项上弹出的快捷操作窗
 */
public class QuickActions extends PopupWindow {
}
