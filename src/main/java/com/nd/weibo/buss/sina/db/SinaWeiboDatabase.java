/*
 * Caches tweets and comments for one account pair in a per-account SQLite file opened through
 * SinaWeiboDbHelper. Each object is stored whole as JSON in the data column, alongside id,
 * createAt and the filter columns uid, sina_uid and type. Reads select rows with concatenated SQL
 * and re-parse that JSON, dropping rows that fail to parse. Tweet tables are chosen by the
 * caller's tableName, while comments always go to COMMENT_TABLE, keyed by tweet id in the sina_uid
 * column. One shared instance is held statically and replaced whenever getInstance is asked for a
 * different uid or sina_uid.
 */
package com.nd.weibo.buss.sina.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.buss.sina.db.SinaWeiboDbHelper.TweetColumnNames;
import com.nd.weibo.buss.sina.parser.json.CommentParser;
import com.nd.weibo.buss.type.Comment;
import com.nd.weibo.buss.type.CommentList;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.TweetList;
import com.nd.weibo.buss.type.User;

import org.json.JSONObject;

/**
 * Database for weibo data.
 */
public class SinaWeiboDatabase {

    private SQLiteDatabase mDatabase;
    private SinaWeiboDbHelper mDbHelper;

    /**
     * Shared instance plus the uid and sina_uid it was built for; getInstance compares against
     * these two to decide whether to reopen.
     */
    private static SinaWeiboDatabase INSTANCE;
    private static long sUid;
    private static String sSinaUid;

    public static SinaWeiboDatabase getInstance(Context context, long uid, String sina_uid) {
        // TextUtils.equals treats two nulls as equal, so repeating a null sina_uid with the same
        // uid reuses the instance. Any change, e.g. uid 5 to 6, builds a new instance, and the old
        // one is no longer referenced here.
        if (INSTANCE == null || sUid != uid || !TextUtils.equals(sSinaUid, sina_uid)) {
            INSTANCE = new SinaWeiboDatabase(context, uid, sina_uid);
            sUid = uid;
            sSinaUid = sina_uid;
        }
        return INSTANCE;
    }

    /**
     * Returns whatever the keyed overload last created, or null if that overload has never been
     * called.
     */
    public static SinaWeiboDatabase getInstance() {
        return INSTANCE;
    }

    public SinaWeiboDatabase(Context context, long uid, String sina_uid) {
        mDbHelper = new SinaWeiboDbHelper(context, uid, sina_uid);
        // createDb runs after opening even though onCreate also calls it, so an existing file that
        // lacks a table gets it added; createDb skips tables already present.
        mDatabase = mDbHelper.getWritableDatabase();
        mDbHelper.createDb(mDatabase);
    }

    // ----------------------------------------------------------------------
    // Tweet
    // ----------------------------------------------------------------------

    /**
     * 插入列表数据。
     * 
     * @param list 数据列表
     * @param tableName 放在哪个表格
     * @return 小于0表示添加完成，大于等于0表示第几个添加失败。
     */
    public int insertTweetList(TweetList list, String tableName) {
        // Delegates with type 0 and uid 0, so each row's sina_uid comes from that tweet's own
        // getSinaId().
        return insertTweetList(list, 0, tableName, 0);
    }

    /**
     * 插入列表数据。
     * 
     * @param list 数据列表
     * @param type 类型
     * @return 小于0表示添加完成，大于等于0表示第几个添加失败。
     */
    public int insertTweetList(TweetList list, int type, String tableName, long uid) {
        // A null list returns -1 just like full success; an empty list commits an empty
        // transaction and also returns -1.
        if (list != null) {
            mDatabase.beginTransaction();
            for (int i = 0, size = list.size(); i < size; i++) {
                Tweet tweet = list.get(i);
                if (!insertTweet(tweet, type, tableName, uid)) {
                    // Ending without setTransactionSuccessful rolls back every row inserted
                    // earlier in this batch. For example, a failure at index 2 of 5 returns 2 and
                    // keeps none of the five.
                    mDatabase.endTransaction();
                    return i;
                }
            }
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * 插入单条数据。
     * 
     * @param tweet 要插入的数据
     * @param type 数据类型
     * @return
     */
    private boolean insertTweet(Tweet tweet, int type, String tableName, long uid) {
        // A null tweet or an empty JSON form counts as a failure and makes insertTweetList roll
        // back its whole batch.
        if (tweet == null) {
            return false;
        }

        String json = tweet.toJsonString();

        if (TextUtils.isEmpty(json)) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(TweetColumnNames.id, tweet.getId());
        // A uid of 0 means no owner was supplied, so the tweet's own Sina id fills sina_uid;
        // otherwise the supplied uid does. getUserTweetList filters on this column.
        if (uid == 0) {
            values.put(TweetColumnNames.sina_uid, tweet.getSinaId());
        } else {
            values.put(TweetColumnNames.sina_uid, uid);
        }
        // The author id goes in uid, or 0 when the tweet has no user; clearFriendTweetlistByUid
        // deletes by this column.
        if (tweet.getUser() != null) {
            values.put(TweetColumnNames.uid, tweet.getUser().getId());
        } else {
            values.put(TweetColumnNames.uid, 0L);
        }
        values.put(TweetColumnNames.type, type);
        values.put(TweetColumnNames.createAt, tweet.getCreateAt());
        values.put(TweetColumnNames.data, json);
        // The five ext columns are written empty, and no query in this class reads them.
        values.put(TweetColumnNames.extData1, "");
        values.put(TweetColumnNames.extData2, "");
        values.put(TweetColumnNames.extData3, "");
        values.put(TweetColumnNames.extData4, "");
        values.put(TweetColumnNames.extData5, "");

        // SQLiteDatabase.insert returns -1 on error, including a second row whose id is already
        // present, since id is the primary key.
        return mDatabase.insert(tableName, null, values) >= 0;
    }

    /**
     * 插入列表数据。
     * 
     * @param list 数据列表
     * @param tid 微博id
     * @return 小于0表示添加完成，大于等于0表示第几个添加失败。
     */
    public int insertCommentList(CommentList list, long tid) {
        // Follows the same batch rule as insertTweetList: the first failing comment's index is
        // returned and all earlier rows of the batch are discarded.
        if (list != null) {
            mDatabase.beginTransaction();
            for (int i = 0, size = list.size(); i < size; i++) {
                Comment comment = list.get(i);
                if (!insertComment(comment, tid)) {
                    mDatabase.endTransaction();
                    return i;
                }
            }
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * 插入单条数据。
     * 
     * @param comment 要插入的数据
     * @param tid 微博id
     * @return
     */
    private boolean insertComment(Comment comment, long tid) {
        if (comment == null) {
            return false;
        }

        String json;
        // Serialises through CommentParser; any exception from it becomes a failed insert instead
        // of propagating.
        try {
            CommentParser parser = new CommentParser();
            json = parser.toJSONObject(comment).toString();
        } catch (Exception e) {
            return false;
        }

        if (TextUtils.isEmpty(json)) {
            return false;
        }

        long uid = 0;
        User user = comment.getUser();
        if (user != null) {
            uid = user.getId();
        }

        ContentValues values = new ContentValues();
        values.put(TweetColumnNames.id, comment.getId());
        values.put(TweetColumnNames.uid, uid);
        // The comment table reuses sina_uid to hold the parent tweet id, which getCommentList and
        // clearCommentByTweetId select by. The type column is left unset.
        values.put(TweetColumnNames.sina_uid, tid);
        values.put(TweetColumnNames.createAt, comment.getCreateAt());
        values.put(TweetColumnNames.data, json);
        values.put(TweetColumnNames.extData1, "");
        values.put(TweetColumnNames.extData2, "");
        values.put(TweetColumnNames.extData3, "");
        values.put(TweetColumnNames.extData4, "");
        values.put(TweetColumnNames.extData5, "");

        return mDatabase.insert(SinaWeiboDbHelper.COMMENT_TABLE, null, values) >= 0;
    }

    public Tweet getTweet(long id, String tableName) {
        // tableName and id are concatenated into the SQL, so tableName must be one of
        // SinaWeiboDbHelper's table names.
        String query = "select * from " + tableName + " where id=" + id;
        debug(query);
        Cursor cursor = mDatabase.rawQuery(query, null);
        Tweet tweet = null;
        if (cursor != null) {
            // Returns null when no row matches or when the stored JSON fails to parse.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                tweet = getTweetFromCursor(cursor);
            }
            cursor.close();
        }
        return tweet;
    }

    private Tweet getTweetFromCursor(Cursor cursor) {
        Tweet tweet = null;
        // Only the data column is read; the other columns serve filtering and ordering.
        String json = cursor.getString(cursor.getColumnIndex(TweetColumnNames.data));
        if (!TextUtils.isEmpty(json)) {
            try {
                tweet = new Tweet();
                // A false return and an exception from parsing both yield null, so callers skip
                // the row rather than get a half-filled Tweet.
                if (!tweet.parseJsonString(json)) {
                    debug("tweet.parseJsonString fail");
                    tweet = null;
                }
            } catch (Exception e) {
                tweet = null;
            }
        }
        return tweet;
    }

    private Comment getCommentFromCursor(Cursor cursor) {
        Comment comment = null;
        String json = cursor.getString(cursor.getColumnIndex(TweetColumnNames.data));
        if (!TextUtils.isEmpty(json)) {
            try {
                CommentParser parser = new CommentParser();
                comment = parser.parse(new JSONObject(json));
            } catch (Exception e) {
                comment = null;
            }
        }
        return comment;
    }

    public Tweet getLatestTweet(String tableName) {
        // Picks the newest row by createAt; getOldestTweet below is the same query in ASC order.
        String query = "select * from " + tableName + " order by " + TweetColumnNames.createAt
                + " DESC LIMIT 1";
        debug(query);
        Cursor cursor = mDatabase.rawQuery(query, null);
        Tweet tweet = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                tweet = getTweetFromCursor(cursor);
            }
            cursor.close();
        }
        return tweet;
    }

    public Tweet getOldestTweet(String tableName) {
        String query = "select * from " + tableName + " order by " + TweetColumnNames.createAt
                + " ASC LIMIT 1";
        debug(query);
        Cursor cursor = mDatabase.rawQuery(query, null);
        Tweet tweet = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                tweet = getTweetFromCursor(cursor);
            }
            cursor.close();
        }
        return tweet;
    }

    public TweetList getListSince(long timeStamp, String tableName) {
        TweetList list = new TweetList();

        // The comparison is strictly greater than timeStamp, so a tweet stamped exactly at
        // timeStamp is excluded. Results come newest first.
        String query = "select * from " + tableName + " where " + TweetColumnNames.createAt + " >"
                + timeStamp + " order by " + TweetColumnNames.createAt + " DESC ";
        debug(query);
        Cursor cursor = mDatabase.rawQuery(query, null);

        if (cursor != null) {
            final int count = cursor.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    Tweet tweet = getTweetFromCursor(cursor);
                    // Rows whose JSON fails to parse are skipped, so the list can be shorter than
                    // the cursor's row count.
                    if (tweet != null) {
                        list.add(tweet);
                    }
                }
            }
            cursor.close();
        }
        return list;
    }

    public TweetList getList(String tableName) {
        TweetList list = new TweetList();

        String query = "select * from " + tableName + " order by " + TweetColumnNames.createAt
                + " DESC ";
        debug(query);
        Cursor cursor = mDatabase.rawQuery(query, null);

        if (cursor != null) {
            final int count = cursor.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    Tweet tweet = getTweetFromCursor(cursor);
                    if (tweet != null) {
                        list.add(tweet);
                    }
                }
            }
            cursor.close();
        }
        return list;
    }

    public TweetList getUserTweetList(long uid) {
        TweetList list = new TweetList();

        // Filters on sina_uid, which insertTweet filled with either the caller's uid or the
        // tweet's Sina id.
        String query = "select * from " + SinaWeiboDbHelper.TWEET_TABLE_USER + " where "
                + TweetColumnNames.sina_uid + "=" + uid + " order by " + TweetColumnNames.createAt
                + " DESC ";

        debug(query);
        Cursor cursor = mDatabase.rawQuery(query, null);

        if (cursor != null) {
            final int count = cursor.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    Tweet tweet = getTweetFromCursor(cursor);
                    if (tweet != null) {
                        list.add(tweet);
                    }
                }
            }
            cursor.close();
        }
        return list;
    }

    public CommentList getCommentList(long tid) {
        CommentList list = new CommentList();

        String query = "select * from " + SinaWeiboDbHelper.COMMENT_TABLE + " where "
                + TweetColumnNames.sina_uid + "=" + tid + " order by " + TweetColumnNames.createAt
                + " DESC ";

        debug(query);
        Cursor cursor = mDatabase.rawQuery(query, null);

        if (cursor != null) {
            final int count = cursor.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    Comment comment = getCommentFromCursor(cursor);
                    if (comment != null) {
                        list.add(comment);
                    }
                }
            }
            cursor.close();
        }
        return list;
    }

    public void clear(String tableName) {
        // Deletes every row of the table but keeps the table itself.
        String sql = "delete from " + tableName;
        mDatabase.execSQL(sql);
    }

    public void clearUserTweetlistByUid(long uid) {
        String sql = "delete from " + SinaWeiboDbHelper.TWEET_TABLE_USER + " where "
                + TweetColumnNames.sina_uid + "=" + uid;
        mDatabase.execSQL(sql);
    }

    public void clearCommentByTweetId(long tweetid) {
        String sql = "delete from " + SinaWeiboDbHelper.COMMENT_TABLE + " where "
                + TweetColumnNames.sina_uid + "=" + tweetid;
        mDatabase.execSQL(sql);
    }

    public void clearFriendTweetlistByUid(long uid) {
        // Unlike clearUserTweetlistByUid, this matches the uid column, which holds the tweet
        // author's id, in the group table.
        String sql = "delete from " + SinaWeiboDbHelper.TWEET_TABLE_GROUP + " where "
                + TweetColumnNames.uid + "=" + uid;
        mDatabase.execSQL(sql);
    }

    private void debug(String msg) {
        // Logs each query at debug level under the tag debug.
        Log.d("debug", msg);
    }
}
