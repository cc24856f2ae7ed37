/*
 * Lets ListFragment build its default layout, then swaps the ListView with id android.R.id.list
 * for the pull-to-refresh view returned by onCreatePullToRefreshListView.
 */
package com.nd.android.u.weibo.widget;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 以下拉刷新列表替换 ListFragment 自带列表的 ListFragment；子类给出那个下拉刷新列表。
 */
public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends ListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		// The default layout must hold a ListView with this id, or the cast or the parent lookup
		// fails.
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();
		int index = parent.indexOfChild(lv);
		parent.removeViewAt(index);
		// Reusing the old index and layout params keeps the sibling order and the sizing the
		// layout expects.
		parent.addView(onCreatePullToRefreshListView(inflater, savedInstanceState), index, lv.getLayoutParams());
		return layout;
	}

	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
