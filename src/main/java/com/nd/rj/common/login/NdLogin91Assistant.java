/*
 * Talks to the passport login service over HTTP and carries the cookies it sets from one request
 * to the next. A caller runs doInit first, which clears the cookies and opens a session. doLogin
 * then posts the form and, on a 200 reply, keeps all current cookies as the login cookie that
 * LoginPro passes on. When a reply asks for a check code, the image is fetched at once on the
 * calling thread and handed to NdMiscCallbackListener on the main thread. A 401 sets isNeedInit,
 * which means doInit has to run again.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.nd.rj.common.R;
import com.nd.rj.common.util.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通行证登录助手：建立登录会话(init)，取验证码，用帐号、密码和验证码登录，登录成功后的cookie交给LoginPro
 */
public class NdLogin91Assistant
{
	private static final String PASSPORT_URL = "http://account.example/uaplogin/";
	private Context mContext;
	/** 通行证服务器设置的cookie */
	private Map<String, String> mCookies = new LinkedHashMap<String, String>();
	/**
	 * volatile, so a read from another thread sees the latest value while a request is running.
	 */
	private volatile boolean mInitializing = false;
	private volatile boolean mInitSuccessful = false;
	private volatile boolean mNeedInit = false;
	private Drawable mDrawable;
	private String mCookie;
	private String mErrmsg = "";

	public NdLogin91Assistant(Context ctx)
	{
		mContext = ctx;
	}

	/** 建立登录会话；服务器要求验证码时一并取回并通知界面 */
	public int doInit()
	{
		mInitializing = true;
		try
		{
			// Starts with no cookies, so the new session is not mixed with an old one.
			mCookies.clear();
			mErrmsg = "";
			StringBuilder receive = new StringBuilder();
			int code = execute(PASSPORT_URL + "init", null, receive);
			mInitSuccessful = code == 200;
			if (!mInitSuccessful)
			{
				// request reports a network failure as 0, which gets the network message; any
				// other non-200 status means the service refused the session.
				return code == 0 ? R.string.nd_network : R.string.nd_login_init;
			}
			mNeedInit = false;
			// Parsed only after a 200. A reply that is not JSON falls into the catch and returns
			// nd_json_error, while mInitSuccessful stays true.
			if (new JSONObject(receive.toString()).optInt("need_checkcode") == 1)
			{
				notifyCheckcode();
			}
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return R.string.nd_json_error;
		}
		finally
		{
			mInitializing = false;
		}
	}

	/** 取验证码图片，成功返回0 */
	public int doGetCheckcode()
	{
		mErrmsg = "";
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int code = request(PASSPORT_URL + "checkcode", null, data);
		// 401 means the session has expired, so doInit must run before the next step.
		if (code == 401)
		{
			mNeedInit = true;
			return R.string.nd_login_init;
		}
		if (code != 200)
		{
			return R.string.nd_network;
		}
		byte[] b = data.toByteArray();
		mDrawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeByteArray(b, 0, b.length));
		return 0;
	}

	/** 登录通行证，password为混合MD5；成功返回0，getCookie取得登录cookie */
	public int doLogin(String userName, String password, String checkcode)
	{
		mErrmsg = "";
		mCookie = null;
		StringBuilder receive = new StringBuilder();
		int code;
		try
		{
			// All three values are URL-encoded as UTF-8; a null argument makes encode throw, which
			// is reported as a network error.
			String form = "username=" + URLEncoder.encode(userName, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8") + "&checkcode=" + URLEncoder.encode(checkcode, "UTF-8");
			code = execute(PASSPORT_URL + "login", form, receive);
		}
		catch (Exception e)
		{
			return R.string.nd_network;
		}
		if (code == 200)
		{
			// The login cookie is every cookie held after the reply's Set-Cookie headers were
			// merged in.
			mCookie = cookieString();
			return 0;
		}
		JSONObject json = null;
		try
		{
			json = new JSONObject(receive.toString());
			mErrmsg = json.optString("msg");
		}
		catch (Exception e)
		{
			mErrmsg = "";
		}
		if (json != null && json.optInt("need_checkcode") == 1)
		{
			notifyCheckcode();
			// Read again because notifyCheckcode calls doGetCheckcode, which resets mErrmsg to
			// empty.
			mErrmsg = json.optString("msg");
		}
		switch (code)
		{
			case 0:
				return R.string.nd_network;
			case 401:
				mNeedInit = true;
				return R.string.nd_login_init;
			case 403:
				return R.string.nd_login_psw_error;
			case 404:
				return R.string.nd_login_account_not_exists;
			case 429:
				return R.string.nd_login_limit;
			default:
				return R.string.nd_network;
		}
	}

	public String getCookie()
	{
		return mCookie;
	}

	public Drawable getDrawable()
	{
		return mDrawable;
	}

	public String getErrmsg()
	{
		return mErrmsg;
	}

	public boolean isInitializing()
	{
		return mInitializing;
	}

	public boolean isInitSuccessful()
	{
		return mInitSuccessful;
	}

	/** 登录会话已失效，需要重新doInit */
	public boolean isNeedInit()
	{
		return mNeedInit;
	}

	private void notifyCheckcode()
	{
		// Nothing is posted when the image could not be fetched.
		if (doGetCheckcode() != 0)
		{
			return;
		}
		// Copied into a final local so the posted task keeps this image even if a later fetch
		// replaces mDrawable.
		final Drawable d = mDrawable;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				NdMiscCallbackListener.onGetCheckcodeFinish(d);
			}
		});
	}

	/** form非null时以表单POST；返回http状态码，网络失败返回0 */
	private int execute(String url, String form, StringBuilder receive)
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int code = request(url, form, data);
		try
		{
			receive.append(data.toString("UTF-8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return code;
	}

	/** 带上并记下通行证的cookie，应答内容写入data */
	private int request(String url, String form, ByteArrayOutputStream data)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			String cookie = cookieString();
			// The Cookie header is sent only once a cookie is held, so the first init request
			// carries none.
			if (cookie.length() > 0)
				conn.setRequestProperty("Cookie", cookie);
			// Without a form, the connection keeps its default GET method.
			if (form != null)
				conn.setRequestMethod("POST");
			int code = HttpRequest.send(conn, form == null ? null : form.getBytes("UTF-8"),
					"application/x-www-form-urlencoded; charset=UTF-8", data);
			List<String> setCookies = null;
			// Header names may differ in case, and the key for the status line is null;
			// equalsIgnoreCase returns false for null.
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet())
			{
				// 头名不分大小写
				if ("Set-Cookie".equalsIgnoreCase(h.getKey()))
					setCookies = h.getValue();
			}
			if (setCookies != null)
			{
				for (String sc : setCookies)
				{
					// Only the name=value part before the first semicolon is kept, so "sid=abc;
					// Path=/" stores sid as abc; a part with no '=' or an empty name is skipped.
					String pair = sc.split(";", 2)[0];
					int eq = pair.indexOf('=');
					if (eq > 0)
						mCookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
			return code;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// 0 stands for any exception, because no HTTP status is 0.
			return 0;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	private String cookieString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> c : mCookies.entrySet())
		{
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(c.getKey()).append('=').append(c.getValue());
		}
		return sb.toString();
	}
}
