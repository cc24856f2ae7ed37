/*
 * Combines a local "nd" weibo backend (NdWeiboManager) with an optional Sina backend
 * (StatusManager) behind one shared instance, and reports every result through an NdWeiboListener
 * tagged with a business id. Reads such as timelines and comment lists first fetch the nd list in
 * blocking style, usually on a new thread. If Sina is bound, they then ask StatusManager
 * asynchronously and merge the two lists by creation time before delivering. Writes such as posts,
 * reposts and comments go to Sina first when syncing, and the returned Sina id is then stored with
 * the nd copy. Shared state is the bind flag, the last seen token, per-timeline bind states, and
 * busy flags that drop a request while another request of the same kind is running.
 */
package com.nd.weibo.buss;

import android.content.Context;
import android.text.TextUtils;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.manager.StatusManager;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.User;
import com.weibo.sdk.android.api.WeiboAPI;

import java.util.ArrayList;

public class Manager {
	/**
	 * Business ids tag each listener callback so one listener can tell which request finished:
	 * 1000s are tweet timelines and tweet actions, 2000s comments, 3000s favorites, 4001 user
	 * lookup.
	 */
	public static final int BUSINESSID_GET_TEETLIST_PUBLIC = 1000;
	public static final int BUSINESSID_GET_TEETLIST_FRIENDS = 1001;
	public static final int BUSINESSID_GET_TEETLIST_USER = 1002;
	public static final int BUSINESSID_GET_TEETINFO = 1003;
	public static final int BUSINESSID_POST_TEET = 1004;
	public static final int BUSINESSID_DEL_TEET = 1005;
	public static final int BUSINESSID_REPOST_TEET = 1006;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_FRIENDS = 1007;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_USER = 1008;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_PUBLIC = 1009;

	public static final int BUSINESSID_GET_COMMENTLIST = 2001;
	public static final int BUSINESSID_POST_COMMENT = 2002;
	public static final int BUSINESSID_DEL_COMMENT = 2003;
	public static final int BUSINESSID_REPLY_COMMENT = 2004;
	public static final int BUSINESSID_GET_OLDER_COMMENTLIST = 2005;

	public static final int BUSINESSID_GET_TEETLIST_FAVORITES = 3001;
	public static final int BUSINESSID_POST_FAVORITES = 3002;
	public static final int BUSINESSID_DEL_FAVORITES = 3003;

	public static final int BUSINESSID_GET_USER = 4001;

	public static final int BUSINESSID_GET_WEATHER = 5001;

	/**
	 * Merged lists are cut to their first PAGE_SIZE items before delivery, and the debug printers
	 * log at most this many items.
	 */
	public static final int PAGE_SIZE = 20;

	private Context mContext;

	/**
	 * The one shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static Manager _instance = null;

	/**
	 * Non-null only while Sina is bound: set by the constructor, setSinaUid and
	 * isSinaWeiBoNotBind, and set back to null on unbind. Every use of it is guarded by
	 * isSinaWeiBoNotBind or mbIsBind.
	 */
	private StatusManager sinaWeiboManager = null;

	private BindState mBindState;
	/**
	 * Busy flags: each is set when a request of that kind starts and cleared when its result or
	 * error is delivered. A request that finds its flag set only logs "threading running" and
	 * returns without calling its listener.
	 */
	private boolean mbIsBind = false;
	/**
	 * Only the friends flag is volatile and claimed under a lock (claimRefreshingFriends), because
	 * a worker thread sets it and a Sina callback clears it.
	 */
	private volatile boolean mbIsRefreshingFriends = false;
	private boolean mbIsRefreshingUser = false;
	private boolean mbIsRefreshingPublic = false;
	/**
	 * Shared by every "older" request: public, friends, user and comment lists. An older-comments
	 * request is therefore dropped while an older-friends request is still running.
	 */
	private boolean mbIsGettingMore = false;
	/**
	 * The token seen at construction or at the last getBindState call; getBindState compares it
	 * with the currently stored token to detect bind and unbind.
	 */
	private Oauth2AccessTokenEx mLastToken = null;

	/**
	 * Per-timeline bind states held in BindState and returned by getBindState.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_CHANGED = 1;
	public static final int STATE_UNBIND = 2;

	/**
	 * Holds one bind state each for the user, friends and public timelines. getBindState raises a
	 * state to CHANGED or UNBIND, and it stays there until that timeline's refresh resets it to
	 * NORMAL.
	 */
	public class BindState {
		public int bindStateUser = STATE_NORMAL;
		public int bindStateFriends = STATE_NORMAL;
		public int bindStatePublic = STATE_NORMAL;

		public BindState() {
		}
	}

	/**
	 * Starts bound only if a token is already stored; otherwise sinaWeiboManager stays null until
	 * setSinaUid or isSinaWeiBoNotBind finds a token.
	 */
	private Manager(Context context) {
		mContext = context;
		mBindState = new BindState();

		Oauth2AccessTokenEx token = GlobalSetting
				.getOauth2AccessToken(mContext);
		mLastToken = token;
		if (token != null) {
			mbIsBind = true;
			sinaWeiboManager = StatusManager.getInstance(context, token);
		}
	}

	/**
	 * The first caller's context is the one used to build the instance and its StatusManager.
	 */
	public static Manager getInstance(Context context) {
		if (_instance == null) {
			_instance = new Manager(context);
		}
		// Replaced on every call, so later resource lookups and NdWeiboManager calls use the most
		// recent caller's context.
		_instance.mContext = context;
		return _instance;
	}

	public boolean isBindSinaWeiBo() {
		return mbIsBind;
	}

	/*
	 * 0.not currently refreshed after bind changed 1.bind status changed,user
	 * need refresh 2.unbind
	 */
	public int getBindState(int BUSINESSID) {
		// Detects transitions between the last seen token and the stored one. If both are null,
		// nothing changes. Going from a token to null marks all three states UNBIND. Going from
		// null to a token, or a token string that differs, marks all three CHANGED.
		Oauth2AccessTokenEx oauth2 = GlobalSetting
				.getOauth2AccessToken(mContext);
		if (oauth2 != null || mLastToken != null) {
			if (oauth2 == null && mLastToken != null) {
				mBindState.bindStateFriends = STATE_UNBIND;
				mBindState.bindStateUser = STATE_UNBIND;
				mBindState.bindStatePublic = STATE_UNBIND;
			} else if (oauth2 != null && mLastToken == null) {
				// bind sina weibo success
				mBindState.bindStateFriends = STATE_CHANGED;
				mBindState.bindStateUser = STATE_CHANGED;
				mBindState.bindStatePublic = STATE_CHANGED;
			} else {
				if (!oauth2.getToken().equals(mLastToken.getToken())) {
					mBindState.bindStateFriends = STATE_CHANGED;
					mBindState.bindStateUser = STATE_CHANGED;
					mBindState.bindStatePublic = STATE_CHANGED;
				}
			}
		}
		// Recording the token makes the same transition count only once, but the states set above
		// persist. Repeated calls keep returning CHANGED until the matching refresh sets NORMAL.
		mLastToken = oauth2;
		debug("friends=" + mBindState.bindStateFriends + ",user="
				+ mBindState.bindStateUser + ",public="
				+ mBindState.bindStatePublic);
		// Friends and public ids return their own state; any other id falls through to the user
		// state. For example, both BUSINESSID_GET_TEETLIST_USER and 2001 return bindStateUser.
		return BUSINESSID == BUSINESSID_GET_TEETLIST_FRIENDS ? mBindState.bindStateFriends
				: (BUSINESSID == BUSINESSID_GET_TEETLIST_PUBLIC ? mBindState.bindStatePublic
						: mBindState.bindStateUser);
	}

	/**
	 * Local bind state changes only when the nd call returns true. A sinaUid of 0 means unbind and
	 * clears the shared StatusManager. A nonzero sinaUid reuses an existing sinaWeiboManager and
	 * does not rebuild it with the new token.
	 */
	public boolean setSinaUid(Oauth2AccessTokenEx token, long sinaUid) {
		NdWeiboManager weiboManager = NdWeiboManager.getInstance(mContext);
		boolean ret = weiboManager.setSinaUid(sinaUid);
		// If the nd call fails, ret is false and neither mbIsBind nor sinaWeiboManager is touched.
		if (ret) {
			mbIsBind = (sinaUid != 0);
			if (mbIsBind) {
				if (sinaWeiboManager == null)
					sinaWeiboManager = StatusManager.getInstance(mContext,
							token);
			} else {
				debug("setSinaWeiBoUnbind");
				if (sinaWeiboManager != null) {
					// Both the StatusManager singleton and this reference are dropped, so the next
					// bound call obtains one again through StatusManager.getInstance with whatever
					// token is then stored.
					StatusManager.clearInstance();
					sinaWeiboManager = null;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns true only when not bound and no token is stored. As a side effect, it rebinds lazily
	 * when a token has appeared since: it obtains StatusManager, sets mbIsBind and returns false.
	 * Once mbIsBind is true, it returns false without re-reading the token.
	 */
	private boolean isSinaWeiBoNotBind() {
		if (!mbIsBind) {
			Oauth2AccessTokenEx token = GlobalSetting
					.getOauth2AccessToken(mContext);
			if (token == null) {
				debug("======================SinaWeiBoNotBind");
				return true;
			}
			sinaWeiboManager = StatusManager.getInstance(mContext, token);
			mbIsBind = true;
		}
		return false;
	}

	/**
	 * The public timeline comes from nd only, with no Sina merge. When force is false nothing
	 * happens and the listener is not called.
	 */
	public void getPublicTimeline(final boolean force,
			final NdWeiboListener listener) {// 获取public List
		debug("getPublicTimeline,force=" + force);
		if (force) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Manager.this.getPublicTimelineInThread(force, listener);
				}
			}).start();
		}
	}

	/**
	 * Runs on the calling thread and is public, so callers may use it directly instead of through
	 * getPublicTimeline.
	 */
	public void getPublicTimelineInThread(final boolean force,
			final NdWeiboListener listener) {// 获取public List
		if (mbIsRefreshingPublic) {
			debug("threading running");
		} else {
			mbIsRefreshingPublic = true;
			if (mBindState == null) {
				mBindState = new BindState();
			}
			// Refreshing this timeline acknowledges any bind change reported by getBindState.
			mBindState.bindStatePublic = STATE_NORMAL;
			TweetList ndList = NdWeiboManager.getInstance(mContext)
					.getPublicTweetList();
			listener.onComplete(BUSINESSID_GET_TEETLIST_PUBLIC, ndList);
			mbIsRefreshingPublic = false;
		}
	}

	// 获取public List
	public void getOlderPublicTimeline(final long sinaTime,
			final NdWeiboListener listener) {
		// The shared "getting more" flag is checked on the caller's thread here, before the worker
		// starts. The friends and user variants check it inside their worker thread instead.
		if (mbIsGettingMore) {
			debug("threading running");
		} else {
			mbIsGettingMore = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					TweetList publicList = NdWeiboManager.getInstance(mContext)
							.getOldPublicTweetList(sinaTime);
					listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_PUBLIC,
							publicList);
					mbIsGettingMore = false;
				}
			}).start();
		}
	}

	// 获取friends List
	public void refreshFriendsTimeline(final boolean force,
			final NdWeiboListener listener) {
		debug("refreshFriendsTimeline,force=" + force);
		// A thread is started regardless of force; force is passed on to both the nd and Sina
		// fetches.
		new Thread(new Runnable() {

			@Override
			public void run() {
				refreshFriendsTimelineInThread(force, listener);
			}
		}).start();

	}

	/**
	 * Check-and-set under the instance lock, so two worker threads cannot both start a friends
	 * refresh. The flag is cleared without the lock in the result paths, and volatile makes that
	 * write visible.
	 */
	private synchronized boolean claimRefreshingFriends() {
		if (mbIsRefreshingFriends)
			return false;
		mbIsRefreshingFriends = true;
		return true;
	}

	private void refreshFriendsTimelineInThread(final boolean force,
			final NdWeiboListener listener) {
		if (!claimRefreshingFriends()) {
			debug("threading running");
		} else {
			// Start time for the "nd used" and "total used" debug timings.
			final long now = System.currentTimeMillis();
			if (mBindState == null) {
				mBindState = new BindState();
			}
			mBindState.bindStateFriends = STATE_NORMAL;
			/*
			 * 先立即取得本网页的数据,然后再免绑到原来的新浪微博页面进行操作
			 */
			TweetList ndList = NdWeiboManager.getInstance(mContext)
					.getNewTweetList(force);
			debug("nd used:" + (System.currentTimeMillis() - now));
			// An empty nd result is only logged; the Sina fetch still runs and the merge handles
			// an empty or null nd list.
			if (ndList == null || ndList.size() == 0) {
				debug("==============no new nd weibo get");
			}
			// Unbound: the nd list alone is delivered, and the busy flag is cleared here because
			// no Sina callback will do it.
			if (isSinaWeiBoNotBind()) {
				listener.onComplete(BUSINESSID_GET_TEETLIST_FRIENDS, ndList);
				mbIsRefreshingFriends = false;
			} else {
				sinaWeiboManager.refreshStatusList_friends(force,
						new NdWeiboListener() {
							@Override
							public void onError(int BusinessID,
									NdWeiboException Exception) {
								listener.onError(
										BUSINESSID_GET_TEETLIST_FRIENDS,
										Exception);
								mbIsRefreshingFriends = false;
								debug("total used:"
										+ (System.currentTimeMillis() - now));
							}

							@Override
							public void onComplete(int BusinessID,
									Object Content) {
								TweetList sinaList = (TweetList) Content;
								// mergeTweetList adds Sina items into ndList in place when ndList
								// is non-empty. It returns ndList, a new list, or a null ndList
								// unchanged when Sina gave nothing.
								TweetList mergedList = mergeTweetList(ndList,
										sinaList);
								if (mergedList != null && mergedList.size() > 0) {
									listener.onComplete(
											BUSINESSID_GET_TEETLIST_FRIENDS,
											mergedList.subList(0, PAGE_SIZE));
								} else
									listener.onComplete(
											BUSINESSID_GET_TEETLIST_FRIENDS,
											null);
								// Cleared in both callbacks, so a Sina success or failure releases
								// the friends refresh for the next caller.
								mbIsRefreshingFriends = false;
								debug("total used:"
										+ (System.currentTimeMillis() - now));
							}
						});
			}
		}
	}

	// 获取时间小于sinaTime的friends List
	public void getOlderFriendsTimeline(final long sinaTime,
			final NdWeiboListener listener) {
		debug("getOlderFriendsTimeline,timestamp=" + sinaTime);
		new Thread(new Runnable() {

			@Override
			public void run() {
				getOlderFriendsTimelineInThread(sinaTime, listener);
			}
		}).start();
	}

	/**
	 * sinaTime is the upper time bound for both the nd and the Sina "older" fetches, and the two
	 * results are merged the same way as in the friends refresh.
	 */
	private void getOlderFriendsTimelineInThread(final long sinaTime,
			final NdWeiboListener listener) {
		if (mbIsGettingMore) {
			debug("threading running");
		} else {
			mbIsGettingMore = true;
			TweetList ndList = NdWeiboManager.getInstance(mContext)
					.getOldTweetList(sinaTime);
			if (isSinaWeiBoNotBind()) {
				listener.onComplete(
						Manager.BUSINESSID_GET_OLDER_TEETLIST_FRIENDS, ndList);
				mbIsGettingMore = false;
			} else {
				sinaWeiboManager.getOlderStatusList_friends(sinaTime,
						new NdWeiboListener() {
							@Override
							public void onError(int BusinessID,
									NdWeiboException Exception) {
								listener.onError(
										BUSINESSID_GET_OLDER_TEETLIST_FRIENDS,
										Exception);
								mbIsGettingMore = false;
							}

							@Override
							public void onComplete(int BusinessID,
									Object Content) {
								TweetList sinaList = (TweetList) Content;
								TweetList mergedList = mergeTweetList(ndList,
										sinaList);
								if (mergedList != null && mergedList.size() > 0) {
									listener.onComplete(
											BUSINESSID_GET_OLDER_TEETLIST_FRIENDS,
											mergedList.subList(0, PAGE_SIZE));
								} else
									listener.onComplete(
											BUSINESSID_GET_OLDER_TEETLIST_FRIENDS,
											null);
								mbIsGettingMore = false;
							}
						});
			}
		}
	}

	// 获取user list,nd_uid或sina_uid其中有一个不为0
	public void refreshUserTimeline(final long nd_uid, final long sina_uid,
			final boolean force, final NdWeiboListener listener) {
		// Like the public timeline, nothing is fetched and the listener is not called unless force
		// is true.
		if (force) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					refreshUserTimelineInThread(nd_uid, sina_uid, listener);
				}
			}).start();
		}
	}

	private void refreshUserTimelineInThread(final long nd_uid,
			final long sina_uid, final NdWeiboListener listener) {
		if (mbIsRefreshingUser) {
			debug("threading running");
		} else {
			mbIsRefreshingUser = true;
			if (mBindState == null) {
				mBindState = new BindState();
			}
			mBindState.bindStateUser = STATE_NORMAL;
			debug("refreshUserTimeline,nd_uid=" + nd_uid + ",sina_uid="
					+ sina_uid);
			TweetList ndList = NdWeiboManager.getInstance(mContext)
					.getUserTweetList(nd_uid);
			// The nd list is fetched by nd_uid. The Sina list is fetched only when bound and
			// sina_uid is nonzero; otherwise the nd list is delivered alone and the flag is
			// cleared right away.
			if (isSinaWeiBoNotBind()) {
				listener.onComplete(BUSINESSID_GET_TEETLIST_USER, ndList);
				mbIsRefreshingUser = false;
			} else {
				if (sina_uid == 0) {
					debug("no sina uid input");
					listener.onComplete(BUSINESSID_GET_TEETLIST_USER, ndList);
					mbIsRefreshingUser = false;
				} else {
					sinaWeiboManager.refreshStatusList_user(sina_uid,
							new NdWeiboListener() {
								@Override
								public void onError(int BusinessID,
										NdWeiboException Exception) {
									listener.onError(
											BUSINESSID_GET_TEETLIST_USER,
											Exception);
									mbIsRefreshingUser = false;
								}

								@Override
								public void onComplete(int BusinessID,
										Object Content) {
									TweetList sinaList = (TweetList) Content;
									TweetList mergedList = mergeTweetList(
											ndList, sinaList);
									if (mergedList != null
											&& mergedList.size() > 0) {
										listener.onComplete(
												BUSINESSID_GET_TEETLIST_USER,
												mergedList.subList(0, PAGE_SIZE));
									} else
										listener.onComplete(
												BUSINESSID_GET_TEETLIST_USER,
												null);
									mbIsRefreshingUser = false;
								}
							});
				}
			}
		}
	}

	// 获取时间小于sinaTime的user List
	public void getOlderUserTimeline(final long nd_uid, final long sina_uid,
			final long sinaTime, final NdWeiboListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getOlderUserTimelineInThread(nd_uid, sina_uid, sinaTime,
						listener);
			}
		}).start();
	}

	/**
	 * Same flow as the user refresh, but bounded by sinaTime and guarded by the shared "getting
	 * more" flag.
	 */
	private void getOlderUserTimelineInThread(final long uid,
			final long sina_uid, final long sinaTime,
			final NdWeiboListener listener) {
		if (mbIsGettingMore) {
			debug("threading running");
		} else {
			mbIsGettingMore = true;
			debug("getOlderUserTimeline,uid=" + uid + ",timestamp=" + sinaTime);
			TweetList ndList = NdWeiboManager.getInstance(mContext)
					.getOldUserTweetList(uid, sinaTime);
			if (isSinaWeiBoNotBind()) {
				listener.onComplete(Manager.BUSINESSID_GET_OLDER_TEETLIST_USER,
						ndList);
				mbIsGettingMore = false;
			} else {
				// Without a Sina uid there is nothing to merge, so the nd result is returned and
				// the shared flag released immediately.
				if (sina_uid == 0) {
					debug("no sina uid input");
					listener.onComplete(
							Manager.BUSINESSID_GET_OLDER_TEETLIST_USER, ndList);
					mbIsGettingMore = false;
				} else {
					sinaWeiboManager.getOlderStatusList_user(sina_uid, sinaTime,
							new NdWeiboListener() {
								@Override
								public void onError(int BusinessID,
										NdWeiboException Exception) {
									listener.onError(
											BUSINESSID_GET_OLDER_TEETLIST_USER,
											Exception);
									mbIsGettingMore = false;
								}

								@Override
								public void onComplete(int BusinessID,
										Object Content) {
									TweetList sinaList = (TweetList) Content;
									TweetList mergedList = mergeTweetList(
											ndList, sinaList);
									if (mergedList != null
											&& mergedList.size() > 0) {
										listener.onComplete(
												BUSINESSID_GET_OLDER_TEETLIST_USER,
												mergedList.subList(0, PAGE_SIZE));
									} else
										listener.onComplete(
												BUSINESSID_GET_OLDER_TEETLIST_USER,
												null);
									mbIsGettingMore = false;
								}
							});
				}
			}
		}
	}

	// 获取单条微博
	public void getTweetInfo(long id, NdWeiboListener listener) {
		listener.onError(0, new NdWeiboException(
				mContext.getResources().getString(R.string.not_implemented)));
	}

	// 转发微博
	// id为同时转发nd与sina时，为nd的id；
	// id=0表示不同时同步nd微波，sinaId值必须大于0
	public void repostTweet(final long id, final long sinaId,
			final String content, final WeiboAPI.COMMENTS_TYPE is_comment,
			final NdWeiboListener listener) {
		debug("repostTweet,id=" + id + ",sinaId=" + sinaId);
		// nd-only path: used when no Sina id is given or Sina is not bound. It runs on a new
		// thread and passes 0 as the Sina id, so the nd repost is not linked to any Sina status.
		if (sinaId == 0 || isSinaWeiBoNotBind()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// ordinal() turns the Sina comment-type enum into the integer flag the nd
					// retweet call takes.
					Tweet ndTweet = NdWeiboManager.getInstance(mContext)
							.retweet(id, content, is_comment.ordinal(),
									0/* sinaId */);
					listener.onComplete(BUSINESSID_REPOST_TEET, ndTweet);
				}
			}).start();
		} else {
			// Sina first: if the Sina repost fails, only onError is reported and no nd repost is
			// made.
			sinaWeiboManager.repostStatus(sinaId, content, is_comment,
					new NdWeiboListener() {

						@Override
						public void onError(int BusinessID,
								NdWeiboException Exception) {
							listener.onError(BUSINESSID_REPOST_TEET, Exception);
						}

						@Override
						public void onComplete(int BusinessID, Object Content) {
							Tweet tweet = (Tweet) Content;
							// With an nd id, the nd repost stores the new Sina tweet's id and the
							// listener gets the nd tweet; with id 0, it gets the Sina tweet.
							if (id != 0) {// 同时转发nd与sina
								Tweet ndTweet = NdWeiboManager.getInstance(
										mContext).retweet(id, content,
										is_comment.ordinal(), tweet.getId());
								listener.onComplete(BUSINESSID_REPOST_TEET,
										ndTweet);
							} else {// 只转发sina
								listener.onComplete(BUSINESSID_REPOST_TEET,
										tweet);
							}
						}
					});
		}
	}

	// 发送微博
	// isSync:true同时发送至nd与sina
	public void postTweet(final String content, final String file,
			final String lat, final String lon, final boolean isSync,
			final NdWeiboListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				postTweetInThread(content, file, lat, lon, isSync, listener);
			}
		}).start();
	}

	/**
	 * lat and lon go only to Sina; nd posts pass 0, 0 in those positions. With an image, the
	 * single file path is wrapped in a list for the nd overload that takes paths.
	 */
	private void postTweetInThread(final String content, final String file,
			final String lat, final String lon, final boolean isSync,
			final NdWeiboListener listener) {
		debug("postTweet,content=" + content + ",isSync=" + isSync);
		if (!isSync) {
			if (TextUtils.isEmpty(file))
				listener.onComplete(BUSINESSID_POST_TEET, NdWeiboManager
						.getInstance(mContext).postTweet(content, 0, 0, 0));
			else {
				ArrayList<String> imagePath = new ArrayList<String>();
				imagePath.add(file);
				listener.onComplete(BUSINESSID_POST_TEET, NdWeiboManager
						.getInstance(mContext).postTweet(content, 0, 0,
								imagePath, 0));
			}
		} else {
			// Sync requested but Sina not bound: the call re-enters itself with isSync false, so
			// the tweet is posted to nd only.
			if (isSinaWeiBoNotBind()) {
				postTweetInThread(content, file, lat, lon, false, listener);
			} else {
				// The Sina post runs first; on success the nd copy is posted with the Sina tweet
				// id, linking the two. On failure nothing is posted to nd.
				sinaWeiboManager.postStatus(content, file, lat, lon,
						new NdWeiboListener() {

							@Override
							public void onError(int BusinessID,
									NdWeiboException Exception) {
								listener.onError(BUSINESSID_POST_TEET,
										Exception);
							}

							@Override
							public void onComplete(int BusinessID,
									Object Content) {
								Tweet tweet = (Tweet) Content;
								if (TextUtils.isEmpty(file))
									listener.onComplete(BUSINESSID_POST_TEET,
											NdWeiboManager.getInstance(mContext)
													.postTweet(content, 0, 0,
															tweet.getId()));
								else {
									ArrayList<String> imagePath = new ArrayList<String>();
									imagePath.add(file);
									listener.onComplete(BUSINESSID_POST_TEET,
											NdWeiboManager.getInstance(mContext)
													.postTweet(content, 0, 0,
															imagePath,
															tweet.getId()));
								}
							}
						});
			}
		}
	}

	// 获取评论列表 id+id_sina同时为0时，接口错误,isOnlySina为真时，id不能为0
	public void refreshCommentList(final long id, final long id_sina,
			final boolean force, final boolean isOnlySina,
			final NdWeiboListener listener) {
		debug("refreshCommentList,id=" + id + ",id_sina=" + id_sina
				+ ",force=" + force + ",isOnlySina=" + isOnlySina);
		// Mixed or nd-only lookups run on a new thread. The Sina-only path starts StatusManager
		// directly from the caller's thread and treats id as the Sina status id.
		if (!isOnlySina) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					refreshCommentListInThread(id, id_sina, force, isOnlySina,
							listener);
				}
			}).start();
		} else {
			if (isSinaWeiBoNotBind()) {
				// Sina-only is impossible without a binding, so the listener gets an error instead
				// of an empty list.
				listener.onError(BUSINESSID_GET_COMMENTLIST, new NdWeiboException("sina weibo not bind"));
			} else{
				debug("refreshCommentList ony sina,id=" + id);
				sinaWeiboManager.refreshCommentList(id, new NdWeiboListener() {
					@Override
					public void onError(int BusinessID,
							NdWeiboException Exception) {
						listener.onError(BUSINESSID_GET_COMMENTLIST, Exception);
					}

					@Override
					public void onComplete(int BusinessID, Object Content) {
						CommentList sinaList = (CommentList) Content;
						printComment(sinaList, "refreshCommentList:sina comment");
						listener.onComplete(BUSINESSID_GET_COMMENTLIST, sinaList);
					}
				});
			}
		}
	}

	/**
	 * No busy flag guards comment refreshes, so overlapping calls each run and each call the
	 * listener.
	 */
	private void refreshCommentListInThread(long id, final long id_sina,
			boolean force, boolean isOnlySina, final NdWeiboListener listener) {
		// A Sina id of zero or below means the status has no Sina copy, so only nd comments are
		// fetched.
		if (id_sina <= 0) {// only nd weibo
			debug("refreshCommentList only nd weibo,id="+ id);
			listener.onComplete(BUSINESSID_GET_COMMENTLIST, NdWeiboManager.getInstance(mContext).getNewCommentList(id));
		} else {
			debug("refreshCommentList sync,id=" + id + ",id_sina="+ id_sina);
			final CommentList ndList = NdWeiboManager
					.getInstance(mContext).getNewCommentList(id);
			// Unbound: the nd comments are returned without merging.
			if (isSinaWeiBoNotBind()) {
				listener.onComplete(BUSINESSID_GET_COMMENTLIST, ndList);
			} else{
				sinaWeiboManager.refreshCommentList(id_sina, new NdWeiboListener() {
						@Override
						public void onError(int BusinessID,
								NdWeiboException Exception) {
							listener.onError(
									BUSINESSID_GET_COMMENTLIST,
									Exception);
						}
	
						@Override
						public void onComplete(int BusinessID,
								Object Content) {
							CommentList sinaList = (CommentList) Content;
							// Merged the same way as tweets: Sina comments already linked from nd
							// comments are dropped, then the rest are inserted by creation time.
							CommentList mergedList = mergeCommentList(ndList,
									sinaList);
							if (mergedList != null
									&& mergedList.size() > 0) {
								listener.onComplete(
										BUSINESSID_GET_COMMENTLIST,
										mergedList.subList(0, PAGE_SIZE));
							} else
								listener.onComplete(
										BUSINESSID_GET_COMMENTLIST, null);
						}
					});
			}
		}
	}

	// 删除微博
	public void delTweet(final long id, final long id_sina,
			final boolean isOnlySina, final NdWeiboListener listener) {
		// The nd delete runs on the caller's thread, and the listener gets its result immediately.
		if (!isOnlySina) {
			listener.onComplete(
					Manager.BUSINESSID_DEL_TEET,
					NdWeiboManager.getInstance(mContext).deleteTweet(id));
			// The Sina copy is deleted only when a Sina id exists and Sina is bound. Its result is
			// ignored by the empty listener, so the caller never learns whether it succeeded.
			if (id_sina > 0) {
				if (!isSinaWeiBoNotBind()){
					sinaWeiboManager.delStatus(id_sina,
							new NdWeiboListener() {
								@Override
								public void onError(int BusinessID,
										NdWeiboException Exception) {
								}

								@Override
								public void onComplete(int BusinessID,
										Object Content) {
								}
							});
				}
			}
		} else {//仅发送至新浪
			// Sina-only delete needs a binding; without one, the error is reported and nothing is
			// deleted.
			if (isSinaWeiBoNotBind()) {
				listener.onError(Manager.BUSINESSID_DEL_TEET, new NdWeiboException("sina weibo not bind"));
				return;
			}
			sinaWeiboManager.delStatus(id_sina,
					new NdWeiboListener() {
						@Override
						public void onError(int BusinessID,
								NdWeiboException Exception) {
							listener.onError(
									Manager.BUSINESSID_DEL_TEET,
									Exception);
						}

						@Override
						public void onComplete(int BusinessID,
								Object Content) {
							Tweet tweet = (Tweet) Content;
							listener.onComplete(
									Manager.BUSINESSID_DEL_TEET,
									tweet);
						}
					});
		}
	}

	// 获取用户收藏的微博列表
	public void getFavoriteList(int count, int page, NdWeiboListener listener) {
		listener.onError(0,
				new NdWeiboException(mContext.getResources().getString(
						R.string.not_implemented)));
	}

	// 增加收藏
	public void postFavoriteList(final long id, NdWeiboListener listener) {
		listener.onError(0, new NdWeiboException(
				mContext.getResources().getString(R.string.not_implemented)));
	}

	// 删除收藏
	public void delFavoriteList(final long id, NdWeiboListener listener) {
		listener.onError(0, new NdWeiboException(
				mContext.getResources().getString(R.string.not_implemented)));
	}

	/**
	 * Expects ndList with its newest item first and reads that item's time as timestamp_max.
	 * Returns ndList unchanged, possibly null, when sinaList is null or empty, and appends all of
	 * sinaList to an empty or null ndList.
	 */
	private CommentList mergeCommentList(CommentList ndList,
			CommentList sinaList) {
		if (sinaList == null || sinaList.size() == 0) {
			return ndList;
		}
		int size_sina = sinaList.size();
		if (size_sina > 0) {// 如果列表不为空
			if (ndList == null) {
				ndList = new CommentList();
			}
			if (ndList.size() <= 0) {
				ndList.addAll(sinaList);
				return ndList;
			}
			final long timestamp_max = ndList.get(0).getCreateAt();
			// Removes from sinaList every comment that an nd comment already links to by Sina id,
			// so a status posted to both backends appears once.
			filterSinaComment(ndList, sinaList);
			// 删除输入列表中同时存在的sina微博
			size_sina = sinaList.size();
			if (size_sina == 0) {// 输入列表中有效sina微博为空
				return ndList;
			}
			// The last Sina item is checked. If it is newer than timestamp_max, every Sina item is
			// newer than all nd items and the block goes in front. Example: nd times [100, 80] and
			// Sina [150, 120] give 120 > 100, so addAll(0, …) yields [150, 120, 100, 80].
			if (sinaList.get(size_sina - 1).getCreateAt() <= timestamp_max) {// sina列表中有比nd小的元素
				for (int i = 0; i < size_sina; i++) {
					Comment sinaComment = sinaList.get(i);
					int pos = ndList.getAddPosOfItem(sinaComment);
					// ADDPOS_GREATER: append the remaining sina items, ADDPOS_CONTAINS: skip,
					// ADDPOS_LESS: insert at head
					if (pos == CommentList.ADDPOS_GREATER) {
						// After ADDPOS_GREATER all remaining sina items go on the end in one call. The
						// loop must stop here or those items would be added twice.
						ndList.addAll(sinaList.subList(i, size_sina));
						break;
					}
					switch (pos) {
					case CommentList.ADDPOS_CONTAINS:
						continue;
					case CommentList.ADDPOS_LESS:
						ndList.add(0, sinaComment);
						break;
					default:
						// Any other result of getAddPosOfItem is used directly as the insertion
						// index in ndList.
						ndList.add(pos, sinaComment);
						break;
					}
				}
			} else {// sina列表中无比nd小的元素
				ndList.addAll(0, sinaList);
			}
		}
		return ndList;
	}

	// 删除输入列表中同时存在的sina微博
	private void filterSinaComment(CommentList ndComment, CommentList sinaComment) {
		// A Sina id of 0 on an nd comment means it has no Sina copy, so nothing is removed for it.
		// deleteById also receives the nd comment itself.
		int len = ndComment.size();
		for (int i = 0; i < len; i++) {
			Comment comment = ndComment.get(i);
			long sinaID = comment.getId_sina();
			if (sinaID != 0) {
				sinaComment.deleteById(sinaID, comment);
			}
		}
	}

	/**
	 * Same algorithm as mergeCommentList applied to tweets, with getSinaId as the link between an
	 * nd tweet and its Sina copy.
	 */
	private TweetList mergeTweetList(TweetList ndList, TweetList sinaList) {
		if (sinaList == null || sinaList.size() == 0) {
			return ndList;
		}
		int size_sina = sinaList.size();
		if (size_sina > 0) {// 如果列表不为空
			if (ndList == null) {
				ndList = new TweetList();
			}
			if (ndList.size() <= 0) {
				ndList.addAll(sinaList);
				return ndList;
			}
			final long timestamp_max = ndList.get(0).getCreateAt();
			filterSinaWeiBo(ndList, sinaList);
			// 删除输入列表中同时存在的sina微博
			size_sina = sinaList.size();
			if (size_sina == 0) {// 输入列表中有效sina微博为空
				return ndList;
			}
			// Example: nd [100, 80] and Sina [90, 70] give 70 <= 100, so each Sina tweet is placed
			// individually using getAddPosOfItem.
			if (sinaList.get(size_sina - 1).getCreateAt() <= timestamp_max) {// sina列表中有比nd小的元素
				for (int i = 0; i < size_sina; i++) {
					Tweet sinaTweet = sinaList.get(i);
					int pos = ndList.getAddPosOfItem(sinaTweet);
					// ADDPOS_GREATER: append the remaining sina items, ADDPOS_CONTAINS: skip,
					// ADDPOS_LESS: insert at head
					if (pos == TweetList.ADDPOS_GREATER) {
						// After ADDPOS_GREATER all remaining sina tweets are appended at once, so the loop
						// has to stop.
						ndList.addAll(sinaList.subList(i, size_sina));
						break;
					}
					switch (pos) {
					case TweetList.ADDPOS_CONTAINS:
						continue;
					case TweetList.ADDPOS_LESS:
						ndList.add(0, sinaTweet);
						break;
					default:
						ndList.add(pos, sinaTweet);
						break;
					}
				}
			} else {// sina列表中无比nd小的元素
				ndList.addAll(0, sinaList);
			}
		}
		return ndList;
	}

	// 删除输入列表中同时存在的sina微博
	private void filterSinaWeiBo(TweetList ndWeiBo, TweetList sinaWeiBo) {
		// Tweets whose Sina id is 0 exist only in nd and leave the Sina list untouched.
		int len = ndWeiBo.size();
		for (int i = 0; i < len; i++) {
			Tweet tweet = ndWeiBo.get(i);
			long sinaID = tweet.getSinaId();
			if (sinaID != 0) {
				sinaWeiBo.deleteById(sinaID, tweet);
			}
		}
	}

	// id+id_sina同时为0时，接口错误,isOnlySina为真时，id不能为0
	public void getOlderCommentList(final long id, final long id_sina,
			final boolean isOnlySina, final long timestamp,
			final NdWeiboListener listener) {
		// The shared "getting more" flag is checked and set on the caller's thread before any
		// branch is chosen. Every exit path below must clear it.
		if (mbIsGettingMore) {
			debug("thread running");
		} else {
			mbIsGettingMore = true;
			debug("getOlderCommentList,id=" + id + ",id_sina=" + id_sina
					+ ",isOnlySina=" + isOnlySina);
			if (!isOnlySina) {
				// No Sina copy: the older nd comments before timestamp are delivered from a worker
				// thread without merging.
				if (id_sina <= 0) {// sina does not sync
					new Thread(new Runnable() {
						@Override
						public void run() {
							CommentList list = NdWeiboManager.getInstance(mContext)
									.getOldCommentList(id, timestamp);
							printComment(list, "getOlderCommentList:nd comment");
							listener.onComplete(BUSINESSID_GET_OLDER_COMMENTLIST, list);
							mbIsGettingMore = false;
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							final CommentList ndList = NdWeiboManager
									.getInstance(mContext).getOldCommentList(id,
											timestamp);
							printComment(ndList,
									"getOlderCommentList:nd comment");
							// Bound but the Sina fetch is skipped: the nd list is delivered and
							// the flag released here, since no Sina callback will do it.
							if (isSinaWeiBoNotBind()) {
								listener.onComplete(
										BUSINESSID_GET_OLDER_COMMENTLIST, ndList);
								mbIsGettingMore = false;
							} else{
								sinaWeiboManager.getOlderCommentList(id_sina, timestamp,
												new NdWeiboListener() {
													@Override
													public void onError(int BusinessID,
															NdWeiboException Exception) {
														listener.onError(BUSINESSID_GET_OLDER_COMMENTLIST,
																Exception);
														mbIsGettingMore = false;
													}

													@Override
													public void onComplete(
															int BusinessID,
															Object Content) {
														CommentList sinaList = (CommentList) Content;
														printComment(sinaList,
																"getOlderCommentList:sina comment");
														CommentList mergedList = mergeCommentList(
																ndList, sinaList);
														printComment(mergedList,
																"getOlderCommentList:merged comment");
														if (mergedList != null
																&& mergedList.size() > 0) {
															listener.onComplete(
																	BUSINESSID_GET_OLDER_COMMENTLIST,
																	mergedList
																			.subList(
																					0,
																					PAGE_SIZE));
														} else
															listener.onComplete(
																	BUSINESSID_GET_OLDER_COMMENTLIST,
																	null);
														mbIsGettingMore = false;
													}
												});
							}
						}
					}).start();
				}
			} else {
				//仅操作新浪
				if (isSinaWeiBoNotBind()) {
					listener.onError(BUSINESSID_GET_OLDER_COMMENTLIST, new NdWeiboException("sina weibo not bind"));
					// Cleared before the early return; otherwise every later "older" request would
					// be dropped as still running.
					mbIsGettingMore = false;
					return;
				}
				// In Sina-only mode, id is the Sina status id, and the Sina list is delivered
				// without merging.
				sinaWeiboManager.getOlderCommentList(id, timestamp,
						new NdWeiboListener() {
							@Override
							public void onError(int BusinessID,
									NdWeiboException Exception) {
								listener.onError(
										BUSINESSID_GET_OLDER_COMMENTLIST,
										Exception);
								mbIsGettingMore = false;
							}

							@Override
							public void onComplete(int BusinessID,
									Object Content) {
								CommentList sinaList = (CommentList) Content;
								printComment(sinaList,
										"getOlderCommentList:sina comment");
								listener.onComplete(
										BUSINESSID_GET_OLDER_COMMENTLIST,
										sinaList);
								mbIsGettingMore = false;
							}
						});
			}
		}
	}

	public void postComment(final String content, final long id,
			final long id_sina, final boolean isOnlySina,
			final boolean comment_ori, final NdWeiboListener listener) {
		debug("postComment,id=" + id + ",id_sina=" + id_sina + ",isOnlySinae="
				+ isOnlySina);
		if (!isOnlySina) {
			// No Sina id: the comment is posted to nd only on a new thread, with 0 as the Sina
			// comment id.
			if (id_sina <= 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(
								Manager.BUSINESSID_POST_COMMENT,
								NdWeiboManager.getInstance(mContext)
										.postComment(id, content, 0/* cid_sina */));
					}
				}).start();
			} else {
				// A Sina id exists but Sina is not bound: this falls back to the same nd-only
				// post.
				if (isSinaWeiBoNotBind()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(
									Manager.BUSINESSID_POST_COMMENT,
									NdWeiboManager.getInstance(mContext)
											.postComment(id, content, 0/* cid_sina */));
						}
					}).start();
				} else
					sinaWeiboManager.postComment(content, id_sina,
							comment_ori, new NdWeiboListener() {
								@Override
								public void onError(int BusinessID,
										NdWeiboException Exception) {
									listener.onError(
											Manager.BUSINESSID_POST_COMMENT,
											Exception);
								}

								@Override
								public void onComplete(int BusinessID,
										Object Content) {
									Comment comment = (Comment) Content;
									listener.onComplete(
											Manager.BUSINESSID_POST_COMMENT,
											NdWeiboManager.getInstance(mContext)
													.postComment(id, content,
															comment.getId()));
								}
							});
			}
		} else {//仅发送至新浪
			if (isSinaWeiBoNotBind()) {
				listener.onError(Manager.BUSINESSID_POST_COMMENT, new NdWeiboException("sina weibo not bind"));
				return;
			}
			// In Sina-only mode, id is the Sina status id, and the raw Sina result is passed to
			// the listener as is.
			sinaWeiboManager.postComment(content, id,
					comment_ori, new NdWeiboListener() {
						@Override
						public void onError(int BusinessID,
								NdWeiboException Exception) {
							listener.onError(
									Manager.BUSINESSID_POST_COMMENT,
									Exception);
						}

						@Override
						public void onComplete(int BusinessID,
								Object Content) {
							listener.onComplete(
									Manager.BUSINESSID_POST_COMMENT,
									Content);
						}
					});
		}
	}

	public void delComment(final long cid, final long cid_sina,
			final boolean isOnlySina, final NdWeiboListener listener) {
		// The nd delete runs on the caller's thread and is reported at once. The Sina delete that
		// follows is fire-and-forget, with its outcome ignored.
		if (!isOnlySina) {
			listener.onComplete(
					Manager.BUSINESSID_DEL_COMMENT,
					NdWeiboManager.getInstance(mContext).deleteComment(cid));
			if (cid_sina > 0) {
				if (!isSinaWeiBoNotBind()){
					sinaWeiboManager.delComment(cid_sina,
							new NdWeiboListener() {
								@Override
								public void onError(int BusinessID,
										NdWeiboException Exception) {
								}

								@Override
								public void onComplete(int BusinessID,
										Object Content) {
								}
							});
				}
			}
		} else {//仅发送至新浪
			if (isSinaWeiBoNotBind()) {
				listener.onError(Manager.BUSINESSID_DEL_COMMENT, new NdWeiboException("sina weibo not bind"));
				return;
			}
			sinaWeiboManager.delComment(cid_sina,
					new NdWeiboListener() {
						@Override
						public void onError(int BusinessID,
								NdWeiboException Exception) {
							listener.onError(
									Manager.BUSINESSID_DEL_COMMENT,
									Exception);
						}

						@Override
						public void onComplete(int BusinessID,
								Object Content) {
							Comment comment = (Comment) Content;
							listener.onComplete(
									Manager.BUSINESSID_DEL_COMMENT,
									comment);
						}
					});
		}
	}

	public void replyComment(final long cid, final long id,
			final long cid_sina, final long id_sina, final boolean isOnlySina,
			final String comment, final boolean without_mention,
			final boolean comment_ori, final NdWeiboListener listener) {
		debug("replyComment,cid=" + cid + ",cid_sina=" + cid_sina + ",id="
				+ id + ",id_sina=" + id_sina + ",isOnlySina=" + isOnlySina);
		if (!isOnlySina) {
			// Unlike postComment, the nd reply is made first with a Sina id of 0, and its result
			// reaches the listener before the Sina reply is even sent. The Sina reply's outcome is
			// ignored.
			new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(
							Manager.BUSINESSID_REPLY_COMMENT,
							NdWeiboManager.getInstance(mContext).replyComment(
									cid, comment, 0));
					if (cid_sina > 0) {
						if (!isSinaWeiBoNotBind()){
							sinaWeiboManager
									.replyComment(cid_sina, id_sina,
											comment, without_mention,
											comment_ori,
											new NdWeiboListener() {
												@Override
												public void onError(int BusinessID,
														NdWeiboException Exception) {
												}

												@Override
												public void onComplete(int BusinessID,
														Object Content) {
												}
											});
						}
					}
				}
			}).start();
		} else {//仅发送至新浪
			if (isSinaWeiBoNotBind()) {
				listener.onError(Manager.BUSINESSID_REPLY_COMMENT, new NdWeiboException("sina weibo not bind"));
				return;
			}
			// In Sina-only mode, cid and id are the Sina comment and status ids.
			sinaWeiboManager.replyComment(cid, id, comment,
					without_mention, comment_ori, new NdWeiboListener() {
						@Override
						public void onError(int BusinessID,
								NdWeiboException Exception) {
							listener.onError(
									Manager.BUSINESSID_REPLY_COMMENT,
									Exception);
						}

						@Override
						public void onComplete(int BusinessID,
								Object Content) {
							Comment comment = (Comment) Content;
							listener.onComplete(
									Manager.BUSINESSID_REPLY_COMMENT,
									comment);
						}
					});
		}
	}

	/**
	 * The user comes from nd only; the lookup runs on a new thread and its duration is logged.
	 */
	public void getUser(final long uid, final NdWeiboListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				long now = System.currentTimeMillis();
				User user = NdWeiboManager.getInstance(mContext).getUser(uid);
				listener.onComplete(BUSINESSID_GET_USER, user);
				debug("used=" + (System.currentTimeMillis() - now));
			}
		}).start();
	}

	/**
	 * A single follow is a one-item batch, and the user is also added to the Sina group.
	 */
	public boolean follow(long uid) throws WeiBoException {
		ArrayList<Long> uids = new ArrayList<Long>();
		uids.add(uid);
		return follow(uids, true);
	}

	/**
	 * The nd follow runs first and decides the result. A null list returns false and no Sina
	 * follow is attempted. Otherwise each followed user with a nonzero Sina uid is followed on
	 * Sina asynchronously, with outcomes only logged, so true reflects nd alone.
	 */
	public boolean follow(ArrayList<Long> uids, boolean addToGroup)
			throws WeiBoException {
		// 先执行nd关注
		ArrayList<AttentionUserInfo> followedList = NdWeiboManager.getInstance(mContext).followNd(uids);
		if (followedList != null) {
			for (AttentionUserInfo userInfo : followedList) {
				final long sinaId = userInfo.sinaUid;
				if (sinaId != 0) {
					followSina(sinaId, addToGroup);
				}
			}
		} else
			return false;
		return true;
	}

	/**
	 * Does nothing when Sina is not bound. The group step runs only after the Sina follow
	 * succeeds, because it is started from that success callback.
	 */
	public void followSina(final long sinaId, final boolean addToGroup) {
		if (isSinaWeiBoNotBind())
			return;
		sinaWeiboManager.addSinaFollow(sinaId, "", new NdWeiboListener() {
			@Override
			public void onError(int BusinessID, NdWeiboException Exception) {
				debug("followSina:uid=" + sinaId + ",error:"
						+ Exception.getMessage());
			}

			@Override
			public void onComplete(int BusinessID, Object Content) {
				debug("followSina:uid=" + sinaId + ",success:" + Content);
				if (addToGroup) {// 同时加入分组
					sinaWeiboManager.addToGroup(sinaId,
							new NdWeiboListener() {
								@Override
								public void onError(int BusinessID,
										NdWeiboException Exception) {
									debug("addToGroup:uid=" + sinaId
											+ ",error:" + Exception.getMessage());
								}

								@Override
								public void onComplete(int BusinessID,
										Object Content) {
									debug("addToGroup:uid=" + sinaId
											+ ",success:" + Content);
								}
							});
				}
			}
		});
	}

	/**
	 * A single unfollow is a one-item batch; unlike follow, there is no group step.
	 */
	public boolean unFollow(long uid) throws WeiBoException {
		ArrayList<Long> uids = new ArrayList<Long>();
		uids.add(uid);
		return unFollow(uids);
	}

	/**
	 * Returns false only when nd reports no list; Sina unfollows for linked users are started but
	 * their results are only logged.
	 */
	public boolean unFollow(ArrayList<Long> uids) throws WeiBoException {
		ArrayList<AttentionUserInfo> unfollowedList = NdWeiboManager.getInstance(mContext)
				.unFollowNd(uids);
		if (unfollowedList != null) {
			for (AttentionUserInfo userInfo : unfollowedList) {
				final long sinaId = userInfo.sinaUid;
				if (sinaId != 0) {
					unFollowSina(sinaId);
				}
			}
		} else
			return false;
		return true;
	}

	public void unFollowSina(final long sinaId) {
		if (isSinaWeiBoNotBind())
			return;
		sinaWeiboManager.sinaUnFollow(sinaId, "", new NdWeiboListener() {
			@Override
			public void onError(int BusinessID, NdWeiboException Exception) {
				debug("unfollowSina:uid=" + sinaId + ",error:"
						+ Exception.getMessage());
			}

			@Override
			public void onComplete(int BusinessID, Object Content) {
				debug("unfollowSina:uid=" + sinaId + ",success:" + Content);
			}

		});
	}

	/**
	 * Does nothing when Sina is not bound; the result of adding to the group is discarded by the
	 * empty listener.
	 */
	public void addToGroup(long list_id, long uidToAdd) {
		if (isSinaWeiBoNotBind())
			return;
		sinaWeiboManager.addToGroup(list_id, uidToAdd,
				new NdWeiboListener() {
					@Override
					public void onError(int BusinessID,
							NdWeiboException Exception) {
					}

					@Override
					public void onComplete(int BusinessID, Object Content) {
					}
				});
	}

	/**
	 * Same as addToGroup for several uids in one Sina call; the outcome is also discarded.
	 */
	public void addToGroupBatch(long list_id, long[] uidsToAdd) {
		if (isSinaWeiBoNotBind())
			return;
		sinaWeiboManager.addToGroupBatch(list_id, uidsToAdd,
				new NdWeiboListener() {
					@Override
					public void onError(int BusinessID,
							NdWeiboException Exception) {
					}

					@Override
					public void onComplete(int BusinessID, Object Content) {
					}
				});
	}

	/**
	 * This Sina call is synchronous and may throw NdWeiboException; the exception is caught and
	 * its stack trace printed, so callers get no signal of failure.
	 */
	public void refreshGroup() {
		if (isSinaWeiBoNotBind())
			return;
		try {
			sinaWeiboManager.refreshGroup();
		} catch (NdWeiboException e) {
			e.printStackTrace();
		}
	}

	private void debug(String msg) {
		// Every debug message in this class goes to the Android log at debug level under the tag
		// "debug".
		android.util.Log.d("debug", msg);
	}

	private boolean isEmpty(TweetList tweetList) {
		// True for a null list as well as an empty one.
		return (tweetList == null || tweetList.size() == 0);
	}

	private void printTimeline(TweetList list, String tag) {
		if (list == null || list.size() == 0) {
			android.util.Log.d("debug", tag + " empty");
		} else {
			// Logs at most PAGE_SIZE tweets, each with its time, id, Sina id and Sina-only flag,
			// between a header and an end marker.
			int len = Math.min(list.size(), PAGE_SIZE);
			android.util.Log.d("debug", tag + " timeline is follow:");
			for (int i = 0; i < len; i++)
				android.util.Log.d("debug", "NO" + i + ":"
						+ list.get(i).getCreateAt() + ",id=" + list.get(i).getId()
						+ ",sina_id=" + list.get(i).getSinaId() + ",isOnlySina="+list.get(i).isOnlySina());
			android.util.Log.d("debug", tag
					+ " timeline end===============================");
		}
	}

	private void printComment(CommentList list, String tag) {
		if (list == null || list.size() == 0) {
			android.util.Log.d("debug", tag + " empty");
		} else {
			// Logs at most PAGE_SIZE comments with time, id and Sina id; an empty or null list
			// logs one "empty" line.
			int len = Math.min(list.size(), PAGE_SIZE);
			android.util.Log.d("debug", tag + " commentlist is follow:");
			for (int i = 0; i < len; i++)
				android.util.Log.d("debug", "NO" + i + ":"
						+ list.get(i).getCreateAt() + ",id=" + list.get(i).getId()
						+ ",sina_id=" + list.get(i).getId_sina());
			android.util.Log.d("debug", tag
					+ " commentlist end===============================");
		}
	}

	private void printUserList(TweetList list, String tag) {
		android.util.Log.d("debug", tag + " userTweetList as follow:");
		for (int i = 0; i < list.size(); i++) {
			// Logs every item with a zero-padded index, so item 3 is printed as "No  03" followed
			// by its time and text.
			android.util.Log.d("debug", String.format("No  %02d", i) + "  "
					+ list.get(i).getCreateAt() + "," + list.get(i).getText());
		}
	}
}
