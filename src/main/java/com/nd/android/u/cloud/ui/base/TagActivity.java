/*
 * Adds a grid of the current user's tags on top of the visitor grid it inherits from
 * VisitorsActivity. One background task first fills both lists from the local database and signals
 * the handler after each load. It then refreshes visitors and tags from the server, replacing the
 * stored tags. Its listener reports the outcome with handler message 5 on success or 6 otherwise.
 * refTagAdapter copies whatever tagList holds into the grid, and tapping a cell opens either that
 * tag's waterfall screen or, for the cell past the last tag, the tag manager.
 */
package com.nd.android.u.cloud.ui.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.TagManagerActivity;
import com.nd.android.u.cloud.activity.TagWaterFallActivity;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.adapter.TagAdapter;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;

import org.json.JSONException;

public class TagActivity extends VisitorsActivity implements
		View.OnClickListener {
	protected static final String TAG = "TagActivity";
	private LinearLayout opnotag;
	private MyGridView tag_grid;
	private TagAdapter tagadapter;
	LinearLayout tag_label;
	TextView taglabeltxt;
	/**
	 * Written by the background task and read on the UI thread, hence volatile. It stays null if
	 * no system configuration exists or the server returns nothing.
	 */
	private volatile ArrayList<TagInfo> tagList;
	/**
	 * Snapshot last handed to the adapter, so click positions index the same list the grid is
	 * drawing even if the task later replaces tagList.
	 */
	private ArrayList<TagInfo> shownTagList;
	private TextView editTagText;
	private class getTagTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Stored visitors and tags are read and announced with messages 3 and 5 before the
			// slower server refreshes below.
			getVisitorsListByDB();
			handler.sendEmptyMessage(3);
			getTagListByDB();
			handler.sendEmptyMessage(5);	
			getUpdateVisitors();
			if (GlobalVariable.getInstance().getSysconfiguration() != null) {
				try {
					tagList = OapComFactory.getInstance().getTagCom()
							.getTagUserlist(
									GlobalVariable.getInstance().getUid(),
									GlobalVariable.getInstance().getUid());
					// Stored tags for the uid are cleared before the fresh list is inserted. If
					// the server returned null, the table is left with no tags for this uid.
					DaoFactory.getInstance().getTagDao()
							.deleteTag(GlobalVariable.getInstance().getUid());
					if (tagList != null) {
						DaoFactory.getInstance().getTagDao().insertTagList(tagList);
					}
					// getUserInfoExt is called on every path out of this method: success, either
					// exception, or missing configuration.
					getUserInfoExt();
				} catch (HttpException e) {
					getUserInfoExt();
					return TaskResult.FAILED;
				} catch (JSONException e) {
					getUserInfoExt();
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			} else {
				getUserInfoExt();
				return TaskResult.FAILED;
			}
		}
	}
	protected GenericTask getTagTask;
	protected TaskListener getTagTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessage(6);
			}
			if (getTagTask != null
					&& getTagTask.getStatus() == AsyncTask.Status.RUNNING) {
				getTagTask.cancel(true);
			}
		}
	};
	@Override
	protected void initComponent() {
		super.initComponent();
		opnotag = (LinearLayout) findViewById(R.id.self_no_tag);
		tag_label = (LinearLayout) this.findViewById(R.id.tag_label);
		taglabeltxt = (TextView) tag_label.findViewById(R.id.label);
		editTagText = (TextView)findViewById(R.id.editTagBtn);
		taglabeltxt.setText(this.getString(R.string.tag_title));
		tag_grid = (MyGridView) findViewById(R.id.tag_grid);
		tagadapter = new TagAdapter(this);
		tag_grid.setAdapter(tagadapter);
	}
	@Override
	protected void initEvent() {
		getUpdateTag();
		editTagText.setOnClickListener(this);
		tag_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the cell after the last tag opens the tag manager
				if (position == shownTagList.size()) {
					startActivity(new Intent(TagActivity.this, TagManagerActivity.class).putExtra("tag_list", shownTagList));
				} else {
					TagInfo tag = shownTagList.get(position);
					Intent it = new Intent();
					it.putExtra("tag", tag);
					it.setClass(TagActivity.this, TagWaterFallActivity.class);
					startActivity(it);
				}
			}

		});
		super.initEvent();
	}
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads stored tags when the activity comes back, so the grid matches the database; no
		// server call is made here.
		getTagListByDB();
		refTagAdapter();
	}
	@Override
	protected void getTagSuccess() {
		refTagAdapter();
	}
	@Override
	protected void getTagFail() {
		refTagAdapter();
	}
	protected void getUpdateTag() {
		// Only one refresh runs at a time. A call while the task is RUNNING does nothing;
		// otherwise a new task instance is created and executed.
		if (getTagTask == null
				|| getTagTask.getStatus() != AsyncTask.Status.RUNNING) {
			getTagTask = new getTagTask();
			getTagTask.setListener(getTagTaskListener);
			TaskParams params = new TaskParams();
			getTagTask.execute(params);
		}

	}
	public void refTagAdapter() {
		// Reads the volatile field once, so the null check, the size test and the adapter update
		// all see the same list. A null list changes nothing, and an empty list shows the no-tag
		// view and hides the grid.
		ArrayList<TagInfo> list = tagList;
		if (list != null) {
			if (list.size() > 0) {
				opnotag.setVisibility(View.GONE);
				tag_grid.setVisibility(View.VISIBLE);
			} else {
				opnotag.setVisibility(View.VISIBLE);
				tag_grid.setVisibility(View.GONE);
			}
			if (tagadapter == null) {
				tagadapter = new TagAdapter(this);
				tag_grid.setAdapter(tagadapter);
			}
			shownTagList = list;
			tagadapter.setmTagList(list);
			tagadapter.notifyDataSetChanged();
		}
	}
	public void getTagListByDB() {
		// Without a system configuration, tagList keeps its previous value. The query key is the
		// configuration's OAP uid.
		if (GlobalVariable.getInstance().getSysconfiguration() != null) {
			tagList = (ArrayList<TagInfo>) DaoFactory.getInstance().getTagDao()
					.findTag(GlobalVariable.getInstance().getSysconfiguration().getOapUid());
		}
	}
	
	@Override
	protected void onDestroy() {
		if (getTagTask != null
				&& getTagTask.getStatus() == AsyncTask.Status.RUNNING) {
			getTagTask.cancel(true);
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.editTagBtn:
			// Passes the current tagList, not the snapshot shown in the grid.
			startActivity(new Intent(this, TagManagerActivity.class).putExtra("tag_list", tagList));
			break;
		}
		
	}
}
