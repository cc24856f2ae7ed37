/*
 * A base screen that keeps shared session state alive across process recreation and tracks whether
 * the app has gone to the background. When the system recreates the activity, _onCreate restores
 * the configuration and current user from the saved Bundle, and onSaveInstanceState writes them
 * back under the same keys. It registers each instance with StackManager on create and removes it
 * on destroy. onPause, onStop and onResume share pause and daemon flags in ChatGlobalVariable, so
 * the sequence pause, then stop, marks the app as backgrounded. Subclasses extend _onCreate and
 * the three init hooks.
 */
package com.nd.android.u.cloud.ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.ui.BaseReceiveActivity;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.rj.common.login.entity.UserInfo;

public class Activity extends BaseReceiveActivity {

	/**
	 * A dialog a subclass may show; it is dismissed in onDestroy if it was set.
	 */
	protected ProgressDialog m_dialog;
	protected static long preTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result is ignored here; subclasses chain _onCreate and use false to stop their own
		// setup.
		_onCreate(savedInstanceState);
	}
	
	/**
	 * Always returns true at this level. Global values are restored only when they are still null,
	 * so live in-memory objects are never replaced by older saved copies.
	 */
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			//从Bundle中恢复全局变量中的数据，然后恢复activity状态
			boolean isse = savedInstanceState.containsKey("sysconfig");
			if (isse) {
				Log.v("TEST", "re get info");
				if (GlobalVariable.getInstance().getSysconfiguration() == null) {
					GlobalVariable.getInstance().setSysconfiguration((UserInfo) savedInstanceState.getSerializable("sysconfig"));
				}
				if (GlobalVariable.getInstance().getCurrentUser() == null) {
					GlobalVariable.getInstance().setCurrentUser((BindUser) savedInstanceState.getSerializable("user"));
				}
				// Subclass hook that runs only when the "sysconfig" key is present. If only "user"
				// was saved, the user is not restored either.
				this.setSavedData(savedInstanceState);
			}
		}
		// Paired with StackManager.pull in onDestroy.
		StackManager.put(this);
		return true;
	}

	protected void setSavedData(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-null values are written, and their keys match what _onCreate reads back.
		super.onSaveInstanceState(outState);
        //每个对象自己保存自己的状态，状态保存在Bundle中。
		if (GlobalVariable.getInstance().getSysconfiguration() != null)
			outState.putSerializable("sysconfig", GlobalVariable.getInstance().getSysconfiguration());
		
		if (GlobalVariable.getInstance().getCurrentUser() != null)
			outState.putSerializable("user", GlobalVariable.getInstance().getCurrentUser());
	}

	protected void eixtSys()
	{
		AlertDialog dialog = new SysExitDialog(this).create();
    	dialog.show();
	}
	
	protected void goTo(Class cls)
	{
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}
	
	public void goTo(Class cls,Bundle bd)
	{
		Intent intent = new Intent(this, cls);
		intent.putExtras(bd);
		this.startActivity(intent);
	}
	
	
	protected void toActivity(Class<?> cls, boolean isNeedFinish) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		// Finishes after starting the target, so the current screen leaves the back stack.
		if (isNeedFinish == true) {
			finish();
		}
	}
	
	protected void toActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, cls);
		startActivity(intent);
	}
	
	protected void initComponent(){}
	protected void initComponentValue(){}
	protected void initEvent(){}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, Configuration.FLURRYKEY);
	}

	@Override
	public void onResume(){
	
		super.onResume();
		
		// Resuming means this screen is in the foreground, so both flags are cleared.
		ChatGlobalVariable.getInstance().setIsactivityonpause(false);
		ChatGlobalVariable.getInstance().setIsdaemon(false);
		
		//注册广播接收器
		registerReceiverBroad();
		
		//判断ReceiverService是否启动
		isStartService();
	
		// A landscape_mode of 0 forces portrait. Any other value, or no common config at all,
		// leaves the orientation to the system.
		if(GlobalVariable.getInstance().getCommonconfig()!=null && 
				GlobalVariable.getInstance().getCommonconfig().getLandscape_mode()==0)
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	//设置为竖屏
		else
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The flag is shared by all screens. onStop reads it to tell a move to the background
		// apart from a switch between screens.
		ChatGlobalVariable.getInstance().setIsactivityonpause(true);
		ChatGlobalVariable.getInstance().setIsdaemon(false);
		
		//解绑广播接收器
		unRegisterReceiverBroad();
	
	}
	
	@Override
	protected void onStop() {

		super.onStop();
		
		//暂停后停止，说明程序转入后台
		if(ChatGlobalVariable.getInstance().isIsactivityonpause()){
			ChatGlobalVariable.getInstance().setIsdaemon(true);
		}else{
			ChatGlobalVariable.getInstance().setIsdaemon(false);
		}
		
		//去掉暂停标志
		ChatGlobalVariable.getInstance().setIsactivityonpause(false);
	
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		
		ChatGlobalVariable.getInstance().setIsactivityonpause(false);

		// Dismissed before the window goes away, so the dialog does not outlive its activity.
		if (m_dialog != null)
			m_dialog.dismiss();
		
		StackManager.pull(this);
		super.onDestroy();
	}
	
	
	/**
	 * Restarts ReceiveMessageService only when IMSGlobalVariable marks it stopped. The mark is
	 * cleared first, so later resumes do not start it again.
	 */
	public void isStartService() {

		if(IMSGlobalVariable.getInstance().isStopService()){
			IMSGlobalVariable.getInstance().setStopService(false);
			Intent serviceIntent = new Intent(this, ReceiveMessageService.class);
			startService(serviceIntent);
		}
	}
}
