/*
 * Keeps a Sina friend group, the default group, in step with the user's local follow list, and
 * serves that group's timeline. The singleton's constructor runs initGroup, which loads the group
 * list, then either fetches the default group's member ids page by page or creates the group, and
 * finally syncs members against follows. Timeline reads pass through the inherited rate-limit gate
 * and through stopHere, which re-runs this setup when it is missing. Most Sina calls go through
 * LocalSinaSDK, which returns a status code synchronously and fills a StringBuilder; follow and
 * unfollow use the callback-based FriendshipsAPI instead. Fetched tweets are cached in a static
 * list mirrored to a database table.
 */
package com.nd.weibo.buss.sina.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.db.SinaWeiboDatabase;
import com.nd.weibo.buss.sina.db.SinaWeiboDbHelper;
import com.nd.weibo.buss.sina.parser.json.SinaGroupListParser;
import com.nd.weibo.buss.sina.parser.json.SinaGroupParser;
import com.nd.weibo.buss.sina.parser.json.StatusListParser;
import com.nd.weibo.buss.type.AttentionUserInfo;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.SinaGroup;
import com.nd.weibo.buss.type.SinaGroupList;
import com.nd.weibo.buss.type.TweetList;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager extends BaseSinaManager{

    private static final String tag="GroupManager：";
    
    private FriendshipsAPI mFriendshipsAPI;
    
    private LocalSinaSDK mLocalSinaSDK;
    
    /**
     * Set while initGroup runs, so an overlapping call throws instead of loading groups twice; a
     * finally block resets it.
     */
    private boolean mbIsCheckingGroup = false;
    
    private SinaGroupList mSinaGroupList;
    
    /**
     * Static, so the cached group timeline is shared by every instance and is kept after
     * clearInstance; newest tweet first.
     */
    private static TweetList statusList_group = new TweetList();
    
    private static GroupManager mInstance;
    
    public GroupManager(Context context, Oauth2AccessTokenEx token){
        // Group setup below makes synchronous SDK calls on the calling thread; an NdWeiboException
        // from it is only printed, and stopHere retries setup later if no default group exists.
        mContext =context;
        mFriendshipsAPI = new FriendshipsAPI(token);
        mLocalSinaSDK = new LocalSinaSDK(context, token.getToken());
        mAccountAPI = new AccountAPI(token);
        mSinaGroupList= SinaGroupList.getInstance();
        mSinaWeiboDatabase = SinaWeiboDatabase.getInstance(context, GlobalSetting.getUid(context), token.getSinaUid());
        //会检查分组info
        
        try {
            initGroup();
        } catch (NdWeiboException e) {
            e.printStackTrace();
        }
    }
    
    public static GroupManager getInstance(Context context, Oauth2AccessTokenEx token){
        // The token is used only when the first instance is built; later calls just swap in the
        // newest context, which the resource lookups and isRequestDenied use.
        if(mInstance == null){
            mInstance = new GroupManager(context, token);
        }
        mInstance.mContext = context;
        return mInstance;
        
    }
    public static void clearInstance(){
        mInstance = null;
    }
    
    /**
     * 把关注列表用户加入分组
     * @param uids 要加入的好友UID数组
     */
    public void addToGroupBatch(long list_id, long[] uids, NdWeiboListener listener) {
        // An empty or null array is rejected before any request; otherwise the result code picks
        // the callback, and the raw reply text goes to it.
        if(uids == null || uids.length == 0){
            listener.onError(0,
                    new NdWeiboException(mContext.getResources().getString(R.string.friend_list_is_null)));
            return;
        }
        final StringBuilder receive = new StringBuilder();
        final int result = mLocalSinaSDK.addToGroupBatch(list_id, uids, receive);
        if (result == 0) {
            listener.onComplete(0, receive.toString());
        } else   {
            listener.onError(0, new NdWeiboException(receive.toString()));
        }      
    }
    
    /**
     * 把关注列表用户加入分组
     * @param uid 要加入的好友UID
     */
    public void addToGroup(long uid, NdWeiboListener listener) {
        // Targets the id currently reported by the shared group list.
        addToGroup(this.mSinaGroupList.getId(), uid, listener);
    }
    
    /**
     * 把关注列表用户加入分组
     * @param list_id 要加入的好友分组LISTID
     * @param uid 要加入的好友UID
     */
    public void addToGroup(long list_id, long uid, NdWeiboListener listener) {
        final StringBuilder receive = new StringBuilder();
        final int result = mLocalSinaSDK.addToGroup(list_id, uid, receive);
        if (result == 0) {
            listener.onComplete(0, receive.toString());
        } else{
            listener.onError(0, new NdWeiboException(receive.toString()));
        }        
    }

    /**
     * Follow and unfollow share limit flag TYPE_FRIEND and are counted on success and on failure,
     * but not when denied.
     */
    public void addSinaFollow(long id, String userid, NdWeiboListener listener){
        if(!isRequestDenied(LimitManager.TYPE_FRIEND, listener)){
            mFriendshipsAPI.create(id, userid, new RequestListener(){

                @Override
                public void onIOException(IOException arg0) {
                    // The error reply's error_code picks the localized message, and the failed
                    // attempt still counts against TYPE_FRIEND.
                    int errorCode = getErrorCode(arg0);
                    String errorStr = processWeiBoException(errorCode);
                    listener.onError(0, new NdWeiboException(errorStr));
                    addLimitCount(LimitManager.TYPE_FRIEND);
                }

                @Override
                public void onError(WeiboException arg0) {
                    int errorCode = getErrorCode(arg0);
                    String errorStr = processWeiBoException(errorCode);
                    listener.onError(0, new NdWeiboException(errorStr));
                    addLimitCount(LimitManager.TYPE_FRIEND);
                }

                @Override
                public void onComplete4binary(ByteArrayOutputStream arg0) {
                    
                }

                @Override
                public void onComplete(String arg0) {
                    listener.onComplete(0, arg0);
                    addLimitCount(LimitManager.TYPE_FRIEND);
                }
            });
        }        
    }
    public void sinaUnFollow(long id, String userid, NdWeiboListener listener){
        if(!isRequestDenied(LimitManager.TYPE_FRIEND, listener)){
            // Same flow as addSinaFollow, but it calls destroy; delOld drives it with
            // emptyListener for each stale group member.
            mFriendshipsAPI.destroy(id, userid, new RequestListener(){

                @Override
                public void onIOException(IOException arg0) {
                    int errorCode = getErrorCode(arg0);
                    String errorStr = processWeiBoException(errorCode);
                    listener.onError(0, new NdWeiboException(errorStr));
                    addLimitCount(LimitManager.TYPE_FRIEND);
                }

                @Override
                public void onError(WeiboException arg0) {
                    int errorCode = getErrorCode(arg0);
                    String errorStr = processWeiBoException(errorCode);
                    listener.onError(0, new NdWeiboException(errorStr));
                    addLimitCount(LimitManager.TYPE_FRIEND);
                }

                @Override
                public void onComplete4binary(ByteArrayOutputStream arg0) {
                }

                @Override
                public void onComplete(String arg0) {
                    listener.onComplete(0, arg0);
                    addLimitCount(LimitManager.TYPE_FRIEND);
                }
            });
        }        
    }
    
    public void refreshGroupFriendsTimeLine(boolean forceUpdate, NdWeiboListener listener){
        if(!forceUpdate){//本地
            // Without forceUpdate, the cache is replaced by the database table's contents, with no
            // network use and no limit check.
            statusList_group = mSinaWeiboDatabase.getList(SinaWeiboDbHelper.TWEET_TABLE_GROUP);
            if(statusList_group.size()==0){
                Log.d("debug", "============no local data for refreshGroupFriendsTimeLine");
            }else{
                Log.d("debug", "============get local data for refreshGroupFriendsTimeLine:"+statusList_group.size());
            }
            listener.onComplete(0, statusList_group);
        }else{
            if(isRequestDenied(LimitManager.TYPE_HIT, listener)){
                return;
            }
            try {
                // stopHere can end the call without any listener callback, either when the default
                // group has no members or when setup had to be started; setup errors reach the
                // listener.
                if (stopHere()) {
                    return;
                }
            } catch (NdWeiboException e2) {
                listener.onError(0, e2);
                return;
            }
            long since_id = 0;
            // Only tweets newer than the cached head are requested; an empty cache leaves since_id
            // at 0.
            if (!statusList_group.isEmpty()) {
                since_id = statusList_group.get(0).getId();
            }
            final long list_id = mSinaGroupList.getId();
            final long max_id = 0;
            final int count = PAGE_SIZE;
            final StringBuilder receive = new StringBuilder();
            Log.d("debug", "refreshGroupFriendsTimeLine list_id="+list_id+",latestID="+since_id);
            final int result = mLocalSinaSDK.groupFriendsTimeLine(list_id, since_id,
                    max_id, count, receive);
            if (result == 0) {
                try {
                    JSONObject json = new JSONObject(receive.toString());
                    JSONArray jsstatuses = json.getJSONArray("statuses");
                    
                    TweetList listTemp = new StatusListParser()
                            .parse(jsstatuses);
                    if(listTemp.size()>0){
                        // New tweets go in front, so the list stays newest first.
                        statusList_group.addAll(0, listTemp);//TODO 可能会有重复
                    }
                    
                    // The table is cleared and rewritten with the whole merged list, so after each
                    // successful refresh it mirrors the cache.
                    mSinaWeiboDatabase.clear(SinaWeiboDbHelper.TWEET_TABLE_GROUP);
                    int insertResult = mSinaWeiboDatabase.insertTweetList(statusList_group, SinaWeiboDbHelper.TWEET_TABLE_GROUP);
                    if(insertResult >= 0){
                        Log.d("debug", "insert list error:"+insertResult);
                    }
                    listener.onComplete(0, statusList_group);
                } catch (JSONException e) {
                	listener.onError(0, new NdWeiboException(e));
                }
            } else {
                listener.onError(0, new NdWeiboException(mContext
                        .getResources()
                        .getString(
                                R.string.get_weibo_group_data_fail)));
            }
            // Counted after every request that passed the gate and stopHere, whether or not it
            // succeeded.
            addLimitCount(LimitManager.TYPE_HIT);
        }
    }
    
    public void getOlderGroupFriendsTimeLine(long latestID, NdWeiboListener listener){
        // latestID is a timestamp; it is mapped to a cached tweet id, and paging continues right
        // after that tweet.
        try {
            if(stopHere()) return;
        } catch (NdWeiboException e2) {
            listener.onError(0, e2);
            return;
        }
        long max_id = Long.MAX_VALUE;
        long since_id = 0;
        int index = 0;
        if (!statusList_group.isEmpty()) {
            long result = statusList_group.getTweetIDByTimestamp(latestID);
            index = statusList_group.indexOfTweet(result) + 1;
            // Served from the cache when a full page remains. Example: with 50 cached tweets and a
            // timestamp matching index 9, index becomes 10; 40 remain, so tweets 10 to 29 are
            // returned with no request.
            if (statusList_group.size() - index >= PAGE_SIZE) {
                listener.onComplete(0, statusList_group.subList(index, index+PAGE_SIZE));
                return;
            } else {
                // Otherwise only tweets older than the oldest cached one are requested; with an
                // empty cache, max_id stays Long.MAX_VALUE and index stays 0.
                max_id = statusList_group.get(statusList_group.size() - 1).getId() - 1;
            }
        }
        // Here the limit gate is checked only when the network is actually needed, unlike the
        // refresh path.
        if(isRequestDenied(LimitManager.TYPE_HIT, listener)){
            return;
        }
        final long list_id = mSinaGroupList.getId();
        Log.d("debug", "getOlderGroupFriendsTimeLine:"+"timestamp="+latestID+",maxID="+max_id);
        final int count = PAGE_SIZE;
        final StringBuilder receive = new StringBuilder();
        final int result = mLocalSinaSDK.groupFriendsTimeLine(list_id,
                since_id, max_id, count, receive);
        if (result == 0) {
            try {
                JSONObject json = new JSONObject(receive
                        .toString());
                JSONArray jsstatuses = json.getJSONArray("statuses");
                TweetList listTemp = new StatusListParser()
                        .parse(jsstatuses);
                
                // Older tweets go at the end, and the returned page starts at the same index, cut
                // to at most PAGE_SIZE by the list's size.
                statusList_group.addAll(listTemp);
                if(statusList_group.size()> 0){
                    listener.onComplete(0, statusList_group.subList(index,
                            Math.min(index+PAGE_SIZE, statusList_group.size())));
                }else{
                    listener.onComplete(0, null);
                }
                
            } catch (JSONException e) {
            	listener.onError(0, new NdWeiboException(e));
            }
        } else {
        	listener.onError(0, new NdWeiboException(mContext
                    .getResources().getString(
                            R.string.get_more_group_weibo_data_fail)));
        }
        addLimitCount(LimitManager.TYPE_HIT);
        return;
    }
    
    private boolean stopHere() throws NdWeiboException{
        // Returns true when a timeline call must stop: when no default group exists (setup is
        // retried here and may throw), or when the default group has an empty member list. If
        // member ids were never loaded, they are fetched and synced, and the call goes on.
        boolean ret = false;
        if(mSinaGroupList.hasDefault()){
            ArrayList<Long> lsUid = mSinaGroupList.getDefaultGroupMemberIds();
            if(lsUid == null){
                getDefaultGroupMembers();
                matchFollowList();
            }else if(lsUid.size() == 0){
                ret = true;
            }
        }else{
            initGroup();
            ret = true;
        }
        return ret;
    }
    
    /**
     * 获取登录用户的微博分组信息
     * TODO 优化逻辑
     */
    public void initGroup() throws  NdWeiboException{
        if(mbIsCheckingGroup){
            throw new NdWeiboException(mContext.getResources().getString(R.string.wait_for_getting_group_info));
        }
        mbIsCheckingGroup = true;
        try {
        // A failed group-list load throws; the finally clears the busy flag on every path, and
        // matchFollowList runs only when no exception left the block.
        if (getGroupList()) {
            debug("＝＝＝＝＝获取好友分组成功");
            if (mSinaGroupList.hasDefault()) {// 已有分组
                debug("＝＝＝＝＝已有默认分组");
                getDefaultGroupMembers();
            } else {// 没有分组，自己创建一个
                debug("＝＝＝＝＝创建默认分组");
                createDefaultGroup();
            }
        } else {
            mbIsCheckingGroup = false;
            debug("获取好友分组失败");
            throw new NdWeiboException(mContext.getResources().getString(R.string.get_friend_group_fail));
        }
        } finally {
            mbIsCheckingGroup = false;
        }
        matchFollowList();
    }

    private boolean getGroupList() throws NdWeiboException {

        StringBuilder receive = new StringBuilder();
        // On a zero result the reply is parsed into the shared group list; a JSON error is printed
        // and reported as false, like a failed call.
        final int result = mLocalSinaSDK.getGroup(receive);
        if (result == 0) {
            SinaGroupListParser parser = new SinaGroupListParser();
            try {
                mSinaGroupList.setGroups(parser.parse(receive));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;

    }
    /**
     * 获取默认分组中的成员UID
     * @throws NdWeiboException
     */
    private void getDefaultGroupMembers() throws NdWeiboException {
        // A zero member count skips the request and stores an empty list, which stopHere reads as
        // a group with nothing to show.
        int num = mSinaGroupList.getMemberCount();
        ArrayList<Long> userIds = new ArrayList<Long>();
        if (num == 0) {
            mSinaGroupList.setDefaultGroupMemberIds(userIds);
        } else {
            long listId = mSinaGroupList.getId();
            int cursor = 0;
            StringBuilder receive = new StringBuilder();
            // Starts at cursor 0; on failure nothing is stored, so the previously held member ids
            // stay as they were.
            if (getMembersFromReceive(listId, receive, userIds, cursor)) {
                mSinaGroupList.setDefaultGroupMemberIds(userIds);
            } else {
                throw new NdWeiboException(mContext.getResources().getString(R.string.get_defalt_group_member_id_fail));
            }
        }

    }
    
    /**
     * 递归获取分组UID
     * @param listId
     * @param receive
     * @param result 获取到的UID将放入此ARRAYLIST
     * @param cursor 上次的页码
     * @return 是否成功
     */
    private boolean getMembersFromReceive( long listId, StringBuilder receive, ArrayList<Long> result, int cursor){
        /* Number of member ids requested per page. */
        int size = 200; 
        int next_cursor = 0;
        boolean catchSucess = false;
        // Asks for up to 200 ids per page and recurses with next_cursor until it is 0 or less, so
        // 450 members take three calls. Ids from pages read before a failure stay in result, but
        // the method then returns false.
        int ret = mLocalSinaSDK.getMemberIds(listId, size, cursor, receive);
        try {
            if (ret == 0) {
                JSONObject jsObject = new JSONObject(receive.toString());
                JSONArray jArray = jsObject.getJSONArray("users");
                int length = jArray.length();
                for (int i = 0; i < length; i++) {
                    result.add(Long.valueOf(jArray.getLong(i)));
                }
                next_cursor = jsObject.getInt("next_cursor");
                if (next_cursor <= 0) {
                    catchSucess = true;
                } else {
                    catchSucess = getMembersFromReceive(listId, receive, result, next_cursor);
                }
            }
        } catch (JSONException e1) {
        }
        return catchSucess;
    }
    /**
     * 创建默认分组
     * @throws NdWeiboException
     */
    private void createDefaultGroup() throws NdWeiboException {
        // Refuses when isExceeded reports the group list full, or when no default group name is
        // configured.
        if(mSinaGroupList.isExceeded()){
            throw new NdWeiboException(mContext.getResources().getString(R.string.create_default_group_fail_max));
        }
        final StringBuilder receive = new StringBuilder();
        final String name = GlobalSetting.defaultGroupName;
        if(TextUtils.isEmpty(name)){
            throw new NdWeiboException(mContext.getResources().getString(R.string.create_default_group_fail_no_name));
        }
        final int result = mLocalSinaSDK.createGroup(name, receive);
        if (result != 0) {
            // The reply text holds the error JSON, so its code becomes a message appended to the
            // generic failure text.
            int errorCode = getErrorCode(receive.toString());
            String errorStr = processWeiBoException(errorCode);
            throw new NdWeiboException(mContext.getResources().getString(R.string.create_default_group_fail)+errorStr);
        } else {
            final SinaGroupParser parser = new SinaGroupParser();
            JSONObject json;
            try {
                json = new JSONObject(receive.toString());
                SinaGroup group = parser.parse(json);
                mSinaGroupList.addDefaultGroup(group);
                // A newly created group gets an empty member list, so stopHere treats it as empty
                // instead of fetching members.
                mSinaGroupList.setDefaultGroupMemberIds(new ArrayList<Long>());
            }catch (JSONException e) {
                throw new NdWeiboException(mContext.getResources().getString(R.string.parse_default_group_data_fail));
            }
            
        }
    }
    /**
     * 匹配关注列表和分组列表，移除和添加需要处理的人
     * TODO 放到子线程中
     */
    private void matchFollowList(){
        ArrayList<Long> memberList = mSinaGroupList.getDefaultGroupMemberIds();
        // Nothing is synced until member ids are loaded. Each id is checked with contains against
        // the other list, so the cost grows with the product of both sizes.
        if(memberList == null) return;
        ArrayList<Long> followList = getFollowList();        
        ArrayList<Long> idsToAdd = getIdsToAdd(memberList, followList);
        ArrayList<Long> idsToDel = getIdsToDel(memberList, followList);
        // Removals go out as asynchronous unfollows, while additions run synchronously in addNew.
        delOld(idsToDel);
        addNew(idsToAdd);
    }
    
    /**
     * 将成员列表中，不是关注列表的元素移除
     * @param idsToDel 要移除的UID
     */
    private void delOld(ArrayList<Long> idsToDel){
        for(Long id:idsToDel){
            // Each id goes through sinaUnFollow, so each one is checked and counted against limit
            // flag TYPE_FRIEND.
            sinaUnFollow(id, "", emptyListener);
        }
    }
    
    /**
     * 将关注列表中，不在成员列表中的元素加入
     * @param idsToAdd 要加入的UID
     */
    private void addNew(ArrayList<Long> idsToAdd){
        if(idsToAdd.size() == 0) return;
        for(Long id : idsToAdd){
            final StringBuilder receive = new StringBuilder();
            // Each new id is followed one at a time before the batched group add; the result is
            // only logged.
            mLocalSinaSDK.sinaFollow(id, "", receive);
            debug("sinaFollow:"+id+",result="+receive.toString());
        }
        // 每批最多30个UID
        ArrayList<long[]> lsUids = new ArrayList<long[]>();
        // Ids are packed into arrays of 30, and a new array starts once slot 29 holds a nonzero
        // id; this works because getFollowList drops zero ids. Example: 65 ids make arrays of 30,
        // 30 and 5, and the last one is passed on padded with 25 zeros.
        long[] uids = new long[30];
        lsUids.add(uids);
        int ptr = 0;
        int length = idsToAdd.size();
        for (int i = 0; i < length; i++) {
            if (uids[29] != 0) {
                uids = new long[30];
                lsUids.add(uids);
                ptr = 0;
            }
            uids[ptr++] = idsToAdd.get(i);
        }
        long group_id = mSinaGroupList.getId();
        for (int i = 0; i < lsUids.size(); i++) {
            // emptyListener only logs, so a failed batch neither stops the loop nor reaches a
            // caller.
            addToGroupBatch(group_id, lsUids.get(i), emptyListener);
        }
    
    }
    
    /**
     * 将ArrayList<AttentionUserInfo>转换为ArrayList<Long>,方便比较
     * @return
     */
    private ArrayList<Long> getFollowList(){
        ArrayList<Long> result = new ArrayList<Long>();
        // Reads the local attention list with fixed arguments and keeps only entries with a
        // nonzero Sina uid.
        ArrayList<AttentionUserInfo> lsAUI =  NdWeiboDatabase.getInstance(mContext)
                        .getAttentionUserList(1, true, false, 0, 0);
        for(AttentionUserInfo aui:lsAUI){
            if(aui.sinaUid != 0)
            result.add(aui.sinaUid);
        }
        return result;
    }
    
    
    
    /**
     * 将关注列表中，不在成员列表中的元素保存到一个新的ArrayList里
     * @param oldlist
     * @param newlist
     * @return
     */
    private ArrayList<Long> getIdsToAdd(ArrayList<Long> oldlist, ArrayList<Long> newlist){
        ArrayList<Long> result = new ArrayList<Long>();
        for(Long item:newlist){
            if(!oldlist.contains(item)){
                result.add(item);
            }
        }
        return result;
    }
    
    /**
     * 将成员列表中，不是关注列表的元素保存到一个新的ArrayList里
     * @param oldlist
     * @param newlist
     * @return
     */
    private ArrayList<Long> getIdsToDel(ArrayList<Long> oldlist, ArrayList<Long> newlist){
        ArrayList<Long> result = new ArrayList<Long>();
        for(Long item:oldlist){
            if(!newlist.contains(item)){
                result.add(item);
            }
        }
        return result;
    }
    
    public void refreshGroup(){
        // Syncs only when a default group is already known and never creates one; matchFollowList
        // also returns early while member ids are unloaded.
        if(mSinaGroupList.hasDefault()){//分组存在
            matchFollowList();
        }
    }
}
