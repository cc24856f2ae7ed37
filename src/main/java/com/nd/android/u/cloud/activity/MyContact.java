/*
 * Shows the current user's contact profile (signature, birthday, native place, phone, email, Weibo
 * binding, visibility permission) and lets the user edit and save it. On creation the views are
 * filled from the locally cached user, then a background task fetches the server's third-party
 * profile, stores it in the local database and lays it over any field the user has not yet edited.
 * Each edit dialog reports back through a listener callback that updates the view, puts a
 * "thirdinfo[...]" key into m_jsonToCommit and raises a modified flag. Save, or leaving after
 * confirmation, runs CommitToServer, which posts the JSON, copies values onto m_bindUser, applies
 * the Weibo change and writes the database. Weibo binding goes through SSOBindWeibo, which reports
 * progress to the handler as message codes.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapDepartManager;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.cloud.ui.dialog.DlgModifyText;
import com.nd.android.u.cloud.ui.dialog.DlgPermissionSet;
import com.nd.android.u.cloud.ui.dialog.DlgSetBirthday;
import com.nd.android.u.cloud.ui.dialog.DlgSetNativePlace;
import com.nd.android.u.cloud.ui.dialog.DlgTip;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.weibo.util.SSOBindWeibo;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.PersonThirdInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContact extends HeaderActivity
        implements
            DlgPermissionSet.OnDlgPmsDismissListener,
            DlgSetBirthday.OnDlgBirthDismissListener,
            DlgSetNativePlace.OnDlgNativePlaceDismissListener,
            DlgModifyText.OnDlgModifyTextDismissListener,
            DlgTip.OnDlgTipDismissListener
{
	/**
	 * Created only when a bind starts; onActivityResult forwards results to it and the commit
	 * reads the Weibo UID from it.
	 */
	private SSOBindWeibo mSSOBindWeibo;
	/**
	 * Kept so a second fetch is not started while one runs, and so leaving or saving can cancel
	 * it.
	 */
	protected GenericTask m_getInfoTask;
	protected static final String TAG = "MyContact";
    protected GenericTask m_CommitTask; //提交任务
    public static final String PARAM_SIGN = "param_sign";
    public static final String PARAM_BIRTHDAY = "param_birthday";
    public static final String PARAM_NATIVE_PLACE = "param_nativ_place";
    public static final String PARAM_MOBILE_PHONE = "param_mobile_phone";
    public static final String PARAM_EMAIL = "param_email";
    public static final String PARAM_PERMISSTION = "param_permission";
	private Button m_btnReturn; //返回
	private TextView m_tvHeadTitle; //标题
	private Button m_btnSave; //保存
	private EditText m_etSignature; //个性签名
	private RelativeLayout m_rlBirthday;
	private TextView m_tvBirthday; //出生日期
	private TextView m_tvSex; //性别
	private RelativeLayout m_rlNativePlace;
	private TextView m_tvNativePlace; //籍贯
	private RelativeLayout m_rlMobilePhone; //手机号码
	private TextView m_tvMobilePhone;
	private RelativeLayout m_rlEmail; //电子邮箱
	private TextView m_tvEmail;
	private TextView m_tvWeibo; //绑定微博
	private Button m_btnWeiboControl; //微博控制
	private RelativeLayout m_rlPermission; //权限设置
	private TextView m_tvPermission; //权限设置按钮
	private TextView m_tvCollege; //学院
	private TextView m_tvMajor; //专业
	private TextView m_tvCollegeAge; //班级
	/**
	 * 0 hidden, 1 friends, anything else everyone; shows 0 until the fetch replaces it with the
	 * server's contact-open value.
	 */
	private int m_iPermission = 0;
	private BindUser m_bindUser; //当前用户
	private PersonThirdInfo m_personThirdInfo; //用户第三方资料
	/**
	 * Built on the fetch task's background thread and merged into m_bindUser on the UI thread by
	 * mGetInfoTaskListener; stays null when the fetch returns nothing.
	 */
	private BindUser m_userToWrite;
	/**
	 * Weibo token as currently shown on screen, where null means unbound; it only reaches
	 * GlobalSetting when the commit succeeds.
	 */
	private Oauth2AccessTokenEx m_accessToken;
	/**
	 * Collects one key per edited field and is sent whole by CommitToServer; the signature key is
	 * added only at save time, because the text watcher does not touch it.
	 */
	private JSONObject m_jsonToCommit; //所有要提交的信息
	/**
	 * Each flag turns true once the user edits its field. A raised flag stops the fetch result
	 * from overwriting that field; any raised flag keeps Save shown and makes leaving ask first.
	 */
	boolean m_bModifiedSign = false; //个性签名是否已经修改 
	boolean m_bModifiedBirth = false; //出生日期是否已经修改
	boolean m_bModifiedNativePlace = false; //籍贯是否已经修改
	boolean m_bModifiedMobilePhone = false; //手机是否已经修改
	boolean m_bModifiedEmail = false; //邮箱是否已经修改
	boolean m_bModifiedWeibo = false; //微博是否已经修改
	boolean m_bModifiedPermission = false; //个人资料可见是否已经修改
	/**
	 * Read once when the activity is built; GetDate compares chosen birthdays against this
	 * instant.
	 */
	private Calendar g_calendar = Calendar.getInstance();
	/**
	 * Runs on the UI thread after the fetch ends; merging before drawing lets the returned
	 * bindUser carry the server values too.
	 */
	protected TaskListener mGetInfoTaskListener = new TaskAdapter()
    {
    	@Override
		public void onPostExecute(final GenericTask task, final TaskResult result)
		{
    		if(m_userToWrite != null){
    			m_bindUser.updateUser(m_userToWrite);
    		}
    		setPersonThirdInfoToView();
		}
    };
    private String mPhoneString;
    private String mEmailString;
    /**
     * Set only for the phone and email rows, so GetTextValue knows which field the shared text
     * dialog edited.
     */
    private int m_iClickedID; //刚刚按下的项目ID
    /**
     * 详细界面按钮点击事件
     */
    protected View.OnClickListener detailOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id) {
			case R.id.header_btn_left: //返回
				checkNeedToSave();
				break;
			case R.id.header_btn_right: //保存
				commitIfNeed();
				break;
			case R.id.my_contact_rl_birtyday: //生日
				setBirthday();
				break;
			case R.id.my_contact_rl_native_place: //籍贯
				setNativePlace();
				break;
			case R.id.my_contact_rl_mobilephone: //手机
				m_iClickedID = id;
				// Type 0 means phone and 1 means email, matching the branches in modifyText; the
				// current text seeds the dialog.
				modifyText(0, m_tvMobilePhone.getText().toString());
				break;
			case R.id.my_contact_rl_email: //email
				m_iClickedID = id;
				modifyText(1, m_tvEmail.getText().toString());
				break;
			case R.id.my_contact_btn_control: //微博
				controlWeibo();
				break;
			case R.id.my_contact_rl_permission: //权限
				setPermission();
				break;
			default:
				break;
			}
		}        	
    };
	/**
	 * Receives the codes sent by SSOBindWeibo: 0 binding started, 1 bound, -1 fetching the Weibo
	 * info failed, -2 binding cancelled, 2 the login intent returned.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 2://微博intent返回				
				// Restores the label to whatever token this screen holds and re-enables the
				// button, so a returned login intent leaves no stale "getting nickname" text.
				if (m_accessToken == null)
				{
					m_tvWeibo.setText("");
				}
				else
				{
					m_tvWeibo.setText(m_accessToken.getNickName());
				}
				m_btnWeiboControl.setEnabled(true);
				break;
			case 1://绑定成功
				bindedWeibo();
				break;
			case -1://获取微博信息失败
				doBindWeiboErr();
				break;
			case 0://绑定中
				doBindingWeibo();
				break;			
			case -2: //取消微博绑定成功
				m_tvWeibo.setText("");
				m_btnWeiboControl.setText(getString(R.string.bind));
		    	m_btnWeiboControl.setEnabled(true);
				Toast.makeText(MyContact.this, getString(R.string.bind_sina_weibo_cancel), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};
	
	/**
	 * 个性签名文本框监视
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		// Fires for programmatic setText as well as typing, which is why code that loads the
		// signature resets m_bModifiedSign afterwards.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			m_btnSave.setVisibility(View.VISIBLE);
			m_bModifiedSign = true;
		}

	};
    private class CommitToServer extends GenericTask 
    {
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            TaskParams param = params[0];
            //只修改了微博时不需要提交第三方资料
            if(!(m_bModifiedSign || m_bModifiedBirth || m_bModifiedNativePlace || m_bModifiedMobilePhone || m_bModifiedEmail || m_bModifiedPermission)
                    || NdWeiboManager.getInstance(MyContact.this).changePersonThirdInfo(m_jsonToCommit))
            {
                try
                {
                	// Only the signature, birthday, phone and email are copied onto the local
                	// user, each read from the params filled by commitDataToServer.
                	if(m_bModifiedSign)
                	{
                    	m_bindUser.setSignature(param.getString(PARAM_SIGN)); //修改个性签名
                	}
                	if(m_bModifiedBirth)
                	{
                    	m_bindUser.setBirthday(param.getString(PARAM_BIRTHDAY)); //修改出生日期
                	}                
                	if(m_bModifiedMobilePhone)
                	{
                    	m_bindUser.setMobilephone(param.getString(PARAM_MOBILE_PHONE)); //修改手机号码
                	}                    	
                	if(m_bModifiedEmail){
                    	m_bindUser.setEmail(param.getString(PARAM_EMAIL)); //修改邮箱
                	}
                }
                catch(Exception e)
                {
                    // Any failure while copying ends the task before the Weibo change or the
                    // database write happens.
                    e.printStackTrace();
                    return TaskResult.FAILED;
                }
                // With a token and an SSO helper the Weibo UID is bound and the token stored;
                // otherwise the account is unbound with a null token and UID 0 and the stored
                // token is deleted.
                if (m_bModifiedWeibo)
            	{
            		if ((m_accessToken != null) && (mSSOBindWeibo != null))
            		{
            			if (Manager.getInstance(MyContact.this).setSinaUid(m_accessToken, Long.parseLong(mSSOBindWeibo.getWeiboUID())))
            			{
            				GlobalSetting.setOauth2AccessToken(MyContact.this, m_accessToken);
            			} 
            			else
            			{
            				return TaskResult.FAILED;
            			}                			
            		}
            		else
            		{
            			if (Manager.getInstance(MyContact.this).setSinaUid(null, 0))
            			{
            				GlobalSetting.deleteOauth2AccessToken(MyContact.this);
            			} 
            			else
            			{
							return TaskResult.FAILED;
						}                			
            		}                				
            	}

        		// The local database is written only after every remote step has succeeded.
        		DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(m_bindUser);
                return TaskResult.OK;
            }
            else
            {
                return TaskResult.FAILED;
            }
        }
    }	

	/**
	 * initComponentValue needs the views and m_bindUser found by initComponent. initEvent runs
	 * last, so the initial signature setText does not reach the text watcher.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        initComponent();
        initComponentValue();
        initEvent();
    }

    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
        // Reports success even when the base class declines, but the layout is set only when it
        // accepts.
        if(super._onCreate(savedInstanceState))
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.my_contact);
        }
        return true;
    }

    @Override
    protected void initComponent()
	{
		super.initComponent();
        m_btnReturn = (Button) findViewById(R.id.header_btn_left);
        m_tvHeadTitle = (TextView) findViewById(R.id.header_text_title);
        m_btnSave = (Button) findViewById(R.id.header_btn_right);
        m_etSignature = (EditText) findViewById(R.id.my_contact_et_signature);
        m_rlBirthday = (RelativeLayout) findViewById(R.id.my_contact_rl_birtyday);
        m_tvBirthday = (TextView) findViewById(R.id.my_contact_tv_birthday);
        m_tvSex = (TextView) findViewById(R.id.my_contact_tv_sex);
        m_rlNativePlace = (RelativeLayout) findViewById(R.id.my_contact_rl_native_place);
        m_tvNativePlace = (TextView) findViewById(R.id.my_contact_native_place);
        m_rlMobilePhone = (RelativeLayout) findViewById(R.id.my_contact_rl_mobilephone);
        m_tvMobilePhone = (TextView) findViewById(R.id.my_contact_tx_mobilephone);
        m_rlEmail = (RelativeLayout) findViewById(R.id.my_contact_rl_email);
        m_tvEmail = (TextView) findViewById(R.id.my_contact_tx_email);
        m_tvWeibo = (TextView) findViewById(R.id.my_contact_tv_weibo);
        m_btnWeiboControl = (Button) findViewById(R.id.my_contact_btn_control);
        m_rlPermission = (RelativeLayout) findViewById(R.id.my_contact_rl_permission);
        m_tvPermission = (TextView) findViewById(R.id.my_contact_tv_permission);
		m_tvCollege = (TextView) findViewById(R.id.userinfo_ext_text_major);
		m_tvMajor = (TextView) findViewById(R.id.userinfo_ext_text_class);
		m_tvCollegeAge = (TextView) findViewById(R.id.userinfo_ext_text_grade);
        m_jsonToCommit = new JSONObject();
        // May be null; initComponentValue then skips the user fields but still fills the
        // department rows and starts the fetch.
        m_bindUser = GlobalVariable.getInstance().getCurrentUser();
        m_btnSave.setText(getString(R.string.save));
	}


    @Override
    protected void initComponentValue()
    {
        super.initComponentValue();
        mPhoneString = getString(R.string.personal_phone);
        mEmailString = getString(R.string.personal_email);
        if(m_bindUser != null)
        {
	        m_tvHeadTitle.setText(getString(R.string.personal_onwer, m_bindUser.getUsername()));
	        m_etSignature.setText(m_bindUser.getSignature());
	        m_bModifiedSign = false;
	        // "0000-00-00" and empty both mean no birthday; the view then keeps its layout text.
	        if ((!"0000-00-00".equals(m_bindUser.getBirthday())) && (!TextHelper.isEmpty(m_bindUser.getBirthday())))
	        	m_tvBirthday.setText(TextHelper.getFliteStr(m_bindUser.getBirthday()));
	        // The raw gender code is shown first but is always replaced below: "1" male, "2"
	        // female, anything else secret.
	        m_tvSex.setText(m_bindUser.getGender());
	        if("1".equals(m_bindUser.getGender())){
	        	m_tvSex.setText(getString(R.string.male));
	        }
	        else{
	        	if("2".equals(m_bindUser.getGender())){
	        		m_tvSex.setText(getString(R.string.female));
	        	}
	        	else{
		        	m_tvSex.setText(getString(R.string.secret));	        		
	        	}
	        }
	        m_tvMobilePhone.setText(m_bindUser.getMobilephone());
	        String email = m_bindUser.getEmail();
	        // 邮箱特殊处理
			if(TextUtils.isEmpty(email)){
				m_tvEmail.setText("");
			}else if(email.equals("null")){
				m_tvEmail.setText("");
			}else{
				m_tvEmail.setText(email);
			}
	        // The stored token decides whether the button offers bind or logout.
	        m_accessToken = GlobalSetting.getOauth2AccessToken(this);
	        if (m_accessToken == null)
        	{
	        	m_tvWeibo.setText("");
	        	m_btnWeiboControl.setText(getString(R.string.bind));
        	}
	        else
        	{
				m_tvWeibo.setText(m_accessToken.getNickName());
				m_btnWeiboControl.setText(getString(R.string.logout));
        	}
			// Shows hidden until the fetch supplies the real setting.
			m_iPermission = 0;
			m_tvPermission.setText(getString(R.string.permission_hide));
        }
        
		// The user's department id gives three levels of names: the superior department as
		// college, the parent as major and the department itself as class.
		int deptid = OapDepartManager.getInstance().getDeptid(GlobalVariable.getInstance().getUid());
		m_tvCollege.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getSuperiorDepartNameByDeptid(deptid)));
		m_tvMajor.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getParentDepartNameByDeptid(deptid)));
		m_tvCollegeAge.setText(TextHelper.getFliteStr(OapDepartManager.getInstance().getDepartNameByDeptId(deptid)));
		getPersonThirdInfo(); //获取第三方资料
    }

	private void getPersonThirdInfo(){
		 // A new task is built for each fetch, since an AsyncTask instance can execute only once;
		 // a fetch already running is left alone.
		 if (m_getInfoTask == null || m_getInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			 m_getInfoTask = new GetPersonThirdInfoTask();
			 m_getInfoTask.setListener(mGetInfoTaskListener);
             TaskParams params = new TaskParams();
             m_getInfoTask.execute(params);
         }
	}
	/**
	 * Server values overwrite only fields whose modified flag is still false.
	 */
	private void setPersonThirdInfoToView(){
		if(m_personThirdInfo != null){
			m_tvHeadTitle.setText(String.format(getResources().getString(R.string.personal_onwer), m_personThirdInfo.getUserName()));
	        if(!m_bModifiedSign){
	        	// This setText goes through the watcher (the listener is attached by now), so the
	        	// flag is reset right after it.
	        	m_etSignature.setText(m_personThirdInfo.getSignature());
	        	m_bModifiedSign = false;
	        }
	        // Applies the same "0000-00-00" and empty filter as the local load, and is skipped
	        // once the user has picked a date.
	        if (!m_bModifiedBirth && (!"0000-00-00".equals(m_personThirdInfo.getBirthDay())) && (!TextHelper.isEmpty(m_personThirdInfo.getBirthDay())))
	        	m_tvBirthday.setText(TextHelper.getFliteStr(m_personThirdInfo.getBirthDay()));
	        // Gender comes back as an int here; a code other than 0, 1 or 2 leaves the text from
	        // the local load.
	        switch (m_personThirdInfo.getGender()) {
				case 0:
					m_tvSex.setText(getString(R.string.secret));
					break;
				case 1:
					m_tvSex.setText(getString(R.string.male));
					break;
				case 2:
		        	m_tvSex.setText(getString(R.string.female));
					break;
				default:
					break;
			}
	        // Province and city are joined with no separator, e.g. "A" and "B" show as "AB", the
	        // same way GetNativePlace builds it.
	        if(!m_bModifiedNativePlace) m_tvNativePlace.setText(new StringBuilder().append(m_personThirdInfo.getProvince()).append(m_personThirdInfo.getCity()).toString());
	        if(!m_bModifiedMobilePhone) m_tvMobilePhone.setText(m_personThirdInfo.getMobilephone());
	        if(!m_bModifiedEmail) m_tvEmail.setText(m_personThirdInfo.getEmail());
	        if(!m_bModifiedPermission){
	        // Same mapping as getPermission: 1 friends, 0 hidden, anything else everyone.
	        m_iPermission = m_personThirdInfo.getContackOpen();
	        m_tvPermission.setText(1 == m_iPermission ? 
	        		new StringBuilder().append(getString(R.string.contact_information)).append(getString(R.string.permission_to_friends)).toString() 
	        		: (m_iPermission == 0 ? 
	        				getString(R.string.permission_hide) : 
	        					new StringBuilder().append(getString(R.string.contact_information)).append(getString(R.string.permission_to_all_xy)).toString()));
	        }
	        // Fields edited while the fetch ran keep their values and modified flags; the others
	        // now show server values. Save stays visible while anything, Weibo included, is modified.
	        m_btnSave.setVisibility(getIsModified() ? View.VISIBLE : View.GONE);
		}
	}
    @Override
    protected void initEvent()
    {
        super.initEvent();
        m_etSignature.addTextChangedListener(textWatcher); //文本监视
        m_rlBirthday.setOnClickListener(detailOnClick); //出生日期
        m_rlNativePlace.setOnClickListener(detailOnClick); //籍贯
        m_rlMobilePhone.setOnClickListener(detailOnClick); //手机号码
        m_rlEmail.setOnClickListener(detailOnClick); //电子邮箱
        m_rlPermission.setOnClickListener(detailOnClick); //权限设置
		m_btnReturn.setOnClickListener(detailOnClick);
		m_btnSave.setOnClickListener(detailOnClick);
		m_btnWeiboControl.setOnClickListener(detailOnClick);
	}	

	/**
	 * Unbinding here only changes the screen and raises the flag; the server unbind happens at
	 * commit. Binding clears WebView cookies first so the SSO login does not reuse an earlier
	 * session.
	 */
	private void controlWeibo()
	{
		if ( m_accessToken != null)
		{
			m_tvWeibo.setText("");
			m_btnWeiboControl.setText(getString(R.string.bind));
			m_accessToken = null;
			m_bModifiedWeibo = true;
		}
		else
		{
	        // The sync manager is created before CookieManager is used, as older Android versions
	        // require.
	        CookieSyncManager.createInstance(this);
	        CookieManager cookieManager = CookieManager.getInstance(); 
	        cookieManager.removeAllCookie();
			mSSOBindWeibo = new SSOBindWeibo(this, handler);
			mSSOBindWeibo.beginSSOBind();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results arrive here only after an SSO bind has been started.
		if (mSSOBindWeibo != null)
		{
			mSSOBindWeibo.myOnActivityResult(requestCode, resultCode, data);		
		}
	}
	
	/**
	 * Disables the button while the nickname is fetched, so a second bind cannot start mid-flight.
	 */
	private void doBindingWeibo()
	{
		m_tvWeibo.setText(getString(R.string.getting_weibo_nick_name));
		m_btnWeiboControl.setText(getString(R.string.logout));
    	m_btnWeiboControl.setEnabled(false);
	}
	
	private void doBindWeiboErr()
	{
		m_tvWeibo.setText("");
		m_btnWeiboControl.setText(getString(R.string.bind));
    	m_btnWeiboControl.setEnabled(true);
		Toast.makeText(MyContact.this, getString(R.string.bind_sina_weibo_error), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Builds the new token from what the SSO helper gathered; the refresh token is set only when
	 * it is non-empty. Nothing is sent yet, as the commit applies the binding.
	 */
	private void bindedWeibo()
	{
		if (mSSOBindWeibo != null)
		{
		    Oauth2AccessTokenEx accessToken = new Oauth2AccessTokenEx();
		    accessToken.setToken(mSSOBindWeibo.getWeiboToken());
		    accessToken.setSinaUid(mSSOBindWeibo.getWeiboUID());
		    accessToken.setExpiresTime(mSSOBindWeibo.getExpireTime());
		    accessToken.setNickName(mSSOBindWeibo.getNickName());
		    if ((mSSOBindWeibo.getRefreshToken() != null) && (mSSOBindWeibo.getRefreshToken().length() != 0))
		    {
		    	 accessToken.setRefreshToken(mSSOBindWeibo.getRefreshToken());
			}
		    m_tvWeibo.setText(mSSOBindWeibo.getNickName());
			m_btnWeiboControl.setText(getString(R.string.logout));
	    	m_btnWeiboControl.setEnabled(true);
    		m_accessToken = accessToken;
    		m_btnSave.setVisibility(View.VISIBLE);
    		m_bModifiedWeibo = true;
		}
	}
	
	/**
	 * Weibo counts here, unlike the profile check inside CommitToServer.
	 */
	private boolean getIsModified()
	{
		return (m_bModifiedSign || m_bModifiedBirth || m_bModifiedNativePlace || m_bModifiedMobilePhone || m_bModifiedEmail || m_bModifiedWeibo || m_bModifiedPermission);
	}
	
	/**
	 * Shared by the header back button and the hardware back key.
	 */
	private void checkNeedToSave()
	{
		if(getIsModified()) //判断是否已经修改
		{
			//弹出对话框询问是否放弃修改
	        DlgTip dlg= new DlgTip(MyContact.this, getString(R.string.modify_confirm), getString(R.string.renounce_modification), 
	        		getString(R.string.continue_to_modify), getString(R.string.renounce), R.style.Style_Self_Info_Dlg);
			dlg.setOnAfterDismissListener(this);
	        dlg.show();
		}
		else{
			finishActivity();
		}
	}
	
	/* 退出Dialog */
	@Override
	public void getTipResult(int iResult) {
		// 0 is the renounce choice; any other result keeps the user on the screen with the edits
		// intact.
		switch (iResult) {
		case 0: //【放弃修改】
			finishActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hands back m_bindUser as RESULT_OK even when nothing was saved; it may already hold server
	 * values merged in by the fetch.
	 */
	private void finishActivity(){
		if(m_getInfoTask != null && m_getInfoTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			m_getInfoTask.cancel(true);
		}
		Intent intent = new Intent();
        intent.putExtra("bindUser", m_bindUser);
        setResult(RESULT_OK, intent);
        finish();
	}
	/**
	 * With nothing modified, Save just leaves like Back.
	 */
	private void commitIfNeed(){
		if(getIsModified()) //判断是否已经修改
		{
			// cancel(true) stops the fetch's onPostExecute from running while the commit is
			// being prepared.
			if(m_getInfoTask != null && m_getInfoTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				m_getInfoTask.cancel(true);
			}
			commitDataToServer();
		}
		else{
			finishActivity();
		}
	}
	
	/**
	 * 弹窗，设置出生日期
	 */
	private void setBirthday(){
		// The shown text seeds the dialog; the chosen date returns through GetDate.
		DlgSetBirthday dlg= new DlgSetBirthday(MyContact.this, m_tvBirthday.getText().toString(), R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
        dlg.show();
        m_etSignature.clearFocus();
	}
	
	/**
	 * 弹窗设置出生地点
	 */
	private void setNativePlace(){
		DlgSetNativePlace dlg= new DlgSetNativePlace(MyContact.this, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
        dlg.show();
        m_etSignature.clearFocus();
	}
	
	/**
	 * 弹窗修改手机号码和电子邮箱
	 * @param iTextType 0标识手机号码，1标识电子邮箱
	 * @param strDefaultValue 现有信息
	 */
	private void modifyText(int iTextType, String strDefaultValue){
		String strDlgTitle;
		String strHint;
		if(iTextType == 0){ //手机号码
			strDlgTitle = getString(R.string.personal_modify, mPhoneString);
			strHint = mPhoneString;
		}
		else{ //电子邮箱
			strDlgTitle = getString(R.string.personal_modify, mEmailString);
			strHint = mEmailString;
		}
		DlgModifyText dlg = new DlgModifyText(MyContact.this, iTextType, strDlgTitle, strHint, 
				strDefaultValue, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
        dlg.show();
        m_etSignature.clearFocus();
	}

	private void setPermission(){
		// The dialog takes its row: permission 1 (friends) is row 0, 0 (hidden) row 1.
		DlgPermissionSet dlg= new DlgPermissionSet(MyContact.this, 1 - m_iPermission, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener(this);
        dlg.show();
        m_etSignature.clearFocus();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	/**
	 *  权限确定
	 *  @param iPermission 0 隐藏， 1好友可见，其他所有人可见（校内）
	 */
	public void getPermission(int iPermission)
	{
		// The label is set before the flag; the JSON value carries the raw code, e.g. 1 for
		// friends.
		m_tvPermission.setText(iPermission == 1 ? 
        		new StringBuilder().append(getString(R.string.contact_information)).append(getString(R.string.permission_to_friends)).toString() 
        		: (iPermission == 0 ? 
        				getString(R.string.permission_hide) : 
        					new StringBuilder().append(getString(R.string.contact_information)).append(getString(R.string.permission_to_all_xy)).toString()));
		m_iPermission = iPermission;
		try {
			// put with a literal key and an int does not throw here, so the flag and Save are set
			// together with the JSON entry.
			m_jsonToCommit.put("thirdinfo[contact_open]", iPermission);
			m_btnSave.setVisibility(View.VISIBLE);
			m_bModifiedPermission = true;
		} catch (JSONException e) {}
	}
    
	/**
	 * Months are compared 1-based, since MONTH from Calendar is 0-based and 1 is added. Example:
	 * if g_calendar is day 10 of month 5 in year Y, then (Y, 5, 11) is rejected with a toast and
	 * (Y, 4, 30) is accepted.
	 */
	@Override
	public void GetDate(int iYear, int iMonth, int iDay)
	{
		int ciCurrentYear = g_calendar.get(Calendar.YEAR);  
        int ciCurrentMonth = g_calendar.get(Calendar.MONTH) + 1; 
        int ciCurrentDay = g_calendar.get(Calendar.DAY_OF_MONTH);
		if (iYear > ciCurrentYear) {
			ToastUtils.display(MyContact.this, R.string.bir_bigger_now);
			return;
		} else if (iYear == ciCurrentYear && iMonth > ciCurrentMonth) {
			ToastUtils.display(MyContact.this, R.string.bir_bigger_now);
			return;
		} else if (iYear == ciCurrentYear && iMonth == ciCurrentMonth
				&& iDay > ciCurrentDay) {
			ToastUtils.display(MyContact.this, R.string.bir_bigger_now);
			return;
		} else {
    		String strBirthday;
			// Month and day are zero-padded to two digits, e.g. (Y, 3, 7) becomes "Y-03-07" and
			// (Y, 11, 25) becomes "Y-11-25".
			if (iMonth < 10) {
				if (iDay < 10) {
					strBirthday = new StringBuilder().append(iYear).append("-0").append(iMonth).append("-0").append(iDay).toString();
					
				} else {
					strBirthday = new StringBuilder().append(iYear).append("-0").append(iMonth).append("-").append(iDay).toString();
				}
			
			} else {
				if (iDay < 10) {
					strBirthday = new StringBuilder().append(iYear).append("-").append(iMonth)
							.append("-0").append(iDay).toString();
					m_tvBirthday.setText(new StringBuilder().append(iYear).append("-").append(iMonth)
							.append("-0").append(iDay).toString());
				} else {
					strBirthday = new StringBuilder().append(iYear).append("-").append(iMonth)
							.append("-").append(iDay).toString();
				}
			}
			// This view text is what commitDataToServer later reads as the birthday param.
			m_tvBirthday.setText(strBirthday);
			try {
				m_jsonToCommit.put("thirdinfo[bday]", strBirthday);
				m_btnSave.setVisibility(View.VISIBLE);
				m_bModifiedBirth = true;
			} catch (JSONException e) {}
		}
	}

	@Override
	public void GetTextValue(String strTextValue)
	{
		// An ID other than the phone or email row leaves everything unchanged.
		switch (m_iClickedID)
		{
		case R.id.my_contact_rl_mobilephone: 
			m_tvMobilePhone.setText(strTextValue);
			try
			{
				m_jsonToCommit.put("thirdinfo[mobilephone]", strTextValue);
				m_btnSave.setVisibility(View.VISIBLE);
				m_bModifiedMobilePhone = true;
			} 
			catch (JSONException e) {}
			break;
		case R.id.my_contact_rl_email: //email
			m_tvEmail.setText(strTextValue);
			try
			{
				m_jsonToCommit.put("thirdinfo[email]", strTextValue);
				m_btnSave.setVisibility(View.VISIBLE);
				m_bModifiedEmail = true;
			} 
			catch (JSONException e) {}			
			break;
		}
	}

	@Override
	public void GetNativePlace(String strProvince, String strCity)
	{
		// The two parts are sent as separate keys but shown joined.
		m_tvNativePlace.setText(new StringBuilder().append(strProvince).append(strCity).toString());
		try {
			m_jsonToCommit.put("thirdinfo[home_province]", strProvince);
			m_jsonToCommit.put("thirdinfo[home_city]", strCity);
			m_btnSave.setVisibility(View.VISIBLE);
			m_bModifiedNativePlace = true;
		} catch (JSONException e) {}
	}
	
    private void commitDataToServer()
    {
        // A commit already running is not restarted, so repeated Save taps send only one request.
        if(m_CommitTask == null || m_CommitTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            m_CommitTask = new CommitToServer();
            m_CommitTask.setListener(commitTaskListener);
            TaskParams params = new TaskParams();
            // Params hold the view text at the moment of saving, read by CommitToServer to update
            // the local user.
            if(m_bModifiedSign){
            	String strSign = m_etSignature.getText().toString();
                params.put(PARAM_SIGN, strSign);//个性签名
                try {
					m_jsonToCommit.put("thirdinfo[signature]", strSign);
				} catch (JSONException e) {}
            }
            if(m_bModifiedBirth){
            	params.put(PARAM_BIRTHDAY, m_tvBirthday.getText().toString());//出生日期
            }
            if(m_bModifiedNativePlace){
            	params.put(PARAM_NATIVE_PLACE, m_tvNativePlace.getText().toString());//籍贯
            }
            if(m_bModifiedMobilePhone){
            	params.put(PARAM_MOBILE_PHONE, m_tvMobilePhone.getText().toString());//手机号码
            }
            if(m_bModifiedEmail){
            	params.put(PARAM_EMAIL, m_tvEmail.getText().toString());//电子邮箱
            }
            m_CommitTask.execute(params);
        }
    }
    
    /**
     * Runs off the UI thread and only sets fields; the views are updated later by
     * mGetInfoTaskListener.
     */
    protected class GetPersonThirdInfoTask extends GenericTask {
    	
    	@Override
        protected TaskResult _doInBackground(TaskParams... params){
    		// Cleared first so a fetch that returns nothing cannot merge data left over from an
    		// earlier run.
    		m_userToWrite = null; //先清空要写入的用户数据
    		m_personThirdInfo = NdWeiboManager.getInstance(MyContact.this).getPersonThirdInfo(GlobalVariable.getInstance().getUid());
    		if(m_personThirdInfo != null){
    			JSONObject jsonToWrite = m_personThirdInfo.getJsonObject();
    			m_userToWrite = new BindUser(jsonToWrite);
    			DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(m_userToWrite);
    		}
    		return TaskResult.OK;
    	}
    }    

    /**
     * Shows a progress dialog while saving. On success it returns the updated user and finishes;
     * on failure it stays with all edits and flags kept, so Save can be tried again.
     */
    protected TaskListener commitTaskListener = new TaskAdapter()
    {
        @Override
        public void onPreExecute(GenericTask task)
        {
    		onBegin(MyContact.this.getResources().getString(R.string.operat_prompt), MyContact.this.getResources()
    				.getString(R.string.saving_user_info));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
        	if (m_dialog != null)
        	{
        		m_dialog.cancel();
			}
            if(result == TaskResult.OK)
            {
        		ToastUtils.display(MyContact.this, R.string.save_user_info_success);
                Intent intent = new Intent();
                intent.putExtra("bindUser", m_bindUser);
                MyContact.this.setResult(RESULT_OK, intent);
				m_dialog.dismiss();
                finish();
            }
            else
            {
        		ToastUtils.display(MyContact.this, R.string.sorry_for_lost_info_try_again);
				m_dialog.dismiss();
                return;
            }
        }
    };    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed so unsaved edits trigger the confirm dialog instead of closing the
		// screen.
		case KeyEvent.KEYCODE_BACK: // 返回键
			checkNeedToSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * m_dialog is inherited from the base activity; commitTaskListener closes it when the commit
	 * ends.
	 */
	protected void onBegin(String title, String msg) {
		m_dialog = ProgressDialog.show(MyContact.this, title, msg, true);
		m_dialog.setCancelable(true);
		m_dialog.show();
	}    

}
