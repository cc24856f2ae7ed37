/*
 * Wraps the inherited friend-group requests of OapFriendGroupSupportCom. getFriendList turns the
 * "data" array into OapFriendGroup objects, and getFriendListMember pages through one tag's
 * friends into a list supplied by the caller. addFriendGroupreturncode extracts the new tag id.
 * Paging advances by the number of friend rows read and stops as soon as a pass reads none.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.base.OapFriendGroupSupportCom;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapFriendGroupCom extends OapFriendGroupSupportCom {
	private final static String TAG = null;
   

    /**
     * 通过该用户取得关联好友列表
     * @return
     * @throws HttpException
     */
    public List<OapFriendGroup> getFriendList() throws HttpException{
    	// Null when there is no response or no "data" array; an empty list when the array exists
    	// but holds no rows.
    	List<OapFriendGroup> friendgrouplist = null;;
    	JSONObject json  = getSupportFriendList();
    	if(json != null){
    		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"data");
    		if(jsonarray !=  null){
    			friendgrouplist = new ArrayList<OapFriendGroup>();
	    		for(int index = 0; index < jsonarray.length();index++){
		    		JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray,index);
		    		if(jsontemp != null){
		    			OapFriendGroup friendGroup = new OapFriendGroup(jsontemp);
		    			friendgrouplist.add(friendGroup);
		    		}
		    	}
    		}
    	}
    	return friendgrouplist;
    }
    

	/**
	 * 通过分组id取得好友列表
	 * @param friendList
	 * @param tagid
	 * @param updatetime
	 * @param uid
	 * @throws HttpException
	 */
    public void getFriendListMember(List<OapUser> friendList,int tagid,int updatetime,long uid) throws HttpException{
    	JSONObject json;
    	int total = 1;
		int pos = 0;
		while(pos < total){
			// k is reset every pass, so a null response or a missing "tags" object or "friends"
			// array leaves it at 0 and stops the loop.
			int k = 0;
	    	// The page size is passed as -1; only pos changes between requests.
	    	json = getSupportFriendListMember(tagid,pos,-1,updatetime);
	    	if(json != null){
	    		total = JSONObjecthelper.getInt(json, "total");
	    		JSONObject json1 = JSONObjecthelper.getJSONObject(json, "tags");
	    		if(json1 != null)
	    		{
	    			JSONArray jsonarraytemp = JSONObjecthelper.getJSONArray(json1,"friends");
	    	    	if(jsonarraytemp !=  null){
			    		for(k = 0; k < jsonarraytemp.length();k++){
				    		JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarraytemp,k);
				    		if(jsontemp != null){
				    			OapUser  friend = new OapUser();
				    			friend.initValueByFriend(jsontemp);
			    				friend.setUid(uid);
			    				// Friends are appended to the caller's list, which is never
			    				// cleared here, so reusing a list across calls accumulates
			    				// entries.
			    				friendList.add(friend);
				    		}
				    	}
			    		// The offset grows by every index visited, including null rows skipped
			    		// above.
			    		pos += k;
		    		}
	    		}
	    	}
			// 本次未取到好友时停止，避免重复请求
			if(k == 0){
				break;
			}
		}
    	
    }
    
	/**
	 * 增加分组 返回分组Id
	 * @param tagtitle
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public int addFriendGroupreturncode(String tagtitle) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		// Stays -1 when addFriendGroupreturn gives null; otherwise it is the response's "tagid".
		int tagid = -1;
		JSONObject json = addFriendGroupreturn(tagtitle);
		if(json != null){
			tagid = JSONObjecthelper.getInt(json, "tagid");
		}
		return tagid;
	}
}
