/*
 * Settings screen fragment: it inflates a layout, looks up its rows and labels, sends every click
 * to one shared listener, and fills in the user name, unit name, app version and Weibo binding
 * state. Clicks start other activities, run a version check, log out, show an exit dialog, or bind
 * or unbind Weibo. Binding goes through SSOBindWeibo, which reports back to `handler` with codes
 * -2 to 2; on code 1 a background task builds a token, registers the Weibo uid through Manager and
 * stores the token in GlobalSetting. Every view field is set in onCreateView, so onActivityStart,
 * onActivityResume and handler_CMD_Suggest must only be called after the view exists. The host
 * activity must pass activity results to myOnActivityResult for SSO binding to complete.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.CommonSettingActivity;
import com.nd.android.u.cloud.activity.HelpUpdateActivity;
import com.nd.android.u.cloud.activity.IdentityselectActivity;
import com.nd.android.u.cloud.activity.JoinOrgActivity_modify_psw;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainAppActivity;
import com.nd.android.u.cloud.activity.OrgDetailActivity;
import com.nd.android.u.cloud.activity.SoftwareRecommend;
import com.nd.android.u.cloud.activity.SuggestSubitopinionActivity;
import com.nd.android.u.cloud.activity.VersionResumeActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.GetNewVersionProgress;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.adapter.SearchFriendAdapter;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.SSOBindWeibo;
import com.nd.rj.common.util.ProgressTask;
import com.nd.teamfile.service.FileService;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;

public class SettingFragment_Setting extends Fragment implements SearchFriendAdapter.ListStatusListener{

	/**
	 * Set by the context constructor or by onAttach; both fields always refer to the same Activity
	 * object.
	 */
	private Context mContext;
	private Activity mActivity;
	
    private TextView newver_tx = null;
    /**
     * A TextView used only as a "new version" marker, shown or hidden by initComponentValue,
     * handler_CMD_Suggest and myHandler.
     */
    private TextView newver_image = null;
    private TextView logout = null;
    private TextView m_tvWeibo = null;
    private RelativeLayout logoff_layout = null;
    private TextView usernameText = null;
    private TextView unitnameText = null;
    private RelativeLayout version_resume_layout = null;
    private RelativeLayout suggestsubitopinion_layout = null;
    private RelativeLayout helpupdate_layout = null;
    private RelativeLayout aboutsoftware_layout = null;
    private RelativeLayout commonsettings_layout = null;
    private RelativeLayout homepage_layout = null;
    private RelativeLayout changepwd_layout = null;
    private RelativeLayout more_soft_layout = null;
    private RelativeLayout switchidentitie_layout = null;
    private RelativeLayout weiboLayout = null;
    
    private Button m_btnWeiboControl = null;
    /**
     * Badge that is hidden once LoginManager reports the test detail as read for the current uid;
     * nothing here makes it visible again.
     */
    private ImageView m_ivNew = null;
    
    private View view;
    
    /**
     * Stays null until the user starts a bind in controlWeibo; bindedWeibo and myOnActivityResult
     * do nothing while it is null.
     */
    private SSOBindWeibo mSSOBindWeibo;
    
    /**
     * The cast throws ClassCastException if the context is not an Activity.
     */
    public SettingFragment_Setting(Context context){
    	mContext = context;
    	mActivity = (Activity) context;
    }

    /**
     * Used when the framework re-creates the fragment; the context fields are then filled in by
     * onAttach.
     */
    public SettingFragment_Setting(){
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces any values set by the constructor, so the attached activity always wins.
        mContext = activity;
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initComponent must run first, because initEvent and initComponentValue dereference the
        // fields it looks up and would throw NullPointerException on the nulls otherwise.
        view = inflater.inflate(R.layout.setting_manager, container, false);
        initComponent();
        initEvent();
        initComponentValue();
        return view;
	}
    protected void initComponent() {
        switchidentitie_layout = (RelativeLayout) view.findViewById(R.id.switchidentitie_layout);
        version_resume_layout = (RelativeLayout) view.findViewById(R.id.version_resume_layout);
        suggestsubitopinion_layout = (RelativeLayout) view.findViewById(R.id.suggestsubitopinion_layout);
        helpupdate_layout = (RelativeLayout) view.findViewById(R.id.helpupdate_layout);
        aboutsoftware_layout = (RelativeLayout) view.findViewById(R.id.aboutsoftware_layout);
        m_ivNew = (ImageView)view.findViewById(R.id.test_info_new_icon);
		// If the detail has not been read, the badge keeps the visibility it has in the layout.
		if(LoginManager.ReadTestDetailAlready(mContext,GlobalVariable.getInstance().getUid())){
        	m_ivNew.setVisibility(View.GONE);
		}
		commonsettings_layout = (RelativeLayout) view.findViewById(R.id.commonsettings_layout);
		logoff_layout = (RelativeLayout) view.findViewById(R.id.logoff_layout);
		homepage_layout = (RelativeLayout) view.findViewById(R.id.homepage_layout);
		changepwd_layout = (RelativeLayout) view.findViewById(R.id.changepwd_layout);
		more_soft_layout = (RelativeLayout) view.findViewById(R.id.more_soft_layout);
		newver_image = (TextView) view.findViewById(R.id.newver_image);
		usernameText =(TextView) view.findViewById(R.id.configmanager_tx_myname);
		logout = (TextView) view.findViewById(R.id.login_out);
		newver_tx = (TextView) view.findViewById(R.id.newver_tx);
		m_tvWeibo = (TextView)view.findViewById(R.id.my_contact_tv_weibo);
		m_btnWeiboControl = (Button)view.findViewById(R.id.my_contact_btn_control);
		unitnameText =(TextView) view.findViewById(R.id.configmanager_tx_unitname);
		weiboLayout = (RelativeLayout)view.findViewById(R.id.my_contact_rl_weibo);
	}
	protected void initEvent() {
        helpupdate_layout.setOnClickListener(myOnclicklistener);
        suggestsubitopinion_layout.setOnClickListener(myOnclicklistener);
        aboutsoftware_layout.setOnClickListener(myOnclicklistener);
        commonsettings_layout.setOnClickListener(myOnclicklistener);
        logoff_layout.setOnClickListener(myOnclicklistener);
        homepage_layout.setOnClickListener(myOnclicklistener);
        changepwd_layout.setOnClickListener(myOnclicklistener);
        more_soft_layout.setOnClickListener(myOnclicklistener);
        version_resume_layout.setOnClickListener(myOnclicklistener);
        switchidentitie_layout.setOnClickListener(myOnclicklistener);
        logout.setOnClickListener(myOnclicklistener);
        m_btnWeiboControl.setOnClickListener(myOnclicklistener);
        weiboLayout.setOnClickListener(myOnclicklistener);
        // This row is not kept in a field; it is only looked up here to attach the listener.
        view.findViewById(R.id.app_layout).setOnClickListener(myOnclicklistener);
	}
	
	@Override
	public boolean canToLoadHeader() {
		return false;
	}
	
	protected void initComponentValue() {
        BindUser user = GlobalVariable.getInstance().getCurrentUser();
        if (user != null){
            // The unit name is set only when it is non-empty, so otherwise the label keeps its
            // earlier or layout text.
            usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
            if (!TextHelper.isEmpty(user.getUnitname()))
                unitnameText.setText(user.getUnitname());
        }
        //有新版本
        if (PubFunction.isNewVersion(mContext)) {
            newver_image.setVisibility(View.VISIBLE);
        }
        else {
            newver_image.setVisibility(View.GONE);
        }
        //显示新版本号
        String versonname = PubFunction.getAppVersionName(mContext);
        // An empty or null version name leaves the label untouched; otherwise the label is cleared
        // and rebuilt from "V" plus at most 12 characters. For example, "1.0.0.1234567890" (16
        // characters) is cut to "1.0.0.123456" and shown as "V1.0.0.123456".
        if (! TextHelper.isEmpty(versonname)){
            newver_tx.setText("");
            newver_tx.append("V");
            if (versonname.length() > 12){
                newver_tx.append( versonname.substring(0,12) );
            }else{
                newver_tx.append(versonname);
            }
        }
        // 绑定情况
        Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(mContext);
        // A missing stored token means no Weibo account is bound, so the button offers binding;
        // otherwise it shows the bound nickname and offers unbinding.
        if (token == null) {
            m_tvWeibo.setText("");
            m_btnWeiboControl.setText(getString(R.string.bind));
        } else {
            m_tvWeibo.setText(token.getNickName());
            m_btnWeiboControl.setText(getString(R.string.logout));
        }
    }
	
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
	public void onResume()
	{
		super.onResume();
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Re-reads the user, version and binding state; this is valid only after onCreateView, since
     * it uses the view fields.
     */
    public void onActivityStart() {
        // 显示新版本号
        initComponentValue();
    }
    
    /**
     * Only hides the badge; it never shows it again if it was already hidden.
     */
    public void onActivityResume() {
        if(LoginManager.ReadTestDetailAlready(mContext, GlobalVariable.getInstance().getUid())){
        	m_ivNew.setVisibility(View.GONE);
		}
        
    }
    
    /**
     * In-progress state while the nickname is fetched; the button is disabled so it cannot be
     * pressed twice, and it is enabled again by the success path, the error path or the cancel
     * path.
     */
    private void doBindingWeibo() {
        m_tvWeibo.setText(getString(R.string.getting_weibo_nick_name));
        m_btnWeiboControl.setText(getString(R.string.logout));
        m_btnWeiboControl.setEnabled(false);
    }
    
    /**
     * Puts the screen back into the unbound state and enables the button again.
     */
    private void doBindWeiboErr() {
        m_tvWeibo.setText("");
        m_btnWeiboControl.setText(getString(R.string.bind));
        m_btnWeiboControl.setEnabled(true);
        Toast.makeText(mContext, getString(R.string.bind_sina_weibo_error), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Receives the codes from SSOBindWeibo, which gets this handler in controlWeibo. The codes are
     * -1 for error, 0 for binding under way, 1 for authorized, 2 to refresh the label from the
     * stored token, and -2 for cancelled. Handler() binds to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                doBindWeiboErr();
                break;
            case 0:
                doBindingWeibo();
                break;
            case 1:
                //显示绑定成功昵称
                bindedWeibo();
                break;
            case 2:
                // This code refreshes only the nickname and enables the button; the button text
                // stays as it was.
                Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(mContext);
                if (token == null) {
                    m_tvWeibo.setText("");
                }
                else {
                    m_tvWeibo.setText(token.getNickName());
                }
                m_btnWeiboControl.setEnabled(true);
                break;
            case -2:
                //取消绑定
                m_tvWeibo.setText("");
                m_btnWeiboControl.setText(getString(R.string.bind));
                m_btnWeiboControl.setEnabled(true);
                Toast.makeText(mContext, getString(R.string.bind_sina_weibo_cancel), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * The host activity must call this from its own onActivityResult; results that arrive before
     * any bind has started are dropped.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSSOBindWeibo != null) {
            mSSOBindWeibo.myOnActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * @description:绑定成功
     */
    private void bindedWeibo() {
        if(mSSOBindWeibo != null) {
            // doInBackground returns 0 only when the token is valid and Manager accepts the uid,
            // and 1 otherwise. doSuccess and doFail update the UI for these two results.
            ProgressTask task = new ProgressTask(mContext, R.string.binding_sina_weibo) {
                // A new empty token is created for each bind task and filled in off the UI thread.
                Oauth2AccessTokenEx token = new Oauth2AccessTokenEx();
                protected void doSuccess() {
                    m_tvWeibo.setText(mSSOBindWeibo.getNickName());
                    m_btnWeiboControl.setText(getString(R.string.logout));
                    m_btnWeiboControl.setEnabled(true);
                }
                protected void doFail(int result) {
                    doBindWeiboErr();
                }
                protected Integer doInBackground(Void... arg0) {
                    token.setToken(mSSOBindWeibo.getWeiboToken());
                    token.setSinaUid(mSSOBindWeibo.getWeiboUID());
                    token.setExpiresTime(mSSOBindWeibo.getExpireTime());
                    token.setNickName(mSSOBindWeibo.getNickName()); //设置weibo昵称
                    // The refresh token is copied only when it is non-null and non-empty.
                    if (mSSOBindWeibo.getRefreshToken() != null)
                    	if (mSSOBindWeibo.getRefreshToken().length() != 0)
                    		token.setRefreshToken(mSSOBindWeibo.getRefreshToken());
                    if (token.isSessionValid()) {
                        // Long.parseLong throws NumberFormatException if the Weibo uid is not a
                        // decimal number.
                        if (Manager.getInstance(mContext).setSinaUid(token, Long.parseLong(mSSOBindWeibo.getWeiboUID()))) {
                            // The token is saved locally only after Manager accepts the uid, so a
                            // rejected bind leaves no stored token behind.
                            GlobalSetting.setOauth2AccessToken(mContext, token);
                            return 0;
                        }
                        else {
                            return 1;
                        }
                    }
                    else {
                        return 1;
                    }
                }
            };
            task.execute();
        }
    }
    
    /**
     * Repeats the new-version marker logic from initComponentValue without touching the other
     * labels.
     */
    public void handler_CMD_Suggest(){
		//有新版本
        if (PubFunction.isNewVersion(mContext)){
            newver_image.setVisibility(View.VISIBLE);
        }
        else{
            newver_image.setVisibility(View.GONE);
        }
    }
    
    protected void eixtSys() {
    	// Shows SysExitDialog built from the current context.
    	AlertDialog dialog = new SysExitDialog(mContext).create();
        dialog.show();
    }

    private void controlWeibo() {
        // Acts as a toggle: a stored token means unbind in the background, and no token means
        // start SSO binding.
        Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(mContext);
        if (token != null) {
        	//flurry
        	FlurryAgent.onEvent("微博解绑");
            //已经绑定
            ProgressTask task = new ProgressTask(mContext, R.string.disbinding_sina_weibo) {
                protected Integer doInBackground(Void... arg0) {
                    // The local token is deleted only when Manager reports the server-side uid was
                    // cleared; on failure the binding and the labels stay as they are.
                    if (Manager.getInstance(mContext).setSinaUid(null, 0L)) {
                        GlobalSetting.deleteOauth2AccessToken(mContext);
                        return 0;
                    }
                    else {
                        return 1;
                    }
                }
                // The button was not disabled on this path, so only its text and the nickname
                // change.
                protected void doSuccess() {
                    m_tvWeibo.setText("");
                    m_btnWeiboControl.setText(getString(R.string.bind));
                }
                protected void doFail(int result) {
                    Toast.makeText(mContext, getString(R.string.disbind_sina_weibo_fail), Toast.LENGTH_LONG).show();
                }
            };
            task.execute();
        }
        else {
        	//flurry
        	FlurryAgent.onEvent("微博绑定");
            //  未绑定
            CookieSyncManager.createInstance(mContext);
            CookieManager cookieManager = CookieManager.getInstance();
            //清空上次保存的授权信息
            cookieManager.removeAllCookie();
            // The parent of the host activity is passed in, so this relies on the host being
            // embedded in a parent activity; getParent returns null otherwise. The handler makes
            // SSOBindWeibo's results arrive as the codes handled above.
            mSSOBindWeibo = new SSOBindWeibo(mActivity.getParent(), handler);
            mSSOBindWeibo.beginSSOBind();
        }
    }
    
    /**
     * One listener serves every registered view and dispatches on its id; the Intent is created
     * for each click but only some branches use it.
     */
    protected View.OnClickListener myOnclicklistener = new View.OnClickListener()    {
    	@Override
        public void onClick(View v) {
        	int viewId = v.getId();
            Intent intent = new Intent();
            switch (viewId) {
            case R.id.unit_layout:
                //点击进入单位详情界面
                intent.setClass(mContext, OrgDetailActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.app_layout:
            	//flurry
            	FlurryAgent.onEvent("我的应用");
            	goTo(MainAppActivity.class);
            	break;
            case R.id.suggestsubitopinion_layout:
            	//flurry
            	FlurryAgent.onEvent("建议反馈");
            	goTo(SuggestSubitopinionActivity.class);
            	break;
            case R.id.helpupdate_layout:
            	//flurry
            	FlurryAgent.onEvent("我的应用");
            	//检查更新
            	GetNewVersionProgress upgrade = new GetNewVersionProgress(mActivity, myHandler, R.string.check_version);
            	// The version check reports through myHandler, which reacts only to message code
            	// 1.
            	upgrade.Execute();
            	break;
            case R.id.aboutsoftware_layout:
            	//flurry
            	FlurryAgent.onEvent("关于软件");
                intent.setClass(mContext, HelpUpdateActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.commonsettings_layout:
            	//flurry
            	FlurryAgent.onEvent("通用设置");
            	goTo(CommonSettingActivity.class);
            	break;
            case R.id.version_resume_layout:
            	//flurry
            	FlurryAgent.onEvent("版本履历");
            	goTo(VersionResumeActivity.class);
            	break;
            case R.id.logoff_layout:
            	//flurry
            	FlurryAgent.onEvent("注销");
            	// When online, the login screen gets the clearmem extra; when offline, the login
            	// stop flag is set instead.
            	if (IMSGlobalVariable.getInstance().isOnline()) {
                    intent.putExtra("clearmem", true);
                }else {
                    GlobalVariable.getInstance().setLoginStopFlag(true);
                }
            	// Logout cleanup runs, and the identity-change broadcast is sent, before the login
            	// screen starts and the host activity finishes.
            	LoginManager.doAfterLogout(mContext);
                
                // If LoginActivity is already in the task, the activities above it are finished
                // instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                intent.setClass(mContext, LoginActivity.class);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(FileService.ACTION_CHANGE_IDENTIFY));
                startActivity(intent);
                mActivity.finish();
                
                break;
            case R.id.homepage_layout:
            	//flurry
            	FlurryAgent.onEvent("个人主页");
            	PubFunction.toTweetProfileActivity(mContext, GlobalVariable.getInstance().getUid());
            	break;
            case R.id.changepwd_layout:
            	//flurry
            	FlurryAgent.onEvent("修改密码");
            	intent.setClass(mContext,JoinOrgActivity_modify_psw.class);
                mContext.startActivity(intent);
                break;
            case R.id.more_soft_layout:
            	intent.setClass(mContext,SoftwareRecommend.class);
                mContext.startActivity(intent);
                break;
            case R.id.switchidentitie_layout:
            	//flurry
            	FlurryAgent.onEvent("切换单位");
                //切换身份
                intent.setClass(mContext,IdentityselectActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.login_out: {
            	//flurry
            	FlurryAgent.onEvent("退出程序");
                //退出程序
                eixtSys();
            }
            break;
            // The whole Weibo row and its button both run the same bind/unbind toggle.
            case R.id.my_contact_rl_weibo:
            case R.id.my_contact_btn_control:
                controlWeibo();
                break;
            default:
            	break;
            }
        }
    };
    
    /**
     * Starts the given activity with an explicit intent through the fragment, using the attached
     * activity as the source.
     */
    protected void goTo(Class<?> cls) {
        Intent intent = new Intent(mActivity, cls);
        startActivity(intent);
    }
    

    /**
     * Message code 1 from the version check means a newer version exists: the marker is shown,
     * PubFunction.saveNewVersion is called, and a process-complete notice is broadcast; all other
     * codes are ignored.
     */
    private Handler myHandler = new Handler() {//处理线程消息
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                newver_image.setVisibility(View.VISIBLE);
                PubFunction.saveNewVersion(mContext);
                
                SendBroadcastMsg.getInstance().sendNotifyProcessComplete(3011);
                
            }
        }
    };
}
