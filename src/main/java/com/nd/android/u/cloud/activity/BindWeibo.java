/*
 * Lets the user link or unlink a Sina Weibo account through single sign-on. One button either
 * clears WebView cookies and starts an SSOBindWeibo attempt, or unbinds only on screen, depending
 * on m_bBindedWeibo. SSOBindWeibo reports progress as handler codes, and onActivityResult passes
 * activity results on to it. On success, first-time setup mode (the bFirstSet extra) shows the
 * linked account in place. Otherwise the token is built and sent on a background ProgressTask, and
 * the activity then finishes.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.chat.image.SimpleImageLoader;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.SSOBindWeibo;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.weibo.sdk.android.Oauth2AccessToken;

public class BindWeibo extends HeaderActivity
{
	private final String TAG = "BindWeibo";
	TextView m_tvTitle;
	Button m_btnNextStep;
	
	ImageView m_ivWeiboAvatar;
	TextView m_tvWeiboNick;
	private Button m_btnWeiboControl;
	
	LinearLayout m_llToBind;
	LinearLayout m_llBinded;
	
	private boolean m_bUsedSavedInstance;// 是否用savedInstance初始化的数据
	private boolean m_bFirstSet; // 第一次设定
	/**
	 * Set by showWeiboUser and cleared by disBind; controlBindWeibo reads it to choose between
	 * starting SSO and unbinding.
	 */
	private boolean m_bBindedWeibo;// 是否已经绑定了微博

    protected BindUser user;
    protected BindUser g_user = GlobalVariable.getInstance().getCurrentUser();

	/**
	 * A new instance is made on each bind attempt, and disBind does not clear it, so
	 * onActivityResult keeps passing results to the latest one.
	 */
	private SSOBindWeibo mSSOBindWeibo;
	public static Oauth2AccessToken m_accessToken;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			m_bUsedSavedInstance = true;
		}
		// In setup mode the title reads step four of five, a next-step button appears, and a
		// successful bind keeps the user here instead of committing and finishing.
		m_bFirstSet = getIntent().getBooleanExtra("bFirstSet", false);
		
		initComponent();
		initEvent();
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		// The layout is set only when the base class returns true, but this override always
		// returns true.
		if (super._onCreate(savedInstanceState))
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.bind_weibo);
		}
		return true;
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		m_tvTitle = (TextView) this.findViewById(R.id.header_text_title);
		m_btnNextStep = (Button) this.findViewById(R.id.header_btn_right);
		
		m_llToBind = (LinearLayout) this.findViewById(R.id.layout_to_bind);
		m_llBinded = (LinearLayout) this.findViewById(R.id.layout_binded);

		m_ivWeiboAvatar = (ImageView) this.findViewById(R.id.iv_weibo_avatar);
		m_tvWeiboNick = (TextView) this.findViewById(R.id.tv_weibo_nickname);
		m_btnWeiboControl = (Button) this.findViewById(R.id.button_bind_sina_weibo);

	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		if (m_bFirstSet)
		{
			m_tvTitle.setText(this.getString(R.string.bind_weibo_step_four_of_five));
			m_btnNextStep.setVisibility(View.VISIBLE);
			m_btnNextStep.setText(this.getString(R.string.next_step));
		}
		else
		{
			m_tvTitle.setText(this.getString(R.string.bind_weibo));
		}
	}
	private void showWeiboUser(boolean bShowAvatar)
	{
		// Does nothing until a bind attempt has created mSSOBindWeibo; the avatar loads only when
		// asked for and the URL is non-empty.
		if (mSSOBindWeibo != null)
		{
			m_tvWeiboNick.setText(mSSOBindWeibo.getNickName());
			if (bShowAvatar && mSSOBindWeibo.getAvatarUrl() != null && mSSOBindWeibo.getAvatarUrl().length() != 0)
				SimpleImageLoader.display(m_ivWeiboAvatar, mSSOBindWeibo.getAvatarUrl());
			m_btnWeiboControl.setText(getString(R.string.disbind_sina_weibo));
			m_llToBind.setVisibility(View.GONE);
			m_llBinded.setVisibility(View.VISIBLE);
			m_bBindedWeibo = true;
		}
	}

	private void disBind()
	{
		// Resets only the views and the bound flag; nothing is sent to a server here.
		m_tvWeiboNick.setText("");
		m_ivWeiboAvatar.setTag(null);
		m_ivWeiboAvatar.setBackgroundResource(R.drawable.face1);
		m_btnWeiboControl.setText(getString(R.string.bind_sina_weibo));
		m_llToBind.setVisibility(View.VISIBLE);
		m_llBinded.setVisibility(View.GONE);
		m_bBindedWeibo = false;
		
	}
	
	@Override
	protected void initEvent()
	{
		super.initEvent();

		m_btnNextStep.setOnClickListener(detailOnClick);
		m_btnWeiboControl.setOnClickListener(detailOnClick);
		
	}

	protected View.OnClickListener detailOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			int viewId = v.getId();
			switch (viewId) {
			case R.id.header_btn_right:
				SaveDataAndGo();
				break;
			case R.id.button_bind_sina_weibo:
				controlBindWeibo();
				break;
			}
		}
	};
	private void controlBindWeibo()
	{
		if (!m_bBindedWeibo)
		{
			// 清除WebView的cookie后再开始SSO绑定
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			// The handler passed in receives the 0, 1, -1 and -2 codes handled below.
			mSSOBindWeibo = new SSOBindWeibo(this, handler);
			mSSOBindWeibo.beginSSOBind();
		}
		else
		{
			disBind();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO login returns through an activity result, which is passed on only after an
		// attempt has started.
		if (mSSOBindWeibo != null)
		{
			mSSOBindWeibo.myOnActivityResult(requestCode, resultCode, data);
		}
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 0 means binding is under way, 1 success, -1 error and -2 cancel; both failure cases
			// undo the view change and re-enable the button that doBindingWeibo disabled.
			switch (msg.what)
			{
			case 0:
				doBindingWeibo();
				break;
			case 1:
				doBindSuccess();
				break;
			case -1:
				Toast.makeText(BindWeibo.this, getString(R.string.bind_sina_weibo_error), Toast.LENGTH_LONG).show();
				BindWeibo.this.disBind();
				BindWeibo.this.m_btnWeiboControl.setEnabled(true);
				break;
			case -2:
				Toast.makeText(BindWeibo.this, getString(R.string.bind_sina_weibo_cancel), Toast.LENGTH_LONG).show();
				BindWeibo.this.disBind();
				BindWeibo.this.m_btnWeiboControl.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void SaveDataAndGo()
	{
		
	}
	
	private void doBindSuccess()
	{
		// In setup mode the account is only shown and the button re-enabled; outside it the
		// binding goes to the server.
		if (m_bFirstSet)
		{
			if (mSSOBindWeibo != null)
			{
				showWeiboUser(true);
				m_btnWeiboControl.setEnabled(true);
				SaveDataAndGo();
			}
		}else{
			commitToServer();
		}
		
	}
	
	private void commitToServer(){
		// With no SSO session there is nothing to send, so the screen just closes.
		if(mSSOBindWeibo == null){
			finish();
			return;
		}
		ProgressTask task = new ProgressTask(this,R.string.binding_sina_weibo) {
			Oauth2AccessTokenEx token = new Oauth2AccessTokenEx();
      		@Override
			protected void doSuccess()
      		{
      			Intent intent = new Intent();
       	    	setResult(RESULT_OK,intent);
      			finish();
      		};

			@Override
			protected void doFail(int result)
			{
				finish();
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
    			
    			boolean bRet;
    			int nResult;

    			// Copies the SSO session's token, UID, expiry time and nickname into the token
    			// that will be stored.
    			token.setToken(mSSOBindWeibo.getWeiboToken());
    			token.setSinaUid(mSSOBindWeibo.getWeiboUID());
    			token.setExpiresTime(mSSOBindWeibo.getExpireTime());
    			token.setNickName(mSSOBindWeibo.getNickName());
    			
    			// The refresh token is copied only when it is non-empty.
    			if (mSSOBindWeibo.getRefreshToken() != null && mSSOBindWeibo.getRefreshToken().length() != 0)
    			{
    				token.setRefreshToken(mSSOBindWeibo.getRefreshToken());
    			}

    			// Because of the short-circuit, setSinaUid is called only when the token session
    			// is valid; the task returns 0 when both hold and 1 otherwise.
    			bRet = token.isSessionValid() && Manager.getInstance(BindWeibo.this).setSinaUid(token, Long.parseLong(mSSOBindWeibo.getWeiboUID()));
    			if (bRet)
    			{
    				// The token is saved globally only after the server accepted the UID.
    				GlobalSetting.setOauth2AccessToken(BindWeibo.this, token);
    				nResult = 0;
    			}
    			else
    			{
    				nResult = 1;
    			}
				return nResult;
			}	    		
    	};
		
    	task.execute();
		
	}
	private void doBindingWeibo()
	{
		
		m_tvWeiboNick.setText(getString(R.string.getting_weibo_nick_name));
		// Disabling the button stops a second attempt while this one is pending; the error, cancel
		// or setup-mode success path enables it again.
		m_btnWeiboControl.setEnabled(false);
		m_llToBind.setVisibility(View.GONE);
		m_llBinded.setVisibility(View.VISIBLE);
	}
	
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		initComponentValue();
	}
	
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
}
