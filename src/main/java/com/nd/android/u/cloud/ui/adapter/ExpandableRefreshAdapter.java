/*
 * Expandable list adapter that can also be told to refresh itself.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.widget.ExpandableListAdapter;

public interface ExpandableRefreshAdapter extends ExpandableListAdapter {
	void refresh();
}
