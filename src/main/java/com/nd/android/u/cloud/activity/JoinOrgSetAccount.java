/*
 * Second step of joining an organisation: the user either registers a new account (phone or email,
 * optional verification code, password twice) or logs in with an existing one, and that account is
 * sent together with the name, phone, code and unit list handed over by the previous screen.
 * Intent extras, or the saved bundle after recreation, fill the m* fields, while text watchers
 * give live format feedback in tvErr. The finish button routes on isRegist to submitRegist or
 * submitLogin; both build params through setOrgParams and run DoSubmit, which calls OapAddOrgCom
 * off the UI thread and on success opens JoinOrgActivity_finish and closes this screen. The
 * get-code button starts a one-minute timer and a background request, and onDestroy stops the
 * timer and any running submit task.
 */
package com.nd.android.u.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.ComException;
import com.nd.android.u.cloud.bean.OapAddOrgParamsIn;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.com.OapAddOrgCom;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;
import com.nd.rj.common.login.view.NdOpenUrl;
import com.nd.rj.common.util.ProgressTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *	加入组织
 *	设置账号
 */
public class JoinOrgSetAccount extends Activity implements View.OnClickListener {
	// 标题栏
	private View back;
	private View finish;
	// 页面控件
	private RadioButton regist;
	private RadioButton login;
	private TextView getCode;
	private View registLayout;
	private View loginLayout;
	private EditText etPhoneEmail;
	private EditText etCode;
	private EditText etRegistPass;
	private EditText etRePass;
	private EditText etAccount;
	private EditText etPass;
	private TextView tvErr;
	private TextView tvOrg;
	private View forget;
	// 是否显示注册界面
	private boolean isRegist=false;
	// 定时刷新获取验证码的按钮
	private Timer timer;
	// 请求参数
	private OapAddOrgParamsIn params;
	
	/**
	 * Units passed from the previous screen; only the first one's name is shown in tvOrg, but the
	 * whole list goes into every request.
	 */
	private ArrayList<OapUnit> mOaplist;
	/**
	 * Phone number verified earlier: typing it into the register field hides the code input, it
	 * prefills the login account, and it is sent as the mobile in every request.
	 */
	private String mPostPhone;
	private String mPostName;
	/**
	 * mPostCode is the phone code from the earlier step; mIdCard, when present, replaces it as the
	 * code sent on login.
	 */
	private String mPostCode;
	private String mIdCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_unit);
		initComponent();
		// initData must follow initComponent because on recreation it writes restored text into
		// the edit fields.
		initData(savedInstanceState);
		initEvent();
	}

	private void initData(Bundle savedInstanceState) {
		// A null bundle means a fresh start, so values come from the intent extras; otherwise they
		// come from what onSaveInstanceState stored, including the register-form text.
		if(savedInstanceState == null) {
			mPostName = getIntent().getStringExtra("name");
			mPostPhone = getIntent().getStringExtra("phone");
			mOaplist = (ArrayList<OapUnit>) getIntent().getSerializableExtra("unit");
			mPostCode = getIntent().getStringExtra("code");
			mIdCard = getIntent().getStringExtra("idcard");
		} else {
			mOaplist = (ArrayList<OapUnit>)savedInstanceState.getSerializable("unit");
			mPostPhone = savedInstanceState.getString("phone");
			mPostName = savedInstanceState.getString("name");
			isRegist = savedInstanceState.getBoolean("isRegist");
			mPostCode = savedInstanceState.getString("code");
			mIdCard = savedInstanceState.getString("idcard");
			etPhoneEmail.setText(savedInstanceState.getString("registAccount"));
			etCode.setText(savedInstanceState.getString("verifyCode"));
		}
		if(mOaplist != null && mOaplist.size() > 0) {
			tvOrg.setText(mOaplist.get(0).getUnitname());
		}
		etAccount.setText(mPostPhone);
		// showView only acts when the requested mode differs from isRegist, so a restored true is
		// reset to false first to force the register layout to be applied; with false, showView
		// changes nothing and the radio buttons and layouts keep their inflated state.
		if(isRegist) {
			isRegist = false;
			showView(true);
		} else {
			showView(false);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("unit", mOaplist);
		outState.putString("registAccount", etPhoneEmail.getText().toString().trim());
		outState.putString("verifyCode", etCode.getText().toString().trim());
		outState.putBoolean("isRegist", isRegist);
		outState.putString("phone", mPostPhone);
		// code and idcard are stored only when set; getString on restore then returns null, the
		// same as an absent intent extra.
		if(mPostCode != null) {
			outState.putString("code", mPostCode);
		}
		if(mIdCard != null) {
			outState.putString("idcard", mIdCard);
		}
		outState.putString("name", mPostName);
	}
	
	@Override
	protected void initComponent() {
		//标题栏
		back = findViewById(R.id.ivBack);
		back.setVisibility(View.GONE);
		finish = findViewById(R.id.tvFinish);
		
		// The radio buttons use ids from com.nd.weibo.R rather than the app's own R, and onClick
		// matches them against the same class.
		regist = (RadioButton)findViewById(com.nd.weibo.R.id.regist);
		login = (RadioButton)findViewById(com.nd.weibo.R.id.login);
		forget = findViewById(R.id.tvForget);
		
		getCode = (TextView)findViewById(R.id.getCheckCode);
		
		etPhoneEmail = (EditText)findViewById(R.id.etPhoneNum);
		etCode = (EditText)findViewById(R.id.etPhoneCode);
		etRegistPass = (EditText)findViewById(R.id.etSetPass);
		etRePass = (EditText)findViewById(R.id.etRePass);
		
		etAccount = (EditText)findViewById(R.id.etLogin);
		etPass = (EditText)findViewById(R.id.etLoginPass);
		
		registLayout = findViewById(R.id.layoutRegist);
		loginLayout = findViewById(R.id.layoutLogin);
		
		tvErr = (TextView)findViewById(R.id.tvErr);
		tvOrg = (TextView)findViewById(R.id.tvOrg);
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
		regist.setOnClickListener(this);
		login.setOnClickListener(this);
		getCode.setOnClickListener(this);
		forget.setOnClickListener(this);
		// 手机号或者邮箱的错误控制
		etPhoneEmail.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = etPhoneEmail.getText().toString().trim();
				// 与已验证的手机号相同时不需要验证码
				if(content.equals(mPostPhone)) {
					getCode.setVisibility(View.GONE);
					etCode.setVisibility(View.GONE);
				} else {
					getCode.setVisibility(View.VISIBLE);
					etCode.setVisibility(View.VISIBLE);
				}
				// Empty input counts as valid so the error clears when the field is wiped.
				if(content.length() == 0 || Utils.CheckIsMobileNum(content) || Utils.CheckIsEmail(content)) {
					tvErr.setVisibility(View.INVISIBLE);
				}else {
					tvErr.setText(R.string.sorry_for_error_num_email_type);
					tvErr.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// 密码的错误控制
		etRegistPass.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = etRegistPass.getText().toString().trim();
				// A blank password hides the error instead of reporting a format fault;
				// submitRegist reports the empty case on submit.
				if(Utils.CkeckPass(content)) {
					tvErr.setVisibility(View.INVISIBLE);
				}else if(content.length() != 0){
					tvErr.setText(R.string.sorry_psw_type_error);
					tvErr.setVisibility(View.VISIBLE);
				}else {
					tvErr.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// 重复密码的错误控制
		etRePass.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = etRePass.getText().toString().trim();
				String last = etRegistPass.getText().toString().trim();
				// The match is checked only when this field changes, not when the first password
				// is edited afterwards.
				if(content.length()==0 || content.equals(last)) {
					tvErr.setVisibility(View.INVISIBLE);
				}else{
					tvErr.setText(R.string.psw_not_same);
					tvErr.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
//注册
		case com.nd.weibo.R.id.regist:
			showView(true);
			break;
//登陆
		case com.nd.weibo.R.id.login:
			showView(false);
			break;
//返回
		case R.id.ivBack:
			finish();
			break;
//完成
		case R.id.tvFinish:
			// isRegist follows the last showView call, so the form currently visible is the one
			// submitted.
			if(isRegist) {
				submitRegist();
			} else {
				submitLogin();
			}
			break;
//获取验证码
		case R.id.getCheckCode:
			final String content = etPhoneEmail.getText().toString().trim();
			// 邮箱|手机号不能为空
			if(content.length() == 0) {
				ToastUtils.display(this, R.string.please_enter_phonenum_or_email);
				return ;
			} else if(Utils.CheckIsEmail(content) || Utils.CheckIsMobileNum(content)) {
				// The button stays disabled for 60000 ms (one minute); a TimerTask runs on the
				// timer's own thread, so afterGetCode is posted back with runOnUiThread before
				// touching the view.
				getCode.setEnabled(false);
				getCode.setText(getResources().getString(R.string.please_wait));
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								afterGetCode();
							}
						});
					}
				}, 60000);
				// The request runs on a plain thread with the account typed here plus the stored
				// name, phone, code and units, via regAndJoin; only a ComException gives feedback,
				// a toast through doGetCodeErr. It also replaces the params field.
				new Thread(new Runnable() {
					@Override
					public void run() {
						params = new OapAddOrgParamsIn();
						params.setName(mPostName);
						params.unitlist = mOaplist;
						params.setMobile(mPostPhone);
						params.setVerifyCode(mPostCode);
						params.setAccount(content);
						try {
							new OapAddOrgCom().regAndJoin(JoinOrgSetAccount.this, params);
						} catch (ComException e) {
							e.printStackTrace();
							doGetCodeErr(e.getErrorMsg(), content, null);
						}
					}
				}).start();
				// The error text is cleared at once, before the background request has finished.
				tvErr.setVisibility(View.INVISIBLE);
			} else {
				tvErr.setText(R.string.sorry_for_error_num_email_type);
				tvErr.setVisibility(View.VISIBLE);
			}
			break;
// 忘记密码
		case R.id.tvForget:
			doForgetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 1分钟后调用
	 */
	private void afterGetCode() {
		getCode.setEnabled(true);
		getCode.setText(R.string.joinorg_get_code);
	}

	/**
	 * 错误信息处理
	 */
	private void doGetCodeErr(String err,String phone,String email) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ToastUtils.display(JoinOrgSetAccount.this, err);
			}
		});
	}
	/**
	 * 忘记密码网页
	 */
	private void doForgetPassword() {
		Intent intentToOpenUrl = new Intent(this,NdOpenUrl.class);
		Bundle extra = new Bundle();
		// An REGIST_MOBILE extra of 101 picks the phone reset page, any other value (0 when
		// absent) the email page; only the email branch sets a title.
		if(getIntent().getIntExtra("REGIST_MOBILE", 0)== 101) {
			extra.putString("WEB", "https://account.example/uaplogin/forget/phone?appid=YOUR_APP_ID&returnurl=http://home.example/");
		} else {
			extra.putString("WEB", "https://account.example/uaplogin/forget/email?appid=YOUR_APP_ID&returnurl=http://home.example/");
			extra.putString("TITLE", getString(R.string.forget_pass_title));
		}
		intentToOpenUrl.putExtras(extra);
		startActivity(intentToOpenUrl);
	}
	/**
	 * 提交注册
	 */
	private void submitRegist() {
		String account = etPhoneEmail.getText().toString().trim();
		// The account must be non-empty and pass either the email or the mobile-number check.
		if(account.length() == 0 || (!Utils.CheckIsEmail(account) && !Utils.CheckIsMobileNum(account))) {
			ToastUtils.display(this, R.string.pleanse_enter_right_num_or_email);
			return ;
		}
		String verifycode = "";
		// The code is required only while its field is visible, that is when the account differs
		// from the verified phone; otherwise verifycode stays empty.
		if(etCode.getVisibility() == View.VISIBLE) {
			verifycode = etCode.getText().toString().trim();
			if(verifycode.length() == 0) {
				ToastUtils.display(this, R.string.sorry_enter_code);
				return;
			}
		}
		String password = etRegistPass.getText().toString().trim();
		if(password.length() == 0) {
			ToastUtils.display(this, R.string.sorry_enter_psw);
			return ;
		} else if(!Utils.CkeckPass(password)) {
			ToastUtils.display(this, R.string.sorry_psw_type_error);
		} else {
			String repassword = etRePass.getText().toString().trim();
			if(repassword.length() == 0) {
				ToastUtils.display(this, R.string.please_enter_psw_again);
			} else if(!password.equals(repassword)) {
				ToastUtils.display(this, R.string.psw_not_same);
			} else {
				setOrgParams(account, password, verifycode, true);
				submitTask = new DoSubmit(JoinOrgSetAccount.this, R.string.wait, params);
				submitTask.execute();
			}
		}
	}
	/**
	 * 提交登陆
	 */
	private void submitLogin() {
		String account = etAccount.getText().toString().trim();
		if(account.length() == 0) {
			ToastUtils.display(this, R.string.please_enter_count);
			return ;
		}
		String password = etPass.getText().toString().trim();
		if(password.length() == 0) {
			ToastUtils.display(this, R.string.sorry_enter_psw);
			return ;
		}
		// Login sends the id card as the code when one was passed in, falling back to the phone
		// code.
		setOrgParams(account, password, (mIdCard==null?mPostCode:mIdCard), false);
		submitTask = new DoSubmit(JoinOrgSetAccount.this, R.string.wait, params);
		submitTask.execute();
	}
	
	/**
	 * 设置请求参数是为了加入组织
	 * @param account 账号
	 * @param password 密码
	 * @param code 注册时为验证码，登陆时为身份证或验证码
	 * @param regjoin 是注册还是登陆
	 */
	private void setOrgParams(String account, String password, String code, boolean regjoin) {
		// A new params object is built on each call, so the reference already handed to a DoSubmit
		// is not altered by later calls.
		params = new OapAddOrgParamsIn();
		params.setAccount(account);
		params.setPassword(password);
		if(regjoin) {
			// Register example: typing code 1234 gives verifyCode = mPostCode and
			// verifyCodeforjoin = "1234"; if the code field was hidden, code is "" and
			// verifyCodeforjoin becomes null.
			params.setVerifyCode(mPostCode);// 手机注册码
			params.setVerifyCodeforjoin(code.equals("") ? null:code);// 验证码
		} else {
			// Login puts the id card or phone code into verifyCode and sets no join code.
			params.setVerifyCode(code); // 身份证或验证码
		}
		params.setMobile(mPostPhone);
		params.setName(mPostName);
		params.unitlist = mOaplist;
	}
	/**
	 * 显示注册或者登陆页面
	 * nowShowRegist 为true显示注册界面
	 * nowShowRegist 为false显示登陆界面
	 */
	private void showView(boolean nowShowRegist) {
		// No-op when the requested mode equals the current one.
		if(isRegist != nowShowRegist){
			isRegist = nowShowRegist;
			if(isRegist) {
				regist.setChecked(true);
				login.setChecked(false);
				registLayout.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.INVISIBLE);
			}else{
				regist.setChecked(false);
				login.setChecked(true);
				loginLayout.setVisibility(View.VISIBLE);
				registLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	private DoSubmit submitTask;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		// Only a task still running is cancelled; cancelling the timer keeps afterGetCode from
		// running after the screen is destroyed.
		if(submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
			submitTask.cancel(true);
			submitTask = null;
		}
	}
	
	/**
	 * Progress task for the join call; doInBackground returns 0 on success and -1 after a
	 * ComException, whose message is appended to the inherited mErrorMsg.
	 */
	private class DoSubmit extends ProgressTask{

		/**
		 * Text handed to the finish screen: "1" after registering, otherwise whatever loginAndJoin
		 * writes into it.
		 */
		private StringBuilder msFirstLogin;
		private OapAddOrgParamsIn mParams;
		public DoSubmit(Context context, int resId, OapAddOrgParamsIn params) {
			super(context, resId);
			mParams = params;
			msFirstLogin = new StringBuilder();
		}

		@Override
		protected void doSuccess() {
			Intent intent = new Intent(mContext, JoinOrgActivity_finish.class);
			intent.putExtra("name", mParams.getName());
			intent.putExtra("unit", mParams.unitlist);
			intent.putExtra("psw", mParams.getPassword());
			intent.putExtra("account", mParams.getAccount());
			intent.putExtra("msFirstLogin", msFirstLogin.toString());
			JoinOrgSetAccount.this.startActivity(intent);
			JoinOrgSetAccount.this.finish();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int iRet = 0;
			try {
				// isRegist is read when the task runs in the background, not captured when the
				// task was built.
				if(isRegist) {
					msFirstLogin.append("1");
					new OapAddOrgCom().regAndJoin(mContext, mParams);
				} else {
					new OapAddOrgCom().loginAndJoin(mContext, mParams, msFirstLogin);
				}
			} catch (ComException e) {
				e.printStackTrace();
				mErrorMsg.append(e.getErrorMsg());
				iRet = -1;
			}
			return iRet;
		}
	}

}
