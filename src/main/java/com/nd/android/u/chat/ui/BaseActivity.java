/*
 * Base chat activity that adds app-wide state handling on top of the broadcast-receiving base. It
 * saves and restores MessageHandlerProxy state across recreation and wraps each visible period in
 * a Flurry session. It also keeps the ChatGlobalVariable pause and daemon flags in step with the
 * lifecycle. On resume it restarts the message service when IMSGlobalVariable reports it was
 * stopped, and locks orientation to portrait unless landscape mode is on. onPause marks the
 * activity paused and onStop reads that mark, so the daemon flag ends up true only when a stop
 * follows a pause.
 */
package com.nd.android.u.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatFunctionParam;
import com.nd.android.u.chat.data.ChatGlobalVariable;
import com.nd.android.u.chat.data.proxy.MessageHandlerProxy;
import com.nd.android.u.data.IMSGlobalVariable;

public class BaseActivity extends BaseReceiveActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State is restored through an overridable hook that runs after the framework restore; it
		// always returns true here and nothing in this class reads the result.
		_onCreate(savedInstanceState);
	}
	protected boolean _onCreate(Bundle savedInstanceState){
		MessageHandlerProxy.getInstance().restoreInstance(savedInstanceState);
		return true;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with _onCreate: what the proxy writes into outState is what it reads back when the
		// activity is recreated.
		MessageHandlerProxy.getInstance().savedInstance(outState);
	}
	protected void goTo(Class<?> cls){
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	public void goTo(Class<?> cls, Bundle bundle){
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	protected void toActivity(Class<?> cls, boolean isfinish) {
		Intent it = new Intent();
		it.setClass(this, cls);
		startActivity(it);
		// With isfinish true the current activity finishes right after starting the next one, so
		// it leaves the back stack.
		if(isfinish) {
			finish();
		}
	}
	protected void toActivity(Class<?> cls, Bundle bundle) {
		Intent it = new Intent();
		it.putExtras(bundle);
		it.setClass(this, cls);
		startActivity(it);
	}
	
	protected void initComponent() {
		
	}
	
	protected void initComponentValue() {
		
	}
	
	protected void initEvent(){
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Configuration.FLURRYKEY); 
	}
	
	@Override
	public void onResume() {
		super.onResume();

		ChatGlobalVariable.getInstance().setIsactivityonpause(false);
		ChatGlobalVariable.getInstance().setIsdaemon(false);
		// super.onResume has already registered the receiver, and the registerBroadCast flag turns
		// this second call into a no-op; the same flag guards the second unregister in onPause.
		this.registerReceiverBroad();
		
		isStartService();
		
		if(!ChatFunctionParam.isLandscapeMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 禁止旋转
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		
	}
	
	
	@Override
	protected void onPause() {
		ChatGlobalVariable.getInstance().setIsactivityonpause(true);
		ChatGlobalVariable.getInstance().setIsdaemon(false);
		super.onPause();
		this.unRegisterReceiverBroad();  
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// onPause sets the pause flag first, so a stop that follows a pause marks the app as
		// running in the background; the flag is then cleared for the next cycle.
		if(ChatGlobalVariable.getInstance().isIsactivityonpause()){
			ChatGlobalVariable.getInstance().setIsdaemon(true);
		}else{
			ChatGlobalVariable.getInstance().setIsdaemon(false);
		}
		ChatGlobalVariable.getInstance().setIsactivityonpause(false);
		  
		FlurryAgent.onEndSession(this); 
	}
	@Override
	protected void onDestroy() {
		ChatGlobalVariable.getInstance().setIsactivityonpause(false);
		super.onDestroy();
	}
	
	/**
	 * Restarts the message service once after it was stopped: the flag is cleared before
	 * restartService, so later resumes skip the restart until the flag is set again.
	 */
	public void isStartService(){
		
		//判断服务调用
        if(IMSGlobalVariable.getInstance().isStopService() == true){
        	//如果服务停止过
        	IMSGlobalVariable.getInstance().setStopService(false);
        	
        	MessageHandlerProxy.getInstance().restartService(this);
        }
	}
	

	/**
	 * 隐藏键盘
	 * @param ed
	 */
	public void hideSoftInput(EditText ed){
		// Any exception from the input manager, including a NullPointerException when ed is null,
		// is only logged.
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		} catch (Exception e) {
			Log.d("debug", "hideSoftInput:" + e.getMessage());
		}
	}
	
	public void showSoftInput(View view){
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		} catch (Exception e) {
			Log.d("debug", "showSoftInput:" + e.getMessage());
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput(){
		View view = getCurrentFocus();
		// Only a focused EditText is handled; instanceof already rejects null, so with no focused
		// view nothing happens.
		if(view != null && view instanceof EditText){
			hideSoftInput((EditText)view);
		}
	}
	
}
