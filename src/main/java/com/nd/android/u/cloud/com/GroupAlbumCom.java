/*
 * Creates a group album on the album service by posting the album name and description as JSON
 * through a shared HttpComExt and printing the returned id, name and picture count.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.Response;
import com.nd.android.u.http.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumCom {
	
	private static GroupAlbumCom instance=new GroupAlbumCom();
	
	private static final String APPNAME = "fjoap";
	/**
	 * Built once at class load, so its sid is whatever the global configuration held then;
	 * addGAlbum uses this field directly rather than going through getOapApi.
	 */
	private static HttpComExt oapApi = new HttpComExt();
	public static HttpComExt getOapApi()
	{
		if (oapApi == null) {
			oapApi = new HttpComExt();
		}
		
		return oapApi;
	}
    public static GroupAlbumCom getInstance()
    {
    	if (null == instance)
    	{
    		instance = new GroupAlbumCom();
    	}
    	return instance;
    }
    private final String TAG="AlbumCom";
    
    
    public String addGAlbum(String album_name,String album_desc)  throws  JSONException, ResponseException,HttpException
    {
    	StringBuilder url = new StringBuilder();
    	
    	url.append(Configuration.getAlbumServiceUrl()).append("galbum/create?app=");
    	url.append(APPNAME);
    	
    	// With no system configuration the URL carries no sid and ends at app=fjoap.
    	if(GlobalVariable.getInstance().getSysconfiguration()!=null){
    		url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
    	}
    	
		JSONObject inputjson = new JSONObject();   
		inputjson.put("album_name", album_name);
		inputjson.put("album_desc", album_desc);
		// post retries once with a fresh sid if the server answers 401; see HttpComExt.
		Response response = oapApi.post(url.toString(), inputjson);
		JSONObject json = response.asJSONObject();
		// getLong, getString and getInt throw JSONException when the reply lacks album_id,
		// album_name or pic_num, and that exception reaches the caller.
		System.out.println("addAlbum:"+json.getLong("album_id")+","+json.getString("album_name")+","+json.getInt("pic_num"));
    	return "".toString();
    }
        
}
