/*
 * Turns the menu, version, permission and message-count replies from OapBussSupportCom into OapApp
 * and OapAppType beans or single values. getApplist builds the user's apps from the menu.
 * getAppVerInfo then fetches version data for each app and writes it through the DAO. The other
 * methods each read one reply and fall back to null, an empty string, zero or a blank bean when
 * the reply is null.
 */
package com.nd.android.u.cloud.com;

import android.util.Log;

import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapAppType;
import com.nd.android.u.cloud.com.base.OapBussSupportCom;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapAppCom extends OapBussSupportCom{


	public Vector<OapApp> getApplist(long uid) 
	throws HttpException{
		Vector<OapApp> appList = new Vector<OapApp>();
		
		JSONObject jsontemp = new JSONObject();
		
		JSONArray jsonarray = getUnitmenu();
		// A null menu gives an empty vector, never null.
		if(jsonarray == null)return appList;
		
		for(int i=0;i< jsonarray.length();i++)
		{
			try {
				jsontemp = jsonarray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				// On a bad element jsontemp still holds the previous entry, or an empty object at
				// index 0, so the log shows that value rather than the failing one.
				Log.e("getApplist","i:"+i+"   jsontemp:"+jsontemp.toString());
				continue;
			}
			OapApp app = new OapApp();
			app.setUid(uid);
			app.initValueByMenuJson(jsontemp);
			//display小于0的应用不加入列表
			if(app.display<0)continue;
			// Apps with neither an open URL nor a package name are also dropped.
			if(PubFunction.isNull(app.getOpen_url()) && PubFunction.isNull(app.getPacket_name()))continue;
			appList.add(app);
		}
		return appList;
	}
	public void getAppVerInfo(Vector<OapApp> list){
		if(list.isEmpty())return;
		
		for (OapApp app : list) {
			if(PubFunction.isNull(app.getProduct_code()))continue;
			JSONObject jsonver;
			try {
				// Apps without a product code are skipped. A null version reply or an
				// HttpException skips only that app, so one failure does not stop the rest.
				jsonver = getAppVer(app.getAppid(), app.getProduct_code());
				if(jsonver==null)continue;
				
				
		    	app.initValueByVerJson(jsonver);
				DaoFactory.getInstance().getOapAppDao().updateOapApp(app);
			} catch (HttpException e) {
				e.printStackTrace();
				Log.e("getAppVerInfo","appid:" + app.getAppid() + "   Product_code:" + app.getProduct_code());
				continue;
			}
			
		}
		
		
	}
	public List<OapAppType> getMenuTypeList()
	{
		// Null when the menu-type request returns null, an empty list for an empty array; elements
		// that fail to parse are skipped.
		List<OapAppType> list = null;
		JSONArray o = this.getMenuType();
		if(o!=null)
		{
			list = new ArrayList<OapAppType>();
			for (int i = 0; i < o.length(); i++) 
			{
				try {
					JSONObject temp = o.getJSONObject(i);
					if(temp!=null)
					{
						OapAppType oat = new OapAppType(temp);
						list.add(oat);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	/**
	 * 获得应用下载的URL
	 * @param appid
	 * @param product_code
	 * @return
	 */
	public String getAppUrl(int appid,String product_code)
	{
		// Any failure, including a null reply or a missing url key, yields an empty string.
		String url="";
		try {
			JSONObject jsonver = this.getAppVer(appid, product_code);
			if(jsonver!=null)
			{
				try {
					url = jsonver.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return url;
	}
	public int getAppIsPerm(int appid,String code) throws HttpException
	{
		int perm = 0;
		JSONObject json = getSupportAppIsPerm(appid,code);
		if(json!=null)
		{
			// Stays 0 when the reply is null.
			perm = JSONObjecthelper.getInt(json, "perm");
		}
		return perm;
	}
	/**
	 * 获取应用的信息条数
	 * @param url
	 * @param appid
	 * @param code
	 * @return
	 */
	public int getAppMsgCount(String url,int appid,String code)
	{
		int count = 0;
		JSONObject json = getSupportAppMsgCount(url,appid,code);
		if(json!=null)
		{
			// The count is read from the key named by code itself, so code "12" reads field "12".
			count = JSONObjecthelper.getInt(json, code+"");
		}
		return count;
	}
	public OapApp getOapApp(int appid,String product_code) throws HttpException
	{
		// A null version reply returns an OapApp with nothing filled from JSON, while an
		// HttpException propagates to the caller.
		OapApp app = new OapApp();
		JSONObject jsonver = this.getAppVer(appid, product_code);
		if(jsonver!=null)
		{
			app.initValueByVerJson(jsonver);
		}
		return app;
	}

}
