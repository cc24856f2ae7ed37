package com.nd.rj.common.login;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.nd.rj.common.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 通行证登录助手：建立登录会话(init)，取验证码，用帐号、密码和验证码登录，登录成功后的cookie交给LoginPro
 */
public class NdLogin91Assistant
{
	private static final String PASSPORT_URL = "http://account.example/uaplogin/";
	private Context mContext;
	private BasicCookieStore mCookieStore = new BasicCookieStore();
	private CloseableHttpClient mClient = HttpClients.custom().setDefaultCookieStore(mCookieStore).build();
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
			mCookieStore.clear();
			mErrmsg = "";
			StringBuilder receive = new StringBuilder();
			int code = execute(new HttpGet(PASSPORT_URL + "init"), receive);
			mInitSuccessful = code == 200;
			if (!mInitSuccessful)
			{
				return code == 0 ? R.string.nd_network : R.string.nd_login_init;
			}
			mNeedInit = false;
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
		try
		{
			HttpResponse resp = mClient.execute(new HttpGet(PASSPORT_URL + "checkcode"));
			int code = resp.getStatusLine().getStatusCode();
			byte[] data = EntityUtils.toByteArray(resp.getEntity());
			if (code == 401)
			{
				mNeedInit = true;
				return R.string.nd_login_init;
			}
			if (code != 200)
			{
				return R.string.nd_network;
			}
			mDrawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return R.string.nd_network;
		}
	}

	/** 登录通行证，password为混合MD5；成功返回0，getCookie取得登录cookie */
	public int doLogin(String userName, String password, String checkcode)
	{
		mErrmsg = "";
		mCookie = null;
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("username", userName));
		form.add(new BasicNameValuePair("password", password));
		form.add(new BasicNameValuePair("checkcode", checkcode));
		StringBuilder receive = new StringBuilder();
		int code;
		try
		{
			HttpPost post = new HttpPost(PASSPORT_URL + "login");
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			code = execute(post, receive);
		}
		catch (Exception e)
		{
			return R.string.nd_network;
		}
		if (code == 200)
		{
			StringBuilder sb = new StringBuilder();
			for (Cookie c : mCookieStore.getCookies())
			{
				if (sb.length() > 0)
					sb.append("; ");
				sb.append(c.getName()).append('=').append(c.getValue());
			}
			mCookie = sb.toString();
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
		if (doGetCheckcode() != 0)
		{
			return;
		}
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

	/** 返回http状态码，网络失败返回0 */
	private int execute(HttpUriRequest request, StringBuilder receive)
	{
		try
		{
			HttpResponse resp = mClient.execute(request);
			if (resp.getEntity() != null)
			{
				receive.append(EntityUtils.toString(resp.getEntity(), "UTF-8"));
			}
			return resp.getStatusLine().getStatusCode();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
}
