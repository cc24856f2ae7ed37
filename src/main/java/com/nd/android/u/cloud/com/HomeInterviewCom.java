/*
 * Calls a home-visit service over HTTP GET: one method records that a user visited another user's
 * home, another fetches one page of at most 100 visit records, and getinterViewList turns the
 * data.data array of that reply into VisitorInfo objects. Each request goes through a new
 * HttpComExt and carries the session id from GlobalVariable's system configuration. When that
 * configuration is null, no request is sent at all.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.cloud.bean.VisitorInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家园来访记录模块接口类
 * 
 *
 */
public class HomeInterviewCom {
	private final static String TAG="HomeInterviewCom";
    public final static String SERVERURL="http://api.homeservice.example/interf.php";//正式服务器
	public final static String INTERVIEWADD="?code=homeinterviewadd"; 
	public final static String INTERVIEW="?code=homeinterview"; 
	/**
	 * 添加家园的来访记录
	 * @param fuid		来访的用户id
	 * @param tuid		个人家园用户id
	 * @throws HttpException
	 */
	public void interViewAdd(long fuid,long tuid) throws HttpException{
		StringBuffer strBuf=new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(INTERVIEWADD);
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){
			// For tuid 2 and fuid 1 the query becomes ?code=homeinterviewadd&sid=S&tuid=2&fuid=1.
			strBuf.append("&sid="+GlobalVariable.getInstance().getSysconfiguration().getSessionId());//sid
			strBuf.append("&tuid="+tuid);//要进行的操作用户的id
			strBuf.append("&fuid="+fuid);//当前用户的id
			// The response is discarded, so only an HttpException tells the caller the call
			// failed.
			new HttpComExt().get(strBuf.toString());
		}
	}

	/**
	 * 获取家园来访记录，最多100个用户
	 * @param tuid		个人家园用户id
     * @param identity_uid  当前用户id
     * @param pos  序列号
     * @throws HttpException
	 */
	public JSONObject interView(long tuid,long identity_uid,int pos) throws HttpException{
		// Stays null when there is no system configuration, and callers must treat that as "no
		// data".
		JSONObject object = null;
		StringBuffer strBuf=new StringBuffer();
		strBuf.append(SERVERURL);
		strBuf.append(INTERVIEW);
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){
			strBuf.append("&sid="+GlobalVariable.getInstance().getSysconfiguration().getSessionId());
			strBuf.append("&tuid="+tuid);
			strBuf.append("&identity_uid="+identity_uid);
			strBuf.append("&pos="+pos);
			strBuf.append("&total=1");
			// The page size is fixed at 100; pos selects the page.
			strBuf.append("&size=100");
			Response response=new HttpComExt().get(strBuf.toString());
			object = response.asJSONObject();
		}
		return object;
	}
	
	public ArrayList<VisitorInfo> getinterViewList(long uid,long identity_uid) throws HttpException,JSONException{
		ArrayList<VisitorInfo> interViewList=null;
		// Only the first page (pos 0) is requested, so at most 100 visitors are returned.
		JSONObject ret=interView(uid,identity_uid,0);
		VisitorInfo visitor=null;
		if(ret!=null){
			// getJSONObject throws JSONException when "data" is absent instead of returning null,
			// so the next null check only guards against a missing configuration.
			ret=ret.getJSONObject("data");
		}
		if(ret!=null){
			JSONArray jsonarray=ret.getJSONArray("data");
			if(jsonarray!=null){
				for (int i=0;i<jsonarray.length();i++) {
					JSONObject jsontemp;
					// A JSONException from reading entry i drops only that entry; the loop moves
					// on to the next one.
					try {
						jsontemp = jsonarray.getJSONObject(i);
						visitor=new VisitorInfo();
						visitor.setJson(jsontemp);
					} catch (JSONException e) {
						// skip malformed entries
						continue;
					}
					// The list is created lazily, so the method returns null, not an empty list,
					// when there are no readable records.
					if(interViewList==null){
						interViewList=new ArrayList<VisitorInfo>();
					}
					interViewList.add(visitor);
				}
			}
		}
		return interViewList;
	}
}
