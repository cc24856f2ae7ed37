/*
 * Activity base that, while in the foreground, listens for message broadcasts and receives them
 * through the ReceiveCallback command methods. onResume registers a BaseMsgBroadCastReceiver
 * filtered on the app's broadcast id, runs the two status-refresh hooks, shows the force-offline
 * or identity-expired dialog when the global flags are set, and calls PubFunction.isStartService.
 * onPause unregisters the receiver, and registerBroadCast keeps the two calls paired. Most command
 * handlers are empty hooks for subclasses, and many of them just run handler_CMD_MyStatus and/or
 * handler_CMD_UserStatus.
 */
package com.nd.android.u.cloud.activity;

import android.content.IntentFilter;
import android.os.Bundle;

import com.nd.android.u.chat.service.BaseMsgBroadCastReceiver;
import com.nd.android.u.chat.service.ReceiveCallback;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

public class BaseReceiverFragmentActivity extends BaseFragmentActivity implements ReceiveCallback{
	
	/**
	 * A new receiver is built on each registration, so this stays null until the first onResume.
	 */
	protected BaseMsgBroadCastReceiver baseMsgBroadCastReceiver=null;
	
	 /**
	  * True only between registerReceiverBroad and unRegisterReceiverBroad, so repeated calls
	  * neither register twice nor unregister a receiver that Android no longer holds (that would
	  * throw IllegalArgumentException).
	  */
	 protected boolean registerBroadCast=false;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registering here and unregistering in onPause means command callbacks arrive only while
		// the activity is in the foreground.
		registerReceiverBroad();
		
		handler_CMD_MyStatus();
		
		handler_CMD_UserStatus();
		
		// These global flags are checked on every resume because a force-offline or expired
		// identity can occur while paused, when no receiver is registered to deliver
		// handler_CMD_33 or handler_CMD_5502.
		if(IMSGlobalVariable.getInstance().isForceOffline()){
			PubFunction.dialogForceOffline(this);
		}
		if(IMSGlobalVariable.getInstance().isIdentityExpired()){
			PubFunction.dialogIdentityExpired(this);
		}
		
		PubFunction.isStartService(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		unRegisterReceiverBroad();
	}


	protected void unRegisterReceiverBroad(){
		if(registerBroadCast==true){	
			unregisterReceiver(baseMsgBroadCastReceiver);
			registerBroadCast=false;
		}
	}
	protected void registerReceiverBroad(){
		if(registerBroadCast==false){
			// The activity is passed in both constructor positions.
			baseMsgBroadCastReceiver = new BaseMsgBroadCastReceiver(this, this);
			IntentFilter filter = new IntentFilter();
			// Only intents whose action equals the broadcast id from GlobalVariable reach the
			// receiver.
			filter.addAction(GlobalVariable.getInstance().getBroadcastId());	
			registerReceiver(baseMsgBroadCastReceiver, filter);
		    registerBroadCast=true;
		}
	}


	@Override
	public void handler_CMD_Suggest() {
		
	}
	@Override
	public void handler_CMD_635() {
		
	}
	@Override
	public void handler_CMD_RemoveGroup(Bundle param) {
		
		// Group removal runs the handler_CMD_31 hook, so a subclass that overrides handler_CMD_31
		// reacts to both.
		handler_CMD_31();
	}
	@Override
	public void handler_CMD_65060(Bundle param) {
		
		// With no "code" key nothing is shown; 200 shows the waiting-for-approval toast, 201 the
		// success toast, and any other value, such as 500, the failure toast.
		if(param.containsKey("code")){
	    	  int code=param.getInt("code");
				
				switch (code) {
				case 200:					
					// 显示 添加小组 等待管理员同意
					ToastUtils.display(this, String.format(getResources().getString(R.string.wait_for_manager_check_for_add_group_request)));
					break;

				case 201:
					//  显示 添加成功
					
					ToastUtils.display(this, String.format(getResources().getString(R.string.add_to_group_success)));
					break;

				default:
					//  显示 添加失败
					ToastUtils.display(this, R.string.add_to_group_fail);
					
					break;
				}
	      }
	}
	
	
	
	@Override
	public void handler_CMD_631() {
		
		
		
	}
	@Override
	public void handler_CMD_12000() {
		
	}
	public void handler_CMD_GROUP_MEMBER_REFRESH() {
		
	}
	@Override
	public void handler_CMD_39() {
		
	}
	@Override
	public void handler_CMD_85674() {
		
		
	}

	@Override
	public void handler_CMD_31() {
	
	}
	@Override
	public void handler_CMD_65063() {
	
	}
	/**
	 * Empty refresh hooks for subclasses to override; they run on every resume and from many
	 * command handlers below.
	 */
	public void handler_CMD_MyStatus() {
	}
	
	public void handler_CMD_UserStatus() {
	}
	
	@Override
	public void handler_CMD_506() {
		
	}
	@Override
	public void handler_CMD_507() {
		
	}
	@Override
	public void handler_CMD_33() {
		// Shows the same dialog that onResume shows when the force-offline flag is set.
		PubFunction.dialogForceOffline(this);
		
	}
	
	@Override
	public void handler_CMD_404() {
		
		
		// Refreshes both own and other users' status.
		handler_CMD_MyStatus();
		
		handler_CMD_UserStatus();
		
	}
	
	@Override
	public void handler_CMD_403() {
		
		
		handler_CMD_MyStatus();
		
		handler_CMD_UserStatus();
		
	}
	
	@Override
	public void handler_CMD_402(Bundle params) {
		
		handler_CMD_MyStatus();
		
		handler_CMD_UserStatus();
		
	}
	@Override
	public void handler_CMD_405() {
		
	
	}
	
	@Override
	public void handler_CMD_630() {
		
	
	}
	
	
	public void handler_CMD_401() {
		
		
		
	}
	
	
	@Override
	public void handler_CMD_505() {
		
		handler_CMD_MyStatus();
		
		handler_CMD_UserStatus();
		
	}
	
	@Override
	public void handler_CMD_9() {
		
		handler_CMD_MyStatus();
		
		handler_CMD_UserStatus();
		
	}
	
	@Override
	public void handler_CMD_36864() {
		
		// Only the own-status hook runs for this command.
		handler_CMD_MyStatus();
		
	}
	
	
	@Override
	public void handler_CMD_16() {
		
		handler_CMD_MyStatus();

		handler_CMD_UserStatus();
		
	}
	
	@Override
	public void handler_CMD_51() {
		
		// Only the other-users status hook runs for this command.
		handler_CMD_UserStatus();
		
	}
	
	@Override
	public void handler_CMD_53() {
		
		handler_CMD_UserStatus();
		
	}
	
	
	
	@Override
	public void handler_CMD_5502() {
		
		// Shows the same dialog that onResume shows when the identity-expired flag is set.
		PubFunction.dialogIdentityExpired(this);
		
	}
	
	
	@Override
	public void handler_CMD_119() {
		
		handler_CMD_MyStatus();
		
		handler_CMD_UserStatus();
		
	}
	
	@Override
	public void handler_CMD_49156(Bundle param) {
		
		handler_CMD_UserStatus();
				
		handler_CMD_MyStatus();
		
	}
	
	@Override
	public void handler_CMD_30010() {
		
		handler_CMD_MyStatus();
	
		handler_CMD_UserStatus();
		
	}
	
	public void handler_CMD_AvatarChange() {
		
		
	}
	
	@Override
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(Bundle param){
		
		// Unwraps the "str" entry for the String overload; a null bundle or a missing key passes
		// an empty string instead.
		if(param!=null&&param.containsKey("str")){
			handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(param.getString("str"));
		}else{  
			handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED("");
	    }
		
	}
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String str) {
		
		
	}
	@Override
	public void handler_CMD_GETAPPINFO() {
		
	}
	
	@Override
	public void handler_CMD_30011() {
		
		
		handler_CMD_MyStatus();
		
		handler_CMD_UserStatus();
		
		// This command fans out to four hooks: both status refreshes, the handler_CMD_31 hook and
		// the avatar-change hook.
		handler_CMD_31();	
	  
		handler_CMD_AvatarChange();
	}
	
	
	
	@Override
	public void handler_CMD_GroupAddMember(Bundle param) {
		
		
	}
	
	
	@Override
	public void handler_CMD_SHOWLEFT() {
		
	}
	
	@Override
	public void handler_CMD_SHOWRIGHT() {
		
	}
	
	@Override
	public void handler_CMD_89() {
	
		
	}
	
	
	
}
