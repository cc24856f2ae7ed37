/*
 * List adapter contract that adds refresh, for redrawing after data changes.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.widget.ListAdapter;

public interface BaseRefreshAdapter extends ListAdapter {
	public void refresh();
}
