/*
 * Builds Weibo friendship-group, follow and OAuth requests and hands them to SinaHttpRequest,
 * which fills the caller's StringBuilder with the response. Instance methods start from getUrl,
 * which adds the stored access token, then append their parameters to the query string; most posts
 * repeat them in a JSON body sent with a form-urlencoded content type. They return the request
 * object's int result, or the error_json string resource id when the JSON body can't be built. The
 * two static methods need no token and discard that result, so their caller sees only the receive
 * buffer.
 */
package com.nd.weibo.buss.sina.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.nd.weibo.R;
import com.nd.weibo.buss.http.SinaHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalSinaSDK {

    private static final String SINA_API_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private static final String URL_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";
    private static final String URL_TIMELINE = "https://api.weibo.com/2/friendships/groups/timeline.json";
    private static final String URL_GET_GROUP = "https://api.weibo.com/2/friendships/groups.json";
    private static final String URL_CREATE_GROUP = "https://api.weibo.com/2/friendships/groups/create.json";
    private static final String URL_ADDTO_GROUP = "https://api.weibo.com/2/friendships/groups/members/add.json";
    private static final String URL_ADDTO_GROUP_BATCH = "https://api.weibo.com/2/friendships/groups/members/add_batch.json";
    private static final String URL_DESTORY = "https://api.weibo.com/2/friendships/groups/members/destroy.json";
    private static final String URL_MEMBERS_IDS = "https://api.weibo.com/2/friendships/groups/members/ids.json";

    /**
     * 创建关注
     */
    private static final String URL_FOLLOW = "https://api.weibo.com/2/friendships/create.json";
    /**
     * 取消关注
     */
    private static final String URL_UNFOLLOW = "https://api.weibo.com/2/friendships/destroy.json";
    
    private SinaHttpRequest mSinaHttpRequest;
    private String mToken;

    public LocalSinaSDK(Context context, String token) {
        mSinaHttpRequest = new SinaHttpRequest(context);
        mToken = token;
    }

    public int getGroup(StringBuilder receive) {
        String url = URL_GET_GROUP;
        url = getUrl(url);
        return mSinaHttpRequest.doGet(url, receive);
    }

    public int createGroup(String name, StringBuilder receive) {
        String url = URL_CREATE_GROUP;
        url = getUrl(url);
        // The name is URL-encoded in the query but placed raw in the JSON body.
        url += "&name=" + Uri.encode(name);
        JSONObject jsonIn = new JSONObject();
        try {
            jsonIn.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
            return R.string.error_json;
        }
        return mSinaHttpRequest.doPost(url, jsonIn, SINA_API_CONTENT_TYPE, receive);
    }

    public int addToGroupBatch(long list_id, long[] uidsToAdd, StringBuilder receive) {
        String url = URL_ADDTO_GROUP_BATCH;
        url = getUrl(url);
        url += "&list_id=" + list_id;
        JSONObject jsonIn = new JSONObject();
        try {
            jsonIn.put("list_id", list_id);
            String uids = "";
            // Ids are taken up to the first zero and joined with commas, e.g. {5, 7, 0, 9} gives
            // "5,7"; an empty array or a leading zero sends an empty uids value.
            for (long uid : uidsToAdd) {
                if (uid == 0) {
                    break;
                }
                uids = uids + uid + ",";
            }
            if (uids.length() > 0) {
                // Drops the trailing comma left by the loop.
                uids = uids.substring(0, uids.length() - 1);
            }
            url += "&uids=" + uids;
            jsonIn.put("uids", uids);
        } catch (JSONException e) {
            e.printStackTrace();
            return R.string.error_json;
        }
        return mSinaHttpRequest.doPost(url, jsonIn, SINA_API_CONTENT_TYPE, receive);
    }

    public int addToGroup(long list_id, long uidToAdd, StringBuilder receive) {
        String url = URL_ADDTO_GROUP;
        url = getUrl(url);
        // list_id and uid go in both the query and the JSON body; uid is appended to the query
        // only after its put succeeds.
        url += "&list_id=" + list_id;
        JSONObject jsonIn = new JSONObject();
        try {
            jsonIn.put("list_id", list_id);
            jsonIn.put("uid", uidToAdd);
            url += "&uid=" + uidToAdd;
        } catch (JSONException e) {
            e.printStackTrace();
            return R.string.error_json;
        }
        return mSinaHttpRequest.doPost(url, jsonIn, SINA_API_CONTENT_TYPE, receive);
    }

    @Deprecated
    public int delFromGroup(long list_id, long uidToDel, StringBuilder receive) {
        String url = URL_DESTORY;
        url = getUrl(url);
        // Unlike the other posts, list_id and uid go only in the JSON body, and the request uses
        // the doPost overload without a content type.
        JSONObject jsonIn = new JSONObject();
        try {
            jsonIn.put("list_id", list_id);
            jsonIn.put("uid", uidToDel);
        } catch (JSONException e) {
            e.printStackTrace();
            return R.string.error_json;
        }
        return mSinaHttpRequest.doPost(url, jsonIn, receive);
    }

    public int groupFriendsTimeLine(long list_id, long since_id, long max_id, int count, StringBuilder receive) {
        String url = URL_TIMELINE;
        url = getUrl(url);
        // All four paging values are always sent, including zeros.
        url += "&list_id=" + list_id + "&since_id=" + since_id + "&max_id=" + max_id + "&count=" + count;
        return mSinaHttpRequest.doGet(url, receive);
    }

    public int getMemberIds(long list_id, int count, int cursor, StringBuilder receive) {
        // Empties receive before the request, which only this method does.
        receive.delete(0, receive.length());
        String url = URL_MEMBERS_IDS;
        url = getUrl(url);
        url += "&list_id=" + list_id + "&count=" + count + "&cursor=" + cursor;
        return mSinaHttpRequest.doGet(url, receive);
    }

    public static void getTokenByCode(Context context, String code, StringBuilder receive) {

        // Exchanges an authorization code for an access token; the code is appended without
        // encoding and the request has no body.
        String url = "https://api.weibo.com/oauth2/access_token?" + "client_id=YOUR_CLIENT_ID"
                + "&client_secret=YOUR_CLIENT_SECRET" + "&grant_type=authorization_code"
                + "&redirect_uri=http://www.sina.com" + "&code=" + code;
        SinaHttpRequest mSinaHttpRequest = new SinaHttpRequest(context);
        // The int result is not returned, so failure shows only through receive.
        mSinaHttpRequest.doPost(url, null, receive);

    }

    /**
     * Must come before any other parameter: it adds the '?' that starts the query, and callers
     * then append with '&'.
     */
    private String getUrl(String url) {
        url += "?access_token=" + mToken;
        return url;
    }

    public static void authorize(Context context, String scope, StringBuilder receive) {
        // The scope is appended unencoded; the response of this GET goes into receive.
        String url = URL_AUTHORIZE + "?client_id=YOUR_CLIENT_ID" + "&redirect_uri=http://www.sina.com" + "&scope=" + scope + "&display=mobile";
        SinaHttpRequest mSinaHttpRequest = new SinaHttpRequest(context);
        mSinaHttpRequest.doGet(url, receive);
    }
    
    /**
     * 关注用户
     * 
     * @param uid 需要关注的用户uid
     * @param name 需要关注的用户name
     */
    public int sinaFollow(long uid, String name, StringBuilder receive) {
        String url = URL_FOLLOW;
        // The uid goes in the query, while the JSON body carries both uid and screen name; the log
        // line records only the uid.
        url = getUrl(url);
        url += "&uid=" + uid;
        
        Log.d("debug", "LocalSinaSDK sinaFollow:" + uid);
        
        JSONObject jsonIn = new JSONObject();
        try {
            jsonIn.put("uid", uid);
            jsonIn.put("screen_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
            return R.string.error_json;
        }
        return mSinaHttpRequest.doPost(url, jsonIn, SINA_API_CONTENT_TYPE, receive);
    }
    
    /**
     * 取消关注
     * 
     * @param uid 取消关注的用户 id
     * @param name 取消关注的用户昵称
     */
    public int sinaUnFollow(long uid, String name, StringBuilder receive) {
        String url = URL_UNFOLLOW;
        // Mirrors sinaFollow against the destroy endpoint, with the same query and body.
        url = getUrl(url);
        url += "&uid=" + uid;
        
        Log.d("debug", "LocalSinaSDK sinaUnFollow:" + uid);
        
        JSONObject jsonIn = new JSONObject();
        try {
            jsonIn.put("uid", uid);
            jsonIn.put("screen_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
            return R.string.error_json;
        }
        return mSinaHttpRequest.doPost(url, jsonIn, SINA_API_CONTENT_TYPE, receive);
    }
    
}
