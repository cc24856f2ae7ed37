/*
 * Base login screen that resets global session state on creation, shows the header with the app
 * name and no back button, and reacts to the login library through two callback objects. After
 * login, myprocesslistener sends a user without a binding to identity selection and a bound user
 * to the main frame. myloginprocesslistener hands the login check to LoginManager. When an account
 * is removed, it deletes that user's rows from each DAO, the chat history and, for the current
 * user, their folder on external storage. Helper methods clear saved accounts through a dialog and
 * shut the process down.
 */
package com.nd.android.u.cloud.ui.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.activity.IdentityselectActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.TextHelper;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.cloud.service.ServiceReceiver;
import com.nd.android.u.cloud.ui.dialog.ClearAccountDialog;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.oap.sass.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;

import java.io.File;
import java.util.ArrayList;

public class LoginBaseActivity extends HeaderActivity{
	
	protected static final String TAG="LoginActivity";
		
	protected StringBuilder msFirstLogin = new StringBuilder();
	
	protected EditText etAccount;
	protected EditText etPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This runs first so that no earlier user, expiry or forced-offline state carries into
		// this login. Reconnecting on network change stays blocked until lunchMainActivity or
		// onDestroy lifts it.
		GlobalVariable.getInstance().setCurrentUser(null);
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(true);
		IMSGlobalVariable.getInstance().setIdentityExpired(false);
		IMSGlobalVariable.getInstance().setForceOffline(false);
		IMSGlobalVariable.getInstance().setUid(0L);
		NotificationMsg.getInstance().cancelNotify();
		
		// When the caller sets the clearmem extra to true, GlobalVariable is cleared on a
		// background thread.
		if(this.getIntent().getBooleanExtra("clearmem", false)){
			clearAcountTask();
		}
		
		// These are the HeaderActivity versions, called directly, so subclass overrides of these
		// hooks are bypassed here. They must run before leftBtn and titleText are used.
		super.initComponent();
		super.initEvent();
		leftBtn.setVisibility(View.GONE);
		titleText.setText(getString(com.nd.weibo.R.string.app_name));
	}

	/**
	 * ClearAccountDialog receives this handler in clearAccount. Message code 1 blanks both fields,
	 * and any other code is ignored, so etAccount and etPassword must already be set.
	 */
	protected Handler myclearAccountHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 清楚账号
				etAccount.setText("");
				etPassword.setText("");
				break;
			}
		}
	};
	
	protected NdMiscCallbackListener.IProcessListener myprocesslistener = new NdMiscCallbackListener.IProcessListener() {
		@Override
		public void onBeforeFinishLoginProcess(UserInfo user) {

			// A null user matches neither branch, so nothing happens.
			if(user != null && LoginManager.isNotBinding(user)){
				ToastUtils.display(LoginBaseActivity.this, LoginBaseActivity.this.getString(R.string.no_bind));
				lunchAddOrgActivity(user);
				// Returning here skips the platform update that bound users get.
				return;
			}
			else if(user!=null){
				CallPlatformIImpl.getInstance().getupdateAndlogin();
				
				lunchMainActivity();
			}
		}
		@Override
		public void onFinishLoginProcess(UserInfo userinfo) {
			
		}
	};

	protected void lunchMainActivity() {
		// This lifts the reconnect block set in onCreate once login has succeeded.
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
		Intent intent=new Intent();
		intent.setClass(LoginBaseActivity.this, MainFrameActivty.class);
		intent.putExtra("id", 0);
		startActivity(intent);
		// Finishing takes the login screen off the back stack, so Back from the main frame does
		// not return to it.
		LoginBaseActivity.this.finish();
	}
	
	protected NdMiscCallbackListener.ILoginProcessListener myloginprocesslistener=new NdMiscCallbackListener.ILoginProcessListener() {
		
		@Override
		public boolean onLoginProcess(UserInfo  user) {
			return LoginManager.onLoginProcess(user);
		}
		
		@Override
		public void onDeleteUser(UserInfo user){
			if(user != null){
				// Most tables are keyed by getOapUid; the album table uses getUapUid instead.
				long uid = user.getOapUid();
				DaoFactory.getInstance().getUserInfoDAO().deleteUserInfo(uid);
				DaoFactory.getInstance().getFriendRelationDao().deleteFriendRelation(uid);
				DaoFactory.getInstance().getHeadImageDao().deleteHeadImage(uid);
				DaoFactory.getInstance().getOapAppDao().deleteOapApp(uid);
				DaoFactory.getInstance().getOapClassDao().deleteOapClass(uid);
				DaoFactory.getInstance().getOapClassRelationDao().deleteClassRelation(uid);
				DaoFactory.getInstance().getOapDepartDao().deleteDeparts(uid);
				DaoFactory.getInstance().getOapFriendGroupDao().deleteFriendGroups(uid);
				DaoFactory.getInstance().getOapGroupDao().deleteGroups(uid, 0);
				DaoFactory.getInstance().getOapGroupDao().deleteGroups(uid, 3);
				DaoFactory.getInstance().getOapGroupRelationDao().deleteGroupRelations(uid);
				DaoFactory.getInstance().getOapUnitDao().deleteUnits(uid);
				DaoFactory.getInstance().getOapUnitRelationDao().deleteUnitRelation(uid);
				DaoFactory.getInstance().getOapUserDao().deleteUser(uid);
				DaoFactory.getInstance().getAlbumDao().deleteAlbum(user.getUapUid());
				DaoFactory.getInstance().getVisitorDao().deleteVisitor(uid);
				DaoFactory.getInstance().getTagDao().deleteTag(uid);
				DaoFactory.getInstance().getMessageInfodao().deleteMessageInfo(uid);
				DaoFactory.getInstance().getSmsQueryDetailDAO().deleteSmsQueryDetail(uid);
				ChatConfiguration.clearChatHistory(uid);
				
				//清除当前用户的目录
				try {
					File sdCardDir = Environment.getExternalStorageDirectory();
					// The folder is removed only for the user who is currently logged in, at
					// Configuration.PATH/username under external storage, and only when that name
					// is not empty.
					if(uid == GlobalVariable.getInstance().getUid()) {
						String username = GlobalVariable.getInstance().getCurrentUserName();
						if(!TextHelper.isEmpty(username)){
							File dir = new File(sdCardDir, Configuration.PATH+"/"+username);
							CommUtil.deleteDir(dir);
						}
					}
				} catch(Exception e){
					
				}
			}
		}
	};

	/**
	 * These empty overrides make these command handlers do nothing on the login screen.
	 */
	@Override
	public void handler_CMD_5502(){

	}

	@Override
	public void handler_CMD_33(){

	}
	
	protected void clearAcountTask() {
	
		// 异步操作
		new Thread() {
			// This runs off the main thread; a failure is only printed and does not reach the
			// caller.
			public void run() {
	
				try {
					GlobalVariable.getInstance().clear();
					// 清除账户以及相关信息
					
				} catch (Exception e) {
					e.printStackTrace();
	
				}
	
			}
	
		}.start();
	}
	
	protected void lunchAddOrgActivity(UserInfo user) 
	{
		// The user's configuration is kept, while the current user and the bound-user list are
		// cleared before identity selection opens.
		GlobalVariable.getInstance().setSysconfiguration(user);
		GlobalVariable.getInstance().setCurrentUser(null);
		GlobalVariable.getInstance().setBind_users_list(null);
		Intent intent = new Intent();
		intent.putExtra("loginFrom",true);
		intent.setClass(LoginBaseActivity.this, IdentityselectActivity.class);
		startActivity(intent);
		finish();

	}
	// 清除系统资源
	protected void clearSysResource() {
		// 1.关闭保活
		IMSUtils.stopKeepAlives(OapApplication.getContext(), ServiceReceiver.class, Configuration.ACTION_KEEPALIVE);
		// The service and keep-alive are stopped and tracked activities closed before exit,
		// because System.exit below ends the process.
		StackManager.closeActivitys();
		GlobalVariable.getInstance().setSysExists(false);
		Intent serviceIntent = new Intent(LoginBaseActivity.this, ReceiveMessageService.class);
		stopService(serviceIntent);
		GlobalVariable.getInstance().setSysExists(false);
		
		System.exit(0);
	
	}

	// 清楚所有用户
	protected void clearAccount() {
		// The dialog appears only when the login library has at least one saved account; otherwise
		// nothing happens.
		ArrayList<UserInfo> userList = LoginPro.
		getInstance(LoginBaseActivity.this).getUserList();
		if (userList != null && userList.size() > 0) {
			// 所有帐号清楚dialog
			ClearAccountDialog clearAcountDialog = new ClearAccountDialog(
			LoginBaseActivity.this, myclearAccountHandler);

			AlertDialog pAlertDialog = clearAcountDialog.create();
			pAlertDialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// This lifts the reconnect block even when the screen closes without a successful login.
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
		super.onDestroy();
	}
	
}
