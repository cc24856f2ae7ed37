/*
 * Base class for the fragment activities that keeps shared global state in line with the activity
 * lifecycle. It saves the sysconfig and the current user into the instance state and restores them
 * into GlobalVariable when the activity is recreated. It registers each activity with StackManager
 * from creation to destruction and opens and closes a Flurry session on each start and stop.
 * onResume, onPause and onStop update the pause and daemon flags in ChatGlobalVariable, and
 * onResume also restarts the message service when it is marked stopped and sets the screen
 * orientation. Subclasses fill the empty init hooks and can read their own saved data in
 * setSavedData.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.rj.common.login.entity.UserInfo;

public class BaseFragmentActivity extends FragmentActivity {
	
	
	protected ProgressDialog m_dialog;
    protected static long preTime = 0;  

	/**
	 * 生命周期回调要重写的基类方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_onCreate(savedInstanceState);
	}
	
	protected boolean _onCreate(Bundle savedInstanceState){
		// The "sysconfig" key is present only if onSaveInstanceState found a config to save. Each
		// global is restored only while it is still null, so live values are kept.
		if(savedInstanceState!=null&&savedInstanceState.containsKey("sysconfig")){
		    Log.v("TEST", "re get info");
			if(GlobalVariable.getInstance().getSysconfiguration()==null)
				GlobalVariable.getInstance().setSysconfiguration((UserInfo) savedInstanceState.getSerializable("sysconfig"));
			if(GlobalVariable.getInstance().getCurrentUser()==null)
				GlobalVariable.getInstance().setCurrentUser((BindUser) savedInstanceState.getSerializable("user"));
			
			// Subclass hook, called only on this restore path and after the globals have been
			// restored.
			setSavedData(savedInstanceState);
		}	
		
		StackManager.putFragmentActivity(this);
		return true;
	}
	
	protected void setSavedData(Bundle savedInstanceState){
		
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each value is written only when it is non-null, so a restore can find "sysconfig"
		// without "user".
		if(GlobalVariable.getInstance().getSysconfiguration()!=null)
			outState.putSerializable("sysconfig", GlobalVariable.getInstance().getSysconfiguration());
		if(GlobalVariable.getInstance().getCurrentUser()!=null)
			outState.putSerializable("user", GlobalVariable.getInstance().getCurrentUser());
	}
	
	/**
	 * 退出系统
	 */
	protected void eixtSys(){
		AlertDialog exitalertdialog = new SysExitDialog(this).create();
		exitalertdialog.show();
	}

	/**
	 * 跳转页面
	 * @param clazz
	 */
	protected void goTo(Class clazz){
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}
	
	/**
	 * 跳转页面 2
	 * @param clazz
	 * @param bundle
	 */
	public void goTo(Class clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 页面跳转
	 * @param cls
	 * @param isfinish
	 */
	protected void toActivity(Class<?> cls,boolean isfinish){
		Intent intent=new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		if(isfinish) finish();
	}
	
	protected void toActivity(Class<?> cls,Bundle bundle){
		Intent intent=new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, cls);
		startActivity(intent);
	}
	
	/**
	 * 初始化资源ID
	 */
	protected void initComponent() {}
	
	/**
	 * 初始化资源数据
	 */
	protected void initComponentValue() {}

	/**
	 * 初始化资源事件
	 */
	protected void initEvent() {}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Configuration.FLURRYKEY);
	}
	


	public void onResume() {
		super.onResume();
		ChatGlobalVariable.getInstance().setIsactivityonpause(false);
		ChatGlobalVariable.getInstance().setIsdaemon(false);
        isStartService();
        
        // A landscape_mode of 0 locks the screen to portrait; any other value, or no common
        // config, leaves the orientation to the system.
        if(GlobalVariable.getInstance().getCommonconfig()!=null && 
                GlobalVariable.getInstance().getCommonconfig().getLandscape_mode() == 0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ChatGlobalVariable.getInstance().setIsactivityonpause(true);
		ChatGlobalVariable.getInstance().setIsdaemon(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When switching screens, the next activity's onResume runs between this onPause and this
		// onStop and clears the shared pause flag, so daemon stays false. When nothing resumes,
		// for example after the home key, the flag is still true and daemon becomes true.
		if (ChatGlobalVariable.getInstance().isIsactivityonpause() == true) {
			ChatGlobalVariable.getInstance().setIsdaemon(true);
		}
		else {
			ChatGlobalVariable.getInstance().setIsdaemon(false);
		}
		ChatGlobalVariable.getInstance().setIsactivityonpause(false);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		ChatGlobalVariable.getInstance().setIsactivityonpause(false);
		// Closes any progress dialog a subclass left open before the activity goes away.
		if(m_dialog!=null){
				m_dialog.dismiss();
		}
		StackManager.pullFragmentActivity(this);
		super.onDestroy();
	}
	
    public void isStartService(){
        // The stop flag is cleared before startService, so repeated resumes start the service only
        // once until something marks it stopped again.
        if(IMSGlobalVariable.getInstance().isStopService()){
            IMSGlobalVariable.getInstance().setStopService(false);
            Intent intent = new Intent(this, ReceiveMessageService.class);
            startService(intent);
        }
    }
}
