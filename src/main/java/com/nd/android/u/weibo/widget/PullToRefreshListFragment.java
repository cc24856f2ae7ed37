/*
 * Supplies PullToRefreshBaseListFragment with its list view: a new PullToRefreshListView bound to
 * the host activity, ignoring the inflater and saved state.
 */
package com.nd.android.u.weibo.widget;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState)
	{
		return new PullToRefreshListView(getActivity());
	}
}
