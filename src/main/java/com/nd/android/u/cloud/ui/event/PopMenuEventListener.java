/*
 * Callback for pop-up menu clicks that receives the id of the clicked view.
 */
package com.nd.android.u.cloud.ui.event;

public interface PopMenuEventListener {
	void onClick(int viewId);
}
