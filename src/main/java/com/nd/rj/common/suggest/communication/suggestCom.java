/*
 * Builds JSON request bodies for sending a feedback question and for fetching its replies, posts
 * them through a shared request helper, and returns an int result code. Both requests join a fixed
 * base address with an endpoint name and pass the caller's StringBuilder to doPost, which fills
 * it. A status of 200 becomes 0, any other value from doPost passes through unchanged, and a
 * failure while building the JSON returns a string resource id. One instance is kept in a static
 * field, created on the first getInstance call.
 */
package com.nd.rj.common.suggest.communication;

import android.content.Context;
import android.os.Build;

import com.nd.rj.common.R;
import com.nd.rj.common.util.ComfunHelp;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.rj.common.util.http.IHttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈模块communication层类
 * 负责网络请求，并对传入数据进行组装
 */
public class suggestCom {

	private static final String ADVISE_URL = "http://api.feedback.example/";
	private static final String SENDSUGGEST_URL ="sendsuggest";
	private static final String GETANSWER_URL ="getanswer";
	
    private IHttpRequest mHttpRequest;
    /**
     * Set on the first getInstance call; a Context passed on a later call is ignored.
     */
    private static suggestCom mCom=null;
    
    private suggestCom(Context context) {
    	this.mHttpRequest = HttpRequest.getInstance(context);
    }

    public static suggestCom getInstance(Context context) {
        if (mCom == null) {
        	mCom = new suggestCom(context);
        }
        return mCom;
    }
    
    public int addNewSuggest(String ProductID, String Product, String LocalID, String QuestNo, 
    		String Quest, String AppVer, StringBuilder sb) {

    	JSONObject jObject = new JSONObject();
    	int ireturn = 0;
    	try { 
    		jObject.put("productid", ProductID);
    		jObject.put("product", Product);
    		jObject.put("localid", LocalID);
    		jObject.put("questno", QuestNo);
    		jObject.put("quest", Quest);
    		jObject.put("app_version", AppVer);
    		jObject.put("type", Build.MODEL);
    		jObject.put("os", "Android");
    		jObject.put("os_version", Build.VERSION.RELEASE);
    		// The date uses the device's default time zone, so the check code changes at local
    		// midnight.
    		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    		
    		// chkcode is an MD5 of "productid|localid|yyyy-MM-dd|" followed by a fixed suffix; for
    		// example, product "7" and local id "abc" hash "7|abc|" plus today's date, a bar and
    		// the suffix.
    		StringBuilder md5Sr = new StringBuilder();
    		md5Sr.append(ProductID).append('|').append(LocalID).append('|');
    		md5Sr.append(df.format(new Date(System.currentTimeMillis()))).append('|');
    		md5Sr.append("YOUR_CHKCODE_SALT");
            jObject.put("chkcode",ComfunHelp.Md5Digest(md5Sr.toString()));
    		
    		StringBuilder builder = new StringBuilder();
            builder.append(ADVISE_URL);
            builder.append(SENDSUGGEST_URL);
    		// Callers test for 0 as success, so 200 is mapped to 0; other HTTP codes and the
    		// helper's own error codes are returned as they are.
    		ireturn = mHttpRequest.doPost(builder.toString(), jObject, sb);
    		if(ireturn == 200)
    			ireturn = 0;
    	} catch (JSONException e) {
    		e.printStackTrace();  
    		// A resource id rather than 0 or an HTTP code, so callers can show it as a message.
    		ireturn = R.string.nd_json_error;
    	}

    	return ireturn;
    }
    
    public int getAnswer(String LocalID, String ProductID, JSONArray QuestList, StringBuilder sb) {

    	JSONObject jObject = new JSONObject();
    	int ireturn = 0;
    	try { 
    		jObject.put("productid", ProductID);
    		jObject.put("localid", LocalID);
    		// All question numbers go in one JSON array under vecquestno, and this request carries
    		// no chkcode.
    		jObject.put("vecquestno", QuestList);
    		
    		StringBuilder builder = new StringBuilder();
            builder.append(ADVISE_URL);
            builder.append(GETANSWER_URL);
    		ireturn = mHttpRequest.doPost(builder.toString(), jObject, sb);
            if(ireturn == 200)
            	ireturn = 0;
    	} catch (JSONException e) {
    		e.printStackTrace();  
    		ireturn = R.string.nd_json_error;
    	}

    	return ireturn;		
    }
}
