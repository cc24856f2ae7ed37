/*
 * Shows mentions of the signed-in user in a pull-to-refresh list with a paging footer; the items
 * are a mix of Tweet and Comment objects. onCreate builds two image fetchers, and the adapter
 * built in onCreatePullToRefreshListView receives both. A pull, or a local refresh broadcast with
 * no unit id, runs GetAtListTask to replace the whole list. Reaching the last of at least 20 items
 * runs GetMoreAtListTask, which appends items older than the last item's id. The scroll callback
 * and the tasks share mIsLoadingMore and mIsNoMoreData, which stop page loads from overlapping or
 * running after the end is reached.
 */
package com.nd.android.u.weibo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.R;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.widget.PullToRefreshListFragment;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;

import org.json.JSONException;

/**
 * The broadcast receiver is registered when the list view is built and unregistered in
 * onDestroyView, so the two calls stay paired.
 */
public class TweetAtListFragment extends PullToRefreshListFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener {
	private static final String IMAGE_CACHE_DIR = "thumbs";

	private PullToRefreshListView mPullToRefreshListView;
	private ImageFetcher mImageFetcher;
	private ImageFetcher mAvatarFetcher;
	private AtListAdapter mAdapter;
	private UserChangeBcRecv mUserChangeBcRecv;
	private View footView;
	/**
	 * Set once an older-page request returns an empty list; revertFootViewState clears it on every
	 * refresh so paging can resume.
	 */
	private boolean mIsNoMoreData = false;
	/**
	 * True while a GetMoreAtListTask is in flight; set in onLastItemVisible and cleared in that
	 * task's onPostExecute whatever the result.
	 */
	private boolean mIsLoadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fetchers share these parameters, so they use the same "thumbs" cache directory with
		// the memory cache set to 25 percent.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);

		// The fetchers are created here, before the list view is built, because
		// onCreatePullToRefreshListView passes them into the adapter; avatars are sized by the
		// FaceImgtSize dimension.
		mAvatarFetcher = new ImageFetcher(getActivity(),
				getActivity().getResources().getDimensionPixelSize(
						R.dimen.FaceImgtSize));
		mAvatarFetcher.addImageCache(getFragmentManager(), cacheParams);
		mAvatarFetcher.setImageFadeIn(false);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Content images target half the screen width, e.g. 360 px on a 720 px wide display.
		mImageFetcher = new ImageFetcher(getActivity(), dm.widthPixels / 2);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		mUserChangeBcRecv = new UserChangeBcRecv();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		mAdapter = new AtListAdapter(getActivity(), mAvatarFetcher,
				mImageFetcher);
		setListAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);

		// onPostExecute runs on the main thread only after this method returns, so
		// mPullToRefreshListView and footView are already set when the first result arrives.
		new GetAtListTask(true).execute();

		footView = inflater.inflate(R.layout.list_view_footer,
				null);

		mPullToRefreshListView = new PullToRefreshListView(getActivity());
		mPullToRefreshListView.getRefreshableView().setDivider(null);
		mPullToRefreshListView.getRefreshableView().setBackgroundResource(com.nd.android.u.oap.sass.R.drawable.main_tile_background);
		mPullToRefreshListView.getRefreshableView().addFooterView(footView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		IntentFilter filter = new IntentFilter(
				GlobalVariable.ACTION_REFRESH_UNIT);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mUserChangeBcRecv, filter);

		return mPullToRefreshListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the early-exit flag that onPause sets, so fetch work runs normally again while
		// the fragment is visible.
		mAvatarFetcher.setExitTasksEarly(false);
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAvatarFetcher.setExitTasksEarly(true);
		mImageFetcher.setExitTasksEarly(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAvatarFetcher.closeCache();
		mImageFetcher.closeCache();
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh(true);
	}

	/**
	 * Pull-to-refresh passes true, which reloads the full list; false only stops the refresh
	 * indicator. Either way the footer returns to its loading state and paging is allowed again.
	 */
	public void refresh(boolean state) {
		revertFootViewState();

		if (state == false) {
			if (mPullToRefreshListView != null) {
				mPullToRefreshListView.setRefreshing(false);
			}
		} else {
			new GetAtListTask(true).execute();
		}
	}

	public void onLastItemVisible() {
		// Paging needs no earlier empty page, no load in flight and at least 20 items; with 19
		// items, reaching the end does nothing.
		if (mIsNoMoreData == false && mIsLoadingMore == false && mAdapter != null
				&& mAdapter.getCount() >= 20) {
			footView.setVisibility(View.VISIBLE);

			// The last item's id bounds the older page; an item that is neither Comment nor Tweet
			// leaves the bound at 0.
			long last = 0;
			Object obj = mAdapter.getLastItem();
			if (obj instanceof Comment) {
				last = ((Comment) obj).getId();
			} else if (obj instanceof Tweet) {
				last = ((Tweet) obj).getId();
			}

			// Set before the task starts, so repeated last-item callbacks during the load are
			// ignored.
			mIsLoadingMore = true;
			new GetMoreAtListTask(last).execute();
		}
	}

	/**
	 * Undoes the no-more-data footer that GetMoreAtListTask sets; footView is null until the list
	 * view is built, hence the check.
	 */
	private void revertFootViewState() {
		mIsNoMoreData = false;
		if (footView != null) {
			footView.findViewById(R.id.progressBar_footer).setVisibility(
					View.VISIBLE);
			((TextView) footView.findViewById(R.id.text_footer))
					.setText(com.nd.android.u.oap.sass.R.string.foot_loading);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mUserChangeBcRecv);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// List positions count header views, so they are shifted back to adapter indexes. With one
		// header and 20 items, position 21 (the footer) gives 20, which is out of range and
		// ignored.
		int headCount = 0;
		if (mPullToRefreshListView != null) {
			headCount = mPullToRefreshListView.getRefreshableView()
					.getHeaderViewsCount();
		}
		if (position - headCount >= mAdapter.getCount()) {
			return;
		}
		Object obj = mAdapter.getItem(position - headCount);
		if (obj instanceof Tweet) {
			startCommentListActivity((Tweet) obj);
		} else if (obj instanceof Comment) {
			showChoice((Comment) obj);
		}
	}

	/**
	 * A comment opens its parent tweet's comment list; a comment without a tweet does nothing.
	 */
	private void showChoice(Comment comment) {
		if (comment.getTweet() != null) {
			startCommentListActivity(comment.getTweet());
		}
	}

	private void startCommentListActivity(Tweet tweet) {
		if (tweet == null) {
			return;
		}
		// Only tweets with a positive id open. An NdTweet is serialized with TweetParser and
		// tagged tweet_type 0; any other Tweet uses StatusParser and tweet_type 1. If
		// serialization throws, the trace is printed and no activity starts.
		if (tweet.getId() > 0 && tweet instanceof NdTweet) {
			try {
				TweetParser parser = new TweetParser();
				String tweetStr = parser.toJSONObject((NdTweet) tweet)
						.toString();
				Intent intent = new Intent(getActivity(),
						CommentListActivity.class);
				intent.putExtra("tweet", tweetStr);
				intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
				intent.putExtra("tweet_type", 0);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tweet.getId() > 0) {
			try {
				StatusParser parser = new StatusParser();
				String tweetStr = parser.toJSONObject(tweet).toString();
				Intent intent = new Intent(getActivity(),
						CommentListActivity.class);
				intent.putExtra("tweet", tweetStr);
				intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
				intent.putExtra("tweet_type", 1);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike onListItemClick, this uses the position directly as an adapter index, with no header
	 * shift.
	 */
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		Object obj = mAdapter.getItem(position);
		if (obj instanceof Tweet) {
			startCommentListActivity((Tweet) obj);
		} else if (obj instanceof Comment) {
			showChoice((Comment) obj);
		}
	}

	private class GetAtListTask extends AsyncTask<Void, Void, AtList> {
		private boolean force;

		public GetAtListTask(boolean force) {
			this.force = force;
		}

		@Override
		protected AtList doInBackground(Void... arg0) {
			NdWeiboManager ndWeiboManager = NdWeiboManager
					.getInstance(getActivity());
			return ndWeiboManager.getAtList(force);
		}

		@Override
		protected void onPostExecute(AtList result) {
			// The refresh indicator stops whatever the result. A null result leaves the current
			// data on screen, and a result replaces the list only when force is true.
			if (mPullToRefreshListView != null) {
				mPullToRefreshListView.onRefreshComplete();
			}
			if (result != null && force) {
				mAdapter.setData(result);
				mAdapter.notifyDataSetChanged();
				footView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches items older than maxId through getOldAtList and appends them to the adapter.
	 */
	private class GetMoreAtListTask extends AsyncTask<Void, Void, AtList> {
		private long maxId;

		public GetMoreAtListTask(long maxId) {
			this.maxId = maxId;
		}

		@Override
		protected AtList doInBackground(Void... arg0) {
			NdWeiboManager ndWeiboManager = NdWeiboManager
					.getInstance(getActivity());
			return ndWeiboManager.getOldAtList(maxId);
		}

		@Override
		protected void onPostExecute(AtList result) {
			// Cleared first so that a failed (null) load can be retried by scrolling to the end
			// again.
			mIsLoadingMore = false;
			if (result == null) {
				footView.setVisibility(View.GONE);
			} else if (result.size() == 0) {
				mIsNoMoreData = true;
				footView.setVisibility(View.VISIBLE);
				footView.findViewById(R.id.progressBar_footer).setVisibility(
						View.GONE);
				((TextView) footView.findViewById(R.id.text_footer))
						.setText(com.nd.android.u.oap.sass.R.string.foot_no_more_data);
			} else {
				mAdapter.addData(result);
				mAdapter.notifyDataSetChanged();
				footView.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	private class UserChangeBcRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.compareTo(GlobalVariable.ACTION_REFRESH_UNIT) == 0) {
				// Only broadcasts whose ITEM extra is missing or -1 trigger a reload; any other
				// unit id is ignored.
				int unitId = intent.getIntExtra("ITEM", -1);
				if (unitId == -1) {
					revertFootViewState();
					new GetAtListTask(true).execute();
				}
			}
		}
	}
}
