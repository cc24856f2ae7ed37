/*
 * Caches the unit notify list for each user in SharedPreferences and decides when it has to be
 * fetched again. getOAPUnitNotify requests the first PAGE_SIZE notifies, writes them as a JSON
 * array under a key built from the user's OAP uid and unit id, and stamps a matching time key with
 * the current hour. getConfigUnitNotify reads that cache back into a caller's list and reports
 * whether the stamp is stale. Both methods use the Context held by the singleton.
 */
package com.nd.android.u.cloud.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.news.UnitNotifyItem;
import com.nd.android.u.http.HttpException;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.buss.sina.NdWeiboListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsManager {
	private Context mContext = null;
	private static NewsManager _instance = null;

	/**
	 * The Context from the first call is kept for the singleton's lifetime, and the argument of
	 * later calls is ignored.
	 */
	public static NewsManager getInstance(Context ct) {
		if (_instance == null) {
			_instance = new NewsManager(ct);
		}
		return _instance;
	}

	private NewsManager(Context ct) {
		this.mContext = ct;
	}
	
	public static final String UNIT_NOTIFY_NAME = "UnitNotifyFileName";
	public static final String UNIT_NOTIFY_CONTENT = "UnitNotifyContent";
	public static final String UNIT_NOTIFY_TIME = "UnitNotifyTime";
	public static final int    PAGE_SIZE = 20;
	
    //公告、活动列表
    public static final int BUSINESSID_GET_UNIT_NOTIFYS = 501;

    /**
     * Returns true when a fetch is due: there is no user with a nonzero OAP uid and unit id, or
     * the stored hour stamp differs from the current hour. When existData is false and a cache
     * exists, the cached items are appended to the given list first.
     */
    public boolean getConfigUnitNotify(
    		List<UnitNotifyItem> itemlist, boolean existData)
    {    	
    	boolean isGetNew = true;
    	
    	SharedPreferences prefer = mContext.getSharedPreferences(UNIT_NOTIFY_NAME, 0);
    	UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
    	//获取配置文件中的键名
    	String unitNotifyContent = "";
    	String unitNotifyTime = "";
		if(user != null 
				&& user.getOapUid() != 0 && user.getOapUnitId() != 0)
		{    		
			// The numbers are concatenated as text, so uid 123 and unit 45 give the key
			// "UnitNotifyContent12345".
			unitNotifyContent = UNIT_NOTIFY_CONTENT + 
					user.getOapUid() + user.getOapUnitId();
			unitNotifyTime = UNIT_NOTIFY_TIME +
					user.getOapUid() + user.getOapUnitId();
		}
		if(unitNotifyContent.length() == 0)
		{
			isGetNew = true;
		}
		else
		{
		    String feedStr = "";     
		    String configTimeStr = "";   
		    feedStr = prefer.getString(unitNotifyContent, "");
		    configTimeStr = prefer.getString(unitNotifyTime, "");
		    
		    // The cached items are parsed only when the caller has no data yet. A JSONException
		    // stops parsing, and the items already added stay in the list.
		    if(!existData 
		    		&& feedStr != null && feedStr != "")
		    {
		    	try
		    	{		    		
		    		if(itemlist == null)
		    			itemlist = new ArrayList<UnitNotifyItem>();
			    	
		    		JSONArray jArray = new JSONArray(feedStr);
		    		int ilen = jArray.length();		    		
			    	for(int i = 0; i < ilen; i++)
			    	{
			    		JSONObject object = jArray.getJSONObject(i);
			    		UnitNotifyItem _item = new UnitNotifyItem();
			    		_item.parseJsonString(object.toString());
			    		itemlist.add(_item);
			    	}
			    	
		    	}
		    	catch(JSONException e)
		    	{
			        e.printStackTrace();
		    	}
		    }
		    //判断时间是否相同
		    @SuppressWarnings("deprecation")
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH"); 
		    // The stamp has hour precision, so the cache counts as fresh for the rest of the clock
		    // hour in which it was written.
		    String dateStr = sDateFormat.format(new Date());
		    // A missing stamp reads as an empty string and never matches, so it always asks for a
		    // fetch.
		    if(dateStr.compareToIgnoreCase(configTimeStr) == 0)
		    {
		    	isGetNew = false;
		    }
		}  
		
		return isGetNew;
    }

	/**
	 * Fetches the first PAGE_SIZE notifies and caches them under the per-user keys. The listener
	 * gets null when there is no user, no item, or the request fails.
	 */
	public void getOAPUnitNotify(boolean refresh, NdWeiboListener listener)
	{		
		UserInfo user = GlobalVariable.getInstance().getSysconfiguration();
		if(user == null 
				|| user.getOapUid() == 0 
				|| user.getOapUnitId() == 0)
		{
			listener.onComplete(BUSINESSID_GET_UNIT_NOTIFYS, null);
			return;
		}
		
		String unitNotifyContent = UNIT_NOTIFY_CONTENT + 
				user.getOapUid() + user.getOapUnitId();
		String unitNotifyTime = UNIT_NOTIFY_TIME +
				user.getOapUid() + user.getOapUnitId();
		List<UnitNotifyItem> itemlist = new ArrayList<UnitNotifyItem>();
		try 
		{
			JSONObject object = 
					OapComFactory.getInstance().getOapUnitCom().getUnitNewsNotifys(0, PAGE_SIZE);
	        // Only notify_id, title and add_time are taken from each entry, and an entry that is
	        // not an object is skipped.
	        if(object.has("notify")) {
	            JSONArray jArray = object.getJSONArray("notify");
	            int ilen = jArray.length();
	            for(int i = 0; i < ilen; i++) {
	            	JSONObject obj = null;
	            	try{
	            		obj = jArray.getJSONObject(i);
	            	}catch (JSONException e) {
	            		e.printStackTrace();
	            		continue;
	    			}
	            	UnitNotifyItem _item = new UnitNotifyItem();
	            	_item.notify_id = obj.getLong("notify_id");
	            	_item.title = obj.getString("title");
	            	_item.add_time = obj.getLong("add_time");
	            	itemlist.add(_item);
	            }
			}
		} 
		catch (HttpException e) 
		{
			e.printStackTrace();
			// An HTTP failure returns before the cache is touched, so the old list and stamp
			// survive.
			listener.onComplete(BUSINESSID_GET_UNIT_NOTIFYS, null);
			return;
		}
		catch (JSONException e)
		{
			// A missing field ends parsing here, but the items read so far are still cached and
			// delivered below.
			e.printStackTrace();
		}
		//进行本地缓存
		SharedPreferences prefer = mContext.getSharedPreferences(NewsManager.UNIT_NOTIFY_NAME, 0);
		// The cache and stamp are rewritten even for an empty result, so getConfigUnitNotify
		// reports no fetch needed until the hour changes.
		SharedPreferences.Editor editor = prefer.edit();
		JSONArray jArray = new JSONArray();
		for(UnitNotifyItem item : itemlist)
		{
			JSONObject object = item.toJsonObj();			
			
			if(object != null)
			{
				jArray.put(object);
			}
		}
		editor.putString(unitNotifyContent, jArray.toString());
	    @SuppressWarnings("deprecation")
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH"); 
	    String dateStr = sDateFormat.format(new Date());
		editor.putString(unitNotifyTime, dateStr);
		// commit writes synchronously on the calling thread.
		editor.commit();
		
		if(itemlist.size() > 0)
			listener.onComplete(BUSINESSID_GET_UNIT_NOTIFYS, itemlist);
		else
			listener.onComplete(BUSINESSID_GET_UNIT_NOTIFYS, null);
		return;
	}
}
