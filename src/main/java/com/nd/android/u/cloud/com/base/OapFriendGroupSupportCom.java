/*
 * Sends friend and friend-group operations to the OAP service. Mutating calls build a small JSON
 * body and POST it through the inherited oapApi, while the two list calls issue GETs and return
 * the parsed JSONObject. Each URL is the base from OapConfiguration.getOAPServiceUrl() plus a
 * relative path constant. In several methods -1 marks an argument to leave out of the body or
 * query. The boolean methods discard the POST response and return true whenever post returns
 * without throwing.
 */
package com.nd.android.u.cloud.com.base;

import android.util.Log;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

//获取好友信息的Oap的请求实现类
public class OapFriendGroupSupportCom extends OapSupportCom {
    /**
     * Log tag for the debug lines in delFriendGroup and friendmodi.
     */
    private static final String TAG = "OapFriendGroupSupportCom";
	
	//添加好友分组URL
	private final static String ADDURL = "/friend/add";
	
	/**
	 * Paths appended straight onto the base URL. The POST endpoints take their parameters in the
	 * JSON body, not the query.
	 */
	private final static String DELURL = "/friend/del";
	
	private final static String MODIFYURL = "/friend/modi";
	
	private final static String FRIENDAPPLYURL="/friend/friendapply";
	
	private final static String FRIENDDELURL="/friend/frienddel";
	private final static String FOLLOWADDURL="/friend/followadd";
	private final static String FOLLOWDELURL="/friend/followdel";
	
	private final static String FRIENDAGREEURL="/friend/friendagree";
	
	private final static String FRIENDMODIURL="/friend/friendmodi";
	
	private final static String LISTURL = "/friend/list";
	
	private final static String LISTMEMBERURL = "/friend/listmember";
	
	// 添加一个未认证好友
    public void addFollw(long fid, String note,int tagid) throws HttpAuthException, HttpServerException, HttpException{
        
        String url = OapConfiguration.getOAPServiceUrl()+FOLLOWADDURL;
        
        JSONObject json = new JSONObject();
        
        // A JSONException here is only printed, and the POST still goes out with whatever keys
        // were put before the failure.
        try {
            json.put("fid", fid);
            // note is sent only when it has non-whitespace content, but the untrimmed value is
            // what gets sent. Example: "  " is dropped, " hi " is sent as " hi ".
            if (note != null && !"".equals(note.trim())) {
                json.put("note", note);
            }
            // A tagid of -1 leaves the key out of the body.
            if (tagid != -1) {
				json.put("tagid", tagid);
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        oapApi.post(url, json);
    }
	
	//删除一个未认证好友
	public void dellFollw(long fid)throws HttpException{
		String url=OapConfiguration.getOAPServiceUrl()+FOLLOWDELURL;
		JSONObject json=new JSONObject();
		try {
			json.put("fid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		oapApi.post(url, json);
	}
	
	public boolean addFriendGroup(String tagtitle) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		
		String url = OapConfiguration.getOAPServiceUrl()+ADDURL;
		
		JSONObject json = new JSONObject();
		
		json.put("tagtitle", tagtitle);
		
		// The response is discarded and true is returned unconditionally, so a caller learns of
		// failure only through a thrown exception.
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * Same request as addFriendGroup, but the parsed response is returned instead of discarded.
	 */
	public JSONObject addFriendGroupreturn(String tagtitle) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		String url = OapConfiguration.getOAPServiceUrl()+ADDURL;
		JSONObject json = new JSONObject();
		json.put("tagtitle", tagtitle);
		return oapApi.post(url, json).asJSONObject();
	}
	
	public boolean modifyFriendGroup(int tagid, String tagname) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		
		String url = OapConfiguration.getOAPServiceUrl()+MODIFYURL;
		
		JSONObject json = new JSONObject();
		
		json.put("tagid", tagid);
		
		// Unlike the note check in addFollw, tagname is not trimmed, so an all-space name is still
		// sent. Only null and "" are dropped.
		if (tagname != null && !"".equals(tagname)) {
			json.put("tagname", tagname);
		}
		
		oapApi.post(url, json);
		
		return true;
	}
	
	public boolean delFriendGroup(int tagid) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		
		String url = OapConfiguration.getOAPServiceUrl()+DELURL;
		
		JSONObject json = new JSONObject();
		
		json.put("tagid", tagid);
		
		Log.d(TAG, String.format("[删除分组]tagid=%s", tagid));
		
		oapApi.post(url, json);
		
		return true;
	}
	
	public boolean friendApply(long fid,String note)throws HttpAuthException, HttpServerException, HttpException{
		
		String url = OapConfiguration.getOAPServiceUrl()+FRIENDAPPLYURL;
		
		JSONObject json=new JSONObject();
		
		try{
			json.put("fid", fid);
			json.put("note", note);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		oapApi.post(url, json);
		return true;
	}
	
	public boolean friendAgree(long fid, int tagid)throws JSONException, HttpAuthException, HttpServerException, HttpException{
		
		String url = OapConfiguration.getOAPServiceUrl()+FRIENDAGREEURL;
		
		JSONObject json=new JSONObject();
		
		json.put("fid", fid);
		// tagid is sent as given, including -1, with no check.
		json.put("tagid", tagid);
		
		oapApi.post(url, json);
		
		return true;
	}
	
	public boolean friendmodi(long fid,int tagid,String tagname) throws JSONException, HttpAuthException, HttpServerException, HttpException {
		
		String url = OapConfiguration.getOAPServiceUrl()+ FRIENDMODIURL;
		
		JSONObject json = new JSONObject();
		
		json.put("fid", fid);
		if (tagid != -1) {
			json.put("tagid", tagid);
		}
		// The remark goes under the "comment" key. null leaves it out, but an empty string is
		// sent.
		if(tagname!=null){
			json.put("comment", tagname);
		}
		
		Log.d(TAG, "[修改好友分组及备注]json="+json.toString());
		
		oapApi.post(url, json);
		
		return true;
	}
	
	public boolean friendDel(long fid)throws  HttpAuthException, HttpServerException, HttpException{
		
		String url=OapConfiguration.getOAPServiceUrl()+FRIENDDELURL;
		
		JSONObject json=new JSONObject();
		
		try{
			json.put("fid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		oapApi.post(url, json);
		return true;
	}
	
	public JSONObject getSupportFriendList() throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		
		String url	= OapConfiguration.getOAPServiceUrl()+LISTURL;	
		
		return oapApi.get(url).asJSONObject();
	}
	
	public JSONObject getSupportFriendListMember(int tagid, int pos, int size, int updatetime) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		
		StringBuffer strbuf = new StringBuffer(OapConfiguration.getOAPServiceUrl()+LISTMEMBERURL);
		
		// count only records whether "?" has been written yet. It is incremented only for the
		// first present parameter, so it stays 0 or 1 and picks between "?" and "&".
		int count = 0;	//统计传入的参数个数
		if (tagid != -1) {
            if (count == 0) {
                strbuf.append("?tagid=" + tagid);
                count++;
            } else {
                strbuf.append("&tagid=" + tagid);
            }
		}
		if(pos != -1){
			if (count == 0) {
				strbuf.append("?pos="+pos);
				count++;
			}else {
				strbuf.append("&pos="+pos);
			}
		}
		if (size != -1) {
			if (count == 0) {
				strbuf.append("?size="+size);
				count++;
			}else {
				strbuf.append("&size="+size);
			}
		}
		if (updatetime != -1) {
			if (count == 0) {
				strbuf.append("?updatetime="+updatetime);
				count++;
			}else {
				strbuf.append("&updatetime="+updatetime);
			}
		}
		
		// getfollow=1 is always appended, and it is the only parameter when all four arguments are
		// -1. Example: tagid=-1, pos=0, size=20, updatetime=-1 gives
		// "/friend/listmember?pos=0&size=20&getfollow=1".
		strbuf.append(count == 0 ? "?getfollow=1" : "&getfollow=1");
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
}
