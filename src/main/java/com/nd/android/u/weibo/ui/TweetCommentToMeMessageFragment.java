/*
 * Shows comments addressed to the signed-in user in a pull-to-refresh list with a paging footer.
 * onCreatePullToRefreshListView builds the adapter, footer and list, starts the first
 * GetCommentToMeListTask and registers for local ACTION_REFRESH_UNIT broadcasts. Pulling down, or
 * a broadcast with no unit id, replaces the list. Reaching the last of at least 20 comments runs
 * GetMoreCommentToMeListTask, which appends older comments. The scroll callback and the paging
 * task share mIsLoadingMore and mIsNoMoreData, which stop loads from overlapping or repeating
 * after the end. Tapping a comment opens CommentListActivity for its parent tweet.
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
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Tweet;

import org.json.JSONException;

/**
 * The receiver is registered when the list view is built and unregistered in onDestroyView.
 */
public class TweetCommentToMeMessageFragment extends
		PullToRefreshListFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener {

	private static final String IMAGE_CACHE_DIR = "thumbs";

	private PullToRefreshListView mPullToRefreshListView;
	private ImageFetcher mImageFetcher;
	private ImageFetcher mAvatarFetcher;
	private CommentToMeListAdapter mAdapter;
	private UserChangeBcRecv mUserChangeBcRecv;
	private View footView;
	/**
	 * Set when an older page comes back empty and cleared by revertFootViewState, so paging stops
	 * only until the next refresh.
	 */
	private boolean mIsNoMoreData = false;
	/**
	 * Guards against overlapping page loads; set in onLastItemVisible and cleared in
	 * GetMoreCommentToMeListTask.onPostExecute.
	 */
	private boolean mIsLoadingMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				IMAGE_CACHE_DIR);
		// Both fetchers share one "thumbs" cache directory with the memory cache set to 25
		// percent.
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);

		mAvatarFetcher = new ImageFetcher(getActivity(),
				getActivity().getResources().getDimensionPixelSize(
						R.dimen.FaceImgtSize));
		mAvatarFetcher.addImageCache(getFragmentManager(), cacheParams);
		mAvatarFetcher.setImageFadeIn(false);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Content images target half the screen width, e.g. 540 px on a 1080 px wide display.
		mImageFetcher = new ImageFetcher(getActivity(), dm.widthPixels / 2);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		mUserChangeBcRecv = new UserChangeBcRecv();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		// This adapter receives only the avatar fetcher, which is why the fetchers must exist
		// before this method runs.
		mAdapter = new CommentToMeListAdapter(getActivity(), mAvatarFetcher);
		setListAdapter(mAdapter);
		mAdapter.setOnItemClick(this);

		footView = inflater.inflate(R.layout.list_view_footer,
				null);

		mPullToRefreshListView = new PullToRefreshListView(getActivity());
		mPullToRefreshListView.getRefreshableView().setBackgroundResource(com.nd.android.u.oap.sass.R.drawable.main_tile_background);
		mPullToRefreshListView.getRefreshableView().setDivider(null);
		mPullToRefreshListView.getRefreshableView().addFooterView(footView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		// The result is delivered on the main thread after this method returns, so the list view
		// and footer it touches are already set.
		new GetCommentToMeListTask(true).execute();

		IntentFilter filter = new IntentFilter(
				GlobalVariable.ACTION_REFRESH_UNIT);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mUserChangeBcRecv, filter);

		return mPullToRefreshListView;
	}

	public void onLastItemVisible() {
		if (mIsNoMoreData == false && !mIsLoadingMore && mAdapter != null
				&& mAdapter.getCount() >= 20) {
			footView.setVisibility(View.VISIBLE);
			mIsLoadingMore = true;

			// A null last comment sends maxId 0 to the older-page request.
			Comment comment = mAdapter.getLastItem();
			if (null == comment) {
				new GetMoreCommentToMeListTask(0).execute();
			} else {
				new GetMoreCommentToMeListTask(comment.getId()).execute();
			}
		}
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh(true);
	}

	/**
	 * refresh(false) only stops the indicator and uses the list view unchecked, so it needs
	 * onCreatePullToRefreshListView to have run first; true reloads everything.
	 */
	public void refresh(boolean state) {
		revertFootViewState();

		if (state == false) {
			mPullToRefreshListView.setRefreshing(false);
		} else {
			new GetCommentToMeListTask(true).execute();
		}
	}

	/**
	 * footView is used without a null check, so this must only run after the list view has been
	 * built.
	 */
	private void revertFootViewState() {
		mIsNoMoreData = false;
		footView.findViewById(R.id.progressBar_footer).setVisibility(
				View.VISIBLE);
		((TextView) footView.findViewById(R.id.text_footer))
				.setText(com.nd.android.u.oap.sass.R.string.foot_loading);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mUserChangeBcRecv);
	}

	public void onListItemClick(ListView parent, View view, int position,
			long id) {
		// Header views are counted in list positions; with one header and 20 comments, position 21
		// (the footer) maps to 20 and is ignored.
		int headCount = mPullToRefreshListView.getRefreshableView()
				.getHeaderViewsCount();
		if (position - headCount >= mAdapter.getCount()) {
			return;
		}
		showChoice(mAdapter.getItem(position - headCount));
	}

	private void showChoice(Comment comment) {
		if (comment.getTweet() != null) {
			startCommentListActivity(comment.getTweet());
		}
	}

	private void startCommentListActivity(Tweet tweet) {
		if (tweet == null) {
			return;
		}
		// Only positive ids open. An NdTweet goes through TweetParser with tweet_type 0, any other
		// Tweet through StatusParser with tweet_type 1, and a JSON failure only prints the trace.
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

	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// The position is used as an adapter index without a header shift, and showChoice calls
		// getTweet on the item, so the position must map to a comment.
		showChoice(mAdapter.getItem(position));
	}

	private class GetCommentToMeListTask extends
			AsyncTask<Void, Void, CommentList> {
		private boolean force;

		public GetCommentToMeListTask(boolean force) {
			this.force = force;
		}

		@Override
		protected CommentList doInBackground(Void... arg0) {
			NdWeiboManager ndWeiboManager = NdWeiboManager
					.getInstance(getActivity());
			return ndWeiboManager.getReplyList(force);
		}

		@Override
		protected void onPostExecute(CommentList result) {
			// The refresh indicator stops on every result; null keeps the old data, and a result
			// replaces the list only when force is true.
			mPullToRefreshListView.onRefreshComplete();
			if (result != null && force) {
				mAdapter.setData(result);
				mAdapter.notifyDataSetChanged();
				footView.setVisibility(View.GONE);
			}
		}

	}

	private class GetMoreCommentToMeListTask extends
			AsyncTask<Void, Void, CommentList> {
		private long maxId;

		public GetMoreCommentToMeListTask(long maxId) {
			this.maxId = maxId;
		}

		@Override
		protected CommentList doInBackground(Void... params) {
			NdWeiboManager ndWeiboManager = NdWeiboManager
					.getInstance(getActivity());
			// Asks for comments older than maxId; the result is appended, not swapped in.
			return ndWeiboManager.getOldReplyList(maxId);
		}

		@Override
		protected void onPostExecute(CommentList result) {
			mIsLoadingMore = false;
			// mIsLoadingMore is already cleared, so after a failed load, scrolling to the end
			// again retries it.
			if (result == null) {
				footView.setVisibility(View.GONE);
				return;
			}
			// An empty page ends paging: the footer stays shown with the no-more-data text and no
			// progress bar.
			if (result.size() == 0) {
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
				int unitId = intent.getIntExtra("ITEM", -1);
				// Only a missing or -1 ITEM extra triggers a full reload; other unit ids are
				// ignored.
				if (unitId == -1) {
					revertFootViewState();
					new GetCommentToMeListTask(true).execute();
				}
			}
		}
	}
}
