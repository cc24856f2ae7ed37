package com.nd.android.u.cloud.view.widge;

/**
 * 颜色选择的对象类别，随 OnColorChangedListener.colorChanged 传回
 */
public enum ColorChooserType {
}
