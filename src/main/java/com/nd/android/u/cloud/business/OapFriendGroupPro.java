/*
 * Supplies the current user's friend groups. initFriendGroup first syncs the groups through
 * SynOapFriendGroupPro and then reads them back from the local database. getFriendGroupListByDB
 * fills each group with its friends by joining friend relations to user rows, and caches those
 * users.
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.bean.FriendRelation;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import java.util.ArrayList;
import java.util.List;

public class OapFriendGroupPro {

    private static OapFriendGroupPro instance = new OapFriendGroupPro();

    private OapFriendGroupPro() {

    }

    public static OapFriendGroupPro getInstance() {

        return instance;
    }
    
    /**
     * The sync runs before the read, so the database read sees the synced data; any HttpException
     * from the sync skips the read.
     */
    public List<OapFriendGroup> initFriendGroup(long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException{
    	
    	SynOapFriendGroupPro.getInstance().loadOapFriendGroups(uid);

    	List<OapFriendGroup> friendGroupList = getFriendGroupListByDB(uid);
    	
    	return friendGroupList;

    }
    
    /**
     * For each group, looks up relations by the group's uid and fgid and resolves each one to an
     * OapUser with findOapUser(uid, fid). Returns null when the group query returns null.
     */
    public List<OapFriendGroup> getFriendGroupListByDB(long uid) {
        List<OapUser> friendList = null;
        List<OapFriendGroup> friendgroupList = DaoFactory.getInstance().getOapFriendGroupDao().searchFriendGroups(uid);
        //查询所有的好友关系
        
        if (friendgroupList != null) {
            for (OapFriendGroup friendGroup : friendgroupList) {
                // Reset for each group so a group without relations gets a null friend list rather
                // than the previous group's list.
                friendList = null;
                List<FriendRelation> friendRelationList =  DaoFactory.getInstance().getFriendRelationDao().searchFriendRelation(friendGroup.getUid(), friendGroup.getFgid());

                if (friendRelationList != null) {
                    friendList = new ArrayList<OapUser>();
                    OapUser friend;
                    for (FriendRelation fr : friendRelationList) {
                        friend = DaoFactory.getInstance().getOapUserDao().findOapUser(fr.getUid(), fr.getFid());
                        friendList.add(friend);
                    }
                }
                UserCacheManager.getInstance().putCache(friendList);
                friendGroup.setFriendList(friendList);
                
            }
        }
        
        return friendgroupList;
        
    }
}
