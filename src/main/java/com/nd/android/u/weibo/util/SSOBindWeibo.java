/*
 * Runs Weibo single sign-on from an Activity, trades the returned authorization code for a token,
 * then loads the user's profile and keeps token, uid, expiry, nickname and avatar in fields that
 * the getters read. The caller calls beginSSOBind, passes its Activity results on to
 * myOnActivityResult, and follows progress through the Handler it supplied. The handler gets 0
 * once a token is parsed, 1 once the profile is stored, -1 on each reported failure and -2 on
 * cancel. Token and uid are set before 0 is sent, expiry right after it, and nickname and avatar
 * before 1.
 */
package com.nd.android.u.weibo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.buss.sina.manager.LocalSinaSDK;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放从微博第1次登录需要的用户数据
 */
public class SSOBindWeibo {
	
	private static final String TAG = "FirstLoginOptionData";
	
	private com.weibo.sdk.android.sso.SsoHandler mSsoHandler;
	
    private static final String SCOPE = "friendships_groups_read,friendships_groups_write";
	
	/**
	 * Static, so all instances share it, and each successful token parse replaces it.
	 */
	public static Oauth2AccessToken m_accessToken;
	
	private Handler		m_handler;

	/** 用户的Token */
	private String	m_strWeiboToken;
	
	/** 用户的RefreshToken */
	private String	m_strRefreshToken;

	/** 用户的Token的失效期 */
	private long	m_lExpireTime;
	
	/** 用户的微博UID */
	private String	m_strWeiboUID;

	/**  用户的微博Token */
	public String getWeiboToken(){
		return m_strWeiboToken;
	}
	
	/** 用户的微博RefreshToken */
	public String getRefreshToken(){
		return m_strRefreshToken;
	}
	
	/**  用户的微博UID */
	public String getWeiboUID(){
		return m_strWeiboUID;
	}
	
	/** 用户的Token的失效期 */
	public long getExpireTime(){
		return m_lExpireTime;
	}
	
	private String m_strAvatarUrl;

	public String getAvatarUrl() {
		return m_strAvatarUrl;
	}

	private String m_strNickName;

	public String getNickName() {
		return m_strNickName;
	}

	private Context m_context;
	
	/**
	 * context must be an Activity because beginSSOBind casts it; handler receives every progress
	 * message.
	 */
	public SSOBindWeibo(Context context, Handler handler){
		m_context = context;
		m_handler = handler;
	}

	/**
	 * 使用sso绑定方式进行微博授权
	 */
	public void beginSSOBind() {
		
		Weibo weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com", SCOPE);
		mSsoHandler = new com.weibo.sdk.android.sso.SsoHandler((Activity)m_context, weibo);
		// mSsoHandler is kept so that myOnActivityResult can hand the sign-on result back to it;
		// the listener's callbacks send all handler messages.
		mSsoHandler.authorize(new AuthDialogListener());
	}
	
	/**
	 * Must be called from the host Activity's onActivityResult with its arguments unchanged;
	 * before beginSSOBind it does nothing, because mSsoHandler is still null.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			
			String code = values.getString("code");
			
			StringBuilder builder = new StringBuilder();
			
			// An empty or missing code skips the exchange and leaves the builder empty, so the
			// method returns below.
			if(!TextUtils.isEmpty(code)){
				LocalSinaSDK.getTokenByCode(m_context, code, builder);
			}
			
			String strJsonResults = builder.toString();
			
			// When nothing was appended to the builder, the method returns without sending any
			// handler message, so the caller is not told.
			if(strJsonResults.length() == 0){
				return;
			}
			
			try {
				JSONObject json = new JSONObject(strJsonResults);
				
				// If any of the three keys is missing, the flow also ends with no handler message.
				if(!json.has("access_token") || !json.has("expires_in") || !json.has("uid")){
					return;
				}
				
				m_strWeiboToken = json.getString("access_token");
				m_strWeiboUID = json.getString("uid");
				String strExpireIn = json.getString("expires_in");
				
				// 0 goes out before the expiry and profile are fetched, so at that point only the
				// token and uid getters hold values.
				m_handler.sendEmptyMessage(0);
				
				m_accessToken = new Oauth2AccessToken(m_strWeiboToken, strExpireIn);
				// If the session is reported invalid, the flow stops after message 0 and neither 1
				// nor -1 follows.
				if (m_accessToken.isSessionValid()) {
					m_lExpireTime = m_accessToken.getExpiresTime();
					UsersAPI userAPI = new UsersAPI(m_accessToken);
					// The uid string is parsed as a long for the profile request; the listener
					// below answers with 1 or -1.
					userAPI.show(Long.parseLong(m_strWeiboUID), new RequestListener() {
						
						@Override
						public void onIOException(IOException e) {
							// 出现IO异常
							m_handler.sendEmptyMessage(-1);
						}
						
						@Override
						public void onError(WeiboException e) {
							// 出现微博错误
							m_handler.sendEmptyMessage(-1);
						}
						
						@Override
						public void onComplete4binary(ByteArrayOutputStream arg0) {
						}
						
						@Override
						public void onComplete(String response) {
							
							try {
								JSONObject json = new JSONObject(response);
								// Both fields are read before 1 is sent; if either key is missing,
								// the JSONException path sends -1 instead, and nickname may
								// already be set by then.
								m_strNickName = json.getString("screen_name");
								m_strAvatarUrl = json.getString("profile_image_url");
								m_handler.sendEmptyMessage(1);
							} catch (JSONException e) {
								Log.i(TAG, "解析JSON出错");
								m_handler.sendEmptyMessage(-1);
							} 
						}
					});
				}
							
			} catch (JSONException e) {
				// A malformed token response is logged and reported to the handler as an error.
				e.printStackTrace();
				m_handler.sendEmptyMessage(-1);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			m_handler.sendEmptyMessage(-1);
		}

		@Override
		public void onError(WeiboDialogError e) {
			m_handler.sendEmptyMessage(-1);
		}

		@Override
		public void onCancel() {
			m_handler.sendEmptyMessage(-2);
		}

	}
}
