/*
 * One page of a smiley pager: newInstance stores the page position in the arguments, and
 * onCreateView builds a five-column grid whose adapter is given that position.
 */
package com.nd.android.u.weibo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 表情面板的一页：SmileyActivity.PAGE_ITEM_SIZE 个表情，每行 5 个
 */
public class SmileyFragment extends Fragment {
	private static final String ARG_POSITION = "position";

	public static Fragment newInstance(int position) {
		SmileyFragment fragment = new SmileyFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		// Keeping the position in the arguments lets it survive when the system recreates the
		// fragment.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(5);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new SmileyGridViewAdapter1(getActivity(), getArguments().getInt(ARG_POSITION)));
		return grid;
	}
}
