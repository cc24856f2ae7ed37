/*
 * Callback that receives the source, the chooser type and the newly chosen color value.
 */
package com.nd.android.u.cloud.ui.event;

import com.nd.android.u.cloud.view.widge.ColorChooserType;

public interface OnColorChangedListener {
	public void colorChanged(Object source, ColorChooserType type, int color);
}
