package com.nd.android.u.cloud.com.base;

import android.util.Log;

import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群管理中心：创建、解散、群信息修改
 * 
 */
public class OapGroupSupportCom extends OapSupportCom{
	
	private static final String CREATEURL = "/group/create";
	
	/**
	 * <p>群成员请求加群</p>
	 */
	private static final String MEMBERREQUESTURL = "/group/memberquest";
	
	/**
	 * <p>批准加群</p>
	 */
	private static final String MEMBERCONFIRMURL = "/group/memberconfirm";
	
	/**
	 * <p>修改信息</p>
	 */
	private static final String MEMBERBERMODIURL = "/group/membermodi";
	
	/**
	 * <p>增加群成员</p>
	 */
	private static final String MEMBERADDURL = "/group/memberadd";
	
	/**
	 * <p>移除群成员</p>
	 */
	private static final String MEMBERREMOVEURL = "/group/memberremove";
	
	/**
	 * 取得群成员信息
	 */
	private static final String MEMBERSURL = "/group/members";
	
	/**
	 * 退出群
	 */
	private static final String QUITGROUP = "/group/quit";
	
	/**
	 * <P>设置群管理员</P>
	 */
	private static final String SETADMINURL = "/group/setadmin";
	
	/**
	 * 群分类
	 */
	private static final String CATESURL = "/group/cates";
	
	/**
	 * 群信息获取
	 */
	private static final String GROUPINFOURL = "/group/info";
	
	/**
	 * 列表
	 */
	private static final String LISTURL = "/group/list";
	
	/**
	 * 搜索群
	 */
	private static final String SEARCHURL = "/group/search";
	
	/**
	 * 迁移群(群主转移)
	 */
	private static final String TRANSFERURL = "/group/transfer";
	
	/**
	 * 删除群
	 */
	private static final String DELURL = "/group/del";
	
	/**
	 * 获取公告列表
	 */
	private static final String NOTICESURL = "/group/notices";
	
	/**
	 * 修改群信息
	 */
	private static final String MODIFYURL = "/group/modi";
	
	/**
	 * 获取群组头像
	 */
	private static final String GIMGURL = "/group/gimg";
	
	/**
	 * 
	 * 修改群组头像
	 */
	private static final String MODIFACEURL="/group/modiface";

	/**
	 * 申请加入群
	 */
	private static final String APPLYURL = "/group/apply";
	
	/**
	 * 申请加入群详情
	 */
	private static final String APPLYINFOURL = "/group/applyinfo";
	
	/**
	 * 同意加入群
	 */
	private static final String APPLYDOURL = "/group/applydo";
	
	/**
	 * 创建群组
	 * 
	 * @param ganme 群名称
	 * @param category 群分类
	 * @param avatar 群图片id
	 * @param introduction 群介绍
	 * @param joinperm 加群权限
	 * @param viewperm  是否公开
	 * @throws HttpException 
	 */
	public JSONObject createGroup(String ganme,int category,int avatar,String introduction,
			int joinperm,int viewperm) throws HttpException{
		
		// An avatar, joinperm or viewperm of -1, or a null introduction, leaves that field out.
		// gname and category are always sent.
		JSONObject json = new JSONObject();
		
		try {
			json.put("gname", ganme);
			json.put("category", category);
			if(avatar != -1)
				json.put("avatar", avatar);
			if(introduction != null)
				json.put("introduction", introduction);
			if(joinperm != -1)
				json.put("joinperm", joinperm);
			if(viewperm != -1)
				json.put("viewperm", viewperm);
		} catch (JSONException e) {
			// The JSONException is only printed, and the request still goes out with whatever
			// fields were set before it.
			e.printStackTrace();
		}
		
		Log.d("创建群", json.toString());
		
		String url = OapConfiguration.getOAPServiceUrl()+CREATEURL;
		
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * 成员退出群
	 * 
	 * @param gid 群id
	 * @throws HttpException 
	 */
	public void quitGroup(long gid) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = OapConfiguration.getOAPServiceUrl()+QUITGROUP;
		
		// The parsed response is discarded, so a failure reaches the caller only as an exception
		// from post or asJSONObject.
		oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * 修改群信息
	 * @param gnmae
	 * @param gid
	 * @param img
	 * @param introduction
	 * @param joinperm
	 * @param viewperm
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public JSONObject modiGroup(String gnmae,int gid,int img,String introduction,
			int joinperm,int viewperm) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException{
		// Unlike the other builders here, a JSONException propagates, so a failed put aborts
		// before any request is made.
		JSONObject json = new JSONObject();
		
		json.put("gnmae", gnmae);
		// A gid, img, joinperm or viewperm of -1, or a null introduction, leaves that field out.
		if(gid != -1)
			json.put("gid", gid);
		if(img != -1)
			json.put("img", img);
		if(introduction != null)
			json.put("introduction", introduction);
		if(joinperm != -1)
			json.put("joinperm", joinperm);
		if(viewperm != -1)
			json.put("viewperm", viewperm);
		
		String url = OapConfiguration.getOAPServiceUrl() + MODIFYURL;
		
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * 群公告更新
	 * @param gid
	 * @param notice
	 * @return
	 * @throws HttpException
	 */
	public JSONObject modiGroupByNotices(long gid,String notice) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
			// A null notice is sent as an empty string rather than omitted, so the field is always
			// present. This is the same endpoint modiGroup uses.
			if(notice != null)
				json.put("notice", notice);
			else
				json.put("notice", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = OapConfiguration.getOAPServiceUrl()+MODIFYURL;
		
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * 群信息更新
	 * @param gid
	 * @param introduction
	 * @return
	 * @throws HttpException
	 */
	public JSONObject modiGroupByIntroduction(long gid,String introduction) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
			// As with notices, a null introduction becomes "" so the field is always sent.
			if(introduction != null)
				json.put("introduction", introduction);
			else
				json.put("introduction", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = OapConfiguration.getOAPServiceUrl()+MODIFYURL;
		
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * 删除群
	 * @param gid
	 * @return
	 * @throws HttpException 
	 */
	public boolean delGroup(long gid) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = OapConfiguration.getOAPServiceUrl()+DELURL;
		
		// The response body is not read, and true is returned whenever post does not throw.
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 群列表获取
	 * @param gid -1
	 * @param start
	 * @param size
	 * @return 
	 * @throws HttpException 
	 */
	public JSONObject getSupportGroupList(int gid,int start,int size) throws HttpException{
		// The query string is built by hand. Each parameter that is not -1 is appended, and count
		// records whether "?" has been written so that later parameters use "&". Example: gid=-1,
		// start=0, size=20 gives "/group/list?start=0&size=20", and all three at -1 give
		// "/group/list" with no query.
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(OapConfiguration.getOAPServiceUrl());
		strbuf.append(LISTURL);
		
		int count = 0;
		
		if(gid != -1){
			if(count == 0){
				strbuf.append("?gid=" + gid);
				count ++;
			}
			else{
				strbuf.append("&gid=" + gid);
			}
		}
			
		if(start != -1){
			if(count == 0){
				strbuf.append("?start=" + start);
				count ++;
			}
			else{
				strbuf.append("&start=" + start);
			}
		}	
			
			
		if(size != -1){
			if(count == 0){
				strbuf.append("?size=" + size);
				count ++;
			}
			else{
				strbuf.append("&size=" + size);
			}
		}
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 社团列表获取
	 * @param start
	 * @param size
	 * @return 
	 * @throws HttpException 
	 */
	public JSONObject getSupportSocietyList(int start,int size) throws HttpException{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(OapConfiguration.getOAPServiceUrl());
		strbuf.append(LISTURL);
		
		// isclub=1 is always the first parameter, so start and size always follow with "&". A
		// value of -1 leaves either one out.
		strbuf.append("?isclub=1");
		
		if(start != -1)
			strbuf.append("&start=" + start);
		
		if(size != -1)
			strbuf.append("&size=" + size);
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 群增加成员
	 * @param gid 必填 群Id
	 * @param uids 网际号数组
	 * @return
	 * @throws HttpAuthException 
	 * @throws JSONException 
	 * @throws HttpServerException 
	 * @throws HttpException 
	 */
	public boolean memberAddGroup(String gid ,long[] uids) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		JSONObject json = new JSONObject();
		
		// Here gid is taken as a String and sent as a JSON string, while the other member calls
		// send a number.
		json.put("gid", gid);
		
		// Null uids leaves the field out, but an empty array is still sent as "uids": [].
		if(uids != null){
			JSONArray receive = new JSONArray();
			
			for(int i = 0; i < uids.length; i++){
				receive.put(uids[i]);
			}
			
			json.put("uids", receive);
		}
		
		String url = OapConfiguration.getOAPServiceUrl() + MEMBERADDURL;
		
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 请求加群
	 * @param gid 群ID
	 * @return HTTP状态码，无响应时为401
	 * @throws HttpException 
	 */
	public int memberRequestAddGroup(long gid) throws HttpException{
		JSONObject json = new JSONObject();
		HttpResponse result = null;
		// This value is returned unchanged when post gives no HttpResponse, so callers see 401 for
		// "no response".
		int stateCode = HttpStatus.SC_UNAUTHORIZED;
		
		try {
			json.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d("请求加入群", String.valueOf(gid));
		
		String url = OapConfiguration.getOAPServiceUrl() + MEMBERREQUESTURL;
		
		result = oapApi.post(url, json).getHttpResponse();
		
		if(result != null)
			stateCode = result.getStatusLine().getStatusCode();
		
		return stateCode;
	}
	
	/**
	 * 管理员批准加群
	 * @param gid 群ID
	 * @param uid 网际号
	 * @param reqtype 状态类型
	 * @param agree 是否允许
	 * @throws HttpAuthException 
	 * @throws JSONException 
	 * @throws HttpServerException 
	 * @throws HttpException 
	 */
	public boolean memberConfirm(int gid,long uid,int reqtype,int agree) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		JSONObject json = new JSONObject();
		
		// All four fields are always sent, with no -1 sentinel here.
		json.put("gid", gid);
		json.put("uid", uid);
		json.put("reqtype", reqtype);
		json.put("agree", agree);
		
		String url = OapConfiguration.getOAPServiceUrl()+MEMBERCONFIRMURL;
		
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 群修改成员信息
	 * @param gid 群Id
	 * @param uid 网际号
	 * @param gnickname 群昵称
	 * @param sex 性别
	 * @param phone 电话
	 * @param email 邮箱
	 * @param allowadmin 是否为管理员
	 * @param notes
	 * @return
	 * @throws HttpServerException 
	 * @throws HttpAuthException 
	 * @throws JSONException 
	 * @throws HttpException 
	 */
	public boolean membermodi(int gid, long uid ,String gnickname ,int sex, String phone, String email,
			int allowadmin, String notes) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		JSONObject json = new JSONObject();
		
		json.put("gid", gid);
		json.put("uid", uid);
		// A sex or allowadmin of -1 is left out, and so is each null string. gid and uid are
		// always sent.
		if(sex != -1)
			json.put("sex", sex);
		if(allowadmin != -1)
			json.put("allowadmin", allowadmin);
		if(gnickname != null)
			json.put("gnickname", gnickname);
		if(phone != null)
			json.put("phone", phone);
		if(email != null)
			json.put("email", email);
		if(notes != null)
			json.put("notes", notes);
		
		String url = OapConfiguration.getOAPServiceUrl()+MEMBERBERMODIURL;
		
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 根据网际号踢除成员
	 * @param gid 群Id
	 * @param uid 网际号，为0时不传
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public boolean memberremove(long gid, long uid) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		JSONObject json = new JSONObject();
		
		json.put("gid", gid);
		
		// When uid is 0, uids is left out and the request still goes out carrying only gid.
		// Otherwise the single uid is sent as a one-element array.
		if(uid != 0){
			
			JSONArray receive = new JSONArray();
			
			receive.put(uid);
			
			json.put("uids", receive);
		}
		
		String url = OapConfiguration.getOAPServiceUrl() + MEMBERREMOVEURL;
		
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 取得群组中成员的信息
	 * @param gid 群id
	 * @param start
	 * @param size
	 * @return 
	 * @throws HttpServerException 
	 * @throws ResponseException 
	 * @throws HttpAuthException 
	 * @throws HttpException 
	 */
	public JSONObject getMembers(long gid,int start,int size) throws HttpAuthException, ResponseException, HttpServerException, HttpException{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(OapConfiguration.getOAPServiceUrl());
		strbuf.append(MEMBERSURL);
		
		// gid is always the first parameter, so start and size use "&", and -1 omits either one.
		strbuf.append("?gid=" + gid);
		
		if(start != -1)
			strbuf.append("&start=" + start);
		
		if(size != -1)
			strbuf.append("&size=" + size);
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 设置群管理员
	 * @param gid
	 * @param uid
	 * @return
	 * @throws HttpServerException 
	 * @throws HttpAuthException 
	 * @throws JSONException 
	 * @throws HttpException 
	 */
	public boolean setAdmin(int gid,long uid) throws JSONException, HttpAuthException, HttpServerException, HttpException{
		JSONObject json = new JSONObject();
		
		json.put("gid", gid);
		json.put("uid", uid);
		
		String url	= OapConfiguration.getOAPServiceUrl()+SETADMINURL;
		
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 群主迁移
	 * @param gid
	 * @param uid
	 * @return
	 * @throws HttpException 
	 */
	public boolean transferGroup(long gid,long uid) throws HttpException{
		JSONObject json = new JSONObject();
		
		try {
			json.put("gid", gid);
			json.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = OapConfiguration.getOAPServiceUrl()+TRANSFERURL;
		
		oapApi.post(url, json);
		
		return true;
	}
	
	/**
	 * 群分类查询
	 * @return
	 * @throws HttpException 
	 */
	public JSONObject cates() throws HttpException{
		String url = OapConfiguration.getOAPServiceUrl()+CATESURL;
		
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * 群信息查询
	 * @param gid
	 * @return
	 * @throws HttpException 
	 */
	public JSONObject getSupportGroupInfo(long gid) throws HttpException{
		String url = OapConfiguration.getOAPServiceUrl()+GROUPINFOURL
		           + "?gid=" + gid;
		
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * 搜索群
	 * @param gid
	 * @param cateid
	 * @param key
	 * @param start
	 * @param size
	 * @return
	 * @throws HttpException 
	 */
	public JSONObject search(String gid,int cateid,String key,int start,int size) throws HttpException{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(OapConfiguration.getOAPServiceUrl());
		strbuf.append(SEARCHURL);
		
		int count = 0;
		
		// Uses the same "?" or "&" switching as the group list. gid is skipped when null or empty,
		// but key is skipped only when null, so an empty key is still sent as "key=". Example:
		// gid="", cateid=3, key=null, start=0, size=-1 gives "/group/search?cateid=3&start=0".
		if(gid != null && !"".equals(gid)){
			if(count == 0){
				strbuf.append("?gid=" + gid);
				count ++;
			}
				
			else
				strbuf.append("&gid=" + gid);
		}
		
		if(cateid != -1){
			if(count == 0){
				strbuf.append("?cateid=" + cateid);
				count ++;
			}
				
			else
				strbuf.append("&cateid=" + cateid);
		}
		
		if(key != null){
			if(count == 0){
				strbuf.append("?key=" + encodeParam(key));
				count ++;
			}
				
			else
				strbuf.append("&key=" + encodeParam(key));
		}
		
		if(start != -1){
			if(count == 0){
				strbuf.append("?start=" + start);
				count ++;
			}
				
			else
				strbuf.append("&start=" + start);
		}
		
		if(size != -1){
			if(count == 0){
				strbuf.append("?size=" + size);
				count ++;
			}
				
			else
				strbuf.append("&size=" + size);
		}
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 取得群公告
	 * @param gid
	 * @param start
	 * @param size
	 * @return
	 * @throws HttpException 
	 */
	public JSONObject getNotices(int gid,int start,int size) throws HttpException{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(OapConfiguration.getOAPServiceUrl());
		strbuf.append(NOTICESURL);
		
		// As in getMembers, gid comes first and -1 omits start or size.
		strbuf.append("?gid=" + gid);
		
		if(start != -1)
			strbuf.append("&start=" + start);
		
		if(size != -1)
			strbuf.append("&size=" + size);
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 获取群组头像路径
	 * @param gid
	 * @param size
	 * @return
	 */
	public static String getGroupImg(int gid,String size) {
		// This only builds the URL and makes no request. size is appended as given, so a null size
		// becomes the text "null".
		String url = OapConfiguration.getOAPServiceUrl()
				+ GIMGURL + "?gid=" + gid + "&size=" + size;
		
		return url;
	}
	
	/**
	 * 申请加入群
	 * @param gname
	 * @param comment
	 * @return
	 * @throws HttpException 
	 */
	public JSONObject applyGroup(String gname,String comment) throws HttpException{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(OapConfiguration.getOAPServiceUrl());
		strbuf.append(APPLYURL);

		JSONObject json = new JSONObject();
		
		try {
			json.put("gname", gname);
			// With org.json, putting a null value removes the key, so a null comment is left out
			// of the body rather than sent as null.
			json.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return oapApi.post(strbuf.toString(), json).asJSONObject();
	}
	
	/**
	 * 查询申请加入群详情
	 * @param applyid
	 * @return
	 * @throws HttpException 
	 */
	public JSONObject queryApplyGroupInfo(long applyid) throws HttpException{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(OapConfiguration.getOAPServiceUrl());
		strbuf.append(APPLYINFOURL);
		strbuf.append("?applyid=" + applyid);
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 同意加入群
	 * @param applyid
	 * @param agree
	 * @param comment
	 * @return
	 * @throws HttpException 
	 */
	public JSONObject applyDoGroup(long applyid, int agree, String comment) throws HttpException{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(OapConfiguration.getOAPServiceUrl());
		strbuf.append(APPLYDOURL);

		JSONObject json = new JSONObject();
		
		try {
			json.put("applyid", applyid);
			json.put("agree", agree);
			// The same rule applies here: a null comment is left out of the body.
			json.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return oapApi.post(strbuf.toString(), json).asJSONObject();
	}
}
