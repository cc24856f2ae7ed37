/*
 * Adds a tag grid to the friend profile on top of the visitor and album sections. getUpdateTag
 * fetches the friend's tags over the network with the current user's Oap id, replaces the cached
 * rows, and posts message 3 or 4. Both outcomes redraw from tagList. Tapping a tag opens a
 * waterfall screen for that tag.
 */
package com.nd.android.u.cloud.ui.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.TagWaterFallActivity;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.TagAdapter;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

import org.json.JSONException;

public class FriendTagActivity extends FriendVisitorsActivity implements
		AdapterView.OnItemClickListener {

	protected static final String TAG = "TagActivity";
	private ArrayList<TagInfo> tagList;
	private TagAdapter tagadapter;
	private MyGridView tag_grid;

	LinearLayout tag_label;
	TextView taglabeltxt;

	@Override
	protected void initComponent() {
		super.initComponent();

		tag_label = (LinearLayout) findViewById(R.id.tag_label);
		taglabeltxt = (TextView) tag_label.findViewById(R.id.label);
		taglabeltxt.setText(getString(R.string.tag_title));

		tag_grid = (MyGridView) findViewById(R.id.tag_grid);
		tagadapter = new TagAdapter(this, true);
		tag_grid.setAdapter(tagadapter);
	}

	@Override
	protected void initEvent() {
		// The listener is set before calling super, so it is in place before the album load starts
		// further up the chain.
		tag_grid.setOnItemClickListener(this);

		super.initEvent();
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();

	}

	/**
	 * 更新标签
	 */
	protected void getUpdateTag() {
		try {
			// Without a system configuration, nothing is fetched and no message is sent, so
			// neither hook runs.
			if (GlobalVariable.getInstance().getSysconfiguration() != null) {
				tagList = OapComFactory.getInstance().getTagCom()
						.getTagUserlist(fid,
								GlobalVariable.getInstance()
										.getSysconfiguration().getOapUid());

				// Old rows for this friend are always removed, and new ones are inserted only when
				// the fetch returned a list.
				DaoFactory.getInstance().getTagDao().deleteTag(fid);
				if (tagList != null) {
					DaoFactory.getInstance().getTagDao().insertTagList(tagList);
				}
				handler.sendEmptyMessage(3);
			}
		} catch (HttpException e) {
			// A failed fetch leaves tagList as it was, for example the database copy, and the fail
			// hook redraws it.
			handler.sendEmptyMessage(4);
		} catch (JSONException e) {
			handler.sendEmptyMessage(4);
		}

	}

	@Override
	protected void getTagSuccess() {
		refTagAdapter();
	}

	@Override
	protected void getTagFail() {
		refTagAdapter();
	}

	public void refTagAdapter() {

		// An empty or null list hides both the label and the grid.
		if (tagList == null || tagList.size() == 0) {

			tag_label.setVisibility(View.GONE);

			tag_grid.setVisibility(View.GONE);
		} else {
			tag_label.setVisibility(View.VISIBLE);

			tag_grid.setVisibility(View.VISIBLE);

			if (tagadapter == null) {

				tagadapter = new TagAdapter(this, true);
				tag_grid.setAdapter(tagadapter);
			}

			tagadapter.setmTagList(tagList);
			tagadapter.notifyDataSetChanged();

		}

	}

	/**
	 * 从数据库中获取标签
	 */
	public void getTagListByDB() {

		// Only assigns the list. The grid changes when refTagAdapter runs.
		tagList = (ArrayList<TagInfo>) DaoFactory.getInstance().getTagDao()
				.findTag(fid);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes tagList, the same list given to the adapter.
		TagInfo tag = tagList.get(position);
		Intent intent = new Intent();
		intent.putExtra("tag", tag);
		intent.setClass(this, TagWaterFallActivity.class);
		startActivity(intent);

	}

}
