/*
 * Sends SMS, email and instant messages through the OAP msg endpoints, and queries sent SMS, their
 * recipients and their replies. The raw methods build a JSON body for POST or a query string for
 * GET and return the reply as a JSON object. The get-prefixed wrappers call them and turn the
 * reply into a bean, a list of beans or the smsid string. Receiver ids are copied into a JSON
 * array in array order, and -1 marks an optional numeric argument as absent. Both sendsms
 * overloads log their JSON body at verbose level before posting.
 */
package com.nd.android.u.cloud.com.base;

import android.util.Log;

import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.bean.SmsQueryDetailBean;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapSendSupportCom extends OapSupportCom {
	
	private static final String TAG = "OapSendSupportCom";
	
	private static final String SENDSMS  = "/msg/sendsms";
	private static final String QUERYSMS = "/msg/querysms";
	private static final String QUERYSMSDETAIL = "/msg/querysmsdetail";
	private static final String QUERYSMSREPLYS = "/msg/querysmsreplys";
	private static final String QUERYREPLYSMS  = "/msg/queryreplysms";
	private static final String SENDEMAIL = "/msg/sendemail1";
	private static final String SENDIM = "/msg/sendim1";
	/**
	 * 发送短信.
	 */
	public JSONObject sendsms(int receiver_type,long[] receiver_ids,int receiver_admit, String smsbody) 
		throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

	   	String url = OapConfiguration.getOAPServiceUrl() +  SENDSMS;
	   	
	   	JSONObject json = new JSONObject();
	   	
	    json.put("receiver_type", receiver_type);
	    // A null id array leaves receiver_ids out of the body, while an empty array sends an empty
	    // list.
	    JSONArray receive = new JSONArray();
	    if (receiver_ids != null){
		    for (int i = 0; i < receiver_ids.length; i++) {
		    	receive.put(receiver_ids[i]);
		    }
		    json.put("receiver_ids", receive);
	    }
	    // receiver_admit is left out for -1 or 0, so sendsms(1, ids, 0, body) sends no
	    // receiver_admit key.
	    if (receiver_admit != -1 && receiver_admit != 0)  
	    	json.put("receiver_admit", receiver_admit);
	    
	    json.put("smsbody", smsbody);

	    Log.v(TAG, json.toString());
	    
	    return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * Builds the same body as the long[] overload, but the ids go into the array as strings, so
	 * the JSON holds quoted values.
	 */
	public JSONObject sendsms(int receiver_type,String[] receiver_ids,int receiver_admit, String smsbody) 
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		
		   	String url = OapConfiguration.getOAPServiceUrl() +  SENDSMS;
		   	
		   	JSONObject json = new JSONObject();
		   	
		    json.put("receiver_type", receiver_type);
		    
		    if (receiver_ids != null){
		    	JSONArray receive = new JSONArray();
			    for (int i = 0; i < receiver_ids.length; i++) {
			    	receive.put(receiver_ids[i]);
			    }
			    json.put("receiver_ids", receive);
		    }
		    
		    if (receiver_admit != -1 && receiver_admit != 0)  
		    	json.put("receiver_admit", receiver_admit);
		    
		    json.put("smsbody", smsbody);

		    Log.v(TAG, json.toString());
		    
		    return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * Returns null when sendsms gives no JSON; if the reply has no smsid, getString throws
	 * JSONException.
	 */
	public String getSmsid(int receiver_type,long[] receiver_ids,int receiver_admit, String smsbody) 
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		JSONObject json = sendsms(receiver_type, receiver_ids, receiver_admit, smsbody);
		if (json != null)
			return json.getString("smsid");
		else
			return null;
	}
	
	public String getSmsid(int receiver_type,String[] receiver_ids,int receiver_admit, String smsbody) 
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		JSONObject json = sendsms(receiver_type, receiver_ids, receiver_admit, smsbody);
		if (json != null)
			return json.getString("smsid");
		else
			return null;
	}
	
	/**
	 * 查询已发送的短信.
	 */
	public JSONObject querysms(String smsid)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		
	    String url = OapConfiguration.getOAPServiceUrl() +  QUERYSMS;
		
		url = url + "?smsid=" + smsid;
	    return oapApi.get(url).asJSONObject();
		
	}
	
	public MessageInfo getQuerysms(MessageInfo messageinfo,String smsid)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
		// A MessageInfo passed in is filled in place and returned; for null, a new one is created.
		if(messageinfo==null)
			messageinfo = new MessageInfo();
		
		messageinfo.initValueByJson(querysms(smsid));
		
		return messageinfo;
	}
	
	
	/**
	 * 手机发送的短信接收人查询
	 */
	public JSONObject querysmsdetail(String smsid,int start,int size)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

	   String url = OapConfiguration.getOAPServiceUrl() +  QUERYSMSDETAIL;
		
		url = url + "?smsid=" + smsid;
		// start and size are optional and -1 omits each, so smsid a, start -1 and size 20 give
		// ?smsid=a&size=20. smsid always comes first with '?', so later parameters can always use
		// '&'.
		if(start!=-1)
			url = url + "&start=" + start;
		
		if(size!=-1)
			url = url + "&size=" + size;
		
	    return oapApi.get(url).asJSONObject();
		
	}
	
	public List<SmsQueryDetailBean> getQuerysmsdetail(String smsid,int start,int size)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
		JSONObject json = querysmsdetail(smsid,start,size);
		List<SmsQueryDetailBean> list = null;
		if(json!=null)
		{
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "details");
			if(jsonarray!=null)
				for (int i = 0; i < jsonarray.length(); i++) 
				{
					JSONObject jsontemp = jsonarray.getJSONObject(i);
					
					// The list is created only on the first element, so no JSON, no details array
					// or an empty array all return null, never an empty list.
					if(list==null)
						list = new ArrayList<SmsQueryDetailBean>();
					
					SmsQueryDetailBean smsquerydetailbean = new SmsQueryDetailBean();
					smsquerydetailbean.initValueByJson(jsontemp);
					
					list.add(smsquerydetailbean);
				}
			
		}
		return list;
	}
	
	/**
	 * 短信回复查询
	 */
	public JSONObject querysmsreplys(String smsid)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

	   String url = OapConfiguration.getOAPServiceUrl() +  QUERYSMSREPLYS;
		
		url = url + "?smsid=" + smsid;
		
	    return oapApi.get(url).asJSONObject();
		
	}
	
	public List<SmsReplyBean> getQuerysmsreplys(String smsid)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
		JSONObject json = querysmsreplys(smsid);
		List<SmsReplyBean> list = null;
		if(json!=null)
		{
			// Same shape as the detail parser, but it reads the replys array into SmsReplyBean
			// items; null again means nothing was found.
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "replys");
			if(jsonarray!=null)
				for (int i = 0; i < jsonarray.length(); i++) 
				{
					JSONObject jsontemp = jsonarray.getJSONObject(i);
					
					if(list==null)
						list = new ArrayList<SmsReplyBean>();
					
					SmsReplyBean smsquerydetailbean = new SmsReplyBean();
					smsquerydetailbean.initValueByJson(jsontemp);
					
					list.add(smsquerydetailbean);
				}
			
		}
		return list;
	}
	
	/**
	 * 根据回复的短信的ID，查询回复的内容
	 */
	public JSONObject queryreplysms(String replyid)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

	   String url = OapConfiguration.getOAPServiceUrl() +  QUERYREPLYSMS;
		
	   url = url + "?replyid=" + replyid;
		
	   return oapApi.get(url).asJSONObject();
		
	}
	
	public SmsReplyBean getQueryreplysms(SmsReplyBean replybean,String replyid)
			throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException 
	{
		// Fills the given bean, or a new one for null, through initReplyDetailByJson rather than
		// initValueByJson.
		if(replybean==null)
			replybean = new SmsReplyBean();
		
		replybean.initReplyDetailByJson(queryreplysms(replyid));
		
		return replybean;
	}
	
	/**
	 * Email发送.
	 */
	public JSONObject sendemail(int receiver_type,long[] receiver_ids,int receiver_admit,String mailtitle,String mailbody) 
		throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

	      String url = OapConfiguration.getOAPServiceUrl() +  SENDEMAIL;
	   	
	      JSONObject json = new JSONObject();
	   	
	      json.put("receiver_type", receiver_type);
	      JSONArray receive = new JSONArray();
		    // receiver_ids is always sent as an array here.
		    for (int i = 0; i < receiver_ids.length; i++) {
		    	receive.put(receiver_ids[i]);
		    }
		    
		  json.put("receiver_ids", receive);
	   	  // Only -1 omits receiver_admit here, so 0 is sent, unlike in sendsms.
	   	  if (receiver_admit != -1)  
	   		  json.put("receiver_admit", receiver_admit);
	   	  json.put("mailtitle", mailtitle);
	   	  json.put("mailbody", mailbody);
			
	      return oapApi.post(url, json).asJSONObject();
	}
	
	
	/**
	 * 即时消息发送.
	 */
	public JSONObject sendim(int receiver_type,long[] receiver_ids,int receiver_admit,int type,String msgbody) 
		throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

	      String url = OapConfiguration.getOAPServiceUrl() +  SENDIM;
	   	
	      JSONObject json = new JSONObject();
	   	
	      json.put("receiver_type", receiver_type);
	      JSONArray receive = new JSONArray();
		    for (int i = 0; i < receiver_ids.length; i++) {
		    	receive.put(receiver_ids[i]);
		    }
		    
		  json.put("receiver_ids", receive);
		  
		  if (receiver_admit != -1)  
		   		json.put("receiver_admit", receiver_admit);

		  // type is always sent alongside msgbody; receiver_admit follows the same rule as in
		  // sendemail, where only -1 leaves it out.
		  json.put("type", type);
		  json.put("msgbody", msgbody);
			
	      return oapApi.post(url, json).asJSONObject();
	}
	
}
