/*
 * Shows a timeline screen that switches between a friends list and a public list, both fetched
 * through Manager with one shared ServerCallback whose replies are routed by business id to
 * handlers that update the single adapter on the UI thread. The list is loaded on create, on
 * pull-to-refresh, on a refresh intent and on a local broadcast, and asks for older entries when
 * the last row becomes visible. Each initData call also starts GetUserTask, which fills the header
 * with the user, sign-in state and weather, and shows a new-message marker. The check-in button
 * gets its click listener only after GetUserTask has stored mInfo, which CheckInTask then reads
 * and updates. Two ImageFetchers share one cache setup; they are paused during flings, told to
 * exit early while the screen is paused, and closed in onDestroy.
 */
package com.nd.android.u.weibo.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.BaseReceiverFragmentActivity;
import com.nd.android.u.cloud.activity.SendFlowerManagerActivity;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.ui.CycleSelectionView.OnCycleItemClickListener;
import com.nd.android.u.weibo.util.ImageCache;
import com.nd.android.u.weibo.util.ImageFetcher;
import com.nd.android.u.weibo.util.Weather;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.PersonMoreInfo;
import com.nd.weibo.buss.type.SignResultInfo;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timeline screen with two list modes sharing one adapter: TWEET_LIST_TYPE_MINE is the friends
 * timeline and TWEET_LIST_TYPE_PUBLIC is the public timeline. Each result handler checks the mode
 * before it touches the adapter, so a late reply for the other mode cannot overwrite the list on
 * screen.
 */
public class TweetListActivity extends BaseReceiverFragmentActivity implements OnItemClickListener,
		OnClickListener {
	private static final String TAG = "TweetListActivity";
	/**
	 * Directory name given to the ImageCacheParams that both image fetchers share.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * The mode starts as public, so the first load fetches the public timeline.
	 */
	private int mCurrentType = CycleSelectionView.TWEET_LIST_TYPE_PUBLIC;

	/**
	 * Registered for ACTION_REFRESH_UNIT at the end of onCreate and unregistered in onDestroy.
	 */
	private UserChangeBcRecv mUserChangeBcRecv;
	/**
	 * Last friends timeline. It is updated on refresh and after load-more, and reused when
	 * switching back to the friends mode.
	 */
	private TweetList myTweetListCache;
	private PullToRefreshListView mListView;
	/**
	 * One instance is passed to every Manager timeline request, so all replies come back through
	 * the same routing by business id.
	 */
	private ServerCallback mCallback;
	private User myProfile;
	/**
	 * Sign-in details stored by GetUserTask; CheckInTask reads issign to choose between signing in
	 * and opening the flower screen, and sets it to 1 after a sign-in.
	 */
	PersonMoreInfo mInfo;
	/**
	 * Set in initHeaderView and reused by handler_CMD_AvatarChange to reload the picture from the
	 * global uid.
	 */
	private ImageView avatar;
	/**
	 * Made visible when a load-more request is sent and hidden when any more-reply arrives,
	 * whether it succeeded or not.
	 */
	private View footView;
	private TweetListAdapter mAdapter;
	private CycleSelectionView mSelectionPopWindow;
	private View mHeaderView;
	/**
	 * The avatar fetcher decodes to the face dimension; the content fetcher below decodes to 144
	 * density-independent pixels.
	 */
	private ImageFetcher mAvatarFetcher;
	private ImageFetcher mImageFetcher;
    private ImageView mCover;
    /**
     * Set by GetUserTask; its gender picks the beer drawable for 1 and the flower drawable
     * otherwise, and is taken as 0 while this is null.
     */
    private OapUser mOapUser;
	/**
	 * Its label always matches mCurrentType: my_weibo for the friends mode, common_weibo for the
	 * public mode.
	 */
	private Button mListSelection;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weibo_list);

		findViewById(R.id.compose).setOnClickListener(this);
		findViewById(R.id.message).setOnClickListener(this);
        mCover = (ImageView) findViewById(R.id.background_image);

		mUserChangeBcRecv = new UserChangeBcRecv();

		// Both fetchers get the same cache parameters, so thumbnails and avatars share one cache
		// directory and a memory cache of a quarter of app memory.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to
															// 25% of app memory

		mAvatarFetcher = new ImageFetcher(this,
				getResources().getDimensionPixelSize(com.nd.android.u.chat.R.dimen.FaceImgtSize));
		mAvatarFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mAvatarFetcher.setLoadingImage(R.drawable.face);
		mAvatarFetcher.setImageFadeIn(false);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The size is converted to pixels, e.g. a density of 2.0 gives 288 px.
		mImageFetcher = new ImageFetcher(this, (int)(144 * displayMetrics.density));
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.setLoadingImage(R.drawable.default_img);

		mListView = (PullToRefreshListView) findViewById(R.id.tweet_list_view);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The stub is inflated at once so the profile views exist when GetUserTask and CheckInTask
		// look them up.
		mHeaderView = inflater.inflate(R.layout.weibo_list_headers, null);
		((ViewStub) mHeaderView.findViewById(R.id.profile_item_stub)).inflate();
		// The header is added as not selectable; header views shift list positions, which
		// onItemClick corrects.
		mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);

		footView = inflater.inflate(com.nd.android.u.chat.R.layout.list_view_footer, null);
		mListView.getRefreshableView().addFooterView(footView, null, false);

		mAdapter = new TweetListAdapter(this, mAvatarFetcher, mImageFetcher);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				FlurryAgent.onEvent("刷新新鲜事数据");
				// A pull passes force=true; in public mode the public request is forced whatever
				// this flag is.
				initData(true);
			}
		});

		// One third of the screen height minus 34 dp, e.g. 1920 px at density 3 gives 640 − 102 =
		// 538 px for the placeholder.
		int headerViewHeigh = (int)((displayMetrics.heightPixels / 3 - 34 * displayMetrics.density));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, headerViewHeigh);
		(mHeaderView.findViewById(R.id.place_holder)).setLayoutParams(params);

		mCallback = new ServerCallback();

		// 加载更多
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Older entries are requested only once the adapter holds 20 or more rows, so a
				// short list never triggers load-more.
				if (mAdapter != null && mAdapter.getCount() >= 20) {
					footView.setVisibility(View.VISIBLE);
					Manager weiboManager = Manager.getInstance(TweetListActivity.this);
					Tweet lastItem = (Tweet) mAdapter.getLastItem();
					if (mCurrentType == CycleSelectionView.TWEET_LIST_TYPE_MINE) {
						// The friends list pages by the last item's creation time, the public list
						// by its id minus 1, e.g. a last id of 1000 passes 999.
						weiboManager.getOlderFriendsTimeline(lastItem.getCreateAt(), mCallback);
					} else {
						weiboManager.getOlderPublicTimeline(lastItem.getId() - 1, mCallback);
					}
				}
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On a touch scroll the loop visits children 0 to 5 at most, because it breaks
				// after index 5 has been handled.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int viewCnt = view.getChildCount();
					for (int i = 0; i < viewCnt; i++) {
						View childView = view.getChildAt(i);
						if (childView != null) {
							CommomViewHolder viewHolder = (CommomViewHolder) childView.getTag();
							if (viewHolder != null && viewHolder.scroll != null) {
								viewHolder.scroll.foucsOutScroll();
							}
						}
						if (i > 4) {
							break;
						}
					}
				}

				// Image loading is paused only while flinging; any other scroll state resumes it.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}
		});

		mListSelection = (Button) findViewById(R.id.list_type_selection);
		mListSelection.setOnClickListener(this);
		mSelectionPopWindow = new CycleSelectionView(mListSelection);
		// The popup is told the starting mode so its selection and the button label agree before
		// the first load.
		mSelectionPopWindow.setCurrentType(mCurrentType);
		if (mCurrentType == CycleSelectionView.TWEET_LIST_TYPE_MINE) {
			mListSelection.setText(R.string.my_weibo);
		} else {
			mListSelection.setText(R.string.common_weibo);
		}

		// The first load is not forced; only the friends request uses this flag.
		initData(false);

		IntentFilter filter = new IntentFilter(GlobalVariable.ACTION_REFRESH_UNIT);
		LocalBroadcastManager.getInstance(this).registerReceiver(mUserChangeBcRecv, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the extra is true, setRefreshing starts the same refresh as a pull without
		// scrolling to the header.
		boolean refresh = intent.getBooleanExtra("refresh", false);
		if(refresh){
			mListView.setRefreshing(false);
			FlurryAgent.onEvent("刷新新鲜事数据");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the friends binding changed or is unbound, the friends timeline is refreshed with
		// force on every resume.
		int bindState = Manager.getInstance(this).getBindState(Manager.BUSINESSID_GET_TEETLIST_FRIENDS);
		// If changed or unbound, the friends timeline is force-refreshed on every resume, whatever
		// the current mode.
		if ((Manager.STATE_CHANGED == bindState) || (Manager.STATE_UNBIND == bindState)) {
			Manager weiboManager = Manager.getInstance(this);
			weiboManager.refreshFriendsTimeline(true, mCallback);
		}
		// Fetchers are allowed to finish their work again on resume; onPause tells them to exit
		// early.
		mAvatarFetcher.setExitTasksEarly(false);
		mImageFetcher.setExitTasksEarly(false);

	}

	@Override
	protected void onPause() {
		super.onPause();
		mAvatarFetcher.setExitTasksEarly(true);
		mImageFetcher.setExitTasksEarly(true);
	}

	@Override
	public void handler_CMD_AvatarChange() {
		SimpleHeadImageLoader.display(avatar, GlobalVariable.getInstance().getUid().longValue());
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, then closes both fetchers' caches.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserChangeBcRecv);
		mAvatarFetcher.closeCache();
		mImageFetcher.closeCache();
	}

	/**
	 * Serializes the tweet to JSON and passes it with a type flag: 0 for an NdTweet, 1 for any
	 * other tweet. A null tweet or an id of 0 or less opens nothing, and a JSON failure is only
	 * printed.
	 */
	public void startCommentListActivity(Tweet tweet) {
		if (tweet != null) {
			// The NdTweet test comes first because the second branch checks only the id and would
			// also accept an NdTweet.
			if (tweet.getId() > 0 && tweet instanceof NdTweet) {
				TweetParser nt_parser = new TweetParser();
				JSONObject obj = null;
				try {
					obj = nt_parser.toJSONObject((NdTweet) tweet);
					String strJson = obj.toString();
					Intent intent = new Intent(this, CommentListActivity.class);
					intent.putExtra("tweet", strJson);
					intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
					intent.putExtra("tweet_type", 0/* nd tweet */);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (tweet.getId() > 0) {
				StatusParser parser = new StatusParser();
				JSONObject obj = null;
				try {
					obj = parser.toJSONObject(tweet);
					String strJson = obj.toString();
					Intent intent = new Intent(this, CommentListActivity.class);
					intent.putExtra("tweet", strJson);
					intent.putExtra("tweet_from_sina_only", tweet.isOnlySina());
					intent.putExtra("tweet_type", 1/* sina tweet */);
					startActivity(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// list positions include the header views, so subtract them
		int headerViewCount = mListView.getRefreshableView().getHeaderViewsCount();
		// For example, with two header views position 2 maps to adapter item 0.
		int p = position - headerViewCount;
		Tweet tweet = (Tweet) mAdapter.getItem(p);
		// A null item in the unit-news row opens a web page instead of comments.
		if (tweet != null) {
			startCommentListActivity(tweet);

		} else if (mAdapter.getItemViewType(p) == TweetListAdapter.CONTENT_TYPE_UNITNEWS) {
            String URL = "https://desk.oa.example/m_notice/index?sid=%s&uid=%d&un_showbar=3";
            UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
            // The session id fills the string slot and the OAP uid fills the number slot.
            String buss_url = String.format( URL, user.getSessionId(),user.getOapUid());
            Intent intent = new Intent(this, WebViewActivity.class);
            // The web view is opened with the return flag and the title flag both false.
            intent.putExtra( WebViewActivity.EXTARS_WEBVIEW_RETURN, false );
            intent.putExtra( WebViewActivity.EXTARS_WEBVIEW_URL, buss_url );
            intent.putExtra( WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false );
            startActivity( intent );
		}
	}

	/**
	 * Called from GetUserTask once the cached user is loaded; it also makes the avatar open the
	 * profile screen through onClick.
	 */
	private void initHeaderView(OapUser user) {
		avatar = (ImageView) mHeaderView.findViewById(R.id.my_avatar);
		TextView name = (TextView) mHeaderView.findViewById(R.id.name);
		SimpleHeadImageLoader.display(avatar, user.getFid());
		avatar.setOnClickListener(this);
		name.setText(user.getUserName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_action_button:
			FlurryAgent.onEvent("签到");
			// Only reachable after GetUserTask has set this button's listener, so mInfo has been
			// assigned by then.
			new CheckInTask().execute();
			break;
		case R.id.compose: {
			FlurryAgent.onEvent("发表新鲜事");
			Intent intent = new Intent(this, TweetComposeActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.my_avatar: {
			FlurryAgent.onEvent("朋友圈进入我的主页");
			Intent intent = new Intent(this, TweetProfileActivity.class);
			intent.putExtra("uid", GlobalSetting.getUid(this));

			Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(this);
			// Stays 0 if there is no token or its Sina uid does not parse as a long.
			long sinaUid = 0;
			if (null != token) {
				try {
					sinaUid = Long.parseLong(token.getSinaUid());
				} catch (Exception e) {
				}
			}

			intent.putExtra("sina_uid", sinaUid);
			startActivity(intent);

		}
			break;

		case R.id.list_type_selection: {
			if (mSelectionPopWindow != null) {
				// A new listener object is set each time the popup is opened.
				mSelectionPopWindow.showLikePopDownSelection();
				mSelectionPopWindow.setOnCycleItemClickListener(new MyOnCycleItemClickListener());
			}
		}
			break;
		case R.id.message:
			FlurryAgent.onEvent("@界面");
			Intent intent = new Intent(GlobalVariable.getInstance().getBroadcastId());
			intent.putExtra("cmd", 12201);
			// The new-message marker that GetUserTask may show is hidden before the broadcast is
			// sent.
			findViewById(R.id.new_message_icon).setVisibility(View.GONE);
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Switching to the friends mode shows the cached list if there is one, otherwise runs a
	 * non-forced refresh. Switching to the public mode always requests the public timeline and
	 * clears the unit notification data.
	 */
	public class MyOnCycleItemClickListener implements OnCycleItemClickListener {
		@Override
		public void onCycleItemClick(int type) {
			// The mode is stored before any request, so replies that arrive later are checked
			// against the new mode.
			mCurrentType = type;

			Manager weiboManager = Manager.getInstance(TweetListActivity.this);
			if (mCurrentType == CycleSelectionView.TWEET_LIST_TYPE_MINE) {
				mListSelection.setText(R.string.my_weibo);
				if (myTweetListCache == null) { // 第一次调用

					weiboManager.refreshFriendsTimeline(false, mCallback);
				} else {
					// A cached friends list is shown without a request and the list is scrolled
					// back to the top.
					mAdapter.setData(myTweetListCache);
					mAdapter.notifyDataSetChanged();
					mListView.getRefreshableView().setSelection(0);
				}
			} else {
				mListSelection.setText(R.string.common_weibo);
				// The public request is always forced, and the adapter's unit notification rows
				// are cleared.
				weiboManager.getPublicTimeline(true, mCallback);
				mAdapter.clearUnitNotifyData();
				mAdapter.notifyDataSetChanged();

			}
		}
	}

	private void showReBindDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.sina_weibo_authorization_fail)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	/**
	 * Callbacks can arrive off the UI thread, so all view work is posted with runOnUiThread. The
	 * list is cached even in public mode, so switching back to the friends mode shows it without a
	 * request.
	 */
	private void afterGetNewTweetList(final TweetList tweetList, final NdWeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The refresh indicator is stopped first, so it also stops on errors.
				mListView.onRefreshComplete();
				// The no-network toast depends only on the current network state, not on whether
				// the reply succeeded.
				if (!IMSUtils.JudgeNetWorkStatus()) {
					Toast.makeText(TweetListActivity.this, R.string.net_warn_no_network,
							Toast.LENGTH_SHORT).show();
				}
				if (e == null && tweetList != null) {
					myTweetListCache = tweetList;
					// Any mode other than public updates the adapter and the last-updated label.
					if (mCurrentType != CycleSelectionView.TWEET_LIST_TYPE_PUBLIC) {
						mAdapter.setData(tweetList);
						mAdapter.notifyDataSetChanged();

						mListView.onRefreshComplete();
						// The label shows the current date and time in abbreviated form, set on
						// the pull-down loading layout.
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
					}
				}
			}
		});
	}

	private void afterGetMoreTweetList(final TweetList tweetList, final NdWeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!IMSUtils.JudgeNetWorkStatus()) {
					Toast.makeText(TweetListActivity.this, R.string.net_warn_no_network,
							Toast.LENGTH_SHORT).show();
				}
				// The footer is hidden before the result is checked, so a failed page also removes
				// it.
				footView.setVisibility(View.GONE);
				if (e == null && tweetList != null) {
					if (mCurrentType != CycleSelectionView.TWEET_LIST_TYPE_PUBLIC) {
						// Older entries are appended, not replacing the list.
						mAdapter.addTweetList(tweetList);
						mAdapter.notifyDataSetChanged();
						// The cache is read back from the adapter so it holds the combined list,
						// not only the new page.
						myTweetListCache = mAdapter.getData();
					}

				}
			}
		});
	}

	private void afterGetNewPublicTweetList(final TweetList tweetList, final NdWeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Unlike the friends handler, this one checks only the list; on error the list is
				// null and nothing changes.
				mListView.onRefreshComplete();
				if (!IMSUtils.JudgeNetWorkStatus()) {
					Toast.makeText(TweetListActivity.this, R.string.net_warn_no_network,
							Toast.LENGTH_SHORT).show();
				}
				if (tweetList != null) {
					if (mCurrentType != CycleSelectionView.TWEET_LIST_TYPE_MINE) {
						mAdapter.setData(tweetList);
						mAdapter.notifyDataSetChanged();
						// A new public list always scrolls back to the top.
						mListView.getRefreshableView().setSelection(0);
					}
				}
			}
		});
	}

	private void afterGetMorePublicTweetList(final TweetList tweetList, final NdWeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!IMSUtils.JudgeNetWorkStatus()) {
					Toast.makeText(TweetListActivity.this, R.string.net_warn_no_network,
							Toast.LENGTH_SHORT).show();
				}
				footView.setVisibility(View.GONE);
				if (e == null && tweetList != null) {
					if (mCurrentType != CycleSelectionView.TWEET_LIST_TYPE_MINE) {
						// Older public entries are appended only while the mode is not friends;
						// they are not cached.
						mAdapter.addTweetList(tweetList);
						mAdapter.notifyDataSetChanged();
					}

				}
			}
		});
	}

	private void initData(boolean force) {
		// Every load, including each pull, also reloads the header through a new GetUserTask.
		new GetUserTask().execute();
		
		Manager weiboManager = Manager.getInstance(this);
		if (mCurrentType == CycleSelectionView.TWEET_LIST_TYPE_PUBLIC) {
			weiboManager.getPublicTimeline(true, mCallback);
		} else {
			weiboManager.refreshFriendsTimeline(force, mCallback);
		}
	}
	
	/**
	 * Routes replies by business id to the new friends list, more friends, the new public list and
	 * more public. Other ids are ignored on success.
	 */
	private class ServerCallback implements NdWeiboListener {

		@Override
		public void onComplete(int BusinessID, Object Content) {
			// Each timeline business id goes to its handler with a null exception.
			if (BusinessID == Manager.BUSINESSID_GET_TEETLIST_FRIENDS) {
				afterGetNewTweetList((TweetList) Content, null);
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_FRIENDS) {
				afterGetMoreTweetList((TweetList) Content, null);
			} else if (BusinessID == Manager.BUSINESSID_GET_TEETLIST_PUBLIC) {
				afterGetNewPublicTweetList((TweetList) Content, null);
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_PUBLIC) {
				afterGetMorePublicTweetList((TweetList) Content, null);
			}
		}

		@Override
		public void onError(int BusinessID, NdWeiboException e) {

			// Errors are routed to the same handlers with a null list, so they still stop the
			// refresh indicator or hide the footer.
			if (BusinessID == Manager.BUSINESSID_GET_TEETLIST_PUBLIC) {
				afterGetNewPublicTweetList(null, e);
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_PUBLIC) {
				afterGetMorePublicTweetList(null, e);
			} else if (BusinessID == Manager.BUSINESSID_GET_TEETLIST_FRIENDS) {
				afterGetNewTweetList(null, e);
			} else if (BusinessID == Manager.BUSINESSID_GET_OLDER_TEETLIST_FRIENDS) {
				afterGetMoreTweetList(null, e);
			}
			// Every error is logged after routing, including ids that matched no handler.
			Log.e(TAG, "BusinessID:" + BusinessID + "| e:" + e.getLocalizedMessage());
		}
	}

	private class CheckInTask extends AsyncTask<Void, Void, Float> {
		private Button btnCheckIn;
		private PersonMoreInfo moreInfo;
		/**
		 * Collects either the server's error text, a default error text or the success text;
		 * onPostExecute shows it when the coin count is not positive.
		 */
		private StringBuilder errorMsg = new StringBuilder();
		/**
		 * Error code from the server, read in onPostExecute to decide whether to show the
		 * signed-in look.
		 */
		private int code = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If already signed in, the flower screen is opened with request code 1003 and the
			// task is cancelled, so neither doInBackground nor onPostExecute runs.
			if (mInfo.issign == 1) {
				Intent intent = new Intent(TweetListActivity.this, SendFlowerManagerActivity.class);
				startActivityForResult(intent, 1003);// 跳转送花界面
				this.cancel(true);
			} else {
				btnCheckIn = (Button) mHeaderView.findViewById(R.id.profile_action_button);
				// The click listener is removed while the request runs so repeated taps start no
				// second task; onPostExecute restores it.
				btnCheckIn.setOnClickListener(null);
			}
		}

		@Override
		protected Float doInBackground(Void... params) {
			NdWeiboManager manager = NdWeiboManager.getInstance(TweetListActivity.this);

			// The person info is fetched before signing in, so the flower count shown afterwards
			// is the count read before the sign-in.
			moreInfo = manager.getPersonMoreInfo(GlobalSetting.getUid(TweetListActivity.this));

			SignResultInfo result = null;
			float addcoin = 0;
			try {
				result = manager.sign();
			} catch (WeiBoException e) {
				// The error text and code come from the exception's error message when it has one,
				// otherwise a default error string is used.
				if(e.getErrorMsg() != null){
					errorMsg.append(e.getErrorMsg().getResult()); 
					code = e.getErrorMsg().getCode();
				}
				else
					errorMsg.append(getString(R.string.sign_error));
			}
			if (result != null) {
				addcoin = result.getAddcoin();
				errorMsg.append(getString(R.string.sign_success));
			}

			// Returns 0 when signing in failed, so onPostExecute takes the failure branch.
			return addcoin;
		}

		@Override
		protected void onPostExecute(Float result) {
			btnCheckIn.setOnClickListener(TweetListActivity.this);
			int gender = 0;
			if(mOapUser != null)
				gender = mOapUser.getGender();
			
			// Success needs a positive coin count and person info; the button then switches to the
			// flower or beer look with the flower count.
			if (result > 0 && moreInfo != null) {
				mInfo.issign = 1;
				if(gender == 1){
					btnCheckIn.setBackgroundResource(R.drawable.send_beer_press);
				}else{
					btnCheckIn.setBackgroundResource(R.drawable.send_flower_press);
				}
				
				btnCheckIn.setText(String.valueOf(moreInfo.f_flower_count));
				btnCheckIn.setTextColor(getResources().getColor(R.color.profile_coin_or_flower_text));

				// The coin count is formatted into the success text, e.g. 5.0 fills the string's
				// float slot.
				String message = String.format(getResources().getString(
						R.string.sign_success_for_icon), result);
				message = String.format(message);
				ToastUtils.display(TweetListActivity.this, message);
			} else {
				if(errorMsg.length() > 0){
					ToastUtils.display(TweetListActivity.this, errorMsg.toString());
					// Error code 169 also shows the signed-in look and sets issign to 1 after the
					// message.
					if(code == 169){
						mInfo.issign = 1;
						Button btnCheckIn = (Button) mHeaderView.findViewById(R.id.profile_action_button);
						btnCheckIn.setBackgroundResource(gender == 1 ? R.drawable.send_beer_press : R.drawable.send_flower_press);
						btnCheckIn.setText(String.valueOf(moreInfo.f_flower_count));
						btnCheckIn.setTextColor(getResources().getColor(R.color.profile_coin_or_flower_text));
					}
				}
			}
			super.onPostExecute(result);
		}

	}

	private class GetUserTask extends AsyncTask<Void, Object, Boolean> {

		private Button btnCheckIn;
		private TextView txtWeather;
		private ImageView imgWeatherIcon;
		private TextView txtWeatherTemperature;

		@Override
		protected void onPreExecute() {
			View extraInfoView = findViewById(R.id.profile_item);
			btnCheckIn = (Button) extraInfoView.findViewById(R.id.profile_action_button);
			txtWeather = (TextView) extraInfoView.findViewById(R.id.weather);
			imgWeatherIcon = (ImageView) extraInfoView.findViewById(R.id.weather_icon);
			txtWeatherTemperature = (TextView) extraInfoView.findViewById(R.id.weather_temperature);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Each publishProgress sends one object, handled by type in onProgressUpdate. The user
			// is sent first, so its gender is known when the person info arrives; a null value
			// matches no type and is ignored.
			publishProgress(UserCacheManager.getInstance().synGetUser(GlobalSetting.getUid(TweetListActivity.this)));

			NdWeiboManager manager = NdWeiboManager.getInstance(TweetListActivity.this);
			publishProgress(manager.getPersonMoreInfo(GlobalSetting.getUid(TweetListActivity.this)));
			publishProgress(Weather.syncGetWeather(TweetListActivity.this, Weather.FUZHOU_CITY_CODE));
			// True if there is a new mention or reply, which makes onPostExecute show the
			// new-message marker.
			return manager.hasNewAt() || manager.hasNewReply();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			
			// Only the first value is read, since each publishProgress call sends one object.
			Object obj = values[0];
			if(obj instanceof OapUser){
				mOapUser = (OapUser)obj;
				initHeaderView(mOapUser);
			}else if(obj instanceof PersonMoreInfo){
				mInfo = (PersonMoreInfo)obj;
				// issign 1 with gender 2 or 0 shows the flower look, issign 1 with gender 1 shows
				// the beer look, and issign 0 shows the sign-in button.
				int gender = mOapUser != null ? mOapUser.getGender() : 0;
				
				// issign: 1 = already signed in, 0 = not signed in
				if (mInfo != null && mInfo.issign == 1 && (gender == 2 || gender == 0)) {
					btnCheckIn.setBackgroundResource(R.drawable.send_flower_press);
					btnCheckIn.setText(String.valueOf(mInfo.f_flower_count));
					btnCheckIn.setTextColor(getResources().getColor(R.color.profile_coin_or_flower_text));
				} else if (mInfo !=null && mInfo.issign == 1 && gender == 1) { 
					btnCheckIn.setBackgroundResource(R.drawable.send_beer_press);
					btnCheckIn.setText(String.valueOf(mInfo.f_flower_count));
					btnCheckIn.setTextColor(getResources().getColor(R.color.profile_coin_or_flower_text));
				} else if(mInfo != null && mInfo.issign == 0) {
					btnCheckIn.setBackgroundResource(R.drawable.check_in_background);
					btnCheckIn.setText(R.string.sign);
					btnCheckIn.setTextColor(Color.BLACK);
				}
				
				// Setting the listener here lets the button start CheckInTask only once mInfo has
				// been assigned.
				btnCheckIn.setOnClickListener(TweetListActivity.this);
			}else if(obj instanceof Weather){
				Weather weather = (Weather)obj;
				if(weather != null){
					// The weather sets the header cover image as well as the forecast text, icon
					// and temperature.
					mCover.setImageResource(weather.getCoverResourceId());
					
					txtWeather.setText(weather.getForecastWeather());
					imgWeatherIcon.setImageResource(weather.getWeatherResourceId());
					txtWeatherTemperature.setText(weather.getForecastTemp());
				}
			}
			
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The marker is only shown here, never hidden; onClick hides it when the message
			// button is pressed.
			if (result) {
				findViewById(R.id.new_message_icon).setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

	}

	private class UserChangeBcRecv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			if (null == intentAction) {
				return;

			}

			// compareTo returning 0 means the action equals ACTION_REFRESH_UNIT.
			if (intentAction.compareTo(GlobalVariable.ACTION_REFRESH_UNIT) == 0) {
				int item = intent.getIntExtra("ITEM", -1);
				// A missing ITEM extra defaults to -1 and starts a refresh without scrolling; any
				// other value does nothing.
				if (item == -1) {
					mListView.setRefreshing(false);
				}
			}
		}
	}
}
