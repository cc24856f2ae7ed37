/*
 * Shows a remote join page in a WebView, with a spinner during loading, and logs the user in when
 * the page's script reports success. loadurl sets a cookie on a worker thread and posts the load
 * to the view. `handler` shows the spinner on message 0 (at start and on each link) and dismisses
 * it on message 1 (progress 100). The page calls myjs.create_unit_succeed, which starts a thread
 * that asks `mHandler` to show the login dialog, then checks the session, stores the user and
 * opens the main screen. A failure sends message 1 to `mHandler`. Back and the left button return
 * to LoginActivity.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.rj.common.login.entity.UserInfo;

import org.json.JSONException;

public class AddOrgWebViewActivity extends HeaderActivity implements View.OnTouchListener, GestureDetector.OnGestureListener  {
	
	private final String TAG = "CreateUnitActivity";
	/**
	 * Used both as the page to load and as the address the cookie is set for in setCookie.
	 */
	protected String url = "http://portal.example/m_join";
	protected WebView mWebView;
	
	protected  ProgressDialog mProgressDialog;
	/**
	 * Login progress dialog, shown through mHandler while create_unit_succeed logs in.
	 */
	private ProgressDialog mInitDialog;
	
	/**
	 * what == 1 closes the login progress dialog and shows the login error toast. Any other value,
	 * including the 2 sent by create_unit_succeed, shows the login progress dialog.
	 */
	private Handler mHandler = new Handler(){
		
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1)
			{
				mInitDialog.dismiss();
            	ToastUtils.display(AddOrgWebViewActivity.this, AddOrgWebViewActivity.this.getString(R.string.oap_login_error));
            }
			else
			{
				onBegin();
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.create_org);
		
		// initComponent creates mWebView and mProgressDialog, which initEvent and loadurl both
		// need, so it must run first.
		initComponent();
		 // 初始化事件
        initEvent();
        
        loadurl(mWebView,url);
        
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		initComponentValue();
		
	}
	
	/**
     * 初始化组件
     */
	@Override
    protected void initComponent() {
        super.initComponent();
        
        initWebView();
        // mProgressDialog is assigned at the end of initWebView, so these calls depend on
        // initWebView having run just before.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getResources().getString(R.string.wait));
        
        mInitDialog = new ProgressDialog(this);
        mInitDialog.setMessage(getString(R.string.init_logging));
        mInitDialog.setIndeterminate(true);
        // Cancelable, so back closes it; the key listener also sets the login stop flag on that
        // press.
        mInitDialog.setCancelable(true);
        mInitDialog.setOnKeyListener(new DialogOnKeyListener());
    }
	
	/**
     * 初始化事件
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        
        mWebView.setOnTouchListener(this); 
        mWebView.setLongClickable(true); 
    }
    
    
    /**
     * 初始化Webview
     */
	public void initWebView() {

		mWebView = (WebView) findViewById(R.id.create_unit_webView);
		// Clearing the cache and history, together with LOAD_NO_CACHE below, makes each visit
		// fetch the page from the network.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
		// Exposes RunJavaScript to page script as the global object myjs. From API 17 on, only
		// methods marked @JavascriptInterface can be called.
		mWebView.addJavascriptInterface(new RunJavaScript(), "myjs");

		mProgressDialog = new ProgressDialog(this);

	}
	
	/**
     * 设置cookie
     */
    public void setCookie()
    {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mWebView.getContext());  
        CookieManager cookieManager = CookieManager.getInstance();
        
        cookieManager.setAcceptCookie(true);
        // A single name=value pair sent with requests to url; sync below pushes it to the
        // WebView's cookie store before the load.
        String cookieString = "Client-Type=mobile";
        cookieManager.setCookie(url, cookieString);
        
        cookieSyncManager.sync(); 
    }
    
    /**
     * 加载url
     * @param view
     * @param url
     */
    public void loadurl(final WebView view, final String url) 
    {
    	
    	new Thread() 
        {
    		public void run()  
    		{     
    			// Posted from the worker thread; handler was created on the activity's thread, so
    			// showing the dialog happens there.
    			handler.sendEmptyMessage(0);
                try
                {
                	setCookie();
                	// The cookie is set on this thread, but loadUrl is posted so that it runs on
                	// the view's own thread.
                	view.post(new Runnable()
                	{
                		public void run()
                		{
                			view.loadUrl(url);
                		}
                	});
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    WebChromeClient mWebChromeClient = new WebChromeClient() 
    {
		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			super.onProgressChanged(view, progress);			
			// Only a report of 100 sends message 1, which dismisses the spinner. Repeated 100
			// reports just dismiss again.
			if (progress == 100) 
			{
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) 
		{
			super.onReceivedTitle(view, title);
			// The page title replaces the "loading" title that message 0 sets.
			setActivityTitle(title);			
		}
	};
	
	private WebViewClient mWebViewClient = new WebViewClient() 
	{		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {   
            // Returning the default lets the WebView follow the link itself. The spinner stays
            // until that page reaches progress 100.
            handler.sendEmptyMessage(0);            
            return super.shouldOverrideUrlLoading(view, url);
        }
        
        @Override
		public void onPageFinished(WebView view, String url)
		{			
			super.onPageFinished(view, url);
			
		}
    };
    
    Handler handler = new Handler() 
    {
		@Override
		public void handleMessage(Message msg) 
		{
			if(!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
				case 0:
					setActivityTitle(R.string.loading);					
					// The dialog is shown only when it is not already up, so repeated 0 messages
					// do not stack it. An exception from show cancels the dialog instead of
					// escaping.
					if (mProgressDialog != null && !mProgressDialog.isShowing()) 
					{
						try 
						{
							mProgressDialog.show();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							if (mProgressDialog != null)
							{
								mProgressDialog.cancel();
							}
						}
					}
					break;
				case 1:
					// No null check is needed: mProgressDialog is created in initWebView, before
					// loadurl can send any message.
					mProgressDialog.dismiss();
					break;

				default:
					break;
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs on the worker thread started by create_unit_succeed. The checked session is stored even
	 * when it is null.
	 */
	public void onLoginProcess(String uap_sid) throws JSONException, HttpException {
		UserInfo ui = null;
		ui = checkSession(uap_sid);
		// Stores the checked session and clears the current user before initFirstLogin, so the
		// new identity's information is loaded. Only a non-null ui goes on to the main screen.
		GlobalVariable.getInstance().setSysconfiguration(ui);	
		GlobalVariable.getInstance().setCurrentUser(null);		
		
		LoginManager.initFirstLogin(ui);	

		if(ui != null)
		{
			//登录成功后初始化与厂商交互信息
			CallPlatformIImpl.getInstance().getupdateAndlogin();
			//登录成功后进入下个界面
			lunchMainActivity();
		}		
	}
	
	/**
	 * 检测userInfo是否正确
	 * 
	 * @param uap_sid
	 */
	public UserInfo checkSession(String uap_sid) throws JSONException, HttpException
	{
		return OapComFactory.getInstance().getOapPassportCom().getUserInfoByCheck(uap_sid);
	}
	
	/**
	 * 登录成功后进入下个界面
	 */
	protected void lunchMainActivity() {
		// Cleared before entering the main screen; finish then removes this screen so back from
		// the main screen does not return here.
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
		
		Intent intent = new Intent();
		intent.setClass(this, MainFrameActivty.class);
		startActivity(intent);
		finish();
	}
	
	 private void onBegin() 
	    {  
	        if (mInitDialog != null)
	        {
	        	// Runs on the activity's thread via mHandler, since the login thread cannot touch
	        	// the dialog directly.
	        	mInitDialog.show();
	        }
	    }
	 
	/**
     * 初始化组件值
     */
    @Override
    public void initComponentValue() {
        super.initComponentValue();             
        
    }
    
    /**
     * 当Activity销毁时处理逻辑
     */
    @Override
	protected void onDestroy() 
	{	
    	// Both dialogs are cancelled before the base teardown so neither stays attached to a
    	// closing window.
    	if (mProgressDialog != null && mProgressDialog.isShowing()) 
		{
			mProgressDialog.cancel();
		}
    	
		if(mInitDialog != null)
        {
        	mInitDialog.cancel();
        }
		
		super.onDestroy();
		
		
	}
    
    class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        /**
         * 如果在进度条显示情况下，按下back键的话，视为中断登录.
         */
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back event sets the stop flag. Returning false lets the dialog still
            // handle the key and close.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                GlobalVariable.getInstance().setLoginStopFlag(true);
            }
            return false;
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
    	// Touches on the WebView pass through the gesture detector. Every callback below either
    	// does nothing or returns false, and the detector's answer is returned.
    	return mygesture.onTouchEvent(event);
    }
    

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{	
		return false;
	}
	
	/**
	 * Built while the activity is constructed, with the activity itself as the gesture listener.
	 */
	GestureDetector mygesture = new GestureDetector(this);

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// Back always goes to LoginActivity and finishes this screen, whatever page the WebView is
		// on; the base handler still runs afterwards.
		case KeyEvent.KEYCODE_BACK:
		{
			Intent intent = new Intent();
	        intent.setClass(this, LoginActivity.class);
	        startActivity(intent);
	        finish();
		}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void leftBtnHandle() {
		Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
	}
	
	/**
	 * Its methods are called from page script through the myjs object, on a WebView thread rather
	 * than the activity's main thread.
	 */
	class RunJavaScript {

		@JavascriptInterface
		public void create_unit_succeed(final String unitidStr, final String unitName) {

			// Login does network work, so it runs on a new thread. Dialog changes go through
			// mHandler to reach the activity's thread.
			new Thread() {
				public void run() {
					// Shows the login dialog, then logs in off the main thread with unitidStr used
					// as the session id. A network or parse error closes the dialog and shows the
					// login error.
					mHandler.sendEmptyMessage(2);

					try {
						onLoginProcess(unitidStr);
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(1);
					} catch (HttpException e) {
						mHandler.sendEmptyMessage(1);
					}
				}
			}.start();

		}
	}
}
