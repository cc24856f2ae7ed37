/*
 * Talks to the discussion-group endpoints without a support base class. Each method appends a path
 * constant to OapConfiguration.getOAPServiceUrl() and sends the request with the shared
 * HttpComExt. The getSupport methods issue GET requests and return the raw JSONObject, and the
 * matching get methods wrap it into OapGroup or OapGroupRelation objects. The create, add, quit
 * and notice methods POST a JSON body holding gid or gname plus either a uid array or the notice
 * text.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.com.base.OapConfiguration;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapDiscussionCom {
	//讨论组
	private static final String DISCUSSIONLIST = "discussion/list";
	private static final String DISCUSSIONINFO = "discussion/info";
	private static final String DISCUSSIONMEMBERLIST = "discussion/memberlist";
	private static final String DISCUSSIONCREATE = "discussion/create";
	private static final String DISCUSSIONADD = "discussion/add";
	private static final String DISCUSSIONQUIT = "discussion/quit";
	private static final String DISCUSSIONNOTICEMODI = "discussion/noticemodi";
	
	/**
	 * One HttpComExt per instance carries every GET and POST this class makes.
	 */
	private HttpComExt oapApi = new HttpComExt();
	
	/**
	 * 讨论组列表 原始值
	 * @return
	 */
	public JSONObject getSupportDiscussionList() throws HttpException
	{
	    StringBuffer strBuf = new StringBuffer();
	    
	    strBuf.append(OapConfiguration.getOAPServiceUrl());
	    strBuf.append(DISCUSSIONLIST);
	    
	    return oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * 讨论组列表,已处理
	 * @return
	 */
	public ArrayList<OapGroup> getDiscussionList() throws HttpException
	{
		// Returns an empty list, not null, when the response or its "groups" array is missing.
		ArrayList<OapGroup> list = new ArrayList<OapGroup>();
		JSONObject json = getSupportDiscussionList();
	   if(json != null){
		   JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "groups");
		   if(jsonarray != null){
			   int length = jsonarray.length();
			   for(int index = 0; index < length;index++){
				   JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, index);
				   OapGroup group = new OapGroup();
				   // Each row goes through initDiscussionGroup, the same initializer
				   // getDiscussionInfo applies to a whole response.
				   group.initDiscussionGroup(jsontemp);
				   list.add(group);
			   }
		   }
	   }
	    return list;
	}
	
	/**
	 * 讨论组详细信息 原始值
	 * @return
	 */
	public JSONObject getSupportDiscussionInfo(long gid) throws HttpException
	{
	    StringBuffer strBuf = new StringBuffer();
	    
	    strBuf.append(OapConfiguration.getOAPServiceUrl());
	    strBuf.append(DISCUSSIONINFO);
	    // The gid is appended as a query parameter, so gid 42 yields discussion/info?gid=42 after
	    // the service URL.
	    strBuf.append("?gid="+gid);
	    
	    return oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * 讨论组详细信息,已处理
	 * @return
	 */
	public OapGroup getDiscussionInfo(long gid) throws HttpException
	{
		OapGroup group = null;
		JSONObject json = getSupportDiscussionInfo(gid);
		if(json != null){
			group = new OapGroup();
			group.initDiscussionGroup(json);
		}
	    return group;
	}
	
	/**
	 * 讨论组用户列表信息 原始值
	 * @return
	 */
	public JSONObject getSupportDiscussionMemberList(long gid) throws HttpException
	{
	    StringBuffer strBuf = new StringBuffer();
	    
	    strBuf.append(OapConfiguration.getOAPServiceUrl());
	    strBuf.append(DISCUSSIONMEMBERLIST);
	    strBuf.append("?gid="+gid);
	    
	    return oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * 讨论组用户列表信息 已处理
	 * @return
	 */
	public ArrayList<OapGroupRelation> getDiscussionMemberList(long gid) throws HttpException
	{
	    JSONObject json = getSupportDiscussionMemberList(gid);
	    // Like getDiscussionList, this returns an empty list rather than null when the response or
	    // its "members" array is missing.
	    ArrayList<OapGroupRelation> list = new ArrayList<OapGroupRelation>();
	    if(json != null){
	    	JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "members");
	    	if(jsonarray != null){
	    		int length = jsonarray.length();
	    		for(int index = 0; index < length;index++){
	    			JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, index);
	    			OapGroupRelation ogr = new OapGroupRelation();
	    			// The requested gid is passed to initDiscussionByJSON together with each
	    			// member row.
	    			ogr.initDiscussionByJSON(jsontemp,gid);
	    			list.add(ogr);
	    		}
	    	}
	    }
	    return list;
	}
	/**
	 * 创建讨论组
	 * @return
	 */
	public long createDiscussion(String gname,ArrayList<Long> uids) throws HttpException
	{
	    StringBuffer strBuf = new StringBuffer();
	    
	    strBuf.append(OapConfiguration.getOAPServiceUrl());
	    strBuf.append(DISCUSSIONCREATE);
	    JSONObject json = new JSONObject();
	    JSONArray array = new JSONArray();
	    // A null or empty uid list returns -1 before any request is built; -1 is also the result
	    // when the response is null.
	    if(uids == null || uids.size() == 0){
	    	return -1L; 
	    }
	    try {
		    int index = 0;
		    for(long uid:uids)
		    {
		    	// Uids are put at explicit indexes 0, 1, 2 in iteration order, so the JSON array
		    	// keeps the list order.
		    	array.put(index++, uid);
		    }
			json.put("gname", gname);
			json.put("uid", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    JSONObject resultJson = oapApi.post(strBuf.toString(), json).asJSONObject();
	    // The new group's id is read from "gid" in the response.
	    return ( resultJson != null ? JSONObjecthelper.getLong(resultJson, "gid") : -1L) ;
	}
	
	/**
	 * 加入讨论组
	 * @return
	 */
	public boolean addDisscussion(long gid,List<Long> uids) throws HttpException
	{
	    StringBuffer strBuf = new StringBuffer();
	    
	    strBuf.append(OapConfiguration.getOAPServiceUrl());
	    strBuf.append(DISCUSSIONADD);
	    JSONObject json = new JSONObject();
	    JSONArray array = new JSONArray();
	    // An empty or null uid list returns false without sending anything.
	    if(uids == null || uids.size() == 0){
	    	return false;
	    }
	    try {
		    int index = 0;
		    for(long uid:uids)
		    {
		    	array.put(index++, uid);
		    }
			json.put("gid", gid);
			json.put("uid", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    // The response is parsed but not inspected, so true only means the post returned without
	    // throwing.
	    oapApi.post(strBuf.toString(), json).asJSONObject();
	    return true;
	}
	/**
	 * 退出讨论组
	 * @return
	 */
	public boolean quitDisscusion(long gid,long[] uids) throws HttpException
	{
	    StringBuffer strBuf = new StringBuffer();
	    
	    strBuf.append(OapConfiguration.getOAPServiceUrl());
	    strBuf.append(DISCUSSIONQUIT);
	    JSONObject json = new JSONObject();
	    JSONArray array = new JSONArray();
	    // Same early false as addDisscussion, here for an empty or null array.
	    if(uids == null || uids.length == 0){
	    	return false;
	    }
	    try {
		    int index = 0;
		    for(long uid:uids)
		    {
		    	array.put(index++, uid);
		    }
			json.put("gid", gid);
			json.put("uid", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    oapApi.post(strBuf.toString(), json).asJSONObject();
	    return true;
	}
	
	/**
	 * 修改讨论组公告
	 * @return
	 */
	public boolean modiDiscussionNotice(long gid, String notice) throws HttpException
	{
	    StringBuffer strBuf = new StringBuffer();
	    
	    strBuf.append(OapConfiguration.getOAPServiceUrl());
	    strBuf.append(DISCUSSIONNOTICEMODI);
	    JSONObject json = new JSONObject();

	    try {
			json.put("gid", gid);
			json.put("notice", notice);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    // As with add and quit, true is returned once the post completes without an exception; the
	    // response body is not checked.
	    oapApi.post(strBuf.toString(), json).asJSONObject();
	    return true;
	}
}
