/*
 * Runs the login screen: it restores the last saved account, keeps the password field masked with
 * star image spans, and logs in on a background ProgressTask through LoginPro and
 * NdLogin91Assistant. doLogin syncs mUser with the typed account and hashes the password, then
 * progressLogin91 tries ticket login first when mbTicketFirst is set, and otherwise falls back to
 * assistant login plus cookie login. The text watchers, setAccountData and the login task share
 * mUser, mPassword, mbTicketFirst and mEditType, so any edit in either field clears the stored
 * hash and ticket preference. Results go to listeners registered on NdMiscCallbackListener before
 * the activity finishes.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.base.LoginBaseActivity;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLogin91Assistant;
import com.nd.rj.common.login.NdLoginComFun;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.NdMiscCallbackListener.IGetCheckcodeListener;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.view.NdCommonRegist;
import com.nd.rj.common.login.view.NdOpenUrl;
import com.nd.rj.common.login.view.NdUserPopup;
import com.nd.rj.common.util.ComfunHelp;
import com.nd.rj.common.util.EncryptTool;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends LoginBaseActivity
{
	/**
	 * Current account: it starts as the last saved user, is replaced by a popup choice or a stored
	 * user matching the typed name, and is read by the login task.
	 */
	private UserInfo mUser = null;
	/**
	 * Saved mixed MD5 of the restored account. While it is non-null, the password field holds only
	 * a placeholder and doLogin keeps the hashes already on mUser instead of hashing the field
	 * text.
	 */
	private String mPassword = null;
	/**
	 * When true, setAccountData writes the chosen account back through LoginPro.setUserInfo; in
	 * this class it is only ever assigned false.
	 */
	private boolean mLocalSwitchUser = false;
	private NdUserPopup mUserPopup = null;
	/**
	 * Set only when a saved password plus blowfish and ticket values exist, and it makes the login
	 * task try userLoginByTicket first; every text edit clears it.
	 */
	private boolean mbTicketFirst = false;
	private LoginPro mLoginPro;
	/**
	 * Kind of the latest password edit: 0 for same-length replace, 1 for insertion, 2 for
	 * deletion. It is set in beforeTextChanged and picks the masking style in afterTextChanged.
	 */
	private int mEditType = 0;
	/**
	 * Passed as the login type to both userLoginByTicket and userLoginByCookie; iniView sets it to
	 * 1.
	 */
	private int mType;
	
	private EditText	etCheckcode;
	private ImageView	imgCheckcode;
	private NdLogin91Assistant	mLogin91Assitant;
	private LinearLayout llCheckcode;
	
	private LinearLayout linearLayout1;
	private Button login;
	private TextView regist;
	private TextView tvForgetPassword;
	private ImageView btnDropDown;
	private CheckBox cbSavePassword;
	private Button btnfeedBack;
	/**
	 * Pending timer that fully masks the password DELAY_TIME after an insertion; chgIconShow
	 * replaces it and onDestroy cancels it.
	 */
	private Timer mTimer; 
	@Override
	public boolean _onCreate(Bundle savedInstanceState)
	{
		// If the base class declines creation, the method still returns true but builds no views.
		if (!super._onCreate(savedInstanceState))
		{
			return true;
		}
		// The window feature must be requested before setContentView, or the framework rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.nd.android.u.oap.sass.R.layout.activity_login);
		mLoginPro = LoginPro.getInstance(this);
		iniView();
		return true;
	}
	
	private void iniView() 
	{
		linearLayout1= (LinearLayout) findViewById(R.id.linearLayout1);
		login= (Button) findViewById(R.id.login);
		regist= (TextView) findViewById(R.id.regist);
		tvForgetPassword= (TextView) findViewById(R.id.tvForgetPassword);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etAccount.addTextChangedListener(watcherUsernameChange);
		etPassword.addTextChangedListener(onTextChange);
		btnDropDown = (ImageView) findViewById(R.id.btn_drop_down);
		login.setOnClickListener(onLoginClick);
		regist.setOnClickListener(onRegistClick);
		tvForgetPassword.setOnClickListener(onForgetPwdClick);
		btnDropDown.setOnClickListener(onDropDown);

		cbSavePassword = (CheckBox) findViewById(R.id.cbSavePassword);
		btnfeedBack=(Button)findViewById(com.nd.android.u.oap.sass.R.id.feedback);
		btnfeedBack.setOnClickListener(onFeedBack);
		
		findViewById(R.id.llChange).setOnClickListener(onChangeClick);
		
		etCheckcode=(EditText)findViewById(R.id.etCheckcode);
		imgCheckcode=(ImageView)findViewById(R.id.imgCheckcode);
		llCheckcode=(LinearLayout)findViewById(R.id.llCheckcode);
		llCheckcode.setVisibility(View.GONE);
		
		// The library calls this listener when the server asks for a checkcode, which is what
		// reveals the hidden checkcode row.
		NdMiscCallbackListener.setOnGetCheckcodeListener(getCheckcodeListener);
		
		mUser = LoginPro.getInstance(this).getLastUserInfo();
		
		mLogin91Assitant = new NdLogin91Assistant(this);
		// Assistant init runs off the main thread; doLogin checks isInitializing so a login cannot
		// start before this finishes.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mLogin91Assitant.doInit();
			}
		}).start();
		mType=1;
		// With no saved user, both fields stay empty and mUser stays null until doLogin creates
		// one.
		if(mUser != null)
		{
			setAccountData(mUser);
			mLocalSwitchUser = false;
		}
		NdMiscCallbackListener.setProcessListener(myprocesslistener);
		NdMiscCallbackListener.setLoginProcessListener(myloginprocesslistener);
	}
	

	private void doLogin()
	{
		if(ComfunHelp.isNetworkAvailable(this) == false)
		{
		    ToastUtils.display(this, com.nd.android.u.oap.sass.R.string.try_again_after_network);
		    return;
		}
		if(mUser == null)
		{
			mUser = new UserInfo();
		}
		String account = etAccount.getText().toString().trim();
		String password;
		// If the typed name differs from mUser, it switches to the stored user of that name, or
		// else reuses the object with the new name and zeroed ids. Example: mUser is "alice" and
		// "bob" is typed but not stored, so mUser becomes "bob" with OapUid 0 and OapUnitId 0.
		if(account.equals(mUser.getUserName()) == false)
		{
			UserInfo u = LoginPro.getInstance(this).getUserByUserName(account);
			if(u != null)
			{
				mUser = u;
			}
			else
			{
				mUser.setUserName(account);
				mUser.setOapUid(0L);
				mUser.setOapUnitId(0);
			}
		}
		password = etPassword.getText().toString().trim();
		if(TextUtils.isEmpty(mUser.getUserName()) || TextUtils.isEmpty(password))
		{
			NdLoginComFun.ShowToast(LoginActivity.this, R.string.nd_empty_account);
			return;
		}
		// A null mPassword means the field holds real text, so the RSA form, plain MD5 and
		// lowercase GB2312 MD5 are all derived here; doFromLogin sends the last of these. With the
		// placeholder shown, the stored hashes are kept.
		if(mPassword == null)
		{
			mUser.setUserPass(NdLoginComFun.RSAEncrypt(password, "ECBC64DC4FED9798431D8C6EAFA742452BB38D8BEB08B84BA8F8455BDC121DDBA0E67F62826D5835EFF589CA906F87F35869C2ACA2DEC1EC73326BC9450C53DF","10001"));
			mUser.setUserPassMd5(NdLoginComFun.Md5Digest(password));
			mUser.setUserPassMixedMd5(EncryptTool.getMD5str(password,"GB2312").toLowerCase());
		}
		mUser.setIsSaveAccount(cbSavePassword.isChecked());
		PubFunction.hideKeyboard(LoginActivity.this, etAccount);
	    PubFunction.hideKeyboard(LoginActivity.this, etPassword);
	    // While init is still running, login is refused with a toast and the user must tap again.
	    if(!mLogin91Assitant.isInitializing()){
	    	new progressLogin91(LoginActivity.this, R.string.nd_login_logining).execute();
	    }else{
	    	ToastUtils.display(LoginActivity.this,com.nd.android.u.oap.sass.R.string.init_login_connect_not_complete_wait);
	    }
	}
	private void doForgetPassword()
	{
		// NdOpenUrl receives the page address under "WEB" and the screen title under "TITLE".
		Intent intentToOpenUrl = new Intent(LoginActivity.this,NdOpenUrl.class);
		Bundle extra = new Bundle();
		extra.putString("WEB", Configuration.GETPASS_URL);
		extra.putString("TITLE", LoginActivity.this.getString(com.nd.android.u.oap.sass.R.string.forget_pass_title));
		intentToOpenUrl.putExtras(extra);
		startActivity(intentToOpenUrl);
	}
	
	private void doRegist()
	{
		Intent intentToRegist = new Intent(LoginActivity.this, NdCommonRegist.class);
		Bundle mPostedData = new Bundle();
		mPostedData.putInt("LOGIN_TYPE", 1);
		mPostedData.putSerializable("USER", mUser);
		intentToRegist.putExtras(mPostedData);
		// Request code 0; onActivityResult copies the registered credentials back into the fields.
		startActivityForResult(intentToRegist, 0);
		
	}
	
	private void setAccountData(UserInfo nowAccount)
	{
		String userName = nowAccount.getUserName();
		// This setText fires watcherUsernameChange, which empties the password field and nulls
		// mPassword, so mPassword must be read after this line.
		etAccount.setText(userName);
		etAccount.addTextChangedListener(watcherUsernameChange);
		mPassword = nowAccount.getUserPassMixedMd5();
		// Removed before the placeholder is set so that writing "*******" is not taken as a user
		// edit that drops the saved hash.
		etPassword.removeTextChangedListener(watcherPasswordChange);
		if(nowAccount.getIsSaveAccount() && !TextUtils.isEmpty(mPassword))
		{
			if(!TextUtils.isEmpty(userName)){
				etPassword.setText("*******");
				chgAllIconShow(etPassword.getEditableText());
			    // The flag is computed after setText because the onTextChange watcher clears
			    // mbTicketFirst on that call. mUser is read here, and both callers have just set
			    // it to nowAccount.
			    if(TextUtils.isEmpty(mUser.getBlowfish()) || TextUtils.isEmpty(mUser.getTicket()))
			    {
			    	mbTicketFirst = false;
			    }
			    else
			    {
			    	mbTicketFirst = true;
			    }
			}
			etPassword.addTextChangedListener(watcherPasswordChange);
		}
		else
		{
			// An account that is not saved, or has no hash, leaves mPassword null, so doLogin
			// hashes whatever the user types.
			mPassword = null;
		}
		cbSavePassword.setChecked(nowAccount.getIsSaveAccount());
		if(mLocalSwitchUser)
		{
			LoginPro.getInstance(this).setUserInfo(nowAccount);
		}
	}
	
	/**
	 * Stays attached to the password field for the activity's lifetime. It classifies each edit,
	 * strips a trailing space and applies masking.
	 */
	private TextWatcher onTextChange = new TextWatcher()
	{
		// 此处为得到文本变化前的事件
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			// Example: typing one character gives count 0 and after 1, so type 1; one backspace
			// gives count 1 and after 0, so type 2.
			if(count == after)
			{
				mEditType = 0;
			}
			else if(count < after)
			{
				mEditType = 1;
			}
			else
			{
				mEditType = 2;
			}
		}

		// 该处为得到文本变化中的事件
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		// 该处为得到文本变化之后的事件
		public void afterTextChanged(Editable s)
		{
			mbTicketFirst = false;
			if(s.length() > 0)
			{
				int pos = s.length() - 1;
				// Only the last character is checked. The delete re-enters the watchers as a
				// deletion, which masks the whole field again.
				if(s.charAt(pos) == ' ')
				{
					s.delete(pos, pos+1);
					Toast.makeText(LoginActivity.this, getString(R.string.nd_no_blank_error), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			switch (mEditType)
			{
				case 1:
					// An insertion leaves the newest character briefly readable, while a deletion
					// masks everything at once.
					chgIconShow(s);
					break;
				case 2:
					chgAllIconShow(s);
					break;
				default:
					break;
			}

		}

	};
	private OnClickListener onLoginClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			doLogin();
		}
	};
	private OnClickListener onForgetPwdClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			doForgetPassword();
		}
	};
	private OnClickListener onRegistClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			doRegist();
		}
	};
	private OnClickListener onChangeClick	= new OnClickListener(){
		@Override
		public void onClick(View v)
		{
			// Fetches a fresh checkcode image with a progress dialog; it is tied to the llChange
			// view.
			ProgressGetCheckcode pverGet=new ProgressGetCheckcode(LoginActivity.this,R.string.nd_resending);
			pverGet.execute();
		}
	};
	private IGetCheckcodeListener getCheckcodeListener=new IGetCheckcodeListener(){
		@Override
		public void onGetCheckcodeFinish(Drawable checkcode)
		{
			// Clears any earlier entry, since the new image makes the old code useless.
			llCheckcode.setVisibility(View.VISIBLE);
			etCheckcode.setText("");
			imgCheckcode.setBackgroundDrawable(checkcode);
		}
	};
	/**
	 * Attached only after a saved password is restored. Any edit drops the saved hash and ticket
	 * preference so doLogin hashes the new text; otherwise it behaves like onTextChange.
	 */
	private TextWatcher watcherPasswordChange = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable s)
		{
			mPassword = null;
			mbTicketFirst = false;
			if(s.length() > 0)
			{
				int pos = s.length() - 1;
				if(s.charAt(pos) == ' ')
				{
					s.delete(pos, pos+1);
					Toast.makeText(LoginActivity.this, getString(R.string.nd_no_blank_error), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			switch (mEditType)
			{
				case 1:
					chgIconShow(s);
					break;
				case 2:
					chgAllIconShow(s);
					break;
				default:
					break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			if(count == after)
			{
				mEditType = 0;
			}
			else if(count < after)
			{
				mEditType = 1;
			}
			else
			{
				mEditType = 2;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
		}
	};
	
	
	
	/**
	 * Any change to the account, including setText calls from this class, empties the password and
	 * forgets the saved hash and ticket preference.
	 */
	private TextWatcher watcherUsernameChange = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable s)
		{
			mbTicketFirst = false;
			mPassword = null;
			etPassword.setText(null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
		}
	};


	
	private OnClickListener onDropDown = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// The popup is built once, anchored to linearLayout1, and reused. Choosing no user
			// clears both fields, and clearing users is delegated to clearAccount.
			if(mUserPopup == null)
			{
				mUserPopup = new NdUserPopup(linearLayout1, new NdUserPopup.IUserOper(){
					@Override
					public void onSelectUser(UserInfo user) 
					{
						if(user != null)
						{
							mUser = user;
							setAccountData(mUser);
						}
						else
						{
							mUser = null;
							etAccount.setText(null);
							etPassword.setText(null);
						}
					}
					@Override
					public void onClearUsers()
					{
						clearAccount();
					}});
			}
			mUserPopup.show(0);
		}
	};
	
	private OnClickListener onFeedBack = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(LoginActivity.this,SuggestSubitopinionActivity.class);
			startActivity(intent);
			
		}
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a missing intent, bundle or username shows the same
		// empty-credentials toast.
		if(resultCode == RESULT_OK)
		{
			if(data != null)
			{
				Bundle extra = data.getExtras();
				if(extra != null)
				{
					String username = extra.getString("USERNAME");
					String password = extra.getString("PASSWORD");
					if(TextUtils.isEmpty(username))
					{
						NdLoginComFun.ShowToast(LoginActivity.this, R.string.nd_empty_username_password);
					}
					else
					{
						// Setting the account first clears the password through
						// watcherUsernameChange, and the returned password is then written.
						// mPassword is already null, so doLogin hashes it.
						etAccount.setText(username);
						etPassword.setText(password);
						cbSavePassword.setChecked(true);
					}
					
				}
				else
				{
					NdLoginComFun.ShowToast(LoginActivity.this, R.string.nd_empty_username_password);
				}
			}
			else
			{
				NdLoginComFun.ShowToast(LoginActivity.this, R.string.nd_empty_username_password);
			}
		}
	}
	
	/**
	 * Fetches a checkcode. If the assistant then reports it needs init, it re-inits and retries
	 * once; a zero code leads to doSuccess showing the image.
	 */
	private class ProgressGetCheckcode extends ProgressTask
	{
		public ProgressGetCheckcode(Context context, int dialogResID)
		{
			super(context, dialogResID);
		}
		
		
		protected void doSuccess()
		{
			imgCheckcode.setBackgroundDrawable(mLogin91Assitant.getDrawable());
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int code = mLogin91Assitant.doGetCheckcode();
			if(mLogin91Assitant.isNeedInit())
			{
				Log.d("debug","login code=" + code);
				code = mLogin91Assitant.doInit();
				if(code == 0)
				{
					code = mLogin91Assitant.doGetCheckcode();
				}
			}
			return code;
		}

		@Override
		protected void doFail(int result)
		{
			String errmsg = mLogin91Assitant.getErrmsg();
			NdLoginComFun.ShowToast(LoginActivity.this, errmsg);
		}
	}
	
	/**
	 * Runs the login off the main thread. Zero means success; any other code is a string resource
	 * id that doFail can show.
	 */
	private class progressLogin91 extends ProgressTask
	{
		public progressLogin91(Context context, int dialogResID)
		{
			super(context, dialogResID);
		}

		@Override
		protected void doSuccess()
		{
			// Listeners hear of the login before and after finish, in that order, with the
			// logged-in user.
			NdMiscCallbackListener.onBeforeFinishLoginProcess(mUser);
			finish();
			NdMiscCallbackListener.onFinishLoginProcess(mUser);
		}
		

		@Override
		protected Integer doInBackground(Void... params)
		{
			int code;
			if(mbTicketFirst)
			{
				code = LoginPro.getInstance(LoginActivity.this).userLoginByTicket(mType, mUser, null, mErrorMsg);
				// A ticket result other than the 403 and 404 resources is final, success or
				// failure; those two fall through to assistant login.
				if(code != R.string.nd_login_ticket_403 && code != R.string.nd_login_ticket_404)
				{
					return checkCode(code);
				}
			}
			if(!mLogin91Assitant.isInitSuccessful())
			{
				code = doFromInit();
				return checkCode(code);
			}
			else
			{
				//用Cookie登录
				code = doFromLogin();
				// If the assistant reports a lost session after login, it runs one full init
				// followed by a retried login.
				if(mLogin91Assitant.isNeedInit())
				{
					Log.d("debug","login code=" + code);
					code = doFromInit();
					return checkCode(code);
				}
				return checkCode(code);
			}
		}
		
		/**
		 * A zero code still fails if the onLoginProcess listener rejects the user; on success
		 * WeiBoModuler.loginSid receives the inherited msFirstLogin.
		 */
		private int checkCode(int code)
		{
			boolean b;
			if(code == 0)
			{
				b = NdMiscCallbackListener.onLoginProcess(mUser);
				if(!b)
				{
					code = R.string.nd_login_process_error;
				}
				else
				{
				    WeiBoModuler.loginSid(msFirstLogin);
				}
			}
			return code;
		}
		
		@Override
		protected void doFail(int result)
		{
			// The assistant's own message wins, and the numeric result is shown as a string
			// resource only when that message is empty.
			String errmsg = mLogin91Assitant.getErrmsg();
			if(TextUtils.isEmpty(errmsg))
			{
				NdLoginComFun.ShowToast(LoginActivity.this, result);
			}
			else
			{
				NdLoginComFun.ShowToast(LoginActivity.this, errmsg);
			}
		}
		
		private int doFromInit()
		{
			int code = mLogin91Assitant.doInit();
			if(code == 0)
			{
				code = doFromLogin();
			}
			return code;
		}
		
		private int doFromLogin()
		{
			// The checkcode text is sent even while its row is hidden, in which case it is
			// normally empty.
			int code = mLogin91Assitant.doLogin(mUser.getUserName(), mUser.getUserPassMixedMd5(), LoginActivity.this.etCheckcode.getText().toString());
			if(code == 0)
			{
				String cookie = mLogin91Assitant.getCookie();
				// A successful login without a cookie becomes the nd_login_cookie_400 code, since
				// cookie login cannot proceed.
				if(TextUtils.isEmpty(cookie))
				{
					code = R.string.nd_login_cookie_400;
				}
				else
				{
					StringBuilder receive = new StringBuilder();
					code = mLoginPro.userLoginByCookie(mType, cookie, mUser, null, receive);
				}
			}
			return code;
		}
	}
	
	// 延时后把输入的全部字符显示成星
	private Handler chgHandler;
	/**
	 * Milliseconds a newly typed character stays visible.
	 */
	private final long DELAY_TIME=1000l;
	/**
	 * Time of the last masking schedule, used to detect quick successive insertions.
	 */
	private long currentTimeMillis=0l;
	{
		// Created during construction on the activity's thread, so masking requested by Timer
		// threads runs where the Editable may be changed; what 1 means full masking.
		chgHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					Editable s=(Editable) msg.obj;
					chgAllIconShow(s);
				}
				
			}
		};
	}
	
	/**
	 * Example: "a" typed at 0 ms only schedules a full mask at 1000 ms. "b" typed at 400 ms
	 * cancels it, masks "a" at once, leaves "b" visible and reschedules at 1400 ms.
	 */
	private void chgIconShow(final Editable s){
		if(System.currentTimeMillis()-currentTimeMillis<DELAY_TIME){
			mTimer.cancel();
			chgIconShowPlus(s);
			currentTimeMillis=System.currentTimeMillis();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg=new Message();
					msg.what=1;
					msg.obj=s;
					chgHandler.sendMessage(msg);
				}
			}, DELAY_TIME);
		}else{
			if(mTimer != null){
				mTimer.cancel();
			}
			mTimer = new Timer();
			currentTimeMillis=System.currentTimeMillis();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg=new Message();
					msg.what=1;
					msg.obj=s;
					chgHandler.sendMessage(msg);
				}
			}, DELAY_TIME);
		}
	}
	/**除最后一个字符外都显示成星*/
	private void chgIconShowPlus(Editable s){
		// Spans change only what is drawn, so the Editable still holds the real password that
		// doLogin reads.
		String contentStr = s.toString();
		int len = contentStr.length();
		if (len > 0) {
			Resources res = this.getResources();
			Drawable d = res.getDrawable(com.nd.android.u.oap.sass.R.drawable.xy_star);
			int iFontHeight = d.getIntrinsicWidth();
			// The star drawable is sized to a square of its intrinsic width and shifted 15 pixels
			// down.
			d.setBounds(0, 15, iFontHeight, iFontHeight + 15);
			for (int i = 0; i < len-1; i++) {
				ImageSpan span = new ImageSpan(d,ImageSpan.ALIGN_BASELINE);
				s.setSpan(span, i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	/**直接显 示成星*/
	private void chgAllIconShow(Editable s) {
		// Same drawing as chgIconShowPlus but over every character, so nothing stays readable.
		String contentStr = s.toString();
		int len = contentStr.length();
		if (len > 0) {
			Resources res = this.getResources();
			Drawable d = res.getDrawable(com.nd.android.u.oap.sass.R.drawable.xy_star);
			int iFontHeight = d.getIntrinsicWidth();
			d.setBounds(0, 15, iFontHeight, iFontHeight + 15);
			for (int i = 0; i < len; i++) {
				ImageSpan span = new ImageSpan(d,ImageSpan.ALIGN_BASELINE);
				s.setSpan(span, i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	
	@Override
	protected void onDestroy()
	{
		// Cancelled so no masking message is posted after the activity is gone.
		if(mTimer != null)
		{
			mTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			//如果消息为空，则通知未完成业务
			NdMiscCallbackListener.onFinishLoginProcess(null);
			this.clearSysResource();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on focus change because measured sizes exist only after layout. The button takes
		// the account field's height and the width of its right compound drawable, index 2.
		if(btnDropDown.getVisibility() == View.VISIBLE)
		{
			int iheight = etAccount.getMeasuredHeight();
			ViewGroup.LayoutParams lp = btnDropDown.getLayoutParams();
			Drawable[] ds = etAccount.getCompoundDrawables();
			lp.height = iheight;
			if(ds[2] != null)
				lp.width = ds[2].getIntrinsicWidth();
			btnDropDown.setLayoutParams(lp);
		}
	}

}
