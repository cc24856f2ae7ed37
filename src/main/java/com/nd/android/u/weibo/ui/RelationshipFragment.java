/*
 * Shows one list of users, either those a uid follows (type 1) or its followers (type 2), with
 * pull-to-refresh and loading of further pages when the last row becomes visible. GetUserListTask
 * fetches each page in the background. The current user's own following list comes from
 * NdWeiboManager's local list, which is read on every onResume and rebuilt by the task. The task
 * and its callbacks share userList, page and getTask. Each non-null result advances page, a pull
 * refresh resets page to 1 and replaces the list, and the load-more listener is detached while a
 * task runs and restored only after a non-empty result.
 */
package com.nd.android.u.weibo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.AttentionUserInfo;

import java.util.ArrayList;

public class RelationshipFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private final static String TAG = "RelationshipFragment";

	/**
	 * Backs the adapter, which reads this field on every call, so onResume may swap in a new list
	 * object.
	 */
	private ArrayList<AttentionUserInfo> userList = new ArrayList<AttentionUserInfo>(); 

	private View load;
	private View noData;
	private View footView;

	private int type; //1 关注 2 粉丝
	/**
	 * Number of the next page to request; it starts at 1 and rises after every non-null result.
	 */
	private int page = 1;
	private PullToRefreshListView listView;
	private GetUserListTask getTask;
	private RelationshipAdapter mAdapter;

	private long uid;

	/**
	 * Passes uid and type through arguments so the values survive the fragment being recreated.
	 */
	public static RelationshipFragment newInstance(long uid, int type) {
		RelationshipFragment f = new RelationshipFragment();

		Bundle args = new Bundle();
		args.putLong("uid", uid);
		args.putInt("type", type);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		uid = args.getLong("uid");
		type = args.getInt("type");

		View view = inflater.inflate(R.layout.weibo_following_follower_list, null);
		load = view.findViewById(R.id.load);
		noData = view.findViewById(R.id.noData);
		footView = inflater.inflate(com.nd.android.u.chat.R.layout.list_view_footer, null);
		
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mAdapter = new RelationshipAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// The footer shows progress only while a page after the first is loading.
		listView.getRefreshableView().addFooterView(footView);
		listView.setOnRefreshListener(this);

		// The own following list is skipped here because onResume fills it from the manager.
		if (uid != GlobalVariable.getInstance().getUid() || type == 2) {
			getTask = new GetUserListTask(getActivity(), uid, type);
			getTask.execute();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replaces the list reference with the manager's stored following list on each resume,
		// without a network call.
		if (uid == GlobalVariable.getInstance().getUid() && type == 1) {
			userList = NdWeiboManager.getInstance(getActivity()).getFollowingList();
			setView();
			mAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getTask!=null && getTask.getStatus() == AsyncTask.Status.RUNNING){
			getTask.cancel(true);
		}
		getTask = null;
	}

	private void setView(){
		// A null or empty list shows the no-data view; the loading view is hidden in both cases.
		if( userList==null || userList.size() == 0 ){
			noData.setVisibility(View.VISIBLE);
		}else{
			noData.setVisibility(View.GONE);
		}
		load.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the list's header rows, so they are subtracted. With 1 header and 3
		// users, the footer arrives as position 4: 4 - 1 = 3 is not below 3, so the click is
		// ignored.
		int headerCount = listView.getRefreshableView().getHeaderViewsCount();
		if (position - headerCount >= mAdapter.getCount()) {
			return;
		}
		AttentionUserInfo user = mAdapter.getItem(position - headerCount);

		Intent intent = new Intent(getActivity(), TweetProfileActivity.class);
		intent.putExtra("uid", user.uid);
		intent.putExtra("sina_uid", user.sinaUid);
		intent.putExtra("username", user.nickname);
		startActivity(intent);
	}

	private class GetUserListTask extends AsyncTask<Void, Void, ArrayList<AttentionUserInfo>> {
		private NdWeiboManager manager;
		private long uid;
		private int type; //1 关注 2 粉丝

		public GetUserListTask(Context context, long uid, int type){
			manager = NdWeiboManager.getInstance(context);
			this.uid = uid;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// Detaching the listener stops a second load-more task from starting while this one is
			// pending.
			listView.setOnLastItemVisibleListener(null);
			if(page > 1)
				footView.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<AttentionUserInfo> doInBackground(Void... params) {
			ArrayList<AttentionUserInfo> attlist;
			// For the own following list, the manager rebuilds its stored list and the whole list
			// is returned, whatever the page.
			if(uid == GlobalVariable.getInstance().getUid() && type == 1){
				manager.updateMyAttentionUserList(type);
				attlist = manager.getFollowingList();
			}else{
				// Other lists come from the network, 20 users per page for the current page
				// number.
				attlist = manager.getAttentionListFromNet(type, uid, 20, page, 0);
			}
			return attlist;
		}

		@Override
		protected void onPostExecute(ArrayList<AttentionUserInfo> result) {
			footView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			Log.d(TAG, "onRefreshComplete");
			// A null result leaves the list and page unchanged, and the load-more listener stays
			// detached until a pull refresh succeeds.
			if( result == null ){
				return;
			}
			// An empty result keeps load-more off, which marks the end of the list.
			if( result.size() != 0 ){
				listView.setOnLastItemVisibleListener(RelationshipFragment.this);
			}
			// The first page replaces the list, stamps the pull header with the current time and
			// updates the empty and loading views.
			if( page == 1 ){
				userList.clear();
				userList.addAll(result);

				String label = DateUtils.formatDateTime(getActivity(), 
						System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

				setView();
			}else if(page > 1){
				// The own following list arrives whole each time, so it replaces the list instead
				// of being appended.
				if(uid == GlobalVariable.getInstance().getUid() && type == 1){
					userList.clear();
					userList.addAll(result);
				}else{
				userList.addAll(result);
				}
			}
			mAdapter.notifyDataSetChanged();
			Log.d(TAG, "notifyDataSetChanged");
			page++;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// An unfinished task is cancelled so its result cannot land after the reset to page 1.
		if( getTask != null && getTask.getStatus() != AsyncTask.Status.FINISHED ){
			getTask.cancel(true);
		}
		page = 1;
		getTask = new GetUserListTask(getActivity(), uid, type);
		getTask.execute();
	}
	
	@Override
	public void onLastItemVisible() {
		// No running-task check is needed here, because the listener is detached while a task
		// runs.
		getTask = new GetUserListTask(getActivity(), uid, type);
		getTask.execute();
	}
	
	private class RelationshipAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public RelationshipAdapter(){
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public AttentionUserInfo getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate( R.layout.weibo_following_follower_list_item, null);
			}

			AttentionUserInfo user = getItem(position);

			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView follwerCount = (TextView) convertView.findViewById(R.id.follwer_count);

			SimpleHeadImageLoader.display(avatar,user.uid);
			name.setText( user.nickname );
			// Shows the fan count followed by the follower label, e.g. 12 and the label joined
			// with no space.
			follwerCount.setText(String.valueOf(user.fans_count) + getResources().getString(R.string.follower));

			return convertView;
		}

	}

}
