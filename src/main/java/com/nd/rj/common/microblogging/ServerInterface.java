/*
 * Client for the share server's JSON-over-HTTP API, kept as a lazily created singleton so that all
 * callers share one session id. loginByDeviceID stores the session id the server returns. HttpTool
 * then receives that id on every later call: bind queries, unbind, text and image shares, follow
 * calls and logout. Most methods turn the HTTP status into a small code: 200 becomes 0, 413
 * becomes -3 in some, and 411 becomes -6 in some. They keep -5 when the JSON body cannot be built
 * before the request. Other statuses are returned as they are.
 */
package com.nd.rj.common.microblogging;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.nd.rj.common.microblogging.help.FileFun;
import com.nd.rj.common.microblogging.help.HttpTool;
import com.nd.rj.common.microblogging.help.StrFun;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.BASE64Encoder;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerInterface {
	private static final String Host = "http://share.example/share/";
	/**
	 * Endpoint names from URL are appended to ServerHost. getBindUrl uses Host directly instead.
	 */
	private static final String ServerHost = Host+"index.php/";
	
	private static final class URL{
		public static final String login = "login";
		public static final String logout = "logout";
		public static final String querysupports = "querysupports" ;
		public static final String querybind = "querybind" ;
		public static final String unbind = "unbind" ;
		public static final String sharetext = "sharetext";
		public static final String shareimage = "shareimage";
		public static final String follow = "follow";
		public static final String isFollowed = "isfollowed";
	}

	private HttpTool httpTool;
	/**
	 * An empty value means not logged in (isLogin). loginByDeviceID sets it and loginOut clears
	 * it.
	 */
	private String sessionid = "";
	
	/**
	 * The address is the bind page under Host, with the network type and the current session id as
	 * query values. For example, type 3 gives "bind.php?snstype=3&sid=" followed by the id. The
	 * sid part is empty before login.
	 */
	public String getBindUrl(int snsType){
		return String.format("%sbind.php?snstype=%d&sid=%s", Host,snsType,sessionid);
	}

	public ServerInterface(Context context) {
		httpTool = new HttpTool(context);
	}

	private static ServerInterface server = null;

	/**
	 * Only the first context is used; later ones are ignored.
	 */
	public static ServerInterface GetInstance(Context context) {
		if (server == null) {
			server = new ServerInterface(context);
		}
		return server;
	}

	public int loginByDeviceID(int appid, String did, String appcode) {
		// If building the request or parsing the reply throws, the value stays at whatever it held
		// at that moment. That is -5 before the post; it is the raw 200 if a success reply lacks
		// "sharesid".
		int ireturn = -5;// 网络异常
		try {
			JSONObject c = new JSONObject();
			c.put("devnum", did);
			c.put("appid", Integer.toString(appid));
			// The code is the MD5 hex of app id, device id and app code joined in that order with
			// no separator. For example, appid 7, device "abc" and code "k" hash "7abck".
			String strCode = getMD5Str(Integer.toString(appid)+did+appcode);
			c.put("code", strCode);

			StringBuffer receive = new StringBuffer();
			ireturn = httpTool.DoPost(ServerHost + URL.login, c, receive,null);
			android.util.Log.v("ggg", "ggg	ireturn=" + ireturn);

			if (ireturn == 200) {
				JSONObject json = new JSONObject(receive.toString());
				sessionid = json.getString("sharesid");
				ireturn = 0;
			}else if (ireturn == 413) {
					ireturn = -3;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ireturn;
	}

	/**
	 * querybind账号是否绑定 0：绑定成功
	 * 
	 * @param snsType
	 */
	public int queryBind(int snsType, SNSUserInfo snsUserInfo) {
		int ireturn = -5;// 网络异常
		JSONObject json = new JSONObject();
		try {
			json.put("snstype", Integer.toString(snsType));

			StringBuffer receive = new StringBuffer();
			ireturn = httpTool.DoPost(ServerHost + URL.querybind, json, receive, sessionid);
			Log.d("Sns-bind", receive.toString());
			if (ireturn == 200) {
				ireturn = 0;
				if(snsUserInfo!=null){
					// The raw reply body is handed to snsUserInfo only on success, and only when
					// one was passed.
					snsUserInfo.setJsonString(receive.toString());
				}
			}else if (ireturn == 413) {
					ireturn = -3;//服务器session已过期
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ireturn;
	}

	public int unbind(int snsType) {
		int ireturn = -5;// 网络异常
		JSONObject json = new JSONObject();
		try {
			json.put("snstype", Integer.toString(snsType));

			StringBuffer receive = new StringBuffer();
			ireturn = httpTool.DoPost(ServerHost + URL.unbind, json, receive,
					sessionid);
			if (ireturn == 200) {
				ireturn = 0;
			}else if (ireturn == 413) {
					ireturn = -3;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ireturn;
	}

	public int shareText(int snsType, String strContent) {
		int ireturn = -5;// 网络异常
		JSONObject json = new JSONObject();
		try {
			json.put("text", strContent);
			json.put("snstype", Integer.toString(snsType));

			StringBuffer receive = new StringBuffer(); // 获取服务器放回的信息,若成功返回"",若失败返回失败原因
			ireturn = httpTool.DoPost(ServerHost + URL.sharetext, json, receive,
					sessionid);
			if (ireturn == 200) {
				ireturn = 0;
			} else if (ireturn == 411) {//未绑定
				ireturn = -6;
			}else if (ireturn == 413) {
				ireturn = -3;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ireturn;
	}

	public int shareImageText(int snsType, String strContent, File imgfile) {
		int ireturn = -5;// 网络异常
		JSONObject json = new JSONObject();
		String strImageData = "";
		try {
			// The file's bytes are Base64 encoded. Any failure here returns -5 before any request
			// is sent.
			byte[] image = FileFun.GetFileBytes(imgfile);
			BASE64Encoder base = new BASE64Encoder(image);
			strImageData = new String(base.encode());
		} catch (Exception e1) {
			e1.printStackTrace();
			return ireturn;
		}
		try {
			json.put("snstype", Integer.toString(snsType));
			json.put("text", strContent);
			// The image fields are added only when encoding produced text. An empty file therefore
			// becomes a text-only post to the image endpoint.
			if (strImageData.length() > 0) {
				json.put("imagetype", FileFun.getFileExt(imgfile));
				json.put("imagename", imgfile.getName());
				json.put("imagedata", strImageData);
			}

			StringBuffer receive = new StringBuffer();
			ireturn = httpTool.DoPost(ServerHost + URL.shareimage, json,
					receive, sessionid);
			// Only 200 is mapped here; statuses such as 411 and 413 come back unchanged.
			if (ireturn == 200) {
				ireturn = 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ireturn;
	}
	
	public int shareBitMapText(int snsType, String strContent, Bitmap bm) {
		int ireturn = -5;// 网络异常
		JSONObject json = new JSONObject();
		String strImageData = "";
		try {
			// The bitmap is converted with FileFun.Bitmap2Bytes and always labelled as type png,
			// named "bitmap".
			byte[] image = FileFun.Bitmap2Bytes(bm);
			android.util.Log.v("test", String.format("%d", image.length));
			BASE64Encoder base = new BASE64Encoder(image);
			strImageData = new String(base.encode());
		} catch (Exception e1) {
			e1.printStackTrace();
			return ireturn;
		}
		try {
			json.put("snstype", Integer.toString(snsType));
			json.put("text", strContent);
			
			if (strImageData.length() > 0) {
				json.put("imagetype", "png");
				json.put("imagename", "bitmap");
				json.put("imagedata", strImageData);
			}

			StringBuffer receive = new StringBuffer();
			ireturn = httpTool.DoPost(ServerHost + URL.shareimage, json,
					receive, sessionid);
			if (ireturn == 200) {
				ireturn = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ireturn;
	}

	public int followUser(int snsType, String followUserName, boolean bFollow) {
		int ireturn = -5;// 网络异常
		JSONObject json = new JSONObject();

		try {
			json.put("snstype", Integer.toString(snsType));
			json.put("user", followUserName);
			// The follow flag is sent as the number 1 or 0, not as a string.
			json.put("follow", bFollow?1:0);

			StringBuffer receive = new StringBuffer(); // 获取服务器放回的信息,若成功返回"",若失败返回失败原因
			ireturn = httpTool.DoPost(ServerHost + URL.follow, json,
					receive, sessionid);
			if (ireturn == 200) {
				ireturn = 0;
			} else if (ireturn == 411) {//未绑定
				ireturn = -6;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ireturn;
	}
	
	/**
	 * 
	 * @param snsType
	 * @param followUserName
	 * @return 0:已关注   412:关注检测错误   1:其他
	 *
	 */
	public int isFollowedUser(int snsType, String followUserName,StringBuffer msg) {
		JSONObject json = new JSONObject();

		try{
			json.put("snstype", Integer.toString(snsType));
			json.put("user", followUserName);

			StringBuffer receive = new StringBuffer(); // 获取服务器放回的信息,若成功返回"",若失败返回失败原因
			// On 412, the server's "msg" field is trimmed and appended to msg when the body is
			// non-empty, and 412 is returned. Any other non-200 status, or an exception, falls
			// through to 1.
			int ireturn =  httpTool.DoPost(ServerHost + URL.isFollowed, json, receive,sessionid);
			if (ireturn == 200) {
				return 0;
			}else if (ireturn == 412) {//检测错误
				if (receive!=null && receive.length()>0){
					JSONObject jsonObject = StrFun.getJSONObject(receive.toString());
					try {
						msg.append(jsonObject.getString("msg").trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return ireturn;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 1;
	}
	
	
	public boolean isLogin(){
		return !sessionid.equals("");
	}

	public void loginOut() {
		// Logout is posted only when a session exists. The id is then cleared whatever the server
		// answers.
		if(!sessionid.equals("")){
			httpTool.DoPost(ServerHost + URL.logout, null, new StringBuffer(), sessionid);
			sessionid = "";
		}
	}
	
	public int querySNSType(StringBuffer receive){
		// This call uses GET and fills the caller's buffer with the reply. Only 200 is mapped to
		// 0.
		int ireturn = httpTool.DoGet(ServerHost + URL.querysupports, receive, sessionid );
		if (ireturn == 200){
			ireturn = 0;
		}
		return ireturn;
	}
	
	/**
	 * Lowercase hex of the MD5 digest, each byte padded to two digits (byte 0x0A gives "0a"). The
	 * 16-byte digest therefore always yields 32 characters.
	 */
	private String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString();
	}
	
}
