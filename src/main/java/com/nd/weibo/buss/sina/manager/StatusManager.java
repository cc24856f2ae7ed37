/*
 * Wraps Sina Weibo status and comment API calls in one process-wide singleton, checking each
 * request with isRequestDenied before sending it and recording it with addLimitCount once its
 * callback fires. User timelines and comment lists are cached in the local database, newest first.
 * Refresh methods fetch items newer than the newest cached id and rewrite the cache. The getOlder
 * methods serve pages from the cache and ask the server for older items only when too few remain.
 * Friends timeline, group and follow operations are forwarded to GroupManager, and every result or
 * error reaches the caller asynchronously through NdWeiboListener.
 */
package com.nd.weibo.buss.sina.manager;

import android.content.Context;
import android.util.Log;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.db.SinaWeiboDatabase;
import com.nd.weibo.buss.sina.db.SinaWeiboDbHelper;
import com.nd.weibo.buss.sina.parser.json.CommentListParser;
import com.nd.weibo.buss.sina.parser.json.CommentParser;
import com.nd.weibo.buss.sina.parser.json.StatusListParser;
import com.nd.weibo.buss.sina.parser.json.StatusParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.SinaGroupList;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusManager extends BaseSinaManager{
	
	/**
	 * Threshold used only by refreshCommentList: with an empty local cache, a first response
	 * holding more than this many comments, but fewer than PAGE_SIZE, triggers a second, older
	 * fetch through getMore.
	 */
	private static final int MIN_SIZE = 17;

	/**
	 * Lazily created by getInstance and set back to null by clearInstance; every public entry
	 * point works on this one object.
	 */
	private static StatusManager statusManager = null;
	
	/**
	 * Static, so it outlives clearInstance; postStatus and repostStatus prepend their results and
	 * delStatus removes by id.
	 */
	private static TweetList statusList_friends = new TweetList();

	/**
	 * Replaced wholesale by each successful refreshStatusList_public; it is never merged with
	 * earlier results.
	 */
	private static TweetList statusList_public = new TweetList();
	
	/**
	 * Set by refreshCommentList to the newest cached comment id, or 0 when nothing is cached, then
	 * copied into a final local so the callback sees a fixed value.
	 */
	private long mLatestCommentId = 0;

	private StatusesAPI statusesAPI = null;
	
	private CommentsAPI commentsAPI = null;

	private GroupManager mGroupManager = null;

	/**
	 * Runs only on first getInstance or after clearInstance, so the user-tweet and comment tables
	 * are emptied once per instance while the group tweet table is left for clearInstance to
	 * handle.
	 */
	private StatusManager(Context context,
			Oauth2AccessTokenEx oauth2AccessTokenEx) {
		mContext = context;
		statusesAPI = new StatusesAPI(oauth2AccessTokenEx);
		commentsAPI = new CommentsAPI(oauth2AccessTokenEx);
		mAccountAPI = new AccountAPI(oauth2AccessTokenEx);		
		// mContext is assigned first because getLimitStatus is handed it here.
		getLimitStatus(mContext);
		// The database instance is keyed by both the app-level uid and the Sina uid from the
		// token, so caches of different accounts stay apart.
		mSinaWeiboDatabase = SinaWeiboDatabase.getInstance(context,
				GlobalSetting.getUid(context),oauth2AccessTokenEx.getSinaUid());
		// 每次登陆,都将数据库的tweet_user,comment清空
		mSinaWeiboDatabase.clear(SinaWeiboDbHelper.TWEET_TABLE_USER);
		mSinaWeiboDatabase.clear(SinaWeiboDbHelper.COMMENT_TABLE);

		// Friends-timeline and group calls below are all forwarded to this manager, which is built
		// with the same token.
		mGroupManager = GroupManager.getInstance(context, oauth2AccessTokenEx);
	}
	
	/**
	 * The token is read only when the instance is created; later calls with another token still
	 * get the instance bound to the first one, though mContext is replaced on every call.
	 */
	public static StatusManager getInstance(Context context,
			Oauth2AccessTokenEx oauth2AccessTokenEx) {
		if (statusManager == null) {
			statusManager = new StatusManager(context, oauth2AccessTokenEx);
		}

		StatusManager.statusManager.mContext = context;
		return StatusManager.statusManager;
	}

	/**
	 * 清除单例，并清空分组微博表和分组列表
	 */
	public static void clearInstance() {
		if (statusManager != null) {
			statusManager.mSinaWeiboDatabase.clear(SinaWeiboDbHelper.TWEET_TABLE_GROUP);
			SinaGroupList.clearInstance();
			// After this the next getInstance builds a new instance, whose constructor empties the
			// user-tweet and comment tables again.
			statusManager = null;
		}
	}

	/**
	 * force is passed straight through; caching of the friends timeline is left to GroupManager.
	 */
	public void refreshStatusList_friends(boolean force,
			final NdWeiboListener listener) {
		mGroupManager.refreshGroupFriendsTimeLine(force, listener);
	}

	public void getOlderStatusList_friends(long timestamp,
			final NdWeiboListener listener) {		
		mGroupManager.getOlderGroupFriendsTimeLine(timestamp, listener);
	}

	/**
	 * Fetches tweets newer than the newest cached one for uid, merges them on top of the cache,
	 * rewrites the cache with the first page and returns that page.
	 */
	public void refreshStatusList_user(final long uid,
			final NdWeiboListener listener) {

		final int RESULTCODE = 0;

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		// Stays 0 when nothing is cached, so the request carries no lower id bound and gets the
		// newest page.
		long latest_tweetId = 0;
		// 直接从数据库获得本地数据
		final TweetList statusList_user = mSinaWeiboDatabase
				.getUserTweetList(uid);
		if (!statusList_user.isEmpty()) {
			// The cached list is newest first, so position 0 holds the largest id.
			latest_tweetId = statusList_user.get(0).getId();
		}
		// 每次取20个顶部的微博数据
		statusesAPI.userTimeline(uid, latest_tweetId, 0, PAGE_SIZE, 1, false,
				WeiboAPI.FEATURE.ALL, false, new RequestListener() {
					@Override
					public void onIOException(IOException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onError(WeiboException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream arg0) {
					}

					@Override
					public void onComplete(String arg0) {

						try {

							final JSONObject json = new JSONObject(arg0);
							final JSONArray jsonArray = json
									.getJSONArray("statuses");
							final TweetList s_l = new StatusListParser()
									.parse(jsonArray);
							int count = s_l.size();
							if (count > 0) {
								// Newer tweets go in front to keep the list newest first.
								statusList_user.addAll(0, s_l);
							}
							// Only the first page is stored back: with PAGE_SIZE 20, 20 cached
							// plus 5 new makes 25, and the 5 oldest are dropped from the cache and
							// from the result.
							TweetList r = statusList_user.subList(0, PAGE_SIZE);
							// Rows for this uid are deleted before the insert so the page is not
							// stored twice.
							mSinaWeiboDatabase.clearUserTweetlistByUid(uid);
							mSinaWeiboDatabase.insertTweetList(r,
									RESULTCODE,
									SinaWeiboDbHelper.TWEET_TABLE_USER, uid);
							listener.onComplete(RESULTCODE, r);
						} catch (JSONException e) {
							listener.onError(RESULTCODE, new NdWeiboException(e));
						}
						// Reached after both success and a JSON failure, so each completed request
						// is counted once.
						addLimitCount(RESULTCODE);
					}

				});

	}

	/**
	 * Pages backwards from the tweet at timestamp, using the cache when it holds a full page
	 * beyond it and the server otherwise.
	 */
	public void getOlderStatusList_user(final long uid, long timestamp,
			final NdWeiboListener listener) {
		final int RESULTCODE = 0;
		final TweetList statusList_user = mSinaWeiboDatabase
				.getUserTweetList(uid);
		Log.d("debug","uid="+uid+",get old data from user_tweetlist:"+statusList_user.size());
		// An empty cache ends here with the empty list, before the quota check and with no request
		// sent.
		if (statusList_user.size() == 0) {
			listener.onComplete(RESULTCODE, statusList_user);
			return;
		}

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		// The timestamp is mapped to a cached tweet, and the page starts just after it.
		long statusID = statusList_user.getTweetIDByTimestamp(timestamp);
		final int index = statusList_user.indexOfTweet(statusID) + 1;
		// Example with PAGE_SIZE 20: 50 cached and the anchor at position 9 gives index 10; 40
		// remain, so positions 10 to 29 are served from cache.
		if (statusList_user.size() - index >= PAGE_SIZE) {
			listener.onComplete(RESULTCODE, statusList_user.subList(index,
					index + PAGE_SIZE));
			return;
		}
		// 取最后一个微博的id来作为max_id来获取历史信息
		long maxID = statusList_user.get(statusList_user.size() - 1).getId() - 1;
		
		Log.d("debug","statusID="+statusID+",maxId="+maxID+",real uid="+uid);
		
		statusesAPI.userTimeline(uid, 0, maxID, PAGE_SIZE, 1, false, WeiboAPI.FEATURE.ALL,
				false, new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onError(WeiboException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream arg0) {
					}

					@Override
					public void onComplete(String arg0) {
						try {
							final JSONObject json = new JSONObject(arg0);
							final JSONArray jsonArray = json
									.getJSONArray("statuses");
							final TweetList s_l = new StatusListParser()
									.parse(jsonArray);

							int count = s_l.size();
							if (count > 0) {
								// Older tweets are appended at the tail and added to the table
								// without clearing it, unlike the refresh path.
								statusList_user.addAll(s_l);

								mSinaWeiboDatabase
										.insertTweetList(
												s_l,
												RESULTCODE,
												SinaWeiboDbHelper.TWEET_TABLE_USER,
												uid);
							}
							// The page is cut from the same index after the append, so it mixes
							// the cached tail with the new tweets.
							TweetList r = statusList_user.subList(index,
									index + PAGE_SIZE);
							listener.onComplete(RESULTCODE, r);
						} catch (JSONException e) {
							listener.onError(RESULTCODE, new NdWeiboException(e));
						}
						addLimitCount(RESULTCODE);
					}
				});
	}

	/**
	 * Public timeline is neither cached in the database nor checked against stored ids; each call
	 * fetches one fresh page.
	 */
	public void refreshStatusList_public(final NdWeiboListener listener) {

		final int RESULTCODE = 0;

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		statusesAPI.publicTimeline(PAGE_SIZE, 1, false, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				listener.onError(RESULTCODE, new NdWeiboException(arg0.getMessage(),
								arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onError(WeiboException arg0) {
				listener.onError(RESULTCODE, new NdWeiboException(arg0.getMessage(),
								arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
			}

			@Override
			public void onComplete(String arg0) {

				try {

					final JSONObject json = new JSONObject(arg0);

					final JSONArray jsonArray = json.getJSONArray("statuses");
					statusList_public = new StatusListParser().parse(jsonArray);
					listener.onComplete(RESULTCODE, statusList_public);
				} catch (JSONException e) {
					listener.onError(RESULTCODE, new NdWeiboException(e));
				}

				addLimitCount(RESULTCODE);
			}
		});
	}

	/**
	 * The quota check and count use TYPE_TWEET, but the listener always receives code 0.
	 */
	public void postStatus(String content, String picture_path, String lat,
			String lon, final NdWeiboListener listener) {
		final int RESULTCODE = LimitManager.TYPE_TWEET; // 发布微博

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		RequestListener reqListener = new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				listener.onError(0, new NdWeiboException(arg0.getMessage(),
						arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onError(WeiboException arg0) {
				listener.onError(0, new NdWeiboException(arg0.getMessage(),
						arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
			}

			@Override
			public void onComplete(String arg0) {
				try {

					final JSONObject json = new JSONObject(arg0);
					Tweet result_status = new StatusParser().parse(json);
					// The created tweet is prepended to the static friends list; the database is
					// not touched.
					statusList_friends.add(0, result_status);
					listener.onComplete(0, result_status);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(RESULTCODE);
			}

		};

		// A picture path that is neither null nor empty selects upload with the image; otherwise
		// update sends text and location only.
		if (picture_path != null && !picture_path.equals(""))

			statusesAPI.upload(content, picture_path, lat, lon, reqListener);
		else

			statusesAPI.update(content, lat, lon, reqListener);
	}

	/**
	 * Same flow as postStatus: quota under TYPE_TWEET, listener code 0, and the returned tweet
	 * prepended to the friends list.
	 */
	public void repostStatus(long statusId, String status,
			WeiboAPI.COMMENTS_TYPE is_comment, final NdWeiboListener listener) {
		final int RESULTCODE = LimitManager.TYPE_TWEET; // 转发微博

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		statusesAPI.repost(statusId, status, is_comment, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				listener.onError(0, new NdWeiboException(arg0 .getMessage(),
								arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onError(WeiboException arg0) {
				listener.onError(0, new NdWeiboException(arg0 .getMessage(),
								arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
			}

			@Override
			public void onComplete(String arg0) {
				try {
					final JSONObject json = new JSONObject(arg0);
					Tweet result_status = new StatusParser().parse(json);
					statusList_friends.add(0, result_status);
					listener.onComplete(0, result_status);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(RESULTCODE);
			}
		});

	}

	/**
	 * The server echoes the deleted tweet, and its parsed id is what gets removed from the friends
	 * list.
	 */
	public void delStatus(long statusId, final NdWeiboListener listener) {
		final int RESULTCODE = LimitManager.TYPE_TWEET; // 删除微博

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		statusesAPI.destroy(statusId, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				listener.onError(0, new NdWeiboException(arg0.getMessage(),
						arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onError(WeiboException arg0) {
				listener.onError(0, new NdWeiboException(arg0.getMessage(),
						arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
			}

			@Override
			public void onComplete(String arg0) {
				try {
					final JSONObject json = new JSONObject(arg0);
					Tweet result_status = new StatusParser().parse(json);
					statusList_friends.removeItemByID(result_status.getId());
					listener.onComplete(0, result_status);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(RESULTCODE);
			}
		});

	}

	/**
	 * Unlike getOlderCommentList, the quota is checked before the cache is read, so a denied call
	 * sends nothing even when comments are cached.
	 */
	public void refreshCommentList(final long id,
			final NdWeiboListener listener) {
		final int RESULTCODE = 0;

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		final CommentList commentList = mSinaWeiboDatabase.getCommentList(id);
		Log.d("debug", "local commentlist for "+id+":"+commentList.size());

		// Reset on every call so an id from an earlier tweet never leaks into this request.
		mLatestCommentId = 0;
		if (!commentList.isEmpty()) {
			mLatestCommentId = commentList.get(0).getId();
		}
		final long sinceCommentId = mLatestCommentId;
		// The request asks only for comments newer than sinceCommentId, capped at one page.
		commentsAPI.show(id, sinceCommentId, 0, PAGE_SIZE, 1,
				WeiboAPI.AUTHOR_FILTER.ALL, new RequestListener() {
					@Override
					public void onIOException(IOException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onError(WeiboException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream arg0) {
					}

					@Override
					public void onComplete(String arg0) {

						try {
							final JSONObject json = new JSONObject(arg0);
							final JSONArray jsonArray = json
									.getJSONArray("comments");
							final CommentList commentListFirstTime = new CommentListParser()
									.parse(jsonArray);
							
							if(!commentListFirstTime.isEmpty()){
								int size = commentListFirstTime.size();
								// A full page replaces the cached list instead of joining it, so
								// no previously cached comment survives in the list or table.
								if(size == PAGE_SIZE){
									// 满一页，直接替换本地数据
									commentList.clear();
									commentList.addAll(commentListFirstTime);
								}else{
									//1、本地无数据且返回数量接近一页时，再向前多取一页
									if(sinceCommentId==0 && size > MIN_SIZE){
										printComment(commentListFirstTime,"get commentlist first time:");
										// Counted here because the return below skips the count at
										// the end of this callback.
										addLimitCount(RESULTCODE);
										// The oldest returned id becomes getMore's max_id, and the
										// partial list is passed along to be extended.
										getMore(id,0,commentListFirstTime.get(size-1).getId(),listener,commentListFirstTime);
										return;
									}
									//2、本地有新数据的情况
									commentList.addAll(0, commentListFirstTime);
								}								
								// The stored rows for this tweet are replaced with the updated
								// local list.
								mSinaWeiboDatabase.clearCommentByTweetId(id);
								mSinaWeiboDatabase.insertCommentList(commentList, id);
							}
							// When the response is empty the cache is left as it was, and the
							// first cached page is returned.
							CommentList r = commentList.subList(0,PAGE_SIZE);
							listener.onComplete(RESULTCODE, r);
						} catch (JSONException e) {
							listener.onError(RESULTCODE, new NdWeiboException(e));
						}
						addLimitCount(RESULTCODE);
					}

				});
	}

	/**
	 * Fetches one page older than max_id, appends it to commentListFirstTime, rewrites this
	 * tweet's cached comments and returns the first page; since_id only appears in the log and the
	 * request always sends 0.
	 */
	private void getMore(final long id, final long since_id, final long max_id,
			final NdWeiboListener listener,
			final CommentList commentListFirstTime) {
		
		Log.d("debug","getmore:id="+id+",since_id="+since_id+",max_id="+max_id);

		final int RESULTCODE = 0;
		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		// max_id minus 1 keeps the oldest comment of the first page out of this response.
		commentsAPI.show(id, 0, max_id-1, PAGE_SIZE, 1,
				WeiboAPI.AUTHOR_FILTER.ALL, new RequestListener() {
					@Override
					public void onIOException(IOException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onError(WeiboException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream arg0) {
					}

					@Override
					public void onComplete(String arg0) {
						try {
							JSONObject json = new JSONObject(arg0);
							JSONArray jsonArray = json.getJSONArray("comments");
							CommentList r = new CommentListParser()
									.parse(jsonArray);
							if (r != null && r.size() > 0) {
								commentListFirstTime.addAll(r);
							}
							//清空本id评论
		   					mSinaWeiboDatabase.clearCommentByTweetId(id);
		   					//新评论入库
		   					mSinaWeiboDatabase.insertCommentList(commentListFirstTime, id);
							CommentList result = commentListFirstTime.subList(
									0, PAGE_SIZE);
														
							listener.onComplete(RESULTCODE, result);
						} catch (JSONException e) {
							listener.onError(RESULTCODE, new NdWeiboException(e));
						}
						addLimitCount(RESULTCODE);
					}
				});
	}

	/**
	 * Pages backwards through a tweet's comments from the one at timestamp, using the cache first
	 * and the server for the rest.
	 */
	public void getOlderCommentList(final long id, long timestamp,
			final NdWeiboListener listener) {
		final int RESULTCODE = 0;

		final CommentList commentList = mSinaWeiboDatabase.getCommentList(id);
		// An empty cache returns immediately with no quota check and no request.
		if (commentList.size() == 0) {
			listener.onComplete(RESULTCODE, commentList);
			return;
		}

		final int index = commentList.indexOfTweet(commentList
				.getTweetIDByTimestamp(timestamp)) + 1;
		Log.d("debug","total size="+commentList.size()+",index="+index);
		// Same arithmetic as the user timeline: a full page beyond index is served straight from
		// the cache.
		if (commentList.size() - index >= PAGE_SIZE) {
			listener.onComplete(RESULTCODE, commentList.subList(index,
					index + PAGE_SIZE));
			return;
		}

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		long oldestID = 0;
		if (!commentList.isEmpty()) {
			// One below the oldest cached comment id, so the response starts past what is held.
			oldestID = commentList.get(commentList.size() - 1).getId()-1;
		}
		
		Log.d("debug","index="+index+",oldestID="+oldestID+",id="+id+",timestamp="+timestamp);
		commentsAPI.show(id, 0, oldestID, PAGE_SIZE,
				1, WeiboAPI.AUTHOR_FILTER.ALL, new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onError(WeiboException arg0) {
						listener.onError(RESULTCODE, new NdWeiboException(arg0
								.getMessage(), arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream arg0) {
					}

					@Override
					public void onComplete(String arg0) {
						try {
							JSONObject json = new JSONObject(arg0);
							JSONArray jsonArray = json.getJSONArray("comments");
							CommentList r = new CommentListParser()
									.parse(jsonArray);
							if (r != null && r.size() > 0) {
								// New rows are added without clearing the table, since they are
								// all older than what is stored.
								commentList.addAll(r);
								// 新评论入库
								mSinaWeiboDatabase.insertCommentList(r, id);
							}
							// The page is cut from the original index, so it spans the cached tail
							// and the appended comments.
							CommentList result = commentList.subList(index,
									index + PAGE_SIZE);
							listener.onComplete(RESULTCODE, result);
						} catch (JSONException e) {
							listener.onError(RESULTCODE, new NdWeiboException(e));
						}
						addLimitCount(RESULTCODE);
					}
				});
	}

	/**
	 * The created comment is returned to the listener but is not added to the cached comment list.
	 */
	public void postComment(String comment, long id, boolean comment_ori,
			final NdWeiboListener listener) {
		// Quota is tracked under TYPE_COMMENT while the listener always receives code 0.
		final int RESULTCODE = LimitManager.TYPE_COMMENT; // 发布评论

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		commentsAPI.create(comment, id, comment_ori,
				new RequestListener() {
					@Override
					public void onIOException(IOException arg0) {
						listener.onError(0, new NdWeiboException(arg0 .getMessage(),arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onError(WeiboException arg0) {
						listener.onError(0, new NdWeiboException(arg0 .getMessage(),arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream arg0) {
					}

					@Override
					public void onComplete(String arg0) {

						try {
							final JSONObject json = new JSONObject(arg0);
							Comment result_comment = new CommentParser()
									.parse(json);
							listener.onComplete(0, result_comment);
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(RESULTCODE);
					}
				});
	}

	/**
	 * The deleted comment is returned as parsed, and the local comment cache is left unchanged.
	 */
	public void delComment(long cid, final NdWeiboListener listener) {
		final int RESULTCODE = LimitManager.TYPE_COMMENT; // 删除评论

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		commentsAPI.destroy(cid, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				listener.onError(0, new NdWeiboException(arg0.getMessage(),
						arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onError(WeiboException arg0) {
				listener.onError(0, new NdWeiboException(arg0.getMessage(),
						arg0.getCause()));
				addLimitCount(RESULTCODE);
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
			}

			@Override
			public void onComplete(String arg0) {

				try {
					final JSONObject json = new JSONObject(arg0);
					Comment result_comment = new CommentParser().parse(json);
					listener.onComplete(0, result_comment);
				} catch (JSONException e) {
					listener.onError(0, new NdWeiboException(e));
				}
				addLimitCount(RESULTCODE);
			}
		});

	}

	/**
	 * Replies are created under tweet id in answer to comment cid, sharing the TYPE_COMMENT quota
	 * with post and delete.
	 */
	public void replyComment(long cid, long id, String comment,
			boolean without_mention, boolean comment_ori,
			final NdWeiboListener listener) {
		final int RESULTCODE = LimitManager.TYPE_COMMENT; // 回复评论

		if (isRequestDenied(RESULTCODE, listener)) {
			return;
		}

		commentsAPI.reply(cid, id, comment, without_mention, comment_ori,
				new RequestListener() {
					@Override
					public void onIOException(IOException arg0) {
						listener.onError(0, new NdWeiboException(arg0.getMessage(),
										arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onError(WeiboException arg0) {
						listener.onError(0, new NdWeiboException(arg0.getMessage(),
										arg0.getCause()));
						addLimitCount(RESULTCODE);
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream arg0) {
					}

					@Override
					public void onComplete(String arg0) {

						try {
							final JSONObject json = new JSONObject(arg0);
							Comment result_comment = new CommentParser()
									.parse(json);
							listener.onComplete(0, result_comment);
						} catch (JSONException e) {
							listener.onError(0, new NdWeiboException(e));
						}
						addLimitCount(RESULTCODE);
					}
				});
	}

	/**
	 * Debug helper that logs at most the first 20 entries with creation time, id and Sina id.
	 */
	private void printComment(CommentList comment, String name) {
		if(comment==null || comment.size()==0){
			Log.d("debug",name+" empty");
			return;
		}
		// Caps output, e.g. a 45-entry list logs entries 0 to 19.
		int length = Math.min(comment.size(), 20);
		Log.d("debug",name+" commentlist is follow:");
		for(int i = 0;i < length ;i++){
			Log.d("debug","NO"+i+":"+comment.get(i).getCreateAt()+",id="+comment.get(i).getId()+",sina_id="+comment.get(i).getId_sina());
		}
		Log.d("debug",name+" commentlist end===============================");
	}
	
	/**
	 * Group and follow operations below hold no state here; each forwards its arguments to
	 * GroupManager unchanged.
	 */
	public void addToGroupBatch(long list_id, long[] uidsToAdd,NdWeiboListener listener) {

			mGroupManager.addToGroupBatch(list_id, uidsToAdd, listener);		

	}

	public void addToGroup(long uid,NdWeiboListener listener) {

			mGroupManager.addToGroup(uid, listener);
		
	}
	
	public void addToGroup(long list_id, long uid, NdWeiboListener listener) {


			mGroupManager.addToGroup(list_id, uid, listener);

	
	}

	public void addSinaFollow(long uid, String nick,final NdWeiboListener listener) {

			mGroupManager.addSinaFollow(uid, nick, listener);
		
	}

	public void sinaUnFollow(long uid, String nick,
			NdWeiboListener listener) {

		mGroupManager.sinaUnFollow(uid, nick, listener);

	}
	
	/**
	 * 刷新分组列表
	 */
	public void refreshGroup() throws NdWeiboException{
		// Runs synchronously, and any NdWeiboException from GroupManager reaches the caller
		// unchanged.
		mGroupManager.refreshGroup();
	}
}
