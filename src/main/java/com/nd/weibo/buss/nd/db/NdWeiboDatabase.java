/*
 * Caches one signed-in account's microblog data in a per-user SQLite file. It holds timeline and
 * per-user tweets, comments, users, mentions, replies, a black list, society and attention lists,
 * and a Sina binding. getInstance shares one instance and replaces it when GlobalSetting reports a
 * different uid. Write methods map model objects to ContentValues under the nested column-name
 * classes. Reads rebuild objects through the get...FromCursor helpers, which fetch each row's
 * author from the user table. Tweets and comments keep nested tweets or replies as JSON text,
 * while mentions and replies are stored whole as JSON.
 */
package com.nd.weibo.buss.nd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.nd.parser.json.AtParser;
import com.nd.weibo.buss.nd.parser.json.CommentParser;
import com.nd.weibo.buss.nd.parser.json.TweetParser;
import com.nd.weibo.buss.type.At;
import com.nd.weibo.buss.type.AtList;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.BlackListPerson;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.MusicNdTweet;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.TextNdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.NdType.VoteNdTweet;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.SocietiesInfo;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.User;
import com.nd.weibo.buss.type.UserList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NdWeiboDatabase {
    /**
     * Writable handle opened in the constructor; every query and write in this class goes through
     * it, and closeDB closes it.
     */
    private SQLiteDatabase mDb;
    /**
     * Shared instance returned by getInstance; replaced whenever the signed-in uid changes or the
     * held handle has been closed.
     */
    private static NdWeiboDatabase _instance;
    /**
     * Uid whose database file is, or was last, opened. Zero means not yet known, so the
     * constructor reads it from GlobalSetting; getInstance compares it with the current uid to
     * detect an account switch.
     */
    private static long preUid = 0;

    /**
     * Opens, creating or migrating as needed, the file for preUid and keeps a writable handle.
     * getInstance sets preUid before calling this when the uid changes; a direct call with preUid
     * still zero looks the uid up itself, so uid 42 opens ndweibo42.db3.
     */
    public NdWeiboDatabase(Context context) {
        if (preUid == 0) {
            preUid = GlobalSetting.getUid(context);
        }
        NdWeiboDataHelper dh = new NdWeiboDataHelper(context, preUid);
        mDb = dh.getWritableDatabase();
    }

    /**
     * Synchronized so two threads cannot both build an instance for the same switch. Example: the
     * cached instance belongs to uid 7 and GlobalSetting now returns 9; preUid becomes 9, uid 7's
     * handle is closed and a new instance opens ndweibo9.db3. With an unchanged uid a new instance
     * is built only when none exists or its handle is closed.
     */
    public static synchronized NdWeiboDatabase getInstance(Context context) {
        long curuid = GlobalSetting.getUid(context);
        if (preUid != curuid) {
            preUid = curuid;
            // The previous account's handle is closed before the new file is opened; any caller
            // still holding the old instance will find its handle closed.
            if (_instance != null) {
                _instance.closeDB();
            }
            _instance = new NdWeiboDatabase(context);
        }else if(_instance==null||!_instance.mDb.isOpen())
        	_instance=new NdWeiboDatabase(context);
        return _instance;
    }

    /**
     * Closes only an open handle, so a repeated call does nothing. Afterwards getInstance builds a
     * fresh instance for the same uid because isOpen() returns false.
     */
    public void closeDB() {
        if (mDb != null && mDb.isOpen())
            mDb.close();
    }

    /**
     * Reads a page of the cached timeline strictly between two timestamps, newest first, at most
     * 20 rows. Example: timeFirst 100 and timeLast 500 return rows with create_at from 101 to 499;
     * rows at exactly 100 or 500 are excluded. Each row's author is fetched from the user table by
     * getTweetFromCursor.
     */
    public TweetList getTweetList(long timeFirst, long timeLast) {
        TweetList tweetList = new TweetList();
        Tweet tweet = null;

        String where = TweetColumns.CREATE_AT + ">" + timeFirst + " AND "
                + TweetColumns.CREATE_AT + " < " + timeLast ;
        // LIMIT is appended to the ORDER BY text because this query overload has no limit
        // argument; the resulting SQL ends with ORDER BY create_at DESC LIMIT 20.
        String orderBy = TweetColumns.CREATE_AT + " DESC LIMIT 20";
        Cursor cursor = mDb.query(NdWeiboDataHelper.TWEET_TABLE, null, where, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            tweet = getTweetFromCursor(cursor);
            tweetList.add(tweet);
        }
        cursor.close();
        return tweetList;
    }

    /**
     * Returns the timeline row with the smallest create_at, or null when the table is empty.
     */
    public Tweet getOldestTweet() {
        Tweet tweet = null;

        String orderBy = TweetColumns.CREATE_AT + " ASC LIMIT 1";
        Cursor cursor = mDb.query(NdWeiboDataHelper.TWEET_TABLE, null, null, null, null, null, orderBy);
        if (cursor.moveToFirst())
            tweet = getTweetFromCursor(cursor);
        cursor.close();
        return tweet;
    }

    /**
     * Mirror of getOldestTweet: the row with the largest create_at, or null when the table is
     * empty.
     */
    public Tweet getNewestTweet() {
        Tweet tweet = null;

        String orderBy = TweetColumns.CREATE_AT + " DESC LIMIT 1";
        Cursor cursor = mDb.query(NdWeiboDataHelper.TWEET_TABLE, null, null, null, null, null, orderBy);
        if (cursor.moveToFirst())
            tweet = getTweetFromCursor(cursor);
        cursor.close();
        return tweet;
    }

    /**
     * Looks a timeline tweet up by its primary key and returns null when absent; setTweet relies
     * on that null to decide whether to insert.
     */
    public Tweet getTweet(long id) {
        Tweet tweet = null;

        String where = TweetColumns.ID + "=" + id ;
        Cursor cursor = mDb.query(NdWeiboDataHelper.TWEET_TABLE, null, where, null, null, null, null);
        if (cursor.moveToFirst())
            tweet = getTweetFromCursor(cursor);
        cursor.close();
        return tweet;
    }

    /**
     * Removes at most one row, since id is the primary key; an unknown id changes nothing.
     */
    public void deleteTweet(long id) {
        String where = TweetColumns.ID + "=" + id ;
        mDb.delete(NdWeiboDataHelper.TWEET_TABLE, where, null);
    }

    //插入Tweet首先插入Tweet，然后更新user表
    //本地已存在的Tweet不做更新处理
    public void setTweetList(TweetList tweetList) {
        // All inserts run in one transaction. An exception thrown by setTweet, such as one from a
        // tweet without a user, skips setTransactionSuccessful, so endTransaction rolls the whole
        // batch back and the exception is not rethrown.
        mDb.beginTransaction();
        try {
            for (Tweet tweet : tweetList) {
                // Only NdTweet instances are stored; other Tweet subclasses in the list are passed
                // over.
                if (tweet instanceof NdTweet)
                    setTweet((NdTweet) tweet);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Inserts one tweet into the timeline table unless a row with its id already exists, then
     * upserts its author with setUser. Precondition: getUser() is non-null, since its id fills the
     * uid column, which getTweetFromCursor later uses to load the author back.
     */
    public void setTweet(NdTweet tweet) {
        if (getTweet(tweet.getId()) == null) {
            ContentValues values = new ContentValues();
            values.put(TweetColumns.ID,tweet.getId());
            values.put(TweetColumns.SINA_ID, tweet.getSinaId());
            values.put(TweetColumns.TEXT, tweet.getText());
            values.put(TweetColumns.CREATE_AT, tweet.getCreateAt());
            values.put(TweetColumns.SOURCE, tweet.getSource());
            // A Boolean put is stored by SQLite as 1 or 0; getTweetFromCursor reads it back with
            // an == 1 check.
            values.put(TweetColumns.IS_FAVORITED, tweet.isFavorited());
            values.put(TweetColumns.THUMBNAIL, tweet.getThumbnail());
            values.put(TweetColumns.BMIDDLE_PIC, tweet.getBmiddlePic());
            values.put(TweetColumns.ORGINAL_PIC, tweet.getOrginalPic());
            // Only the nested retweet is serialised, through TweetParser, into the retweet column
            // as JSON text; a JSONException is logged and leaves the column unset, so the row is
            // stored without its retweet.
            Tweet retweet = tweet.getRetweet();
		    if (retweet != null && retweet instanceof NdTweet){
			    try {
		            String strRetweet = new TweetParser().toJSONObject((NdTweet)retweet).toString();
		            values.put(TweetColumns.RETWEET, strRetweet);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
            values.put(TweetColumns.RETWEET_COUNT, tweet.getRetweetCount());
            values.put(TweetColumns.COMMENT_COUNT, tweet.getCommentCount());
            values.put(TweetColumns.ATTITUDE_COUNT, tweet.getAttitudesCount());
            values.put(TweetColumns.CONTENT_TYPE, tweet.getContentType());
            values.put(TweetColumns.MEDIA_ID, tweet.getMediaId());
            values.put(TweetColumns.DATA1, tweet.getData1());
            values.put(TweetColumns.DATA2, tweet.getData2());
            values.put(TweetColumns.DATA3, tweet.getData3());
            values.put(TweetColumns.DATA4, tweet.getData4());
            values.put(TweetColumns.DATA5, tweet.getData5());
            User user = tweet.getUser();
            // Only the author's id is stored with the tweet; the full user row is written by
            // setUser after the insert.
            values.put(TweetColumns.UID, user.getId());
            mDb.insert(NdWeiboDataHelper.TWEET_TABLE, null, values);

            // setUser replaces the user row, so the copy of an author carried by the most recently
            // stored tweet overwrites older cached counts and flags.
            setUser(user);
        }
    }

    /**
     * Empties the timeline table only; authors in the user table stay.
     */
    public void clearTweet() {
        mDb.delete(NdWeiboDataHelper.TWEET_TABLE, null, null);
    }

    /**
     * Pages backwards through one user's cached tweets: rows for uid created strictly before
     * creadAt, newest first, at most 20. Passing the create_at of the oldest tweet on the previous
     * page gives the next older page; any time after the newest row gives the first page.
     */
    public TweetList  getOlderUserTweetList(long uid,long creadAt) {
        TweetList tweetList = new TweetList();
        Tweet tweet = null;

        String where = TweetColumns.UID+"="+uid+" AND " + TweetColumns.CREATE_AT + "<" +creadAt;
        String orderBy = TweetColumns.CREATE_AT + " DESC ";
        // This query overload takes the limit as a separate argument; the surrounding spaces are
        // ignored by SQLite.
        String limit = " 20 ";
        Cursor cursor = mDb.query(NdWeiboDataHelper.USER_TWEET_TABLE, null, where, null, null, null, orderBy,limit);

        while (cursor.moveToNext()) {
            tweet = getTweetFromCursor(cursor);
            tweetList.add(tweet);
        }
        cursor.close();
        return tweetList;
    }
    /**
     * Lookup in user_tweet by primary key, used by addUserTweet to skip tweets already cached
     * there.
     */
    private Tweet getUserTweet(long id) {
        Tweet tweet = null;

        String where = TweetColumns.ID + "=" + id ;
        Cursor cursor = mDb.query(NdWeiboDataHelper.USER_TWEET_TABLE, null, where, null, null, null, null);
        if (cursor.moveToFirst())
            tweet = getTweetFromCursor(cursor);
        cursor.close();
        return tweet;
    }

    /**
     * Stores each tweet without a transaction, so each insert commits on its own. Every element is
     * cast to NdTweet, so any other Tweet subclass throws ClassCastException partway through,
     * leaving the earlier tweets stored. A null list does nothing.
     */
    public void addUserTweetList(long uid, TweetList tList){
        if (tList != null){
            for(Tweet tweet:tList)
                addUserTweet(uid,(NdTweet) tweet);
        }
    }
    /**
     * Same column mapping as setTweet but into user_tweet. The uid column is taken from the
     * tweet's author, and the author row is upserted after the insert.
     */
    private void addUserTweet(long uid,NdTweet tweet){
        if (getUserTweet(tweet.getId()) == null) {
            ContentValues values = new ContentValues();
            values.put(TweetColumns.ID,tweet.getId());
            values.put(TweetColumns.SINA_ID, tweet.getSinaId());
            values.put(TweetColumns.TEXT, tweet.getText());
            values.put(TweetColumns.CREATE_AT, tweet.getCreateAt());
            values.put(TweetColumns.SOURCE, tweet.getSource());
            values.put(TweetColumns.IS_FAVORITED, tweet.isFavorited());
            values.put(TweetColumns.THUMBNAIL, tweet.getThumbnail());
            values.put(TweetColumns.BMIDDLE_PIC, tweet.getBmiddlePic());
            values.put(TweetColumns.ORGINAL_PIC, tweet.getOrginalPic());
            Tweet retweet = tweet.getRetweet();
		    if (retweet != null&& retweet instanceof NdTweet){
			    try {
		            String strRetweet = new TweetParser().toJSONObject((NdTweet)retweet).toString();
		            values.put(TweetColumns.RETWEET, strRetweet);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
            values.put(TweetColumns.RETWEET_COUNT, tweet.getRetweetCount());
            values.put(TweetColumns.COMMENT_COUNT, tweet.getCommentCount());
            values.put(TweetColumns.ATTITUDE_COUNT, tweet.getAttitudesCount());
            values.put(TweetColumns.CONTENT_TYPE, tweet.getContentType());
            values.put(TweetColumns.MEDIA_ID, tweet.getMediaId());
            values.put(TweetColumns.DATA1, tweet.getData1());
            values.put(TweetColumns.DATA2, tweet.getData2());
            values.put(TweetColumns.DATA3, tweet.getData3());
            values.put(TweetColumns.DATA4, tweet.getData4());
            values.put(TweetColumns.DATA5, tweet.getData5());
            User user = tweet.getUser();
            values.put(TweetColumns.UID, user.getId());
            mDb.insert(NdWeiboDataHelper.USER_TWEET_TABLE, null, values);

            setUser(user);
        }
    }
    /**
     * Deletes every cached tweet of one user in user_tweet; the timeline table and user rows are
     * untouched.
     */
    public void clearUserTweetList( long uid) {
        String where = TweetColumns.UID+"="+uid;
        mDb.delete(NdWeiboDataHelper.USER_TWEET_TABLE, where, null);
    }
    
    /**
     * Returns the user's earliest cached tweet (ascending order, limit 1), which is the last row
     * in the descending order getOlderUserTweetList pages through; null when the user has none.
     */
    public Tweet getLastUserTweetList( long uid) {
    	String where = TweetColumns.UID+"="+uid;
        Tweet tweet = null;

        String orderBy = TweetColumns.CREATE_AT + " ASC ";
        String limit = " 1 ";
        Cursor cursor = mDb.query(NdWeiboDataHelper.USER_TWEET_TABLE, null, where, null, null, null, orderBy,limit);
        if (cursor.moveToNext()){
            tweet = getTweetFromCursor(cursor);
        }
        cursor.close();
        return tweet;
    }

    /**
     * Reads one user row by id and returns null when that user was never stored.
     * getTweetFromCursor and getCommentFromCursor call this once per row, so an item whose author
     * row is missing comes back with a null user.
     */
    public User getUser(long id) {
        User user = null;
        String where = UserColumns.ID + "=" + id ;
        Cursor cursor = mDb.query(NdWeiboDataHelper.USER_TABLE, null, where, null, null, null, null);
        if (cursor.moveToNext()) {
            user = getUserFromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }
        return user;
    }

    //将userList上的user写入user表，已有记录会被覆盖
    public void setUserList(UserList userList) {
        mDb.beginTransaction();
        try {
            for (User u : userList)
                setUser(u);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Upserts a full user row via replace: a row with the same id is deleted and a new one
     * inserted, so every column is rewritten from this object. Booleans are stored as 1 or 0,
     * matching the == 1 checks in getUserFromCursor.
     */
    public void setUser(User user) {
        ContentValues values = new ContentValues();
        values.put(UserColumns.ID,user.getId());
        values.put(UserColumns.NAME, user.getName());
        values.put(UserColumns.AVATAR, user.getAvatar());
        values.put(UserColumns.AVATAR_LARGE, user.getAvatarLarge());
        values.put(UserColumns.PROVINCE, user.getProvince());
        values.put(UserColumns.CITY, user.getCity());
        values.put(UserColumns.GENDER, user.getNdGender());

        values.put(UserColumns.FOLLOWER_COUNT, user.getFollowerCount());
        values.put(UserColumns.FOLLOWING_COUNT, user.getFollowingCount());
        values.put(UserColumns.TWEET_COUNT, user.getTweetCount());
        values.put(UserColumns.FAVOURITY_COUNT, user.getFavourityCount());
        values.put(UserColumns.DESCRIPTION, user.getDescription());
        values.put(UserColumns.IS_FOLLOW_ME, user.isFollowMe());
        values.put(UserColumns.IS_FOLLOWING, user.isFollowing());
        values.put(UserColumns.IS_VERIFIED, user.isVerified());
        values.put(UserColumns.SINA_UID, user.getSinaUid());
        mDb.replace(NdWeiboDataHelper.USER_TABLE, null, values);
    }

    /**
     * Deletes all user rows; tweets and comments then load with a null user until their authors
     * are stored again.
     */
    public void clearUser() {
        mDb.delete(NdWeiboDataHelper.USER_TABLE, null, null);
    }

    /**
     * All cached comments of one tweet, newest first, with no row limit.
     */
    public CommentList getCommentList(long tid) {
        Comment comment = null;
        CommentList cList = new CommentList();
        String where = CommentColumns.TWEET_ID + "=" + tid ;
        String orderBy = CommentColumns.CREATE_AT + " DESC";
        Cursor cursor = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, null, where, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            comment = getCommentFromCursor(cursor);
            cList.add(comment);
        }
        cursor.close();
        return cList;
    }
    
    /**
     * Earliest cached comment of a tweet, or null when none is stored; its create_at, passed as
     * timeLast to the three-argument getCommentList, selects the comments older than it.
     */
    public Comment getOldestComment(long tweetId) {
        Comment comment = null;
        String where = CommentColumns.TWEET_ID + "=" + tweetId;
        String orderBy = CommentColumns.CREATE_AT + " ASC LIMIT 1";
        Cursor cursor = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, null, where, null, null, null, orderBy);
        if (cursor.moveToFirst())
            comment = getCommentFromCursor(cursor);
        cursor.close();
        return comment;
    }

    /**
     * Paged comments for one tweet with exclusive time bounds, newest first, at most 20. Example:
     * tid 5, timeFirst 0 and timeLast 1000 return up to 20 comments of tweet 5 with 0 < create_at
     * < 1000.
     */
    public CommentList getCommentList(long tid,long timeFirst, long timeLast) {
        Comment comment = null;
        CommentList cList = new CommentList();
        String where = CommentColumns.TWEET_ID + "=" + tid + " AND "
        				+ CommentColumns.CREATE_AT + ">" + timeFirst + " AND "
        				+ CommentColumns.CREATE_AT + "<" + timeLast;
        String orderBy = CommentColumns.CREATE_AT + " DESC LIMIT 20";
        Cursor cursor = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, null, where, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            comment = getCommentFromCursor(cursor);
            cList.add(comment);
        }
        cursor.close();
        return cList;
    }

    //逐条处理commentList上的comment，全部成功才提交事务
    public void setCommentList(CommentList commentList) {
        mDb.beginTransaction();
        try {
            for (Comment c : commentList)
                setComment(c);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Inserts a comment only when its id is not yet stored; an existing comment is left unchanged.
     * Precondition: getUser() is non-null. The author is upserted before the comment row, and the
     * parent tweet and any replied-to comment are kept as JSON text for getCommentFromCursor to
     * parse back.
     */
    public void setComment(Comment comment) {
        String where = CommentColumns.ID + "=" + comment.getId() ;
        Cursor cursor = mDb.query(NdWeiboDataHelper.COMMENT_TABLE, null, where, null, null, null, null);
        // getCount() runs the query; the cursor is closed on both branches before any write
        // happens.
        if (cursor.getCount() > 0) {
            cursor.close();
        } else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(CommentColumns.ID, comment.getId());
            values.put(CommentColumns.SINA_ID, comment.getId_sina());
            values.put(CommentColumns.TWEET_ID, comment.getTweetId());
            values.put(CommentColumns.TEXT, comment.getText());

            // When the comment carries its tweet object, that tweet's id replaces the tweetId
            // value put above, so the tid column follows the embedded tweet.
            if (comment.getTweet() != null)
                values.put(CommentColumns.TWEET_ID, comment.getTweet().getId());
            values.put(CommentColumns.CREATE_AT, comment.getCreateAt());
            values.put(CommentColumns.SOURCE, comment.getSource());
            Tweet retweet = comment.getTweet();
		    if (retweet != null && retweet instanceof NdTweet){
			    try {
		            String strRetweet = new TweetParser().toJSONObject((NdTweet)retweet).toString();
		            values.put(CommentColumns.TWEET, strRetweet);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
            // The replied-to comment is serialised whole with CommentParser; a JSONException
            // leaves reply_comment null, and getCommentFromCursor then skips it.
            Comment replyComment = comment.getReplyComment();
		    if (replyComment != null){
			    try {
		            String strReplyComment = new CommentParser().toJSONObject(replyComment).toString();
		            values.put(CommentColumns.REPLY_COMMENT, strReplyComment);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		    }
            User user = comment.getUser();
            values.put(CommentColumns.UID, user.getId());
            setUser(user);
            mDb.insert(NdWeiboDataHelper.COMMENT_TABLE, null, values);
        }
    }

    /**
     * Empties the comment table; parent tweets and authors are not touched.
     */
    public void clearComment() {
        mDb.delete(NdWeiboDataHelper.COMMENT_TABLE, null, null);
    }

    /**
     * Upserts mention entries keyed by the id of the tweet or, when the mention has no tweet, the
     * comment it points to, with that item's create_at for ordering. The whole entry is stored as
     * JSON. No transaction is opened, so each item commits separately. Precondition: every At has
     * a tweet or a comment, or a NullPointerException ends the loop. A null list does nothing.
     */
    public void setAtList(AtList list) {
        if(list != null) {
            AtParser parser = new AtParser();
            // One ContentValues is reused for every item and cleared before each fill, so no value
            // carries over from the previous item.
            ContentValues values = new ContentValues();
            for(At at : list) {
                try {
                    long id = 0;
                    long create = 0;

                    if(at.getTweet() != null) {
                        id = at.getTweet().getId();
                    }
                    else {
                        id = at.getComment().getId();
                    }

                    if(at.getTweet() != null) {
                        create = at.getTweet().getCreateAt();
                    }
                    else {
                        create = at.getComment().getCreateAt();
                    }

                    String content;
                    // A JSONException here skips only this item; later items are still written.
                    content = parser.toJSONObject(at).toString();

                    values.clear();
                    values.put(AtColumns.ID, id);
                    values.put(AtColumns.CONTENT, content);
                    values.put(AtColumns.CREATE_AT, create);
                    // replace makes a repeated id overwrite its earlier entry, so refetched
                    // mentions update instead of duplicating.
                    mDb.replace(NdWeiboDataHelper.AT_TWEET_TABLE, null, values);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns up to 20 stored mentions whose id is below last, ordered by create_at newest first;
     * the filter uses id while the order uses time. Rows whose JSON fails to parse are logged and
     * left out, so a page may hold fewer than 20 entries.
     */
    public AtList getAtList(long last) {
        String where = AtColumns.ID + " < " + last;
        String orderBy = AtColumns.CREATE_AT + " DESC ";
        String limit = " 20 ";
        Cursor cur = mDb.query(NdWeiboDataHelper.AT_TWEET_TABLE, null, where, null, null, null, orderBy, limit);

        AtList atList = new AtList();
        AtParser parser = new AtParser();
        while(cur.moveToNext()) {
            String content = cur.getString(cur.getColumnIndex(AtColumns.CONTENT));
            try {
                JSONObject object = new JSONObject(content);
                At at = null;
                at = parser.parse(object);

                atList.add(at);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        cur.close();

        return atList;
    }
    /**
     * Newest stored mention by create_at; null when the table is empty or that row's JSON fails to
     * parse.
     */
    public At getLastAt() {
    	
    	At at = null;
        String orderBy = AtColumns.CREATE_AT + " DESC ";
        String limit = " 1 ";
        Cursor cursor = mDb.query(NdWeiboDataHelper.AT_TWEET_TABLE, null, null, null, null, null, orderBy,limit);
        if (cursor.moveToNext()){
            String content = cursor.getString(cursor.getColumnIndex(AtColumns.CONTENT));

            try {
                at = new AtParser().parse(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
			}
        }
        cursor.close();
        return at;
    }
    /**
     * Removes every stored mention.
     */
    public void clearAt() {
        mDb.delete(NdWeiboDataHelper.AT_TWEET_TABLE, null, null);
    }

    /**
     * Upserts replies the way setAtList does mentions: the key is the comment id, create_at orders
     * them, and the comment is stored whole as JSON through CommentParser. No transaction is used,
     * and a JSONException skips only that comment. A null list does nothing.
     */
    public void setReplyList(CommentList list) {
        if(list != null) {
            CommentParser parser = new CommentParser();
            ContentValues values = new ContentValues();
            for(Comment c : list) {
                try {
                    long id = 0;
                    long create = 0;

                    id = c.getId();

                    create = c.getCreateAt();

                    String content;
                    content = parser.toJSONObject(c).toString();

                    values.clear();
                    values.put(ReplyColumns.ID, id);
                    values.put(ReplyColumns.CONTENT, content);
                    values.put(ReplyColumns.CREATE_AT, create);
                    mDb.replace(NdWeiboDataHelper.REPLY_TWEET_TABLE, null, values);
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Up to 20 stored replies with id below last, newest create_at first; rows whose JSON fails to
     * parse are dropped from the result.
     */
    public CommentList getReplyList(long last) {
        String where = ReplyColumns.ID + " < " + last;
        String orderBy = ReplyColumns.CREATE_AT + " DESC ";
        String limit = " 20 ";
        Cursor cur = mDb.query(NdWeiboDataHelper.REPLY_TWEET_TABLE, null, where, null, null, null, orderBy, limit);

        CommentList commentList = new CommentList();
        CommentParser parser = new CommentParser();
        while(cur.moveToNext()) {
            String content = cur.getString(cur.getColumnIndex(ReplyColumns.CONTENT));
            try {
                JSONObject object = new JSONObject(content);
                Comment comment = null;
                comment = parser.parse(object);

                commentList.add(comment);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        cur.close();

        return commentList;
    }
    /**
     * Newest stored reply by create_at, or null when there is none or its JSON fails to parse.
     */
    public Comment getLastReply() {
    	
    	Comment comment = null;
        String orderBy = ReplyColumns.CREATE_AT + " DESC ";
        String limit = " 1 ";
        Cursor cursor = mDb.query(NdWeiboDataHelper.REPLY_TWEET_TABLE, null, null, null, null, null, orderBy,limit);
        if (cursor.moveToNext()){
            String content = cursor.getString(cursor.getColumnIndex(ReplyColumns.CONTENT));

            try {
                comment = new CommentParser().parse(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
			}
        }
        cursor.close();
        return comment;
    }

    /**
     * Removes every stored reply.
     */
    public void clearReply() {
        mDb.delete(NdWeiboDataHelper.REPLY_TWEET_TABLE, null, null);
    }

    /**
     * Rebuilds a tweet from the current row of a cursor over tweet or user_tweet, which share the
     * same columns; the cursor must already sit on a row. The content_type text picks the
     * subclass, and the original string, even null, is kept through setContentType. Each call runs
     * one extra query, getUser, for the author, and parses the retweet JSON when that column is
     * not empty.
     */
    private NdTweet getTweetFromCursor(Cursor cursor) {
    	NdTweet tweet ;
    	
        // Example: content_type image gives an ImageNdTweet, longtopic gives the plain NdTweet,
        // and null or any unknown value falls to the last branch and gives a TextNdTweet.
        String contentType = cursor.getString(cursor.getColumnIndex(TweetColumns.CONTENT_TYPE));
        //根据不同的类型，来获取不同的微语
        if("longtopic".equals(contentType))
        	tweet =  new NdTweet();
        else if("image".equals(contentType))
        	tweet =  new ImageNdTweet();
        else if("music".equals(contentType))
        	tweet =  new MusicNdTweet();
        else if("video".equals(contentType))
        	tweet =  new VideoNdTweet();
        else if("vote".equals(contentType))
        	tweet =  new VoteNdTweet();
        else if("text".equals(contentType))
        	tweet =  new TextNdTweet();
        else
        	tweet =  new TextNdTweet();//text
        //设置content类型
        tweet.setContentType(contentType);
        tweet.setId(cursor.getLong(cursor.getColumnIndex(TweetColumns.ID)));
        tweet.setSinaId(cursor.getLong(cursor.getColumnIndex(TweetColumns.SINA_ID)));
        tweet.setText(cursor.getString(cursor.getColumnIndex(TweetColumns.TEXT)));
        tweet.setCreateAt(cursor.getLong(cursor.getColumnIndex(TweetColumns.CREATE_AT)));
        tweet.setSource(cursor.getString(cursor.getColumnIndex(TweetColumns.SOURCE)));
        // Stored booleans read back as integers; only 1 counts as true.
        tweet.setFavorited(cursor.getInt(cursor.getColumnIndex(TweetColumns.IS_FAVORITED)) == 1 ? true : false);
        tweet.setThumbnail(cursor.getString(cursor.getColumnIndex(TweetColumns.THUMBNAIL)));
        tweet.setBmiddlePic(cursor.getString(cursor.getColumnIndex(TweetColumns.BMIDDLE_PIC)));
        tweet.setOrginalPic(cursor.getString(cursor.getColumnIndex(TweetColumns.ORGINAL_PIC)));
        long uid = cursor.getLong(cursor.getColumnIndex(TweetColumns.UID));
        User user = getUser(uid);
        tweet.setUser(user);

        String strRetweet = cursor.getString(cursor.getColumnIndex(TweetColumns.RETWEET));
        // TextUtils.isEmpty covers both a null column and an empty string. A parse failure is
        // logged and leaves the retweet unset while the remaining fields are still filled in.
        if (!TextUtils.isEmpty(strRetweet)) {
            try {
                tweet.setRetweet(new TweetParser().parse(new JSONObject(strRetweet)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tweet.setRetweetCount(cursor.getInt(cursor.getColumnIndex(TweetColumns.RETWEET_COUNT)));
        tweet.setCommentCount(cursor.getInt(cursor.getColumnIndex(TweetColumns.COMMENT_COUNT)));
        tweet.setAttitudesCount(cursor.getInt(cursor.getColumnIndex(TweetColumns.ATTITUDE_COUNT)));
        tweet.setMediaId(cursor.getLong(cursor.getColumnIndex(TweetColumns.MEDIA_ID)));
        tweet.setData1(cursor.getString(cursor.getColumnIndex(TweetColumns.DATA1)));
        tweet.setData2(cursor.getString(cursor.getColumnIndex(TweetColumns.DATA2)));
        tweet.setData3(cursor.getString(cursor.getColumnIndex(TweetColumns.DATA3)));
        tweet.setData4(cursor.getString(cursor.getColumnIndex(TweetColumns.DATA4)));
        tweet.setData5(cursor.getString(cursor.getColumnIndex(TweetColumns.DATA5)));
        return tweet;
    }

    /**
     * Rebuilds a comment from the current cursor row, fetching its author with getUser and parsing
     * the parent tweet and the replied-to comment from their JSON columns.
     */
    private Comment getCommentFromCursor(Cursor cursor) {
        Comment comment = new Comment();
        comment.setId(cursor.getLong(cursor.getColumnIndex(CommentColumns.ID)));
        comment.setTweetId(cursor.getLong(cursor.getColumnIndex(CommentColumns.TWEET_ID)));
        comment.setId_sina(cursor.getLong(cursor.getColumnIndex(CommentColumns.SINA_ID)));
        comment.setCreateAt(cursor.getLong(cursor.getColumnIndex(CommentColumns.CREATE_AT)));
        comment.setSource(cursor.getString(cursor.getColumnIndex(CommentColumns.SOURCE)));
        comment.setText(cursor.getString(cursor.getColumnIndex(CommentColumns.TEXT)));
        long uid = cursor.getLong(cursor.getColumnIndex(CommentColumns.UID));
        User user = getUser(uid);
        comment.setUser(user);
        String strRetweet = cursor.getString(cursor.getColumnIndex(CommentColumns.TWEET));
        String strReplyComment = cursor.getString(cursor.getColumnIndex(CommentColumns.REPLY_COMMENT));
        // Both parses share one try block: if the tweet JSON fails, the reply parse is not
        // attempted; if the reply JSON fails, the already-parsed tweet stays set on the comment.
        if (!TextUtils.isEmpty(strRetweet) || strReplyComment != null) {
        	try{
        		if (!TextUtils.isEmpty(strRetweet))
        			comment.setTweet(new TweetParser().parse(new JSONObject(strRetweet)));
        		if (strReplyComment != null)
        			comment.setReplyComment(new CommentParser().parse(new JSONObject(strReplyComment)));
        	}catch(JSONException e) {
                e.printStackTrace();
        	}
        }
        return comment;
    }
    /**
     * Maps one user row back to a User; the cursor must sit on a row. Gender is stored as the
     * number from getNdGender and restored with setNdGender.
     */
    private User getUserFromCursor(Cursor cursor) {
        User user = new User();
        user.setId(cursor.getLong(cursor.getColumnIndex(UserColumns.ID)));

        user.setName(cursor.getString(cursor.getColumnIndex(UserColumns.NAME)));
        user.setProvince(cursor.getString(cursor.getColumnIndex(UserColumns.PROVINCE)));
        user.setCity(cursor.getString(cursor.getColumnIndex(UserColumns.CITY)));
        user.setNdGender(cursor.getInt(cursor.getColumnIndex(UserColumns.GENDER)));
        user.setAvatar(cursor.getString(cursor.getColumnIndex(UserColumns.AVATAR)));
        user.setAvatarLarge(cursor.getString(cursor.getColumnIndex(UserColumns.AVATAR_LARGE)));
        user.setFollowerCount(cursor.getInt(cursor.getColumnIndex(UserColumns.FOLLOWER_COUNT)));
        user.setFollowingCount(cursor.getInt(cursor.getColumnIndex(UserColumns.FOLLOWING_COUNT)));
        user.setTweetCount(cursor.getInt(cursor.getColumnIndex(UserColumns.TWEET_COUNT)));
        user.setFavourityCount(cursor.getInt(cursor.getColumnIndex(UserColumns.FAVOURITY_COUNT)));
        user.setDescription(cursor.getString(cursor.getColumnIndex(UserColumns.DESCRIPTION)));
        user.setFollowMe(cursor.getInt(cursor.getColumnIndex(UserColumns.IS_FOLLOW_ME)) == 1 ? true : false);
        user.setFollowing(cursor.getInt(cursor.getColumnIndex(UserColumns.IS_FOLLOWING)) == 1 ? true : false);
        user.setVerified(cursor.getInt(cursor.getColumnIndex(UserColumns.IS_VERIFIED)) == 1 ? true : false);
        user.setSinaUid(cursor.getLong(cursor.getColumnIndex(UserColumns.SINA_UID)));
        return user;
    }
    /**
     * Active black-list entries (status 1) recorded for one myoapid, highest id first. On an empty
     * result moveToFirst leaves isAfterLast true, so the loop yields an empty list.
     */
    public ArrayList<BlackListPerson> getBlackList(long myoapid){
        ArrayList<BlackListPerson> list = new ArrayList<BlackListPerson>();
        Cursor cur = mDb.query(NdWeiboDataHelper.BLACK_LIST_TABLE,null,"status=1 and " + BlackListColumns.MYOAPID + "=" + myoapid,null, null, null, BlackListColumns.ID+" desc");
        if(cur != null){
            cur.moveToFirst();
            while(!cur.isAfterLast()){
                BlackListPerson user = getBlackPersonFromCursor(cur);
                list.add(user);
                cur.moveToNext();
            }
            cur.close();
        }
        return list;
    }
    public int getBlackListMinID(long myoapid){
        int minID = 0;
        // An aggregate without GROUP BY returns exactly one row even when nothing matches, so
        // moveToFirst always lands on a row; entries of every status are included in the minimum.
        Cursor cur = mDb.query(NdWeiboDataHelper.BLACK_LIST_TABLE,new String[]{"min(id)"},BlackListColumns.MYOAPID + "=" + myoapid,null, null, null, null);
        if(cur != null){
            cur.moveToFirst();
            minID = cur.getInt(0);
            cur.close();
        }
        return minID;
    }
    /**
     * Highest id stored for myoapid, across all statuses; the query works like the one in
     * getBlackListMinID.
     */
    public int getBlackListMaxID(long myoapid){
        int maxID = 0;
        Cursor cur = mDb.query(NdWeiboDataHelper.BLACK_LIST_TABLE,new String[]{"max(id)"},BlackListColumns.MYOAPID + "=" + myoapid,null, null, null, null);
        if(cur != null){
            cur.moveToFirst();
            maxID = cur.getInt(0);
            cur.close();
        }
        return maxID;
    }
    /**
     * True when an active (status 1) entry exists for this uid under this myoapid.
     */
    public boolean checkUidIsBlackList(long uid,long myoapid){
        boolean bret = false;
        Cursor cur = mDb.query(NdWeiboDataHelper.BLACK_LIST_TABLE,null,
                                "uid="+uid+" and myoapid="+myoapid+" and status=1",null, null, null, null);
        if(cur != null){
            if(cur.getCount() > 0)
                bret = true;
            cur.close();
        }
        return bret;
    }
    /**
     * Copies the four stored fields into a BlackListPerson; the cursor must sit on a row.
     */
    private BlackListPerson getBlackPersonFromCursor(Cursor cursor) {
        BlackListPerson user = new BlackListPerson();
        user.uid = cursor.getLong(cursor.getColumnIndex(BlackListColumns.UID));
        user.myoapid = cursor.getLong(cursor.getColumnIndex(BlackListColumns.MYOAPID));
        user.id = cursor.getInt(cursor.getColumnIndex(BlackListColumns.ID));
        user.status = cursor.getInt(cursor.getColumnIndex(BlackListColumns.STATUS));
        return user;
    }
    /**
     * Writes each entry in one transaction. For each entry with status 1 it also sets status 0 on
     * every attention row of that uid, so a blocked user drops out of the status = 1 attention
     * queries; setAttentionUserList does the reverse. An exception rolls the batch back and is not
     * rethrown.
     */
    public void setBlackList(ArrayList<BlackListPerson> userList) {
        mDb.beginTransaction();
        try {
            for (BlackListPerson u : userList){
                setBlackListPerson(u);
                if(u.status == 1)
                    setAttentionUserStatus(u.uid,0);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
    }
    /**
     * Upsert keyed by uid, the table's primary key, so each uid has at most one row whatever its
     * myoapid; writing uid 8 under a second myoapid replaces the first row.
     */
    public void setBlackListPerson(BlackListPerson user) {
        ContentValues values = new ContentValues();
        values.put(BlackListColumns.UID,user.uid );
        values.put(BlackListColumns.MYOAPID,user.myoapid );
        values.put(BlackListColumns.ID,user.id);
        values.put(BlackListColumns.STATUS, user.status);

        mDb.replace(NdWeiboDataHelper.BLACK_LIST_TABLE, null, values);
    }
    /**
     * Changes only the status of an existing row matching both uid and myoapid; when nothing
     * matches, nothing is inserted.
     */
    public void setBlackListPerson(long uid, long myoapid,int status){
        ContentValues values = new ContentValues();
        String condition;

        condition = BlackListColumns.UID + "=" + uid + " and " + BlackListColumns.MYOAPID + " = "+ myoapid;
        values.put(BlackListColumns.STATUS, status);
        mDb.update(NdWeiboDataHelper.BLACK_LIST_TABLE, values, condition,null);
    }
    /**
     * Deletes every black-list row for all myoapid values.
     */
    public void clearBlackList(){
        mDb.delete(NdWeiboDataHelper.BLACK_LIST_TABLE, null, null);
    }
    
    /**
     * Lists society rows filtered by an optional nickname substring and an optional type, in table
     * order. socieNamePre must not be null; an empty string turns the name filter off. Example:
     * type 2 and prefix ab build nickname like ? and type=2 with argument %ab%, while type 10 with
     * an empty prefix leaves the where clause empty and returns every row.
     */
    public ArrayList<SocietiesInfo> getSocietiesInfoList(int type,String socieNamePre) {
        String where=new String("");
        String[] whereArgs = null;
    	SocietiesInfo sociInfo = null;
        ArrayList<SocietiesInfo> list = new ArrayList<SocietiesInfo>();

        int conditionCount = 0;
        if (!socieNamePre.equals("")){
        	where = SocietiesInfoColumns.NICKNAME + " like ?";
        	// The pattern goes in as a bound argument, so quotes in the search text do not change
        	// the SQL; % or _ inside it still act as LIKE wildcards.
        	whereArgs = new String[]{"%" + socieNamePre + "%"};
        	conditionCount++;
        }
        //type为10时不按类型过滤
        if (type!=10){
        	// The joining and is needed only when the name condition was added before it.
        	if(conditionCount!=0)where += " and ";
        	where += SocietiesInfoColumns.TYPE + "=" + type;
        }
        Cursor cur = mDb.query(NdWeiboDataHelper.SOCIETIESINFO_TABLE, null, where, whereArgs, null, null, null);
        if (cur != null) {
        	cur.moveToFirst();
        	while (!cur.isAfterLast()) {
	        	sociInfo = getSocietiesInfoFromCursor(cur);
	        	list.add(sociInfo);
	        	cur.moveToNext();
        	}
        	cur.close();
        }
        
        return list;
    }
    
    /**
     * Public mapper from a society row to SocietiesInfo; the cursor must sit on a row.
     */
    public SocietiesInfo getSocietiesInfoFromCursor(Cursor cur) {
    	SocietiesInfo sInfo = new SocietiesInfo();
    	sInfo.suid = cur.getLong(cur.getColumnIndex(SocietiesInfoColumns.SUID));
    	sInfo.nickname = cur.getString(cur.getColumnIndex(SocietiesInfoColumns.NICKNAME));
    	sInfo.sign = cur.getString(cur.getColumnIndex(SocietiesInfoColumns.SIGN));
    	sInfo.flowers = cur.getInt(cur.getColumnIndex(SocietiesInfoColumns.FLOWERS));
    	sInfo.face = cur.getString(cur.getColumnIndex(SocietiesInfoColumns.FACE));
    	sInfo.lift = cur.getInt(cur.getColumnIndex(SocietiesInfoColumns.LIFT));
    	sInfo.rank = cur.getInt(cur.getColumnIndex(SocietiesInfoColumns.RANK));
    	sInfo.following = cur.getInt(cur.getColumnIndex(SocietiesInfoColumns.FOLLOWING));
    	sInfo.type = cur.getInt(cur.getColumnIndex(SocietiesInfoColumns.TYPE));
        
        return sInfo;
    }

    /**
     * Upserts all societies in one transaction; an exception rolls the batch back and is not
     * rethrown.
     */
    public void setSocietiesInfoList(ArrayList<SocietiesInfo> sociInfoList) {
        mDb.beginTransaction();
        try {
            for (SocietiesInfo s : sociInfoList)
                setSocietiesInfo(s);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
    }
    
    /**
     * Upsert keyed by suid, the primary key; a null entry is ignored.
     */
    public void setSocietiesInfo(SocietiesInfo sociInfo) {
    	if (sociInfo!=null){
            ContentValues values = new ContentValues();
            values.put(SocietiesInfoColumns.SUID, sociInfo.suid);
            values.put(SocietiesInfoColumns.NICKNAME, sociInfo.nickname);
            values.put(SocietiesInfoColumns.SIGN, sociInfo.sign);
            values.put(SocietiesInfoColumns.FLOWERS, sociInfo.flowers);
            values.put(SocietiesInfoColumns.FACE, sociInfo.face);
            values.put(SocietiesInfoColumns.LIFT, sociInfo.lift);
            values.put(SocietiesInfoColumns.RANK, sociInfo.rank);
            values.put(SocietiesInfoColumns.FOLLOWING, sociInfo.following);
            values.put(SocietiesInfoColumns.TYPE, sociInfo.type);
        	
        	mDb.replace(NdWeiboDataHelper.SOCIETIESINFO_TABLE, null, values);
    	}
    }
    
    /**
     * Keeps the row but sets its type to 0, so it drops out of getSocietiesInfoList calls
     * filtering on another type, while a call with type 10 still returns it.
     */
    public void quitSociety(long suid){
    	ContentValues values = new ContentValues();
    	values.put(SocietiesInfoColumns.TYPE, 0);
    	mDb.update(NdWeiboDataHelper.SOCIETIESINFO_TABLE, values, SocietiesInfoColumns.SUID + " = "+suid,null);
    }

    /**
     * Active (status 1) attention rows of one type, optionally excluding societies, paged by
     * offset and count. The default order is id descending; isRecommended switches to random() for
     * a shuffled pick. num 0 means no limit, and indexStart is then ignored.
     */
    public ArrayList<AttentionUserInfo> getAttentionUserList(int type, boolean isContainSociety, boolean isRecommended, int num, int indexStart){
    	AttentionUserInfo attentionUser = null;
        ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
        String where = "";
    	String limitStr = null;
    	String orderByStr = AttentionListColumns.ID + " desc ";
    	
        // This fragment starts with and because it is appended after the fixed type and status
        // condition.
        if(!isContainSociety){
        	where = " and " + AttentionListColumns.ISSOCIETY + " = 0";
        }
        
        // SQLite reads this limit as offset,count: indexStart 40 and num 20 give 40,20, which
        // skips 40 rows and returns the next 20.
        if(num!=0)limitStr = indexStart + "," + num;
        if (isRecommended)orderByStr="random()";
		Cursor cur = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null, 
								AttentionListColumns.TYPE+" = "+type+" and "+AttentionListColumns.STATUS+" = 1" + where, null, null, null,orderByStr,limitStr);
		if (cur != null){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				attentionUser = getAttentionUserInfoFromCursor(cur);
				list.add(attentionUser);
				cur.moveToNext();
			}
	        
			cur.close();
		}

        return list;
    }
    
    /**
     * Like getAttentionUserList but with an optional nickname substring filter and always
     * id-descending order; a null or empty searchName turns the name filter off. Example: type 1,
     * searchName li and isContainSociety false build nickname like ? and issociety = 0 and type =
     * 1 and status = 1, with argument %li%.
     */
    public ArrayList<AttentionUserInfo> searchAttentionUserList(int type, String searchName, boolean isContainSociety, int num, int indexStart){
    	AttentionUserInfo attentionUser = null;
    	ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
        String where = "";
        String[] whereArgs = null;
    	String limitStr = null;
    	
        if(searchName != null && !searchName.equals("")){
        	where = AttentionListColumns.NICKNAME + " like ? and ";
        	whereArgs = new String[]{"%" + searchName + "%"};
        }
        
        // Each optional fragment ends in and because the fixed type and status condition is
        // appended after them.
        if(!isContainSociety){
        	where += AttentionListColumns.ISSOCIETY + " = 0 and ";
        }
        
        if(num!=0)limitStr = indexStart + "," + num;
		Cursor cur = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null, 
								where + AttentionListColumns.TYPE+" = "+type+" and "+AttentionListColumns.STATUS+" = 1", whereArgs, null, null, AttentionListColumns.ID + " desc ",limitStr);
		if (cur != null){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				attentionUser = getAttentionUserInfoFromCursor(cur);
				list.add(attentionUser);
				cur.moveToNext();
			}
	        
			cur.close();
		}

        return list;
    }
    
    /**
     * Active attention rows of one type in random order with no limit, optionally filtered by
     * gender. Gender 3 turns the filter off; any other value must match the stored gender exactly.
     */
    public ArrayList<AttentionUserInfo> searchAttentionUserList(int type, int gender){
    	AttentionUserInfo attentionUser = null;
    	ArrayList<AttentionUserInfo> list = new ArrayList<AttentionUserInfo>();
        String where = "";
        
        if(gender!=3) where= AttentionListColumns.GENDER + " = "+gender +" and ";
        
		Cursor cur = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null, 
								where + AttentionListColumns.TYPE+" = "+type+" and "+AttentionListColumns.STATUS+" = 1", null, null, null,"random()");
		if (cur != null){
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				attentionUser = getAttentionUserInfoFromCursor(cur);
				list.add(attentionUser);
				cur.moveToNext();
			}
	        
			cur.close();
		}

        return list;
    }
    
    /**
     * Public mapper from an attention row to AttentionUserInfo; the cursor must sit on a row.
     */
    public AttentionUserInfo getAttentionUserInfoFromCursor(Cursor cur){
    	AttentionUserInfo aUserInfo = new AttentionUserInfo();
    	aUserInfo.uid = cur.getLong(cur.getColumnIndex(AttentionListColumns.UID));
    	aUserInfo.nickname = cur.getString(cur.getColumnIndex(AttentionListColumns.NICKNAME));
    	aUserInfo.username = cur.getString(cur.getColumnIndex(AttentionListColumns.USERNAME));
    	aUserInfo.gender = cur.getInt(cur.getColumnIndex(AttentionListColumns.GENDER));
    	aUserInfo.face = cur.getString(cur.getColumnIndex(AttentionListColumns.FACE));
    	aUserInfo.province = cur.getString(cur.getColumnIndex(AttentionListColumns.PROVINCE));
    	aUserInfo.city = cur.getString(cur.getColumnIndex(AttentionListColumns.CITY));
    	aUserInfo.topic_count = cur.getInt(cur.getColumnIndex(AttentionListColumns.TOPIC_COUNT));
    	aUserInfo.fans_count = cur.getInt(cur.getColumnIndex(AttentionListColumns.FANS_COUNT));
    	aUserInfo.follow_count = cur.getInt(cur.getColumnIndex(AttentionListColumns.FOLLOW_COUNT));
    	aUserInfo.validate = cur.getInt(cur.getColumnIndex(AttentionListColumns.VALIDATE));
    	aUserInfo.id = cur.getInt(cur.getColumnIndex(AttentionListColumns.ID));
    	aUserInfo.status = cur.getInt(cur.getColumnIndex(AttentionListColumns.STATUS));
    	aUserInfo.issociety = cur.getInt(cur.getColumnIndex(AttentionListColumns.ISSOCIETY));
    	aUserInfo.following = cur.getInt(cur.getColumnIndex(AttentionListColumns.FOLLOWING));
    	aUserInfo.followed_by = cur.getInt(cur.getColumnIndex(AttentionListColumns.FOLLOWED_BY));
    	aUserInfo.sinaUid = cur.getLong(cur.getColumnIndex(AttentionListColumns.SINAUID));
    	aUserInfo.type = cur.getInt(cur.getColumnIndex(AttentionListColumns.TYPE));
    	
    	return aUserInfo;
	    }
	    
    /**
     * Highest id among attention rows of this type, of any status; as a single-row aggregate,
     * moveToFirst always finds a row.
     */
    public int getAttentionUserListMaxID(int type){
        int maxID = 0;
        Cursor cur = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE,new String[]{"max(id)"}, AttentionListColumns.TYPE+"="+type, null, null, null, null);
        if(cur != null){
            cur.moveToFirst();
            maxID = cur.getInt(0);
            cur.close();
        }
        return maxID;
    }
    
    /**
     * Lowest id among attention rows of this type, of any status, built like
     * getAttentionUserListMaxID.
     */
    public int getAttentionUserListMinID(int type){
        int minID = 0;
        Cursor cur = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE,new String[]{"min(id)"}, AttentionListColumns.TYPE+"="+type, null, null, null, null);
        if(cur != null){
            cur.moveToFirst();
            minID = cur.getInt(0);
            cur.close();
        }
        return minID;
    }
	/**
	 * Upserts the list in one transaction. For each entry with status 1, that uid's black-list row
	 * under myoapid gets status 0, the reverse of setBlackList. An exception rolls the batch back
	 * and is not rethrown.
	 */
	public void setAttentionUserList(ArrayList<AttentionUserInfo> userList,long myoapid) {
        mDb.beginTransaction();
        try {
            for (AttentionUserInfo a : userList){
            	setAttentionUserInfo(a);
                if(a.status == 1)
                    setBlackListPerson(a.uid,myoapid,0);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
	}
	
	/**
	 * Upsert keyed by the (uid, type) primary key, so one user can hold a separate row per type;
	 * every column is rewritten from uInfo.
	 */
	public void setAttentionUserInfo(AttentionUserInfo uInfo){
        ContentValues values = new ContentValues();
    	values.put(AttentionListColumns.UID, uInfo.uid);
    	values.put(AttentionListColumns.NICKNAME, uInfo.nickname);
    	values.put(AttentionListColumns.USERNAME, uInfo.username);
    	values.put(AttentionListColumns.GENDER, uInfo.gender);
    	values.put(AttentionListColumns.FACE, uInfo.face);
    	values.put(AttentionListColumns.PROVINCE, uInfo.province);
    	values.put(AttentionListColumns.CITY, uInfo.city);
    	values.put(AttentionListColumns.TOPIC_COUNT, uInfo.topic_count);
    	values.put(AttentionListColumns.FANS_COUNT, uInfo.fans_count);
    	values.put(AttentionListColumns.FOLLOW_COUNT, uInfo.follow_count);
    	values.put(AttentionListColumns.VALIDATE, uInfo.validate);
    	values.put(AttentionListColumns.ID, uInfo.id);
    	values.put(AttentionListColumns.STATUS, uInfo.status);
    	values.put(AttentionListColumns.FOLLOWING, uInfo.following);
    	values.put(AttentionListColumns.FOLLOWED_BY, uInfo.followed_by);
    	values.put(AttentionListColumns.SINAUID, uInfo.sinaUid);
    	values.put(AttentionListColumns.ISSOCIETY, uInfo.issociety);
    	values.put(AttentionListColumns.TYPE, uInfo.type);
    	
    	// replace deletes any row with the same uid and type before inserting, so the old status
    	// is not kept.
    	mDb.replace(NdWeiboDataHelper.ATTENTION_LIST_TABLE, null, values);
	}
    /**
     * Sets the status of every attention row for this uid, across all types; setBlackList calls it
     * with status 0.
     */
    public void setAttentionUserStatus(long uid,int status){
        ContentValues values = new ContentValues();
        String condition;

        condition = AttentionListColumns.UID + "=" + uid ;
        values.put(AttentionListColumns.STATUS, status);
        mDb.update(NdWeiboDataHelper.ATTENTION_LIST_TABLE, values, condition,null);

    }
    /**
     * True when an active row exists for this uid and type.
     */
    public boolean checkUidIsInAttention(long uid,int type){
	    boolean bret = false;
	    Cursor cur = mDb.query(NdWeiboDataHelper.ATTENTION_LIST_TABLE,null,
	    		AttentionListColumns.UID+"="+uid+" and "+AttentionListColumns.TYPE+"="+type+" and "+AttentionListColumns.STATUS+"=1",null, null, null, null);
	    if(cur != null){
	        if(cur.getCount() > 0)
	            bret = true;
	        cur.close();
	    }
	    return bret;
	}
    /**
     * Reads the first row of the binding table into a token, or returns null when no binding is
     * stored; setSinaBind leaves at most one row. The nick_name column exists only after
     * UpgradeFrom2To3 has run on the file.
     */
    public Oauth2AccessTokenEx getSinaBind(){
        Oauth2AccessTokenEx token = null;

        Cursor cur = mDb.query(NdWeiboDataHelper.SINA_BIND_TABLE,null,null,null,
                null, null, null,null);
        if(cur != null){
            if(cur.moveToFirst()){
                token = new Oauth2AccessTokenEx();
                token.setRefreshToken(cur.getString(cur.getColumnIndex(SinaBindColumns.REFRESH_TOKEN)));
                token.setToken(cur.getString(cur.getColumnIndex(SinaBindColumns.TOKEN)));
                token.setSinaUid(cur.getString(cur.getColumnIndex(SinaBindColumns.SINA_UID)));
                // expires_time is declared TEXT in the table; the stored value is read back as a
                // long.
                token.setExpiresTime(cur.getLong(cur.getColumnIndex(SinaBindColumns.ExpiresTime)));
                token.setNickName(cur.getString(cur.getColumnIndex(SinaBindColumns.NickName)));
            }
            cur.close();
        }
        return token;
    }
    /**
     * Replaces the stored binding: all rows are deleted before the insert, so at most one binding
     * exists afterwards. A null token does nothing.
     */
    public void setSinaBind(Oauth2AccessTokenEx token){
        if(token != null){
            mDb.delete(NdWeiboDataHelper.SINA_BIND_TABLE,null,null);
            ContentValues values = new ContentValues();
            values.put(SinaBindColumns.TOKEN, token.getToken());
            values.put(SinaBindColumns.SINA_UID, token.getSinaUid());
            values.put(SinaBindColumns.REFRESH_TOKEN, token.getRefreshToken());
            values.put(SinaBindColumns.ExpiresTime, token.getExpiresTime());
            values.put(SinaBindColumns.NickName, token.getNickName());
            mDb.insert(NdWeiboDataHelper.SINA_BIND_TABLE, null, values);
        }
    }
    /**
     * Deletes the row whose token and Sina uid both match, passed as bound arguments; a null token
     * does nothing.
     */
    public void deleteSinaToken(Oauth2AccessTokenEx token){
        if (token != null)
            mDb.delete(NdWeiboDataHelper.SINA_BIND_TABLE,
                    SinaBindColumns.TOKEN + " = ? and " + SinaBindColumns.SINA_UID + " = ?",
                    new String[]{String.valueOf(token.getToken()), String.valueOf(token.getSinaUid())});
    }
    /**
     * Clears the timeline, comments, users and black list. user_tweet, mentions, replies,
     * societies, attention rows and the Sina binding are kept.
     */
    public void clearAll() {
        clearTweet();
        clearComment();
        clearUser();
        clearBlackList();
    }

    /**
     * Column names shared by the tweet and user_tweet tables; they must match the CREATE
     * statements in NdWeiboDataHelper, since values are put and read under these names.
     */
    public static final class TweetColumns {
        public static final String ID = "id";
        public static final String SINA_ID = "sina_id";
        public static final String TEXT = "text";
        public static final String CREATE_AT = "create_at";
        public static final String SOURCE = "source";
        public static final String IS_FAVORITED = "is_favorited";
        public static final String THUMBNAIL = "thumbnail";
        public static final String BMIDDLE_PIC = "bmiddle_pic";
        public static final String ORGINAL_PIC = "orginal_pic";
        public static final String GEO = "geo";
        public static final String UID = "uid";
        public static final String RETWEET = "retweet";
        public static final String RETWEET_COUNT = "retweet_count";
        public static final String COMMENT_COUNT = "comment_count";
        public static final String ATTITUDE_COUNT = "attitude_count";
        public static final String CONTENT_TYPE = "content_type";
        public static final String MEDIA_ID = "media_id";
        public static final String DATA1 = "data1";
        public static final String DATA2 = "data2";
        public static final String DATA3 = "data3";
        public static final String DATA4 = "data4";
        public static final String DATA5 = "data5";
        public static final String DATA6 = "data6";
    }

    /**
     * Column names of the user table, written by setUser and read by getUserFromCursor.
     */
    public static final class UserColumns {
        public static final String ID = "id";
        public static final String NAME = "name"; // nick name
        public static final String PROVINCE = "province";
        public static final String CITY = "city";
        public static final String GENDER = "gender";
        public static final String AVATAR = "avatar"; // avatar url
        public static final String AVATAR_LARGE = "avatar_large";
        public static final String FOLLOWER_COUNT = "follower_count";
        public static final String FOLLOWING_COUNT = "following_count";
        public static final String TWEET_COUNT = "tweet_count";
        public static final String FAVOURITY_COUNT = "favourity_count";
        public static final String DESCRIPTION = "description";
        public static final String IS_FOLLOW_ME = "is_follow_me";
        public static final String IS_FOLLOWING = "is_following";
        public static final String IS_VERIFIED = "is_verified";
        public static final String SINA_UID = "sina_uid";
    }

    /**
     * Column names of the comment table; tweet and reply_comment hold JSON text.
     */
    public static final class CommentColumns {
        public static final String ID = "id";
        public static final String TWEET_ID = "tid";// this tweet id for convenience
        public static final String SINA_ID = "sina_id";
        public static final String CREATE_AT = "create_at";
        public static final String SOURCE = "source";
        public static final String TEXT = "text";
        public static final String UID = "uid";
        public static final String TWEET = "tweet";
        public static final String REPLY_COMMENT = "reply_comment";
    }
    
    /**
     * Black-list columns; uid is the primary key, and status 1 marks an active entry in every
     * query here.
     */
    public static final class BlackListColumns {
        public static final String UID = "uid";
        public static final String MYOAPID = "myoapid";
        public static final String ID = "id";
        public static final String STATUS = "status";
    }
    
    /**
     * Attention-list columns; (uid, type) is the primary key, and status 1 marks the rows the
     * queries return.
     */
    public static final class AttentionListColumns {
    	public static final String UID = "uid";
        public static final String NICKNAME = "nickname";
        public static final String USERNAME = "username";
        public static final String GENDER = "gender";
        public static final String FACE = "face";
        public static final String PROVINCE = "province";
        public static final String CITY = "city";
        public static final String TOPIC_COUNT = "topic_count";
        public static final String FANS_COUNT = "fans_count";
        public static final String FOLLOW_COUNT = "follow_count";
        public static final String VALIDATE = "validate";
        public static final String ID = "id";
        public static final String STATUS = "status";
        public static final String ISSOCIETY = "issociety";
        public static final String FOLLOWING = "following";
        public static final String FOLLOWED_BY = "followed_by";
        public static final String SINAUID = "sinauid";
        public static final String TYPE = "type";
    }
    
    /**
     * Society columns; suid is the primary key, and nickname has an index created by
     * CREATE_SOCIETIESINFO_INDEX.
     */
    public static final class SocietiesInfoColumns {
		public static final String SUID = "suid";
		public static final String NICKNAME = "nickname";
		public static final String SIGN = "sign";
		public static final String FLOWERS = "flowers";
		public static final String FACE = "face";
		public static final String LIFT = "lift";
		public static final String RANK = "rank";
		public static final String FOLLOWING = "following";
		public static final String TYPE = "type";
    }

    /**
     * Binding columns; nick_name is added by UpgradeFrom2To3, not by the CREATE statement.
     */
    public static final class SinaBindColumns{
        public static final String TOKEN = "access_token";
        public static final String SINA_UID = "sina_uid";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String ExpiresTime = "expires_time";
        public static final String NickName = "nick_name";
    }
    /**
     * Reply rows hold the whole comment as JSON in content, with the comment id as key and
     * create_at for ordering.
     */
    public static final class ReplyColumns {
        public static final String ID = "id";
        public static final String CONTENT = "content";
        public static final String CREATE_AT = "create_at";
    }
    /**
     * Mention rows hold the whole At as JSON in content, keyed by the tweet or comment id, with
     * create_at for ordering.
     */
    public static final class AtColumns {
        public static final String ID = "id";
        public static final String CONTENT = "content";
        public static final String CREATE_AT = "create_at";
    }
    /**
     * Opens the per-user database file and builds or migrates its schema. As an inner class it is
     * created through an NdWeiboDatabase instance; its static fields are compile-time constants,
     * which Java allows in inner classes.
     */
    public class NdWeiboDataHelper extends SQLiteOpenHelper {
        public static final String TWEET_TABLE = "tweet";
        public static final String USER_TWEET_TABLE = "user_tweet";
        public static final String COMMENT_TABLE = "comment";
        public static final String USER_TABLE = "user";
        public static final String BLACK_LIST_TABLE = "black_list";
        public static final String SOCIETIESINFO_TABLE = "societiesinfo";
        public static final String ATTENTION_LIST_TABLE = "attention_list";
        public static final String SINA_BIND_TABLE = "sina_bind";
        public static final String AT_TWEET_TABLE = "at_tweet";
        public static final String REPLY_TWEET_TABLE = "reply_tweet";
        /**
         * The file name is this prefix plus the uid plus .db3, giving one file per account.
         */
        public static final String DATABASE_NAME_PREFIX = "ndweibo";
        /**
         * Timeline table; id is the primary key, which is why setTweet checks for an existing row
         * before inserting.
         */
        private static final String CREATE_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TWEET_TABLE
                + " (id INTEGER PRIMARY KEY NOT NULL ,"
                + "sina_id NUMERIC, text TEXT, create_at NUMERIC, source TEXT, is_favorited BOOLEAN, thumbnail TEXT, bmiddle_pic TEXT, orginal_pic TEXT, geo TEXT, uid NUMERIC, retweet TEXT, "
                + "retweet_count NUMERIC,comment_count NUMERIC, attitude_count NUMERIC, content_type TEXT, media_id NUMERIC, data1 String, data2 String, "
                + "data3 String, data4 String, data5 String, data6 Blob);";

        /**
         * Same columns as the tweet table, so getTweetFromCursor can read rows from both.
         */
        private static final String CREATE_USER_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS "
            + USER_TWEET_TABLE
            + " (id INTEGER PRIMARY KEY NOT NULL ,"
            + "sina_id NUMERIC, text TEXT, create_at NUMERIC, source TEXT, is_favorited BOOLEAN, thumbnail TEXT, bmiddle_pic TEXT, orginal_pic TEXT, geo TEXT, uid NUMERIC, retweet TEXT, "
            + "retweet_count NUMERIC,comment_count NUMERIC, attitude_count NUMERIC, content_type TEXT, media_id NUMERIC, data1 String, data2 String, "
            + "data3 String, data4 String, data5 String, data6 Blob);";

        /**
         * Comment table keyed by id; tid links a comment to its tweet, and tweet and reply_comment
         * hold JSON.
         */
        private static final String CREATE_COMMENT_TABLE = "CREATE TABLE IF NOT EXISTS " + COMMENT_TABLE
                + " (id INTEGER PRIMARY KEY NOT NULL, sina_id NUMERIC, " + "text TEXT, tid NUMERIC, create_at NUMERIC, "
                + "source TEXT, uid NUMERIC, tweet TEXT, reply_comment TEXT" + ");";
        /**
         * User rows keyed by id, which lets setUser replace a whole row at once.
         */
        private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + USER_TABLE
                + " (id INTEGER PRIMARY KEY NOT NULL, "
                + "name TEXT, province TEXT, city TEXT, gender NUMERIC, avatar TEXT, avatar_large TEXT, "
                + "follower_count NUMERIC, following_count NUMERIC, tweet_count NUMERIC, favourity_count NUMERIC, "
                + "description TEXT, is_follow_me BOOLEAN, is_following BOOLEAN, is_verified BOOLEAN, " + "sina_uid NUMERIC" + ");";
        //当前登录用户的粉丝黑名单
        private static final String CREATE_BLACK_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + BLACK_LIST_TABLE
        		+ " (uid INTEGER PRIMARY KEY NOT NULL, myoapid INTEGER, id INTEGER, status INTEGER)";
        //当前圈子表
        private static final String CREATE_SOCIETIESINFO_TALBE = "CREATE TABLE IF NOT EXISTS " + SOCIETIESINFO_TABLE 
        		+ " (suid INTEGER PRIMARY KEY NOT NULL, nickname TEXT, sign TEXT, flowers INTEGER, face TEXT, lift INTEGER, rank INTEGER, following INTEGER, type INTEGER)";
        //创建圈子表Nickname字段的IndexDB
        private static final String CREATE_SOCIETIESINFO_INDEX = "CREATE INDEX IF NOT EXISTS INDEX_SOCIETABLE_NICKNAME ON "+ SOCIETIESINFO_TABLE + "(" + SocietiesInfoColumns.NICKNAME +")";
        //关注LIST
        private static final String CREATE_ATTENTION_LIST_TABLE = "CREATE TABLE IF NOT EXISTS " + ATTENTION_LIST_TABLE 
        		+ " (uid INTEGER KEY NOT NULL, username TEXT, nickname TEXT, gender INTEGER, face TEXT, province TEXT, city TEXT, topic_count INTEGER, fans_count INTEGER, follow_count INTEGER, validate INTEGER, id INTEGER, status INTEGER, issociety INTEGER, following INTEGER, followed_by INTEGER, sinauid INTEGER, type INTEGER NOT NULL, primary key(uid, type))";
        //创建关注表Nickname字段的IndexDB
        private static final String CREATE_ATTENTIONLIST_INDEX = "CREATE INDEX IF NOT EXISTS INDEX_ATTENTABLE_NICKNAME ON "+ ATTENTION_LIST_TABLE + "(" + AttentionListColumns.NICKNAME +")";

        //新浪绑定相关表
         private static final String CREATE_SINA_BIND_TABLE = "CREATE TABLE IF NOT EXISTS " + SINA_BIND_TABLE
                 + " (access_token TEXT PRIMARY KEY NOT NULL, refresh_token TEXT, expires_time TEXT, sina_uid TEXT)";
        //@我的消息表
         private static final String CREATE_AT_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + AT_TWEET_TABLE
                 + " (id INTEGER PRIMARY KEY NOT NULL, content TEXT, create_at NUMERIC);";
         //回复表
         private static final String CREATE_REPLY_TWEET_TABLE = "CREATE TABLE IF NOT EXISTS " + REPLY_TWEET_TABLE
                 + " (id INTEGER PRIMARY KEY NOT NULL, content TEXT, create_at NUMERIC);";

        /**
         * Example: uid 42 opens or creates ndweibo42.db3; SQLiteOpenHelper compares the file's
         * stored version with VERSION and calls onCreate or onUpgrade when the database is opened.
         */
        public NdWeiboDataHelper(Context context, long uid) {
            super(context, DATABASE_NAME_PREFIX + uid + ".db3", null, VERSION);
        }

        /**
         * Runs for a brand-new file: createDb builds every table, then both upgrade steps run so
         * the schema matches an upgraded file. UpgradeFrom1To2 only repeats CREATE IF NOT EXISTS
         * statements and so has no effect here, while UpgradeFrom2To3 adds the nick_name column
         * that the sina_bind CREATE statement lacks.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                createDb(db);

                UpgradeFrom1To2(db);
                UpgradeFrom2To3(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("onCreate",e.getMessage());
            } finally {
                db.endTransaction();
            }

        }

        /**
         * Runs the upgrade steps by oldVersion, then drops and recreates the cache tables.
         * Example: from version 1 both steps run; from 3 or 4 only the drop and recreate happen.
         * Because dropDb removes only six tables, black-list, society, attention and Sina binding
         * rows survive every upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.beginTransaction();
            try {
                if(oldVersion < 2){
                    UpgradeFrom1To2(db);
                }

                if(oldVersion < 3){
                    UpgradeFrom2To3(db);
                }

                // The dropped tables come back empty through createDb; its IF NOT EXISTS
                // statements leave the surviving tables untouched.
                dropDb(db);
                createDb(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("onUpgrade",e.getMessage());
            } finally {
                db.endTransaction();
            }
        }

        /**
         * All statements share one try, so a failing statement skips the rest and is only logged.
         * Every statement uses IF NOT EXISTS, which lets onCreate, onUpgrade and UpgradeFrom1To2
         * run them over an existing schema.
         */
        private void createDb(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TWEET_TABLE);
                db.execSQL(CREATE_USER_TWEET_TABLE);
                db.execSQL(CREATE_COMMENT_TABLE);
                db.execSQL(CREATE_USER_TABLE);
                db.execSQL(CREATE_BLACK_LIST_TABLE);
                db.execSQL(CREATE_SOCIETIESINFO_TALBE);
                db.execSQL(CREATE_SOCIETIESINFO_INDEX);
                db.execSQL(CREATE_ATTENTION_LIST_TABLE);
                db.execSQL(CREATE_ATTENTIONLIST_INDEX);
                db.execSQL(CREATE_AT_TWEET_TABLE);
                db.execSQL(CREATE_REPLY_TWEET_TABLE);
                db.execSQL(CREATE_SINA_BIND_TABLE);
            } catch (Exception e) {
                Log.e("createDb",e.getMessage());
            }
        }

        /**
         * Drops the tweet, user_tweet, at_tweet, reply_tweet, comment and user tables; the other
         * tables are not listed, so their rows stay.
         */
        private void dropDb(SQLiteDatabase db) {
            try {
                db.execSQL("drop table if exists tweet;");
                db.execSQL("drop table if exists user_tweet;");
                db.execSQL("drop table if exists at_tweet;");
                db.execSQL("drop table if exists reply_tweet;");
                db.execSQL("drop table if exists comment;");
                db.execSQL("drop table if exists user;");
            } catch (Exception e) {
                Log.e("dropDb",e.getMessage());
               
            }
        }

        /**
         * Adds the tables introduced in version 2; IF NOT EXISTS makes each statement a no-op for
         * tables already present.
         */
        private void UpgradeFrom1To2(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_SOCIETIESINFO_TALBE);
                db.execSQL(CREATE_SOCIETIESINFO_INDEX);
                db.execSQL(CREATE_ATTENTION_LIST_TABLE);
                db.execSQL(CREATE_ATTENTIONLIST_INDEX);
                db.execSQL(CREATE_AT_TWEET_TABLE);
                db.execSQL(CREATE_REPLY_TWEET_TABLE);
                db.execSQL(CREATE_SINA_BIND_TABLE);
            } catch (Exception e) {
                Log.e("UpgradeFrom1To2",e.getMessage());
            }
        }

        private void UpgradeFrom2To3(SQLiteDatabase db) {
            try {
                // SQLite raises an error if nick_name already exists; it is caught and logged, so
                // the enclosing transaction still proceeds.
                db.execSQL("alter table "+SINA_BIND_TABLE+" add column "+SinaBindColumns.NickName+" TEXT");
            } catch (Exception e) {
                Log.e("UpgradeFrom2To3",e.getMessage());
            }
        }

        /**
         * Schema version passed to SQLiteOpenHelper; a higher value triggers onUpgrade, which
         * empties the six cache tables.
         */
        private static final int VERSION = 5;
    }

}
