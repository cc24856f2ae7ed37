/*
 * Puts the app's network calls and local cache behind one shared instance. Each public method
 * calls NdTweetSdk, NdUserSdk or one of the static Nd*Sdk classes with the stored Context, and
 * many also read or write NdWeiboDatabase, the singleton for that same Context. Most methods catch
 * the SDK's checked exceptions, print the stack trace and return null, false, 0 or a partial list,
 * so callers see failure only through those values. Timeline, @, reply and comment readers read
 * the cache, fetch a page by a since or max id taken from cached rows when the cache is short,
 * store it and read the cache again. Paged sync loops keep requesting pages until one is null or
 * not a full page.
 */
package com.nd.weibo.buss.nd.manager;

import android.content.Context;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.sdk.NdFlowerSdk;
import com.nd.weibo.buss.nd.sdk.NdHiddenLoveSdk;
import com.nd.weibo.buss.nd.sdk.NdLoginSdk;
import com.nd.weibo.buss.nd.sdk.NdPhoteSdk;
import com.nd.weibo.buss.nd.sdk.NdSocietiesSdk;
import com.nd.weibo.buss.nd.sdk.NdTweetSdk;
import com.nd.weibo.buss.nd.sdk.NdUserSdk;
import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.BuyFlowerResult;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.CommonFriendInfo;
import com.nd.weibo.buss.type.DisCountInfo;
import com.nd.weibo.buss.type.MemberInfo;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.PersonMoreInfo;
import com.nd.weibo.buss.type.PersonThirdInfo;
import com.nd.weibo.buss.type.PicCommentInfo;
import com.nd.weibo.buss.type.PicMoreInfo;
import com.nd.weibo.buss.type.RecommendPersonInfo;
import com.nd.weibo.buss.type.SignResultInfo;
import com.nd.weibo.buss.type.SocietiesInfo;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose only state is the Context captured at first construction and two SDK instances;
 * every other collaborator is reached through a static call or a getInstance lookup on each use.
 */
public class NdWeiboManager{

	/**
	 * Set lazily by getInstance and never reset, so the Context from the first call is the one
	 * every later call uses.
	 */
	static private NdWeiboManager _instance;

	/**
	 * Passed to every SDK call and to NdWeiboDatabase.getInstance, so all methods share the
	 * database tied to this Context.
	 */
	private Context mContext;
	
	/**
	 * Serves timeline, @, reply, comment, post and retweet calls; the login, societies, flower,
	 * photo and hidden-love SDKs are used only through static methods.
	 */
	private NdTweetSdk mTweetSdk;
	
	/**
	 * Serves user lookup, blacklist, follow and unfollow, third-party info, recommendation,
	 * sign-in and setSinaUid calls.
	 */
	private NdUserSdk mUserSdk;
	
	private NdWeiboManager(Context context) {
		this.mContext = context;
		mTweetSdk = new NdTweetSdk();
		mUserSdk = new NdUserSdk();
	}

	/**
	 * Only the first call creates the instance; later calls return it and ignore their context
	 * argument.
	 */
	static public NdWeiboManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new NdWeiboManager(context);
		}

		return _instance;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB()
	{
		NdWeiboDatabase.getInstance(mContext).closeDB();
	}
	
	/**
	 * 获取绑定新浪token
	 * 
	 * @return token 的绑定信息
	 * */
	public Oauth2AccessTokenEx getSinaBind() {
		// Reads the stored token from the local database only; no network request is made by this
		// method, setSinaBind or deleteSinaToken.
		return NdWeiboDatabase.getInstance(mContext).getSinaBind();
	}
	
	/**
	 * @param token
	 *            绑定新浪的token
	 */
	public void setSinaBind(Oauth2AccessTokenEx token) {
		NdWeiboDatabase.getInstance(this.mContext).setSinaBind(token);

	}
	
	/**
	 * 删除绑定新浪的token
	 */
	public void deleteSinaToken(Oauth2AccessTokenEx token){
		NdWeiboDatabase.getInstance(this.mContext).deleteSinaToken(token);
	}

	/**
	 * return_version is passed unchanged to NdLoginSdk.loginSid; false covers both an SDK result
	 * of false and any of the five caught exceptions.
	 */
	public boolean loginSid(StringBuilder return_version) {
		boolean bret = false;
		try {
			bret = NdLoginSdk.loginSid(mContext, return_version);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return bret;
	}

	/**
	 * Returns false when the SDK reports false or throws one of the caught exception types.
	 */
	public boolean setVersion(String alumnusVersion) {
		boolean bret = false;
		try {
			bret = NdLoginSdk.setVersion(mContext, alumnusVersion);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Unlike the neighbouring wrappers it catches Exception itself, unchecked ones included, so
	 * any failure becomes false rather than reaching the caller.
	 */
	public boolean setVersionMessage(String msg) {
		boolean bret = false;
		try {
			bret = NdLoginSdk.setVersionMessage(mContext, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Long.MAX_VALUE puts no upper bound on the id, the same SDK call getOldPublicTweetList makes
	 * with a real maxId; the result is not cached and null means a caught failure.
	 */
	public TweetList getPublicTweetList() {
		try {
			return mTweetSdk.getPublicTweetList(mContext, Long.MAX_VALUE);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Not cached, unlike getOldUserTweetList; maxId goes straight to the SDK.
	 */
	public TweetList getOldPublicTweetList(long maxId) {
		try {
			return mTweetSdk.getPublicTweetList(mContext, maxId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fetches the newest page for uid and writes it to that user's cache. A page of 20 or more
	 * first clears the cache, so a full page replaces what was there while a shorter page is added
	 * to it. Example: 20 tweets back clears then adds 20; 5 back are added to the existing rows.
	 */
	public TweetList getUserTweetList(long uid) {
		try {
			TweetList list = mTweetSdk
					.getUserTweetList(mContext, uid, Long.MAX_VALUE);
			if (list != null && list.size() >= 20) {
				NdWeiboDatabase.getInstance(mContext).clearUserTweetList(uid);
			}
			if (list != null) {
				NdWeiboDatabase.getInstance(mContext).addUserTweetList(uid,
						list);
			}
			return list;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns cached tweets of uid older than timeStamp. When fewer than 20 are cached it fetches
	 * the page below the oldest cached tweet's id, stores it and reads the cache again; the
	 * returned list always comes from that final database read, even when the network fails.
	 */
	public TweetList getOldUserTweetList(long uid, long timeStamp) {
		TweetList list = NdWeiboDatabase.getInstance(mContext)
				.getOlderUserTweetList(uid, timeStamp);
		if (list == null || list.size() < 20) {
			Tweet oldestTweet = NdWeiboDatabase.getInstance(mContext)
					.getLastUserTweetList(uid);
			try {
				TweetList netlist = null;
				// With no cached tweet there is no id to page from, so the newest page is
				// requested instead.
				if (oldestTweet == null)
					netlist = mTweetSdk.getUserTweetList(mContext, uid,
							Long.MAX_VALUE);
				else {
					netlist = mTweetSdk.getUserTweetList(mContext, uid,
							oldestTweet.getId());
				}
				if (netlist != null) {
					NdWeiboDatabase.getInstance(mContext).addUserTweetList(uid,
							netlist);
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (WeiBoException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return NdWeiboDatabase.getInstance(mContext).getOlderUserTweetList(uid,
				timeStamp);
	}

	/**
	 * A forced refresh that returns tweets clears the cached timeline and stores only the newest
	 * page of 20. Without
	 * force, the cache is topped up only when it holds fewer than 20 tweets. The id of its first
	 * entry is the since id, so the cache is expected to list newest first. Both branches return
	 * the cache, not the network list.
	 */
	public TweetList getNewTweetList(boolean isForced) {
		TweetList list = null;
		if (isForced) {
			TweetList netlist = getNewNetTweetList(0);
			// netlist is never null here because getTweetList returns an empty TweetList on
			// failure; an empty result leaves the existing cache in place instead of clearing it.
			if (netlist.size() > 0)
				NdWeiboDatabase.getInstance(mContext).clearTweet();
			NdWeiboDatabase.getInstance(mContext).setTweetList(netlist);
			list = NdWeiboDatabase.getInstance(mContext).getTweetList(0,
					Long.MAX_VALUE);

		} else {
			list = NdWeiboDatabase.getInstance(mContext).getTweetList(0,
					Long.MAX_VALUE);
			// PAGE_SIZE is also the count getTweetList asks the network for, so a short cache is
			// topped up by at most one page.
			if (list == null || list.size() < NdTweetSdk.PAGE_SIZE) {
				TweetList netlist = null;
				// An empty cache has no first entry to take a since id from, so 0 is sent and the
				// network returns its newest page.
				if (list == null || list.size() == 0)
					netlist = getNewNetTweetList(0);
				else {
					netlist = getNewNetTweetList(list.get(0).getId());
				}
				NdWeiboDatabase.getInstance(mContext).setTweetList(netlist);
			}
			list = NdWeiboDatabase.getInstance(mContext).getTweetList(0,
					Long.MAX_VALUE);
		}

		return list;
	}

	/**
	 * Same pattern as getOldUserTweetList for the home timeline. A cache holding fewer than
	 * PAGE_SIZE tweets below timeStamp triggers a network page under the oldest cached tweet's id,
	 * which is stored before the cache is read again.
	 */
	public TweetList getOldTweetList(long timeStamp) {
		TweetList list = NdWeiboDatabase.getInstance(mContext).getTweetList(0,
				timeStamp);
		if (list == null || list.size() < NdTweetSdk.PAGE_SIZE) {
			Tweet oldestTweet = NdWeiboDatabase.getInstance(mContext)
					.getOldestTweet();
			TweetList netlist = null;
			if (oldestTweet == null)
				netlist = getOldNetTweetList(Long.MAX_VALUE);
			else
				netlist = getOldNetTweetList(oldestTweet.getId());
			NdWeiboDatabase.getInstance(mContext).setTweetList(netlist);
		}

		return NdWeiboDatabase.getInstance(mContext).getTweetList(0, timeStamp);
	}

	/**
	 * Pages downward: no since id, and maxId caps the returned ids.
	 */
	private TweetList getOldNetTweetList(long maxId) {
		return getTweetList(0, maxId);
	}

	/**
	 * Pages upward: tweets newer than sinceId with no upper bound.
	 */
	private TweetList getNewNetTweetList(long sinceId) {
		return getTweetList(sinceId, Long.MAX_VALUE);
	}

	/**
	 * Returns an empty TweetList, never null, when a caught exception occurs; getNewTweetList
	 * relies on this when it calls size() on the result.
	 */
	private TweetList getTweetList(long sinceId, long maxId) {
		try {
			return mTweetSdk.getTweetList(mContext, sinceId, maxId, NdTweetSdk.PAGE_SIZE);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new TweetList();
	}

	/**
	 * The cache row is deleted before the network call. The result is true only when the network
	 * delete throws none of the caught exceptions.
	 */
	public boolean deleteTweet(long tid) {
		try {
			NdWeiboDatabase.getInstance(mContext).deleteTweet(tid);
			mTweetSdk.deleteTweet(mContext, tid);

			return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public Tweet postTweet(String content, float longitude, float latitude,
			long sycnId) {
		// Posts text only by passing null as the picture path list.
		return postTweet(content, longitude, latitude, null, sycnId);
	}

	public Tweet postTweet(String content, float longitude, float latitude,
			ArrayList<String> picPath, long sycnId) {
		try {
			// Returns the Tweet built by the SDK from content, picPath and sycnId, or null on a
			// caught exception.
			return mTweetSdk.postTweet(mContext, content, picPath, sycnId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public Tweet retweet(long tid, String content, int isComment, long syncID) {
		// isComment selects the SDK call: 0 is a plain retweet and 1 is retweetWithComment. Any
		// other value sends no request and falls through to null, the same result as a caught
		// failure.
		if (isComment == 0) {
			try {
				return mTweetSdk.retweet(mContext, content, tid, syncID);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WeiBoException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (isComment == 1) {
			try {
				return mTweetSdk.retweetWithComment(mContext, content, tid,
						syncID);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WeiBoException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Asks for @ entries newer than the last cached one, stores whatever comes back and returns
	 * true if at least one arrived. The cache is cleared first only when more than 20 arrive: 21
	 * clears it, 20 does not. getAtList clears at 20 or more.
	 */
	public boolean hasNewAt() {
		boolean ret = false;
		At at = NdWeiboDatabase.getInstance(mContext).getLastAt();
		// Stays 0 when the @ cache is empty, so the request has no lower bound.
		long maxID = 0;
		if (at != null) {
			// @分为微博@与评论@两种，有微博时取微博的id，否则取评论的id
			if (at.getTweet()!= null)
				maxID = at.getTweet().getId();
			else
				maxID = at.getComment().getId();
		}
		AtList list = getNewAtList(maxID);
		if (list != null && list.size() > 0)
			ret = true;

		if (list != null && list.size() > 20)
			NdWeiboDatabase.getInstance(mContext).clearAt();
		NdWeiboDatabase.getInstance(mContext).setAtList(list);

		return ret;
	}

	/**
	 * With isForced, fetches entries newer than the last cached one, clears the cache when 20 or
	 * more arrive, and stores them. The result is then read from the cache. Only if that read is
	 * empty is a page fetched with since id 0, stored, and returned directly as the network list.
	 */
	public AtList getAtList(boolean isForced) {
		AtList list = null;
		if (isForced) {
			list = null;
			At at = NdWeiboDatabase.getInstance(mContext).getLastAt();
			long maxID = 0;
			if (at != null) {
				// @分为微博@与评论@两种，有微博时取微博的id，否则取评论的id
				if (at.getTweet()!= null)
					maxID = at.getTweet().getId();
				else
					maxID = at.getComment().getId();
			}
			AtList netList = getNewAtList(maxID);
			if (netList != null) {
				if (netList.size() >= 20)
					NdWeiboDatabase.getInstance(mContext).clearAt();
			}

			NdWeiboDatabase.getInstance(mContext).setAtList(netList);
		}
		list = NdWeiboDatabase.getInstance(mContext).getAtList(Long.MAX_VALUE);
		if (list == null || list.size() == 0) {
			list = getNewAtList(0);
			NdWeiboDatabase.getInstance(mContext).setAtList(list);
		}

		return list;
	}

	/**
	 * Unlike the tweet readers, this uses the network only when the cache holds nothing older than
	 * timeStamp. The fetched list is returned without being stored.
	 */
	public AtList getOldAtList(long timeStamp) {
		AtList list = NdWeiboDatabase.getInstance(mContext).getAtList(timeStamp);

		try {
			if (list == null || list.size() == 0) {
				list = mTweetSdk.getOldAtList(mContext, timeStamp);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns null on a caught exception, unlike getTweetList, which returns an empty list;
	 * hasNewAt and getAtList check for null before reading the size.
	 */
	private AtList getNewAtList(long sinceId) {
		AtList list = null;
		try {
			list = mTweetSdk.getNewAtList(mContext, sinceId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Mirrors hasNewAt for replies. The last cached reply's id is the since id, more than 20 new
	 * replies clear the reply cache before storing, and true means at least one new reply arrived.
	 */
	public boolean hasNewReply() {
		boolean ret = false;
		Comment reply = NdWeiboDatabase.getInstance(mContext).getLastReply();
		long maxID = 0;
		if (reply != null)
			maxID = reply.getId();
		CommentList list = getNewReplyList(maxID);
		if (list != null && list.size() > 0)
			ret = true;
		if (list != null && list.size() > 20)
			NdWeiboDatabase.getInstance(mContext).clearReply();
		NdWeiboDatabase.getInstance(mContext).setReplyList(list);

		return ret;
	}

	/**
	 * Same shape as getAtList, except that the forced refresh clears the reply cache only when
	 * more than 20 arrive. Without force, the network is used only when the cache read is empty.
	 */
	public CommentList getReplyList(boolean isForced) {
		CommentList list = null;
		if (isForced) {
			Comment reply = NdWeiboDatabase.getInstance(mContext)
					.getLastReply();
			long maxID = 0;
			if (reply != null)
				maxID = reply.getId();
			CommentList netList = getNewReplyList(maxID);
			if (netList != null && netList.size() > 20)
				NdWeiboDatabase.getInstance(mContext).clearReply();

			NdWeiboDatabase.getInstance(mContext).setReplyList(netList);
		}
		list = NdWeiboDatabase.getInstance(mContext).getReplyList(
				Long.MAX_VALUE);

		if (list == null || list.size() == 0) {
			list = getNewReplyList(0);
			NdWeiboDatabase.getInstance(mContext).setReplyList(list);
		}

		return list;
	}

	/**
	 * Falls back to the network only on an empty cache read, and the fetched replies are returned
	 * without being stored.
	 */
	public CommentList getOldReplyList(long timeStamp) {
		CommentList list = NdWeiboDatabase.getInstance(mContext).getReplyList(
				timeStamp);
		try {
			if (list == null || list.size() == 0) {
				list = mTweetSdk.getOldReplyList(mContext, timeStamp);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns null on a caught exception; hasNewReply and getReplyList test for null before using
	 * the size.
	 */
	private CommentList getNewReplyList(long sinceId) {
		CommentList list = null;
		try {
			list = mTweetSdk.getNewReplyList(mContext, sinceId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * The newest page comes from the network and is stored by getCommentList; the cache answers
	 * only when the network fails.
	 */
	public CommentList getNewCommentList(long tid) {
		CommentList list = getCommentList(tid, Long.MAX_VALUE);
		// Null here means a caught network failure. An empty list from the network is returned as
		// it is, not replaced by cached comments.
		if (list == null) {
			list = NdWeiboDatabase.getInstance(mContext).getCommentList(tid, 0, Long.MAX_VALUE);
		}

		return list;
	}

	/**
	 * Reads cached comments of tid older than timeStamp. With fewer than 20, a network page below
	 * the oldest cached comment id is stored by getCommentList, or the newest page if none is
	 * cached.
	 */
	public CommentList getOldCommentList(long tid, long timeStamp) {
		CommentList list = NdWeiboDatabase.getInstance(mContext)
				.getCommentList(tid, 0, timeStamp);
		if (list == null || list.size() < 20) {
			Comment lastComment = NdWeiboDatabase.getInstance(mContext)
					.getOldestComment(tid);
			if (lastComment == null)
				list = getCommentList(tid, Long.MAX_VALUE);
			else
				list = getCommentList(tid, lastComment.getId());
			// Overwrites the network result with a fresh cache read, so the returned list comes
			// from the database and includes any rows getCommentList just stored.
			list = NdWeiboDatabase.getInstance(mContext).getCommentList(tid, 0,
					timeStamp);
		}

		return list;
	}

	/**
	 * Stores only a non-empty network list. Null means a caught failure, which getNewCommentList
	 * uses to fall back to the cache.
	 */
	private CommentList getCommentList(long tid, long maxID) {
		try {
			CommentList list = mTweetSdk.getCommentList(mContext, tid, maxID);
			if (list != null && list.size() > 0)
				NdWeiboDatabase.getInstance(mContext).setCommentList(list);
			return list;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean deleteComment(long cid) {
		return false;
	}

	public Comment postComment(long tid, String content, long syncId) {
		try {
			// Returns the SDK's Comment, or null on a caught exception; replyComment uses the same
			// path.
			return mTweetSdk.postComment(mContext, content, tid, syncId);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public Comment replyComment(long tid, String content, long syncId) {
		// A reply is sent as an ordinary comment on tid through postComment.
		return postComment(tid, content, syncId);
	}

	public User getUser(long uid) {
		try {
			// Not cached; every call goes to the network and a caught failure gives null.
			return mUserSdk.getUser(mContext, uid);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 掌上贴吧添加黑名单接口
	 * 
	 * @param uid
	 *            用户uid
	 * @param suid
	 *            社团suid，为0时同时保存到本地
	 * @return 是否添加黑名单成功
	 * */
	public boolean addToBlackList(long uid, long suid) {
		boolean bret = false;
		try {
			// idlist starts empty and is read after the SDK call. Each entry that exists is copied
			// onto the person at the same index.
			ArrayList<Integer> idlist = new ArrayList<Integer>();
			ArrayList<BlackListPerson> uidlist = new ArrayList<BlackListPerson>();
			BlackListPerson person = new BlackListPerson();
			person.uid = uid;
			uidlist.add(person);
			bret = mUserSdk.addToBlackList(mContext, uidlist, suid, idlist);
			if (bret) {
				int checkid = 0;
				// checkid advances with i, so person i takes idlist[i] along with status 1 and the
				// current user's uid. Example: idlist [57] gives the one person id 57. An empty
				// idlist stops the loop and leaves the person's fields unset, and with suid 0 the
				// person is still stored.
				for (int i = 0; i < uidlist.size(); ++i, ++checkid) {
					if (checkid < idlist.size()) {
						uidlist.get(i).id = idlist.get(checkid);
						uidlist.get(i).status = 1;
						uidlist.get(i).myoapid = GlobalSetting.getUid(mContext);
					} else {
						break;
					}
				}
				if (suid == 0) {
					NdWeiboDatabase.getInstance(mContext).setBlackList(uidlist);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return bret;

	}

	/**
	 * 掌上贴吧从黑名单中删除接口
	 * 
	 * @param uid
	 *            用户uid
	 * @param suid
	 *            社团suid，为0时同时保存到本地
	 * @return 是否删除 黑名单成功
	 * */
	public boolean delFromBlackList(long uid, long suid) {
		boolean bret = false;
		try {
			ArrayList<Integer> idlist = new ArrayList<Integer>();
			ArrayList<BlackListPerson> uidlist = new ArrayList<BlackListPerson>();
			BlackListPerson person = new BlackListPerson();
			person.uid = uid;
			uidlist.add(person);
			// Same index pairing as addToBlackList, but it sets status 0. The rows go to
			// setBlackList, the same call used when adding.
			bret = mUserSdk.delFromBlackList(mContext, uidlist, suid, idlist);
			if (bret) {
				int checkid = 0;
				for (int i = 0; i < uidlist.size(); ++i, ++checkid) {
					if (checkid < idlist.size()) {
						uidlist.get(i).id = idlist.get(checkid);
						uidlist.get(i).status = 0;
						uidlist.get(i).myoapid = GlobalSetting.getUid(mContext);
					} else {
						break;
					}
				}
				if (suid == 0) {
					NdWeiboDatabase.getInstance(mContext).setBlackList(uidlist);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return bret;

	}

	/**
	 * 掌上贴吧获取黑名单列表接口
	 * 
	 * @param suid
	 *            社团ID
	 * @param size
	 *            黑名单数
	 * @param page
	 *            页码
	 * @param extractiontype
	 *            获取类型(0--获取所有黑名单,1--获取比当前id小的,2--获取比当前id大的)
	 * @return 黑名单列表
	 */
	public ArrayList<BlackListPerson> getBlackListFromNet(long suid, int size,
			int page, int extractiontype) {
		ArrayList<BlackListPerson> listinfo = null;
		try {
			// Case 1 sends the cached minimum blacklist id of the current user as the last string
			// argument, and case 2 sends the cached maximum id as the one before it. Any value
			// other than 1 or 2 behaves like 0, with both bounds left empty.
			switch (extractiontype) {
			case 0:
				listinfo = mUserSdk.getBlackListFromNet(mContext, suid, size,
						page, "", "");
				break;
			case 1:
				listinfo = mUserSdk.getBlackListFromNet(mContext, suid, size,
						page, "", String.valueOf(NdWeiboDatabase
								.getInstance(mContext).getBlackListMinID(
										GlobalSetting.getUid(mContext))));
				break;
			case 2:
				listinfo = mUserSdk.getBlackListFromNet(mContext, suid, size,
						page, String.valueOf(NdWeiboDatabase.getInstance(
								mContext).getBlackListMaxID(
								GlobalSetting.getUid(mContext))), "");
				break;
			default:
				listinfo = mUserSdk.getBlackListFromNet(mContext, suid, size,
						page, "", "");
				break;
			}

			if (suid == 0 && (listinfo != null && listinfo.size() > 0))// 只保存个人的黑名单
			{
				NdWeiboDatabase.getInstance(mContext).setBlackList(listinfo);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return listinfo;

	}

	/**
	 * 获取自己的黑名单列表
	 * 
	 * @return 黑名单列表
	 * */
	public ArrayList<BlackListPerson> getMyBlackListFromLocal() {
		return NdWeiboDatabase.getInstance(mContext).getBlackList(
				GlobalSetting.getUid(mContext));
	}

	/***
	 * 更新自己的黑名单列表
	 */
	public void updateMyBlackListFromNet() {

		// With nothing cached, every entry is requested (type 0); otherwise only ids above the
		// cached maximum (type 2). Each page of 20 is stored inside getBlackListFromNet, so the
		// loop only advances the page. Example: pages of 20, 20 and 7 make three requests; a null
		// page from a caught failure ends the loop.
		int extractiontype = 0;
		int page = 1;
		ArrayList<BlackListPerson> local_mylist = getMyBlackListFromLocal();
		if (local_mylist != null && local_mylist.size() > 0) {
			extractiontype = 2;// 获取比当前ID大的
		}

		while (true) {
			ArrayList<BlackListPerson> listinfo = getBlackListFromNet(0, 20,
					page, extractiontype);
			if (listinfo == null || listinfo.size() != 20) {
				break;
			}
			page++;
		}

	}

	/**
	 * 检查uid是够存在黑名单列表
	 * 
	 * @param uid
	 *            uid
	 * @return 是否存在黑名单列表
	 * 
	 * */
	public boolean checkUidIsBlackList(long uid) {
		return NdWeiboDatabase.getInstance(mContext).checkUidIsBlackList(uid,
				GlobalSetting.getUid(mContext));
	}

	/**
	 * 获取从数据库获取社团、贴吧、群组的信息
	 * 
	 * @param type
	 *            获取的信息的类型
	 * @return 社团信息
	 */
	public ArrayList<SocietiesInfo> getSocietiesFromLocal(int type) {
		ArrayList<SocietiesInfo> locallist = NdWeiboDatabase.getInstance(
				mContext).getSocietiesInfoList(type, "");
		return locallist;
	}

	/**
	 * 从本地搜索社团、贴吧、群组的信息
	 * 
	 * @param type
	 *            获取的信息的类型
	 * @param societyNamePre
	 *            需要搜索的名称
	 * @return 社团信息
	 * */
	public ArrayList<SocietiesInfo> searchSocietiesFromLocal(int type,
			String societyNamePre) {
		ArrayList<SocietiesInfo> locallist = NdWeiboDatabase.getInstance(
				mContext).getSocietiesInfoList(type, societyNamePre);
		return locallist;
	}

	/**
	 * 获取所有的社团的基本信息
	 */
	public void updateAllSocietiesFromNet() {
		// Collects pages of 30 into allSociety and writes them to the database once, after the
		// loop. A caught exception returns before that write, so a failure on a later page stores
		// none of the pages already fetched. Example: pages of 30, 30 and 12 make three requests
		// and store 72.
		int page = 1;
		ArrayList<SocietiesInfo> allSociety = new ArrayList<SocietiesInfo>();
		while (true) {

			ArrayList<SocietiesInfo> listinfo;
			try {
				listinfo = NdSocietiesSdk.getAllSocieties(mContext, 30, page,
						0);
				if (listinfo != null)
					allSociety.addAll(listinfo);
				if (listinfo == null || listinfo.size() != 30) {
					break;
				}
				page++;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			} catch (WeiBoException e) {
				e.printStackTrace();
				return;
			}

		}
		NdWeiboDatabase.getInstance(mContext).setSocietiesInfoList(allSociety);
	}

	/**
	 * 退出社团
	 * 
	 * @param suid
	 *            社团的uid
	 * @return boolean 类型表示是否退出社团成功
	 */
	public boolean quitSocieties(long suid) {
		boolean bret = false;
		try {
			// The local society row is removed only after the network reports success.
			bret = NdSocietiesSdk.quitSocieties(mContext, suid);
			if (bret)
				NdWeiboDatabase.getInstance(mContext).quitSociety(suid);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return bret;
	}

	/**
	 * 获取某个社团的成员
	 * 
	 * @param suid
	 *            社团的uid
	 * @return ArrayList<MemberInfo> 类型表示各个成员信息列表
	 */
	public ArrayList<MemberInfo> getSocietyMembers(long suid) {
		// Pages of 30 accumulate in alllist, and a null page or one shorter than 30 ends the loop.
		// A caught exception also ends it with the members gathered so far still returned, so a
		// non-empty result may be partial. Nothing is cached.
		ArrayList<MemberInfo> alllist = new ArrayList<MemberInfo>();
		int page = 1;

		try {
			while (true) {

				ArrayList<MemberInfo> listinfo = NdSocietiesSdk
						.getSocietyMembers(mContext, 30, page, suid);
				if (listinfo == null) {
					break;
				}

				alllist.addAll(listinfo);
				if (listinfo.size() < 30) {
					break;
				}
				page++;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return alllist;
	}

	/**
	 * 根据个人uid获取属性
	 * 
	 * @param uid
	 *            个人uid
	 * @return PersonThirdInfo 个人第三方属性信息
	 */
	public PersonThirdInfo getPersonThirdInfo(long uid) {
		PersonThirdInfo info = null;
		try {
			// Network only; null on a caught exception.
			info = mUserSdk.getPersonThirdInfo(mContext, uid);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 修改个人第三方属性
	 * 
	 * @param info
	 *            个人第三方属性信息
	 * @return boolean 是否修改成功
	 */
	public boolean changePersonThirdInfo(PersonThirdInfo info) {
		boolean bret = false;
		try {
			// Returns false when the SDK reports false or throws one of the caught types; the
			// JSONObject overload below behaves the same.
			bret = mUserSdk.changePersonThirdInfo(mContext, info);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * 修改个人第三方属性
	 * 
	 * @param obj
	 *            个人第三方属性的json对象
	 * @return boolean 是否修改成功
	 */
	public boolean changePersonThirdInfo(JSONObject obj) {
		boolean bret = false;
		try {
			bret = mUserSdk.changePersonThirdInfo(mContext, obj);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * 将某人加为关注对象
	 * 
	 * @param uid
	 *            需要关注的uid
	 * @return ArrayList<AttentionUserInfo> 关注成功的列表，失败为null
	 * @throws WeiBoException
	 */
	public ArrayList<AttentionUserInfo> followNd(long uid)
			throws WeiBoException {
		ArrayList<Long> uidlist = new ArrayList<Long>();
		uidlist.add(uid);
		// Delegates with a one-element list.
		return followNd(uidlist);

	}

	/**
	 * 将一组人加入成关注列表
	 * 
	 * @param uidlist
	 *            需要关注的uid列表
	 * @return ArrayList<AttentionUserInfo> 关注成功的列表，失败为null
	 * @throws WeiBoException
	 */
	public ArrayList<AttentionUserInfo> followNd(ArrayList<Long> uidlist)
			throws WeiBoException {
		try {
			ArrayList<AttentionUserInfo> listinfo = new ArrayList<AttentionUserInfo>();
			// listinfo starts empty and is read after the call. On true it is stored as attention
			// rows of the current user and returned; otherwise the result is null. WeiBoException
			// is not caught here and reaches the caller.
			boolean bret = mUserSdk.follow(mContext, uidlist, listinfo);
			if (bret) {
				NdWeiboDatabase.getInstance(mContext).setAttentionUserList(
						listinfo, GlobalSetting.getUid(mContext));
				return listinfo;
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 将某人移除关注列表
	 * 
	 * @param uid
	 *            需要取消关注的uid
	 * @return ArrayList<AttentionUserInfo> 取消关注成功的列表，失败为null
	 * @throws WeiBoException
	 */
	public ArrayList<AttentionUserInfo> unFollowNd(long uid)
			throws WeiBoException {
		ArrayList<Long> uidlist = new ArrayList<Long>();
		uidlist.add(uid);
		return unFollowNd(uidlist);

	}

	/**
	 * 将一组人移除关注列表
	 * 
	 * @param uidlist
	 *            需要取消关注的uid列表
	 * @return ArrayList<AttentionUserInfo> 取消关注成功的列表，失败为null
	 * @throws WeiBoException
	 */
	public ArrayList<AttentionUserInfo> unFollowNd(ArrayList<Long> uidlist)
			throws WeiBoException {
		try {
			ArrayList<AttentionUserInfo> listinfo = new ArrayList<AttentionUserInfo>();
			// Stores the returned rows with setAttentionUserList, the same call followNd uses. As
			// in followNd, WeiBoException propagates and other caught failures give null.
			boolean bret = mUserSdk.unFollow(mContext, uidlist, listinfo);
			if (bret) {
				NdWeiboDatabase.getInstance(mContext).setAttentionUserList(
						listinfo, GlobalSetting.getUid(mContext));
				return listinfo;
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 获取关注列表或粉丝列表
	 * 
	 * @param attentype
	 *            需要获取的类型（1,关注列表;2,粉丝列表）
	 * @param uid
	 *            用户uid
	 * @param size
	 *            获取个数
	 * @param page
	 *            获取页码
	 * @param extractiontype
	 *            获取类型(0--获取所有关注列表,1--获取比当前id小的,2--获取比当前id大的)
	 */
	public ArrayList<AttentionUserInfo> getAttentionListFromNet(int attentype,
			long uid, int size, int page, int extractiontype) {
		ArrayList<AttentionUserInfo> listinfo = null;
		try {
			// attentype 1 calls getFollowingList, and any other value calls getFollowerList.
			// extractiontype picks the id bound as in getBlackListFromNet, with the cached minimum
			// or maximum id looked up for that attentype.
			switch (extractiontype) {
			case 0:
				if (attentype == 1)
					listinfo = mUserSdk.getFollowingList(mContext, uid, size,
							page, "", "");
				else
					listinfo = mUserSdk.getFollowerList(mContext, uid, size,
							page, "", "");

				break;
			case 1:
				if (attentype == 1)
					listinfo = mUserSdk.getFollowingList(mContext, uid, size,
							page, "", String.valueOf(NdWeiboDatabase
									.getInstance(mContext)
									.getAttentionUserListMinID(attentype)));
				else
					listinfo = mUserSdk.getFollowerList(mContext, uid, size,
							page, "", String.valueOf(NdWeiboDatabase
									.getInstance(mContext)
									.getAttentionUserListMinID(attentype)));
				break;
			case 2:
				if (attentype == 1)
					listinfo = mUserSdk.getFollowingList(mContext, uid, size,
							page, String.valueOf(NdWeiboDatabase.getInstance(
									mContext).getAttentionUserListMaxID(
									attentype)), "");
				else
					listinfo = mUserSdk.getFollowerList(mContext, uid, size,
							page, String.valueOf(NdWeiboDatabase.getInstance(
									mContext).getAttentionUserListMaxID(
									attentype)), "");

				break;
			default:
				if (attentype == 1)
					listinfo = mUserSdk.getFollowingList(mContext, uid, size,
							page, "", "");
				else
					listinfo = mUserSdk.getFollowerList(mContext, uid, size,
							page, "", "");
				break;
			}

			if (uid == GlobalSetting.getUid(mContext)
					&& (listinfo != null && listinfo.size() > 0))// 只保存自己的关注列表或粉丝列表
			{
				NdWeiboDatabase.getInstance(mContext).setAttentionUserList(
						listinfo, GlobalSetting.getUid(mContext));
				// Only a stored following page, not a follower page, triggers Manager's
				// refreshGroup.
				if (attentype == 1) {
					Manager.getInstance(mContext).refreshGroup();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return listinfo;
	}

	/**
	 * 获取关注列表
	 * 
	 * @return ArrayList<AttentionUserInfo> 关注的列表
	 */
	public ArrayList<AttentionUserInfo> getFollowingList() {
		return NdWeiboDatabase.getInstance(mContext).getAttentionUserList(
				1, false, false, 0, 0);
	}

	/**
	 * 获取粉丝列表
	 * 
	 * @return ArrayList<AttentionUserInfo> 粉丝的列表
	 */
	public ArrayList<AttentionUserInfo> getFollowerList() {
		return NdWeiboDatabase.getInstance(mContext).getAttentionUserList(
				2, false, false, 0, 0);
	}

	/**
	 * 搜索关注列表
	 * 
	 * @param namePre
	 *            前缀名称
	 * @return ArrayList<AttentionUserInfo> 搜索的结果
	 */
	public ArrayList<AttentionUserInfo> searchFollowingList(String namePre) {
		return NdWeiboDatabase.getInstance(mContext).searchAttentionUserList(
				1, namePre, false, 0, 0);
	}

	/**
	 * 按性别搜索关注列表
	 * 
	 * @param gender
	 *            性别
	 * @return ArrayList<AttentionUserInfo> 搜索的结果
	 */
	public ArrayList<AttentionUserInfo> searchFollowingList(int gender) {
		return NdWeiboDatabase.getInstance(mContext).searchAttentionUserList(
				1, gender);
	}

	/**
	 * 随机获取关注列表
	 * 
	 * @param count
	 *            需要获取的个数
	 * @return ArrayList<AttentionUserInfo> 关注的列表
	 */
	public ArrayList<AttentionUserInfo> getAtListByRand(int count) {
		return NdWeiboDatabase.getInstance(mContext).getAttentionUserList(
				1, true, true, count, 0);
	}

	/**
	 * 更新关注列表或粉丝列表
	 * 
	 * @param attentype
	 *            需要获取的类型（1,关注列表;2,粉丝列表）
	 * 
	 **/
	public void updateMyAttentionUserList(int attentype) {

		// Same paging as updateMyBlackListFromNet, applied to the current user's following (1) or
		// follower (2) list. Each page is stored inside getAttentionListFromNet because the uid
		// passed is the current user's.
		int extractiontype = 0;
		int page = 1;
		ArrayList<AttentionUserInfo> local_mylist = NdWeiboDatabase
				.getInstance(mContext).getAttentionUserList(attentype, true,
						false, 0, 0);
		if (local_mylist != null && local_mylist.size() > 0) {
			extractiontype = 2;// 获取比当前ID大的
		}

		while (true) {
			ArrayList<AttentionUserInfo> listinfo = getAttentionListFromNet(
					attentype, GlobalSetting.getUid(mContext), 20, page,
					extractiontype);
			if (listinfo == null || listinfo.size() != 20) {
				break;
			}
			page++;
		}

	}

	/**
	 * 检测某个uid是否在关注列表中
	 * 
	 * @param uid
	 *            需要检测的id
	 * @return boolean是否在关注列表中
	 */
	public boolean checkUidIsMyFolling(long uid) {
		return NdWeiboDatabase.getInstance(mContext).checkUidIsInAttention(uid,
				1);
	}

	/**
	 * 获取打折活动信息
	 * 
	 * @return ArrayList<DisCountInfo> 折扣信息
	 */
	public ArrayList<DisCountInfo> getDisCount() {
		ArrayList<DisCountInfo> discountinfo = null;
		try {
			// Network only; null on a caught exception.
			discountinfo = NdFlowerSdk.getDisCount(mContext);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return discountinfo;
	}

	/**
	 * 购买鲜花
	 * 
	 * @param flower
	 *            鲜花的类型
	 * @return 购买结果
	 * @throws WeiBoException
	 */
	public BuyFlowerResult buyFlower(int flower) throws WeiBoException {
		BuyFlowerResult buyflowerresult = null;
		try {
			// Also catches NumberFormatException and returns null for it. WeiBoException is not
			// caught and reaches the caller.
			buyflowerresult = NdFlowerSdk.buyFlower(mContext, flower);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buyflowerresult;
	}

	/**
	 * 获取推荐列表
	 * 
	 * @return ArrayList<RecommendPersonInfo> 推荐列表
	 */
	public ArrayList<RecommendPersonInfo> getRecommend() {
		ArrayList<RecommendPersonInfo> recommendlist = null;
		try {
			recommendlist = mUserSdk.getRecommend(mContext);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return recommendlist;
	}

	/**
	 * 共同好友列表
	 * 
	 * @return ArrayList<CommonFriendInfo> 共同好友列表
	 */
	public ArrayList<CommonFriendInfo> getCommonFriend(int page, int size) {
		ArrayList<CommonFriendInfo> commonfrindlist = null;
		try {
			// page and size are passed through in that order; null on a caught exception.
			commonfrindlist = mUserSdk.getCommonFriend(mContext, page, size);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return commonfrindlist;
	}

	/**
	 * 我要签到
	 * 
	 * @return 签到结果
	 * @throws WeiBoException
	 */
	public SignResultInfo sign() throws WeiBoException {
		SignResultInfo signresultinfo = null;
		try {
			// Null on a caught exception; WeiBoException reaches the caller.
			signresultinfo = mUserSdk.sign(mContext);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return signresultinfo;
	}

	public PersonMoreInfo getPersonMoreInfo(long uid) {
		PersonMoreInfo personmoreinfo = null;
		try {
			personmoreinfo = mUserSdk.getPersonMoreInfo(mContext, uid);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return personmoreinfo;
	}

	/**
	 * 赠送鲜花
	 * 
	 * @param tuid
	 *            赠送对象的uid
	 * @param number
	 *            鲜花参数
	 * @return 对方的鲜花数
	 * @throws WeiBoException
	 */
	public int sendFlower(long tuid, int number) throws WeiBoException {
		// 0 is also returned when one of the caught exceptions occurs.
		int sendFlowerResult = 0;
		try {
			// The only wrapper here that catches URISyntaxException. WeiBoException still reaches
			// the caller.
			sendFlowerResult = NdFlowerSdk.sendFlower(mContext, tuid, number);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendFlowerResult;
	}

	/**
	 * 图片评论
	 * 
	 * @param pid
	 *            图片信息的ID
	 * @param content
	 *            评论的消息
	 * @return PicCommentInfo 图片评论的结果，null为评论失败
	 */
	public PicCommentInfo addPhotoComment(String pid, String content) {
		PicCommentInfo piccommentresultinfo = null;
		try {
			// Null on a caught exception; the comment is not cached.
			piccommentresultinfo = NdPhoteSdk
					.addPhotoComment(mContext, pid, content);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return piccommentresultinfo;
	}

	/**
	 * 获取图片评论
	 * 
	 * @param pid
	 *            图片信息的ID
	 * @param count
	 *            每页的个数
	 * @param page
	 *            需要获取第几页的数据
	 * @param id_min
	 *            获取比某个数小的id
	 * @param id_max
	 *            获取比某个数大的id
	 * @return ArrayList<PicCommentInfo> 获取图片的评论列表
	 */
	public ArrayList<PicCommentInfo> getPhotoComment(String pid, int count,
			int page, String id_min, String id_max) {
		ArrayList<PicCommentInfo> piccommentlist = null;
		try {
			// id_min and id_max are passed as given. Unlike the blacklist and attention readers,
			// nothing is looked up from the cache.
			piccommentlist = NdPhoteSdk.getPhotoComment(mContext, pid, count,
					page, id_min, id_max);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return piccommentlist;
	}

	/**
	 * 删除自己发布的图片
	 * 
	 * @param pid
	 *            删除图片ID
	 * @return boolean 删除图片是否成功
	 */
	public boolean delPhoto(String pid) {
		boolean ret = false;
		try {
			// No cache row is touched. False means the SDK returned false or a caught exception
			// occurred.
			ret = NdPhoteSdk.delPhoto(mContext, pid);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 根据图片id获取图片的详细信息
	 * 
	 * @param pidlist
	 *            图片信息的ID列表
	 * @return ArrayList<PicMoreInfo> 获取图片详细信息数组
	 */
	public ArrayList<PicMoreInfo> getPhotoInfo(ArrayList<String> pidlist) {
		ArrayList<PicMoreInfo> picinfolist = null;
		try {
			// Network only; null on a caught exception.
			picinfolist = NdPhoteSdk.getPhotoInfo(mContext, pidlist);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return picinfolist;
	}

	/**
	 * 创建group
	 * 
	 * @param qid
	 *            group的ID
	 * @param uid
	 *            创建者ID
	 * @param qname
	 *            group的名称
	 * @return SocietiesInfo 返回创建group的相关信息
	 */
	public SocietiesInfo createSociety(long qid, long uid, String qname) {
		SocietiesInfo info = null;
		try {
			// The SDK result is written straight to the society cache. If the SDK throws, that
			// write is skipped and null is returned.
			info = NdSocietiesSdk.createSociety(mContext, qid, uid, qname);
			NdWeiboDatabase.getInstance(mContext).setSocietiesInfo(info);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 绑定新浪uid
	 * 
	 * @param uid
	 *            新浪uid
	 * @return boolean 是否绑定成功
	 * */
	public boolean setSinaUid(long uid) {
		boolean bret = false;
		try {
			// Sends the uid through mUserSdk only; the token stored by setSinaBind is not read or
			// changed.
			bret = mUserSdk.setSinaUid(mContext, uid);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiBoException e) {
			e.printStackTrace();
		}

		return bret;

	}

	/**
	 * 获取自己的暗恋属性
	 * 
	 * @return JSONObject 返回自己的暗恋属性的 json对象
	 * */
	public JSONObject getMyHiddenLoveInfos() throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		// The hidden-love methods catch nothing, so every SDK exception reaches the caller as
		// declared.
		return NdHiddenLoveSdk.getMyHiddenLoveInfos(mContext);
	}

	/**
	 * 获取暗恋自己的暗恋属性
	 * 
	 * @return JSONObject 返回暗恋自己的暗恋属性的 json对象
	 * */
	public JSONObject getHiddenLoveMeInfos() throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		return NdHiddenLoveSdk.getHiddenLoveMeInfos(mContext);
	}

	/**
	 * 获取暗恋自己总数
	 * 
	 * @return int 返回暗恋自己的总数
	 * */
	public int getHiddenLoveMeCount() throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		JSONObject obj = getHiddenLoveMeInfos();
		// JSONObject.getInt throws JSONException when total is missing or not numeric, and that
		// exception goes to the caller.
		return obj.getInt("total");
	}

	/**
	 * 删除暗恋
	 * 
	 * @param uid
	 *            删除暗恋对象的uid
	 * @return boolean 返回是否删除成功
	 * 
	 * */
	public boolean delHiddenLove(long uid) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		// Returns the SDK's result unchanged; no cache is updated.
		return NdHiddenLoveSdk.delHiddenLove(mContext, uid);
	}

	/**
	 * 添加暗恋
	 * 
	 * @param uid
	 *            添加暗恋对象的uid
	 * @return boolean 返回是否添加暗恋成功
	 * 
	 * */
	public boolean addHiddenLove(long uid) throws IllegalStateException,
			UnsupportedEncodingException, IOException, JSONException,
			WeiBoException {
		// Returns the SDK's result unchanged, with exceptions propagating as in delHiddenLove.
		return NdHiddenLoveSdk.addHiddenLove(mContext, uid);
	}
}
