/*
 * Wraps the album web service. Each method builds a request URL from Configuration's album base
 * address, sends it through one shared HttpComExt, and turns the JSON reply into Image lists, ids
 * or raw objects. A session id from GlobalVariable is added when a system configuration exists.
 * Group-album calls also sign each request with an MD5 checkcode built from the app name, the
 * group id, call-specific ids and a key. Paged reads walk "data" objects keyed by the index
 * strings "0", "1" and so on, and some send further requests to collect later pages.
 */
package com.nd.android.u.cloud.com;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.helper.JSONObjecthelper;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.ResponseException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumCom {
	private final String TAG = "AlbumCom";
	/**
	 * Sent as the app query parameter, and in group calls it is hashed as the first part of every
	 * checkcode.
	 */
	private static final String APPNAME = "fjoap";
	
	/**
	 * Created eagerly at class load, so getInstance only builds a new one if this field was set to
	 * null; the public constructor still lets callers make other instances.
	 */
	private static AlbumCom instance = new AlbumCom();
	/**
	 * One static HTTP helper shared by every instance; every request in this class goes through
	 * it.
	 */
	private static HttpComExt oapApi = new HttpComExt();
	
	public AlbumCom() {
	}
	
	/**
	 * Returns the shared helper, creating it again if the field has been nulled.
	 */
	public static HttpComExt getOapApi()
	{
		if (oapApi == null)
			oapApi = new HttpComExt();
		return oapApi;
	}
	
	public static AlbumCom getInstance()
	{
		if(instance == null)
			instance = new AlbumCom();
		return instance;
	}
	
	/**
	 * Asks for pages of 30 from offset 0 with every optional filter at zero, which leaves those
	 * filters out of the URL; repeatGetAllphotoInfo then fetches whatever the first reply says is
	 * left.
	 */
	public ArrayList<Image> getAllPhoto(long uap_uid) throws HttpException{
		return repeatGetAllphotoInfo(uap_uid, 0, 30, 0, 0, 0);
	}
	
	/**
	 * The reply's "total" is used as the number of entries in this page and "limit_total" as the
	 * overall count. Returns null when the first reply is null.
	 */
	public ArrayList<Image> repeatGetAllphotoInfo(long uap_uid,int start,int pos,int fithumb,int pid,int getcommenturl) throws HttpException {
		ArrayList<Image> list = null;
		JSONObject json = getAllphotoInfoJson(uap_uid, start, pos, fithumb, pid, getcommenturl);
		if(json != null) {
			list = new ArrayList<Image>();
			int total = JSONObjecthelper.getInt(json, "total");
			int limit_total = JSONObjecthelper.getInt(json, "limit_total");
			JSONObject data = JSONObjecthelper.getJSONObject(json, "data");
			// Entries sit in "data" under index strings, so only keys "0" to total-1 are read.
			for(int i = 0; i < total; i++) {
				Image image = new Image();
				JSONObject content = JSONObjecthelper.getJSONObject(data, i + "");
				image.setJsonObject(content);
				list.add(image);
			}
			if(limit_total > total) {
				// A remainder larger than half a page adds one more request; a smaller one is
				// absorbed by the last request, whose pos becomes limit_total - start. Example:
				// limit_total 100, total 30, pos 30 gives count 2 and res 10, which is not above
				// 15, so the requests are start 30 pos 30, then start 60 pos 40. With limit_total
				// 110, res 20 is above 15, so count is 3 and the last request is start 90 pos 20.
				int count = (limit_total - total) / pos;
				int res = (limit_total - total) % pos;
				if(res > pos / 2) {
					count += 1;
				}
				for (int j = 0; j < count; j++) {
					// start and pos are the caller's parameters, changed in place as the loop
					// moves through pages.
					start += pos;
					if(j == count - 1) {
						pos = limit_total - start;
					}
					ArrayList<Image> listtemp = getFixPhoto(uap_uid, start, pos, fithumb, pid, getcommenturl);
					// A null follow-up page is skipped, so the list can come up short;
					// HttpException still propagates.
					if(listtemp != null) {
						list.addAll(listtemp);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Parses one follow-up page the same way as getAllphotoInfo.
	 */
	private ArrayList<Image> getFixPhoto(long uap_uid,int start,int pos,int fithumb,int pid,int getcommenturl) throws HttpException {
		ArrayList<Image> list = null;
		JSONObject json = getAllphotoInfoJson(uap_uid, start, pos, fithumb, pid, getcommenturl);
		if(json != null) {
			list = new ArrayList<Image>();
			int total = JSONObjecthelper.getInt(json, "total");
			JSONObject data = JSONObjecthelper.getJSONObject(json, "data");
			for(int i = 0; i < total; i++) {
				Image image = new Image();
				JSONObject content = JSONObjecthelper.getJSONObject(data, i + "");
				image.setJsonObject(content);
				list.add(image);
			}
		}
		return list;
	}
	
	/**
	 * Reads a single page with no follow-up requests; returns null when the reply is null.
	 */
	public ArrayList<Image> getAllphotoInfo(long uap_uid,int start,int pos,int fithumb,int pid,int getcommenturl) throws HttpException {
		ArrayList<Image> list = null;
		JSONObject json = getAllphotoInfoJson(uap_uid, start, pos, fithumb, pid, getcommenturl);
		if(json != null) {
			list = new ArrayList<Image>();
			int total = JSONObjecthelper.getInt(json, "total");
			JSONObject data = JSONObjecthelper.getJSONObject(json, "data");
			for(int i = 0; i < total; i++) {
				Image image = new Image();
				JSONObject content = JSONObjecthelper.getJSONObject(data, i + "");
				image.setJsonObject(content);
				list.add(image);
			}
		}
		return list;
	}
	
	/**
	 * uid and start are always sent. pos, fithumb, pid and getcommenturl are sent only when
	 * positive, so zero or a negative value leaves the server's default. short=1 and app are
	 * always appended.
	 */
	public JSONObject getAllphotoInfoJson(long uap_uid,int start,int pos,int fithumb,int pid,int getcommenturl) throws HttpException {
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("photo");
        url.append("?uid=").append(uap_uid);
        url.append("&start=").append(start);
        if(pos > 0) {
        	url.append("&pos=").append(pos);
        }
        if(fithumb > 0) {
        	url.append("&fithumb=").append(fithumb);
        }
        if(pid > 0) {
        	url.append("&pid=").append(pid);
        }
        if(getcommenturl > 0) {
        	url.append("&getcommenturl=").append(getcommenturl);
        }
        url.append("&short=1");
        url.append("&app=").append(APPNAME);
        // Without a system configuration the request goes out with no sid at all.
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		return oapApi.get(url.toString()).asJSONObject();
	}
	
	public JSONObject getDefaultAlbumIdJson(long uap_uid) throws HttpException {
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("album?album_default=5");
        url.append("&app=").append(APPNAME);
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		return oapApi.get(url.toString()).asJSONObject();
	}
	
	/**
	 * Returns the reply's album_id string, or null when the reply is null.
	 */
	public String getDefaultAlbumId(long uap_uid) throws HttpException {
		String id = null;
		JSONObject json = getDefaultAlbumIdJson(uap_uid);
		if(json != null) {
			id = JSONObjecthelper.getString(json, "album_id");
		}
		return id;
	}

	/**
	 * Posts the file's dna, album id, name and size as a JSON body to the photo endpoint. sid is
	 * the first query parameter here, so the URL has a "?" only when a configuration exists.
	 */
	public JSONObject requestUpload(String file_dna, String album_id, String upload_file_name, int file_size) throws JSONException, HttpException {
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("photo");
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("?sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
        JSONObject inputjson = new JSONObject();
        inputjson.put("file_dna",file_dna);
        inputjson.put("album_id",album_id);
        inputjson.put("upload_file_name", upload_file_name);
		inputjson.put("file_size", file_size);
		return  oapApi.post(url.toString(), inputjson).asJSONObject();
	}
	
	/**
	 * Posts raw bytes to upload/<upload_id>. offset places the chunk within the file and flen is
	 * sent as the file length; the reply is not read.
	 */
	public void uploadImage(String upload_id,long offset_start,long file_len,byte[] b) throws JSONException, HttpException
	{
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("upload/");
		url.append(upload_id);
		url.append("?offset=").append(offset_start);
		url.append("&flen=").append(file_len);
		if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		oapApi.dopost(url.toString(),b);
	}
	
	/**
	 * Posts with no body to the same upload path, passing the final length and the createcomment
	 * flag, and returns the reply.
	 */
	public JSONObject sendUploadEnd(String upload_id,int flen,int createcomment) throws HttpException
	{
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("upload/");
		url.append(upload_id);
		url.append("?flen=").append(flen);
		url.append("&createcomment=").append(createcomment);
		if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		return oapApi.post(url.toString(), null).asJSONObject();
	}
	/**
	 * Sends an HTTP DELETE to photo/<pid>.
	 */
	public void delPhoto(long pid) throws HttpException
	{
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("photo/");
		url.append(pid);
		if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("?sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		oapApi.delete(url.toString());
	}
	
	//群相册
	
	public long addGAlbum(String albumName,String albumDesc,String gid) throws JSONException, ResponseException, HttpException
	{
		// The checkcode here hashes app, gid and the key. Returns album_id from the reply, or -1
		// when the reply is null; a reply without album_id makes getLong throw JSONException.
		String app = APPNAME;
		final String APPKEY = "YOUR_APP_KEY";
		String ckcmd5 = Utils.md5(app + gid + APPKEY);
        //传参数
    	JSONObject inputjson = new JSONObject();
        inputjson.put("album_name", albumName);
        inputjson.put("album_desc", albumDesc);
        //创建群相册URL
        StringBuilder url = new StringBuilder();
        url.append(Configuration.getAlbumServiceUrl()).append("galbum/create?app=").append(APPNAME);
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
        url.append("&gid=").append(gid);
        url.append("&checkcode=").append(ckcmd5);
    	// Name and description travel in the body, while gid and checkcode travel in the query
    	// string.
    	JSONObject json = oapApi.post(url.toString(), inputjson).asJSONObject();
    	System.out.println("addGroupAlbum url:" + url);
    	if(json != null)
    	{
    		System.out.println("addGroupAlbum:" + json.getLong("album_id"));
    		return json.getLong("album_id");
    	}
    	return -1;
	}

	public void delGALbum(String album_id, String gid) throws JSONException, HttpException {
		final String APPKEY = "YOUR_APP_KEY";
		String app = APPNAME;
		// album_id is part of the checkcode, so it must equal the album_id sent in the body. The
		// reply is ignored.
		String ckcmd5 = Utils.md5(app+gid+album_id+APPKEY);

        //传参数
    	JSONObject inputjson = new JSONObject();
    	inputjson.put("album_id", album_id);
    	
		StringBuilder url = new StringBuilder();
       	url.append(Configuration.getAlbumServiceUrl()).append("galbum/del?app=").append(APPNAME);
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		System.out.println("del url===============" + url);
		oapApi.post(url.toString(),inputjson);
		System.out.println("delGroupAlbum url:" + url);
	}
	
	public long getFirstGAlbumID(String gid) throws ResponseException, HttpException, JSONException
	{
		String app = APPNAME;
		final String APPKEY = "YOUR_APP_KEY";
		// Asks for just the first album with start=0 and pos=1. Returns its album_id, or -1 when
		// the reply is null, total is not positive, or "data" or its "0" entry is missing. A reply
		// without total throws JSONException.
		String ckcmd5 = Utils.md5(app+gid+APPKEY);
       
        //获取群相册 信息URL
       	StringBuilder url = new StringBuilder();
       	url.append(Configuration.getAlbumServiceUrl()).append("galbum/info?app=").append(APPNAME);
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		url.append("&start=0&pos=1");
		System.out.println("getGroupAlbum url:" + url);
		JSONObject json = oapApi.get(url.toString()).asJSONObject();
		if(json != null)
    	{
			System.out.println("total GroupAlbum:" + json.getLong("total"));
			Long total = json.getLong("total");
			if(total>0)
			{
				JSONObject data = JSONObjecthelper.getJSONObject(json,"data");
				if(data != null)
				{
					JSONObject content =JSONObjecthelper.getJSONObject(data,"0");
					
					if(content != null) {
						System.out.println("GroupAlbumID:" + content.getLong("album_id"));
				    	return content.getLong("album_id");
					}
				}
			}
    		
    	}
		return -1;
		
	}
	
	public JSONObject uploadGImage(String file_dna, String album_id, String pic_title, String pic_desc, int file_size, 
			String gid, byte[] bytes) 
	throws ResponseException, JSONException, HttpException
	{
		// Step 1 registers metadata and may return an upload_id. Step 2 posts the bytes, and step
		// 3's reply replaces the result. If there is no upload_id key, or it is empty, the step-1
		// reply is returned and no bytes are sent. A null step-1 reply returns null.
		JSONObject json = uploadGImage1(file_dna, album_id, pic_title, pic_desc, file_size, gid);
		if (json == null) {
			return null;
		} else {
			if (json.has("upload_id")) {
				String upload_id = json.getString("upload_id");
				if (upload_id != null && !"".equals(upload_id)) {
					uploadGImage2(upload_id, gid, bytes);
					json = uploadGImage3(upload_id, gid);
				}
			} else {
				return json;
			}
		}
		
		return json;
	}
	
	private JSONObject uploadGImage1(String file_dna, String album_id, String pic_title, String pic_desc, int file_size, 
			String gid) 
	throws JSONException, ResponseException, HttpException
	{
		String app = APPNAME;
		final String APPKEY = "YOUR_APP_KEY";
		// file_dna and album_id are hashed into the checkcode, so they must match the values
		// posted in the body.
		String ckcmd5 = Utils.md5(app+gid+file_dna+album_id+APPKEY);
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gphoto/upload1?app=").append(APPNAME);
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
        
      //传参数
        JSONObject inputjson = new JSONObject();
        inputjson.put("file_dna", file_dna);
		inputjson.put("album_id", album_id);
		inputjson.put("pic_title", pic_title);
		inputjson.put("pic_desc", pic_desc);
		inputjson.put("file_size", file_size);
       
		
		JSONObject json = oapApi.post(url.toString(),inputjson).asJSONObject();
		
		return json;
	}

	private void uploadGImage2(String upload_id, String gid, byte[] bytes) throws HttpException
	{
		String app = APPNAME;
		final String APPKEY = "YOUR_APP_KEY";
		// upload_id appears both in the query and in the checkcode, tying the byte post to the
		// upload opened in step 1.
		String ckcmd5 = Utils.md5(app+gid+upload_id+APPKEY);
		StringBuilder url = new StringBuilder();
    	url.append(Configuration.getAlbumServiceUrl()).append("gphoto/upload2?app=").append(APPNAME);
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		url.append("&gid=").append(gid);
		url.append("&upload_id=").append(upload_id);
		url.append("&checkcode=").append(ckcmd5);
        
		oapApi.dopost(url.toString(),bytes);
	}
	
	private JSONObject uploadGImage3(String upload_id, String gid) 
	throws HttpException, JSONException
	{
		String app = APPNAME;
		final String APPKEY = "YOUR_APP_KEY";
		// Uses the same checkcode inputs as step 2 and posts no body.
		String ckcmd5 = Utils.md5(app+gid+upload_id+APPKEY);
		StringBuilder url = new StringBuilder();
    	url.append(Configuration.getAlbumServiceUrl()).append("gphoto/upload3?app=").append(APPNAME);
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		url.append("&gid=").append(gid);
		url.append("&upload_id=").append(upload_id);
		url.append("&checkcode=").append(ckcmd5);
        
       
        JSONObject json = oapApi.post(url.toString(),null).asJSONObject();
        
        return json;
	}
	
	public ArrayList<Image> getGPhotoInfo(String gid,String album_id, String pic_id, String time, 
			String start, String pos, boolean isGetAll) 
	throws HttpException, IOException
	{
		// album_id takes precedence over pic_id, and only one of them is sent. start and pos
		// default to 0 and 20 for the local count, and they are sent only when given. Returns null
		// when total is 0.
		String app = APPNAME;
		final String APPKEY = "YOUR_APP_KEY";
		String ckcmd5 = Utils.md5(app+gid+APPKEY);
       
        //获取群相册URL
        StringBuilder url = new StringBuilder();
       	url.append(Configuration.getAlbumServiceUrl()).append("gphoto/info?app=").append(APPNAME);
       	String sid = "";
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	sid = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
        }
       	url.append("&sid=").append(sid);
		url.append("&gid=").append(gid);
		if(album_id != null)
			url.append("&album_id=").append(album_id);
		else if(pic_id != null) 
			url.append("&pic_id=").append(pic_id);
		url.append("&checkcode=").append(ckcmd5);
		if(time != null)
		{
			url.append("&time=").append(time);
		}
		int begin = 0;
		if(start != null)
		{
			url.append("&start=").append(start);
			// Integer.parseInt throws NumberFormatException for non-numeric start or pos.
			begin = Integer.parseInt(start);
		}
		int end = 20;
		if(pos != null)
		{
			url.append("&pos=").append(pos);
			end = Integer.parseInt(pos);
		}
		
		JSONObject json = oapApi.get(url.toString()).asJSONObject();
		int total = JSONObjecthelper.getInt(json,"total");
		if(total != 0)
		{
			ArrayList<Image> list = new ArrayList<Image>();
			int count = 0;
			// count is the smaller of end and total - begin. Example: total 45 gives 20 at begin
			// 0, 20 at begin 20, then 5 at begin 40, and the recursion stops at 45. If begin is at
			// or past total, count is zero or negative and the loop adds nothing. Entries are read
			// from key "0" on every page.
			if(total - begin > end)
				count = end;
			else
				count = total - begin;
			
			for(int i = 0; i < count; i++)
			{
				Image image = new Image();
				JSONObject data = JSONObjecthelper.getJSONObject(json, "data");
				JSONObject content =JSONObjecthelper.getJSONObject(data, ""+i);
				
				JSONObject thumb =JSONObjecthelper.getJSONObject(content, "thumb");
				
				// thumb entries "0" and "3" are signed through getGPhotoURL and passed to the
				// Image as url_160 and url_480.
				JSONObject json_url =JSONObjecthelper.getJSONObject(thumb, "0");
				String url_160 = getGPhotoURL(gid, JSONObjecthelper.getString(json_url, "url"), JSONObjecthelper.getString(json_url, "type"));
				json_url =JSONObjecthelper.getJSONObject(thumb, "3");
				String url_480 = getGPhotoURL(gid, JSONObjecthelper.getString(json_url, "url"), JSONObjecthelper.getString(json_url, "type"));
				image.setGroupAlbumJsonObject(content, url_160, url_480);
				// Long.parseLong throws NumberFormatException if gid is not numeric.
				image.setGid(Long.parseLong(gid));
				list.add(image);
			}
			if(isGetAll)
			{
				// The next page starts at begin + count and passes pos as null, so later pages use
				// the default size of 20 whatever pos the caller gave; each page adds one level of
				// recursion.
				if((begin+count) < total)
				{
					ArrayList<Image> al = getGPhotoInfo(gid, album_id, pic_id, time, (begin+count)+"", null,isGetAll);
					if(al != null)
						list.addAll(al);
				}
			}
			return list;
		}
		return null;
	}
	
	public String getGPhotoURL(String gid, String url, String type) throws IOException, HttpException
	{
		// Rewrites a thumbnail URL. It pulls out the pic_id value, moves the type parameter to the
		// end with the given type, then appends gid, checkcode and sid (empty when there is no
		// configuration). Returns "" when url is null, empty or lacks "pic_id".
		String gUrl = "";
		if(url != null && "".compareTo(url) != 0 && url.contains("pic_id"))
		{
			String app = APPNAME;
			final String APPKEY = "YOUR_APP_KEY";
			String pid = null;
			String str = null;
			if(url.contains("pic_id"))
			{
				// pid is the text after the first "=" following "pic_id", up to the next "&" if
				// there is one. Example: "a?pic_id=12&type=1&x=2" gives "12".
				str = url.substring(url.indexOf("pic_id"));
				if(str.contains("&"))
					pid = str.substring(str.indexOf("=")+1,str.indexOf("&"));
				else
					pid = str.substring(str.indexOf("=")+1);
			}
			
			if(url.contains("type"))
			{
				// With type "3", str becomes "type=1&x=2", so the URL turns into
				// "a?pic_id=12&x=2&type=3". A trailing type is replaced in place, and a missing
				// one is appended.
				str = url.substring(url.indexOf("type"));
				if(str.contains("&"))
				{
					url = url.substring(0,url.indexOf("type")) + str.substring(str.indexOf("&")+1) + "&type=" + type;
				}
				else
				{
					url = url.substring(0,url.indexOf("type")) + "type=" + type;
				}
			}
			else
			{
				url = url + "&type=" + type;
			}
			// The checkcode binds the picture id and the requested type together, so both must
			// match the URL.
			String ckcmd5 = Utils.md5(app+gid+pid+type+APPKEY);
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			sb.append("&gid=").append(gid);
			sb.append("&checkcode=").append(ckcmd5);
			String sid = "";
	        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
	        	sid = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
	        }
	        sb.append("&sid=").append(sid);
	        gUrl = sb.toString();
		}
		return gUrl;
	}

	public void delGPhoto(String gid, String album_id, String pic_id) throws JSONException, ResponseException, HttpException
	{
		// With no album_id the group's first album is looked up; if none exists the method returns
		// without sending anything.
		if(album_id == null)
		{
			long id = this.getFirstGAlbumID(gid);
			if(id <= 0)
				return;
			album_id = String.valueOf(id);
		}
		String app = APPNAME;
		final String APPKEY = "YOUR_APP_KEY";
		// album_id and pic_id are both hashed here and must match the body values.
		String ckcmd5 = Utils.md5(app+gid+album_id+pic_id+APPKEY);
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("gphoto/del?app=").append(APPNAME);

        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	url.append("&sid=").append(GlobalVariable.getInstance().getSysconfiguration().getSessionId());
        }
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		
		JSONObject inputjson = new JSONObject();
        inputjson.put("album_id",album_id);
        inputjson.put("pic_id", pic_id);
        
		oapApi.post(url.toString(),inputjson);
	}
	
	/**
	 * Follows the same paging as getGPhotoInfo, with the same default of 20 on later pages, but
	 * sends short=9 and collects only pic_id values. It has no pic_id filter and never returns
	 * null: a page with nothing left gives an empty list.
	 */
	public ArrayList<Long> getGPhotoIds(String gid,String album_id, String time, String start, String pos, boolean isGetAll )
	throws HttpException,IOException
	{
		String app = APPNAME;
		final String APPKEY = "YOUR_APP_KEY";
		String ckcmd5 = Utils.md5(app+gid+APPKEY);
       
        //获取群相册URL
        StringBuilder url = new StringBuilder();
       	url.append(Configuration.getAlbumServiceUrl()).append("gphoto/info?app=").append(APPNAME);
       	String sid = "";
        if(GlobalVariable.getInstance().getSysconfiguration() != null) {
        	sid = GlobalVariable.getInstance().getSysconfiguration().getSessionId();
        }
       	url.append("&sid=").append(sid);
		url.append("&gid=").append(gid);
		if(album_id != null)
			url.append("&album_id=").append(album_id);
		url.append("&checkcode=").append(ckcmd5);
		
		if(time != null)
		{
			url.append("&time=").append(time);
		}
		url.append("&short=9");
		int begin = 0;
		if(start != null)
		{
			url.append("&start=").append(start);
			begin = Integer.parseInt(start);
		}
		int end = 20;
		if(pos != null)
		{
			url.append("&pos=").append(pos);
			end = Integer.parseInt(pos);
		}
		
		
		JSONObject json = oapApi.get(url.toString()).asJSONObject();
		ArrayList<Long> list = new ArrayList<Long>();
		int total = JSONObjecthelper.getInt(json,"total");
		int count = 0;
		if(total - begin > end)
			count = end;
		else
			count = total - begin;
		
		for(int i = 0; i < count; i++)
		{
			JSONObject data = JSONObjecthelper.getJSONObject(json, "data");
			JSONObject content =JSONObjecthelper.getJSONObject(data, ""+i);
			// Each id is read from the entry's pic_id field through JSONObjecthelper.
			long id = JSONObjecthelper.getLong(content, "pic_id");
			list.add(id);
		}
		if(isGetAll)
		{
			if((begin+count) < total)
			{
				ArrayList<Long> al = getGPhotoIds(gid, album_id, time, (begin+count)+"", null,isGetAll);
				if(al != null)
					list.addAll(al);
			}
		}
		return list;
	}
}
