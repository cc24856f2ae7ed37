/*
 * Runs logins against the OAP server and keeps the saved accounts in step with them. It is a
 * singleton bound to the application context, and its constructor initialises OperUserInfo, so
 * code that reads accounts goes through getInstance first. Every public login path ends in login.
 * login posts a JSON body, copies the returned session and identity onto the UserInfo, saves it as
 * the most recent account and makes it the current one in DataDef. Success is 0; failures are an
 * HTTP status or a string resource id, depending on the caller.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.text.TextUtils;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.R;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录流程：保存的账户，及用通行证cookie或票据向OAP登录取得会话
 */
public class LoginPro
{
	private static final String LOGIN_COOKIE_URL = "/passport/logincookie";
	private static final String LOGIN_TICKET_URL = "/passport/loginticket";
	/**
	 * Sent as "platform" in every login body.
	 */
	private static final int PLATFORM = 30;
	private static LoginPro mInstance = null;
	private Context mContext;
	private OapHttpRequest mHttpRequest;

	private LoginPro(Context ctx)
	{
		// The application context is kept so the singleton does not hold on to an activity.
		mContext = ctx.getApplicationContext();
		// Must run before any OperUserInfo.getInstance call, which returns null until then.
		OperUserInfo.init(mContext);
		mHttpRequest = new OapHttpRequest(mContext);
	}

	public static synchronized LoginPro getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new LoginPro(ctx);
		}
		return mInstance;
	}

	public UserInfo getLastUserInfo()
	{
		return OperUserInfo.getInstance().getLastUser();
	}

	public UserInfo getUserByUserName(String userName)
	{
		return OperUserInfo.getInstance().getUserByName(userName);
	}

	public ArrayList<UserInfo> getUserList()
	{
		return OperUserInfo.getInstance().getUserList();
	}

	/** 记为最近登录的账户 */
	public void setUserInfo(UserInfo user)
	{
		OperUserInfo.getInstance().SetUserInfo(user);
	}

	/**
	 * 用通行证登录后的cookie登录OAP；extra中的字段一并提交(可为null)。
	 * 成功返回0，失败返回错误提示的字符串资源id
	 */
	public int userLoginByCookie(int type, String cookie, UserInfo user, JSONObject extra, StringBuilder receive)
	{
		int code = login(LOGIN_COOKIE_URL, "cookie", cookie, user, extra, receive);
		switch (code)
		{
			case 0:
				return 0;
			case 400:
				return R.string.nd_login_cookie_400;
			case 403:
				return R.string.nd_login_cookie_403;
			case 404:
				return R.string.nd_login_cookie_404;
			case 405:
				return R.string.nd_login_cookie_405_OAP;
			case 430:
				return R.string.nd_login_cookie_430;
			case 503:
				return R.string.nd_login_cookie_503;
			default:
				// Unlisted codes go through toResId: a status such as 500 becomes the generic
				// network message, and a value of 600 or more is returned unchanged.
				return toResId(code);
		}
	}

	/** 用保存的票据登录原来的身份，成功返回0，否则返回http状态码(403 票据失效或身份过期，或没有保存的账户) */
	public int userLoginByTicket(int type, UserInfo user, StringBuilder receive)
	{
		if (user == null)
		{
			// A null user is reported the same way as a rejected ticket.
			return 403;
		}
		return userLoginByTicket(type, user, user.getOapUnitId(), user.getOapUid(), receive);
	}

	/** 用票据登录并切换到指定单位的身份(unitid、uid为0时不切换) */
	public int userLoginByTicket(int type, UserInfo user, int unitid, long uid, StringBuilder receive)
	{
		JSONObject extra = new JSONObject();
		try
		{
			if (unitid != 0)
				extra.put("unitid", unitid);
			if (uid != 0)
				extra.put("uid", uid);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// If the passport init or login fails, the ticket request below is still sent.
		if (TextUtils.isEmpty(user.getTicket()) && !TextUtils.isEmpty(user.getUserPassMd5()))
		{
			// 没有票据(加入单位时保存的帐号)：同登录界面，用帐号密码登录通行证，再用其cookie登录
			NdLogin91Assistant passport = new NdLogin91Assistant(mContext);
			if (passport.doInit() == 0 && passport.doLogin(user.getUserName(), user.getUserPassMd5(), "") == 0)
			{
				return login(LOGIN_COOKIE_URL, "cookie", passport.getCookie(), user, extra, receive);
			}
		}
		return login(LOGIN_TICKET_URL, "ticket", user.getTicket(), user, extra, receive);
	}

	/** 登录界面用的票据登录，失败返回错误提示的字符串资源id */
	public int userLoginByTicket(int type, UserInfo user, JSONObject extra, StringBuilder errmsg)
	{
		StringBuilder receive = new StringBuilder();
		int code = login(LOGIN_TICKET_URL, "ticket", user.getTicket(), user, extra, receive);
		switch (code)
		{
			case 0:
				return 0;
			case 403:
				return R.string.nd_login_ticket_403;
			case 404:
				return R.string.nd_login_ticket_404;
			default:
				// The server's msg text is appended only for 4xx and 5xx statuses; a reply that is
				// not JSON adds an empty string.
				if (code >= 400 && code < 600)
					errmsg.append(message(receive));
				return toResId(code);
		}
	}

	/**
	 * 提交登录请求，成功时把会话与身份写入user并保存为最近登录的账户。
	 * 返回0，或http状态码，或网络错误的字符串资源id，或R.string.nd_json_error
	 */
	private int login(String path, String key, String value, UserInfo user, JSONObject extra, StringBuilder receive)
	{
		// The random key is created once per account and then reused, because login saves it
		// together with the user.
		if (user.getBlowfish() == null || user.getBlowfish().length() == 0)
		{
			user.setBlowfish(newBlowfish());
		}
		int code;
		try
		{
			// Copied through its text form so the caller's extra stays unchanged; key, blowfish
			// and platform then overwrite any fields of the same name.
			JSONObject body = extra == null ? new JSONObject() : new JSONObject(extra.toString());
			body.put(key, value);
			body.put("blowfish", user.getBlowfish());
			body.put("platform", PLATFORM);
			code = mHttpRequest.doPost(OapCom.getInstance(mContext).getBaseUrl() + path, body, receive);
			if (code != 200)
			{
				return code;
			}
			// If any of uap_sid, uap_uid, uid or unitid is missing, the call throws and returns
			// nd_json_error, and fields set before the failing one stay on user. ticket is
			// optional, and the old ticket is kept when the reply has none.
			JSONObject json = new JSONObject(receive.toString());
			user.setSessionId(json.getString("uap_sid"));
			user.setUapUid(json.getLong("uap_uid"));
			user.setOapUid(json.getLong("uid"));
			user.setOapUnitId(json.getInt("unitid"));
			if (json.has("ticket"))
			{
				user.setTicket(json.getString("ticket"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return R.string.nd_json_error;
		}
		// Reached only after a 200 with a complete reply, so a failed login never changes the
		// saved accounts or the current user.
		OperUserInfo.getInstance().SetUserInfo(user);
		NdLoginConst.setUserInfo(user);
		return 0;
	}

	/** 其余http状态码统一为网络错误提示，网络异常等已是字符串资源id */
	private static int toResId(int code)
	{
		// Values below 600, including negative ones, map to nd_network, so 502 becomes nd_network;
		// larger values such as resource ids pass through unchanged.
		return code < 600 ? R.string.nd_network : code;
	}

	private static String message(StringBuilder receive)
	{
		try
		{
			return new JSONObject(receive.toString()).optString("msg");
		}
		catch (JSONException e)
		{
			return "";
		}
	}

	private static String newBlowfish()
	{
		// Eight random bytes printed as two lowercase hex digits each give a 16-character key; a
		// byte of -1 prints as "ff".
		byte[] b = new byte[8];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
		{
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
