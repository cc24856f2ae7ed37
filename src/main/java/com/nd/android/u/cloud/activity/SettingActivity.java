/*
 * Shows the settings screen, fills it with the current user, app version and Weibo binding state,
 * and sends each tap on a row to one shared click listener. onCreate finds the views and attaches
 * the listener. onResume reloads the displayed values, so changes made in other screens appear
 * when the user returns. Weibo binding runs as a chain: controlWeibo starts an SSOBindWeibo that
 * reports through handlerWeibo, and bindedWeibo or the unbind task then updates the server and the
 * locally stored token in a background ProgressTask. The version check posts its result to
 * myHandler, and logout clears state before returning to LoginActivity.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.GetNewVersionProgress;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.util.SSOBindWeibo;
import com.nd.rj.common.util.ProgressTask;
import com.nd.teamfile.service.FileService;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;

public class SettingActivity extends BaseReceiverFragmentActivity {

	// 版本号控件
	private TextView newver_tx = null;
	// 注销操作
	private RelativeLayout logoff_layout = null;
	// 版本履历
	private RelativeLayout version_resume_layout = null;
	// 建议反馈
	private RelativeLayout suggestsubitopinion_layout = null;
	// 升级
	private RelativeLayout helpupdate_layout = null;
	// 关于
	private RelativeLayout aboutsoftware_layout = null;
	// 通用设置
	private RelativeLayout commonsettings_layout = null;
	// 个人首页
	private RelativeLayout homepage_layout = null;
	// 修改登录密码
	private RelativeLayout changepwd_layout = null;
	// 更多软件
	private RelativeLayout more_soft_layout = null;
	// 切换单位
	private RelativeLayout switchidentitie_layout = null;
	/**
	 * Despite being a TextView, this is the new-version marker that initComponentValue,
	 * handler_CMD_Suggest and myHandler show or hide.
	 */
	private TextView newver_image = null;

	// 组织单位名称
	private TextView unitnameText;
	private TextView usernameText;
	private TextView logout = null;
	private TextView tvRefresh;

	private ImageView m_ivNew;

	// 微博控件
	private TextView m_tvWeibo;
	private Button m_btnWeiboControl;
	/**
	 * Stays null until a bind is started in controlWeibo; bindedWeibo and myOnActivityResult do
	 * nothing while it is null.
	 */
	private SSOBindWeibo mSSOBindWeibo;
	private RelativeLayout weiboLayout;

	// 控制刷新提示的显示与隐藏
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 hides the refresh hint and what 1 shows it; any other code is ignored.
			switch (msg.what) {
			case 0:
				tvRefresh.setVisibility(View.INVISIBLE);
				break;
			case 1:
				tvRefresh.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener clickRefresh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initComponent looks up views, and initComponent must run
		// before initEvent, or the listener would be attached to null views.
		setContentView(R.layout.setting);
		initComponent();
		initEvent();

	}

	@Override
	protected void initComponent() {
        tvRefresh = (TextView)findViewById(R.id.tvRefresh);
        tvRefresh.setOnClickListener(clickRefresh);
		switchidentitie_layout = (RelativeLayout) findViewById(R.id.switchidentitie_layout);
		version_resume_layout = (RelativeLayout) findViewById(R.id.version_resume_layout);
		suggestsubitopinion_layout = (RelativeLayout) findViewById(R.id.suggestsubitopinion_layout);
		helpupdate_layout = (RelativeLayout) findViewById(R.id.helpupdate_layout);
		aboutsoftware_layout = (RelativeLayout) findViewById(R.id.aboutsoftware_layout);
		m_ivNew = (ImageView) findViewById(R.id.test_info_new_icon);
		// The new-info icon is hidden once LoginManager reports that the current uid has already
		// read the test details; otherwise it keeps its layout visibility.
		if (LoginManager.ReadTestDetailAlready(this, GlobalVariable
				.getInstance().getUid())) {
			m_ivNew.setVisibility(View.GONE);
		}
		commonsettings_layout = (RelativeLayout) findViewById(R.id.commonsettings_layout);
		logoff_layout = (RelativeLayout) findViewById(R.id.logoff_layout);
		homepage_layout = (RelativeLayout) findViewById(R.id.homepage_layout);
		changepwd_layout = (RelativeLayout) findViewById(R.id.changepwd_layout);
		more_soft_layout=(RelativeLayout) findViewById(R.id.more_soft_layout);
		newver_image = (TextView) findViewById(R.id.newver_image);
		usernameText = (TextView) findViewById(R.id.configmanager_tx_myname);
		logout = (TextView) findViewById(R.id.login_out);
		newver_tx = (TextView) findViewById(R.id.newver_tx);

		// 微博
		m_tvWeibo = (TextView) this.findViewById(R.id.my_contact_tv_weibo);
        m_btnWeiboControl = (Button) this.findViewById(R.id.my_contact_btn_control);

        unitnameText = (TextView) findViewById(R.id.configmanager_tx_unitname);
		weiboLayout = (RelativeLayout) this.findViewById(R.id.my_contact_rl_weibo);

	}
	@Override
	protected void initComponentValue() {

        // With no current user, the name and unit fields keep whatever text they already had.
        BindUser curUser =  GlobalVariable.getInstance().getCurrentUser();
        if (curUser!= null){
            usernameText.setText(TextHelper.getFliteStr(curUser.getUsername()));
            // The unit name is only overwritten when it is non-empty, so a blank unit never clears
            // an earlier value.
            if(!TextHelper.isEmpty(curUser.getUnitname())) {
                unitnameText.setText(curUser.getUnitname());
            }
        }

		// 升级操作
		if (PubFunction.isNewVersion(this)) {
			newver_image.setVisibility(View.VISIBLE);

		} else {
			newver_image.setVisibility(View.GONE);
		}

		String sVersonName = PubFunction.getAppVersionName(this);
	// 当前软件版本
		if (!TextHelper.isEmpty(sVersonName)) {
			// The text is rebuilt as "V" plus at most 12 characters of the version name, e.g.
			// "1.0.0.1234567890" (16 characters) becomes "V1.0.0.123456"; an empty version name
			// leaves the old text.
			newver_tx.setText("");
			newver_tx.append("V");
			if(sVersonName.length()>12) {
                newver_tx.append(sVersonName.substring(0, 12));
            }else{
                newver_tx.append(sVersonName);
            }
		}

		// 微博绑定状态
		Oauth2AccessTokenEx accessToken = GlobalSetting.getOauth2AccessToken(this );
		if(accessToken ==null ){
			m_tvWeibo.setText("");
            m_btnWeiboControl.setText(getString(R.string.bind));
		}else{
            m_tvWeibo.setText( accessToken.getNickName() );
            m_btnWeiboControl.setText(  getString(R.string.logout) );
		}
	}
    @Override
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
		weiboLayout.setOnClickListener( myOnclicklistener);

	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		initComponentValue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handler_CMD_Suggest() {
		// Re-evaluates the same version flag that initComponentValue checks, so the marker follows
		// the latest stored state.
		if (PubFunction.isNewVersion(this)) {
			newver_image.setVisibility(View.VISIBLE);

		} else {
			newver_image.setVisibility(View.GONE);
		}

	}

	@Override
	public void handler_CMD_GETAPPINFO() {

	}
	/**
	 * 区分按键，并做出对应的操作 myOnclicklistener(这个是点击监听)
	 */
	protected View.OnClickListener myOnclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A fresh Intent is built on every click but is only used by the branches that start
			// an activity.
			int vId = v.getId();
			Intent intent = new Intent();
			switch (vId) {
			case R.id.logoff_layout:
                FlurryAgent.onEvent("注销");
				// When online, LoginActivity receives a clearmem extra; when offline, the global
				// stop flag is set so that a login still in progress is halted instead.
				if (IMSGlobalVariable.getInstance().isOnline()) {
					intent.putExtra("clearmem", true);
				} else {
					// 停止登录
					GlobalVariable.getInstance().setLoginStopFlag(true);
				}
				LoginManager.doAfterLogout(SettingActivity.this);
				// CLEAR_TOP together with finish() drops the activities above LoginActivity if it
				// is already in the stack, so Back does not return to the logged-out screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SettingActivity.this, LoginActivity.class);
				// 发送本地广播，通知身份已切换
				LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent(FileService.ACTION_CHANGE_IDENTIFY));
				startActivity(intent);
                finish();
				break;
			case R.id.helpupdate_layout:
                FlurryAgent.onEvent("我的应用");
                // The check reports back through myHandler, where what 1 shows the new-version
                // marker.
                GetNewVersionProgress upgrade = new GetNewVersionProgress(SettingActivity.this, myHandler, R.string.check_version);
                upgrade.Execute();
				break;
			case R.id.suggestsubitopinion_layout:
                FlurryAgent.onEvent("建议反馈");
                goTo(SuggestSubitopinionActivity.class);
				break;
			case R.id.aboutsoftware_layout:
                FlurryAgent.onEvent("关于软件");
				intent.setClass(SettingActivity.this, HelpUpdateActivity.class);
				startActivity(intent);
				break;
			case R.id.commonsettings_layout:
                FlurryAgent.onEvent("通用设置");
                goTo(CommonSettingActivity.class);
				break;
			case R.id.app_layout:
                FlurryAgent.onEvent("我的应用");
				goTo(MainAppActivity.class);
				break;
			case R.id.version_resume_layout:
                FlurryAgent.onEvent("版本履历");
                goTo(VersionResumeActivity.class);
				break;
			case R.id.homepage_layout:
                FlurryAgent.onEvent("个人主页");
                PubFunction.toTweetProfileActivity(SettingActivity.this, GlobalVariable
                        .getInstance().getUid());
				break;
			case R.id.login_out:
                FlurryAgent.onEvent("退出程序");
				eixtSys();
				break;
			case R.id.changepwd_layout:
                FlurryAgent.onEvent("修改密码");
				intent.setClass(SettingActivity.this,JoinOrgActivity_modify_psw.class);
				startActivity(intent);
				break;
			case R.id.more_soft_layout:
				intent.setClass(SettingActivity.this,
						SoftwareRecommend.class);
				startActivity(intent);
				break;
			case R.id.switchidentitie_layout:
                FlurryAgent.onEvent("切换单位");
				intent.setClass(SettingActivity.this,
						IdentityselectActivity.class);
				startActivity(intent);
				break;
			case R.id.unit_layout:
				intent.setClass(SettingActivity.this, OrgDetailActivity.class);
				startActivity(intent);
				break;
			// 微博
			case R.id.my_contact_btn_control:
			case R.id.my_contact_rl_weibo:
				controlWeibo();
				break;
			default:
				break;
			}

		}
	};
	// 检测到新版本后显示提示并发送处理完成通知
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// what 1 means a newer version was found: the marker is shown, the result is stored
			// through PubFunction.saveNewVersion, and the completion notification is broadcast.
			case 1:
				newver_image.setVisibility(View.VISIBLE);
				PubFunction.saveNewVersion(SettingActivity.this);
				SendBroadcastMsg.getInstance().sendNotifyProcessComplete(3011);
				break;
			default:
				break;		
			}
		}
	};

	/**
	 * This handler is passed to SSOBindWeibo in controlWeibo, which reports its progress through
	 * it. Code 1 (authorized) starts bindedWeibo, 0 shows the in-progress state, -1 shows the
	 * error, -2 resets to unbound after a cancel, and 2 reloads the nickname from the stored token
	 * and re-enables the button.
	 */
	private Handler handlerWeibo =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					bindedWeibo();
					break;
				case 0:
					doBindingWeibo();
					break;

				case -1:
					doBindWeiboErr();
					break;

                case -2:
                    m_tvWeibo.setText("");
                    m_btnWeiboControl.setText(  getString(R.string.bind) );
                    m_btnWeiboControl.setEnabled(true);
                    Toast.makeText(SettingActivity.this, getString(R.string.bind_sina_weibo_cancel), Toast.LENGTH_LONG).show();
                    break;

				case 2:
					Oauth2AccessTokenEx accessToken = GlobalSetting.getOauth2AccessToken(SettingActivity.this );
					if(accessToken ==null ){
						m_tvWeibo.setText("");
					}else{
						m_tvWeibo.setText( accessToken.getNickName() );
					}
					m_btnWeiboControl.setEnabled(true);
					break;
				default:
					break;

			}
			super.handleMessage(msg);
		}

	};
    /**
     * The choice depends only on whether a token is stored locally: with a token it unbinds,
     * without one it starts SSO binding.
     */
    private void controlWeibo(){
        if(GlobalSetting.getOauth2AccessToken(  SettingActivity.this ) !=null){
            FlurryAgent.onEvent("微博解绑");
            ProgressTask  pTask = new  ProgressTask(this, R.string.disbinding_sina_weibo){
                @Override
                protected Integer doInBackground(Void... arg0) {
                    // The server link is cleared with a null token and uid 0. The local token is
                    // deleted only if that call succeeds, and the task returns 0 for success and 1
                    // for failure, which select doSuccess or doFail.
                    boolean b = Manager.getInstance(SettingActivity.this).setSinaUid(null, 0L);
                    if(b){
                        GlobalSetting.deleteOauth2AccessToken(SettingActivity.this );
                        return 0;
                    }
                    return 1;
                }

                @Override
                protected void doSuccess() {
                    m_tvWeibo.setText("");
                    m_btnWeiboControl.setText(  getString(R.string.bind) );
                }

                @Override
                protected void doFail(int result) {
                    Toast.makeText(SettingActivity.this, getString(R.string.disbind_sina_weibo_fail), Toast.LENGTH_LONG).show();
                }
            };
            pTask.execute();
        }else{
            FlurryAgent.onEvent("微博绑定");
            // All WebView cookies are cleared first, so an earlier web login session is not
            // carried into the authorization.
            CookieSyncManager.createInstance(SettingActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

			// The SSO flow is hosted by the parent activity, not this one, and its outcome arrives
			// through handlerWeibo.
			mSSOBindWeibo =new SSOBindWeibo(getParent(),handlerWeibo);
			mSSOBindWeibo.beginSSOBind();
        }

    }

    /**
     * Runs after SSO reports success. It copies the SSO values into a new token in the background,
     * registers it on the server and saves it locally only when both steps succeed.
     */
    private void bindedWeibo(){
        if(mSSOBindWeibo!=null){
            ProgressTask pTask = new ProgressTask(this, R.string.binding_sina_weibo) {
                Oauth2AccessTokenEx  token = new  Oauth2AccessTokenEx();
                @Override
                protected void doSuccess() {
                    m_tvWeibo.setText(   mSSOBindWeibo.getNickName() );
                    m_btnWeiboControl.setText( getString(R.string.logout) );
                    m_btnWeiboControl.setEnabled(true);
                }

                @Override
                protected void doFail(int result) {
                    doBindWeiboErr();
                }

                @Override
                protected Integer doInBackground(Void... arg0) {
                    token.setToken( mSSOBindWeibo.getWeiboToken() );
                    token.setSinaUid( mSSOBindWeibo.getWeiboUID() );
                    token.setExpiresTime( mSSOBindWeibo.getExpireTime() );
                    token.setNickName( mSSOBindWeibo.getNickName() );
                    // The refresh token is copied only when it is non-null and non-empty, so an
                    // empty value never replaces the token's default.
                    if(mSSOBindWeibo.getRefreshToken() !=null && mSSOBindWeibo.getRefreshToken().length()!=0 ){
                        token.setRefreshToken(mSSOBindWeibo.getRefreshToken());
                    }
                    // An invalid session skips the server call and returns 1. Long.parseLong
                    // requires the Weibo UID to be a numeric string.
                    if(token.isSessionValid()){
                        if(Manager.getInstance(SettingActivity.this).setSinaUid( token, Long.parseLong( mSSOBindWeibo.getWeiboUID()) )){
                            GlobalSetting.setOauth2AccessToken(SettingActivity.this,token );
                            return 0;
                        }
                    }
                    return 1;
                }
            };
            pTask.execute();
        }
    }

    /**
     * While binding is in progress, a placeholder replaces the nickname and the button is
     * disabled, so repeated taps cannot start a second bind.
     */
    private void doBindingWeibo(){
        	m_tvWeibo.setText(getString(R.string.getting_weibo_nick_name));
            m_btnWeiboControl.setText( getString(R.string.logout) );
        	m_btnWeiboControl.setEnabled(false);
    }
    /**
     * Restores the unbound look and re-enables the button, then reports the failure; this is
     * shared by handler code -1 and a failed bindedWeibo task.
     */
    private void doBindWeiboErr(){
            m_tvWeibo.setText("");
            m_btnWeiboControl.setText(  getString(R.string.bind) );
        	m_btnWeiboControl.setEnabled(true);
        	Toast.makeText(SettingActivity.this, getString(R.string.bind_sina_weibo_error), Toast.LENGTH_LONG).show();
    }
	/**
	 * 将授权结果转交给微博绑定处理
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving before any bind has started are ignored, because there is no
		// SSOBindWeibo to receive them.
		if(mSSOBindWeibo !=null){
			mSSOBindWeibo.myOnActivityResult(requestCode, resultCode, data);
		}
	}
}
