/*
 * Decides at startup whether to open the main frame or the login screen. If the global current
 * user and system configuration are still in memory, it may send a ticket login and goes straight
 * to the main frame. Otherwise, when the client is online, it reloads the configuration, user and
 * friends from storage and goes to main. When offline, it tries an automatic login from the last
 * saved account and uses LoginTask to wait until at least WATITIME ms have passed. jumptype is set
 * before that task starts and decides which screen mTaskListener opens when it finishes.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.rj.common.login.entity.UserInfo;

/**
 * 闪屏
 */
public class SplashActivity extends Activity {
	
	private final String TAG = "SplashActivity";
	
	private GenericTask mLoginTask;
	
	/**
	 * Values for jumptype. The field starts at TOMAIN.
	 */
	private final static int TOLOGIN = 0;
	/**
	 * Target values read by the switch in mLoginTaskListener; jumptype is always set by
	 * sleap2Jump* before the task starts.
	 */
	private final static int TOMAIN = 1;
	
	private boolean ticketLogin = false;
	/**
	 * Set only in the offline branch, just before isTicketLogin, so the time spent on the login
	 * attempt counts toward the wait.
	 */
	private long startTime; // 开始执行时间
	/**
	 * Minimum splash time in milliseconds. If the offline checks took 300 ms, sleepFixedTime
	 * sleeps the remaining 1500 ms.
	 */
	private final int WATITIME = 1800; // 等待时间
	private int jumptype = TOMAIN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		
		// 闪屏期间阻止网络恢复时的重连
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(true);
		// Cleared on every start so that a previous expired state does not carry over.
		IMSGlobalVariable.getInstance().setIdentityExpired(false);
		
		//创建桌面快捷方式
		PubFunction.createShortCut(this, R.drawable.uu, com.nd.weibo.R.string.app_name);
		
		// Both globals still being set means the process kept its session, so login data need not
		// be reloaded.
		if (!isDataClear()) {
			//若未在线且未被强制下线，则通过票据登录
			if (!IMSGlobalVariable.getInstance().isOnline() && !IMSGlobalVariable.getInstance().isForceOffline()) {
				ImsSendCommand.getInstance().sendDoLoginCodeByTicket("", "", 1);
			}
			lunchMainActivity();
		} else {
			if (IMSGlobalVariable.getInstance().isOnline()) {
				GlobalVariable.getInstance().setSysconfiguration(OapLoginManager.getInstance().getLastUserSysconfig());
				// The user is looked up by the uid in the configuration that was just restored, so
				// the two lines must stay in this order.
				GlobalVariable.getInstance().setCurrentUser(DaoFactory.getInstance().getUserInfoDAO().findUserInfo(GlobalVariable.getInstance().getSysconfiguration().getOapUid()));
				try {
					// A failure to load friends is only printed; the main frame is launched
					// anyway.
					GlobalVariable.getInstance().initFriendValueByDB();
				} catch (HttpException e) {
					e.printStackTrace();
				}
				lunchMainActivity();
			} else {
				startTime = System.currentTimeMillis();
				
				ticketLogin = isTicketLogin();
				// A false result covers both an unusable saved account and a saved account whose
				// user is missing from the database.
				if(ticketLogin == false) {
					sleap2JumpLoginActivity();
				} else
					sleap2JumpMainActivity();
			}
		}
	}

	/**
	 * 判断当前用户或系统配置数据是否已经被清空
	 */
	private boolean isDataClear(){
		// True if either the current user or the system configuration is null.
		return (GlobalVariable.getInstance().getCurrentUser() == null ||
				GlobalVariable.getInstance().getSysconfiguration() == null) ? true : false;
	}
	
	@Override
	protected void onDestroy() {
		// Stops a pending wait so it does not launch a screen after this activity is gone; the
		// reconnect block is lifted in every case.
		if (null != mLoginTask && mLoginTask.getStatus() == AsyncTask.Status.RUNNING)  {
			mLoginTask.cancel(true);
		}
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
		
		super.onDestroy();
	}


	/**
	 * @Description 判断是否满足即时登陆的条件，如果满足则启动即时登陆
	 */
	protected boolean isTicketLogin()
	{
		boolean isLogin = false;

		UserInfo userSystemConfig = OapLoginManager.getInstance().getLastUserSysconfig();
		// Automatic login needs a saved configuration with a non-zero uid, the save-account flag
		// set, and a non-empty user name and password.
		if ((null != userSystemConfig) && (0 != userSystemConfig.getOapUid()) && userSystemConfig.getIsSaveAccount() &&
			     !TextHelper.isEmpty(userSystemConfig.getUserName()) &&!TextHelper.isEmpty(userSystemConfig.getUserPass())) {
			GlobalVariable.getInstance().setSysconfiguration(userSystemConfig);
			// The globals are set before the user lookup, so a failed lookup leaves the
			// configuration set with a null current user.
			GlobalVariable.getInstance().setCurrentUser(DaoFactory.getInstance().getUserInfoDAO().findUserInfo(userSystemConfig.getOapUid()));
			
			//发送登录请求
			if (null != GlobalVariable.getInstance().getCurrentUser()) {
				ImsSendCommand.getInstance().sendDoLoginCodeByTicket("", "", 1);
				// True only when a matching stored user was found and the login command was sent.
				isLogin = true;
			}
		}
		return isLogin;
	}
	
	private void sleap2JumpMainActivity(){
		jumptype = TOMAIN;
		dosleepFixedTime();
	}
	
	private void sleap2JumpLoginActivity(){
		jumptype = TOLOGIN;
		dosleepFixedTime();
	}
	
	protected void lunchLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void lunchMainActivity() {
		// Network-reconnect handling is re-enabled before leaving the splash for the main frame.
		GlobalVariable.getInstance().setBlockNetAvailreconnetFlag(false);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", 0);
		intent.putExtras(bundle);
		intent.setClass(this, MainFrameActivty.class);
		startActivity(intent);
		finish();
	}
	
	private void dosleepFixedTime() {
		// A call while a wait task is RUNNING does nothing; otherwise a new task is started with
		// empty params.
		if (mLoginTask == null || mLoginTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoginTask = new LoginTask();
			mLoginTask.setListener(mLoginTaskListener);
			TaskParams params = new TaskParams();
			mLoginTask.execute(params);
		}
	}
	
	private void sleepFixedTime(){
		long now = System.currentTimeMillis();
		// Elapsed time since startTime; no sleep happens once it has reached WATITIME.
		long time = now - startTime;
		
		if (time <  WATITIME) {
			try {
				Thread.sleep(WATITIME - time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private TaskListener mLoginTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			switch (jumptype) {
				case TOLOGIN:
					lunchLoginActivity();
					break;
				case TOMAIN:
					lunchMainActivity();
					break;
				default:
					break;
			}
		}
	};
	
	private class LoginTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Runs on the background thread so the sleep does not block the UI.
			sleepFixedTime();
			return TaskResult.OK;
		}
		
	}

	@Override
	public void handler_CMD_5502() {
		
		
	}


}
