/*
 * Connects the chat module's service hooks to the app. It starts the message-receiving service,
 * hands the identity-expired and forced-offline dialogs to PubFunction, and carries the global
 * system configuration and current user through a Bundle under "sysconfig" and "user". The Bundle
 * lets these survive a recreation of the activity.
 */
package com.nd.android.u.chat.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nd.android.u.chat.data.proxy.inter.ServiceHandlerInterface;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.rj.common.login.entity.UserInfo;

public class ServiceHandleImpl implements ServiceHandlerInterface {

	@Override
	public void restartService(Context context) {
		// startService on a service that is already running delivers another start command to it
		// instead of creating a second instance.
		Intent intent1 = new Intent(context, ReceiveMessageService.class);
        context.startService(intent1);
	}

	@Override
	public void dialogIdentityExpired(Activity context) {
		PubFunction.dialogIdentityExpired(context);
	}

	@Override
	public void dialogForceOffline(Activity context) {
		
		PubFunction.dialogForceOffline(context);
	}
	
    @Override
	public void savedInstance(Bundle outState) {
        // Each value is written only when non-null, so either key may be absent on restore.
        if( GlobalVariable.getInstance().getSysconfiguration()!=null)
        {
        	outState.putSerializable("sysconfig", GlobalVariable.getInstance().getSysconfiguration());
        }
       
	    if(GlobalVariable.getInstance().getCurrentUser()!=null)
	    {
	    	outState.putSerializable("user", GlobalVariable.getInstance().getCurrentUser());
	    }
	}
	
	@Override
	public void restoreInstance(Bundle savedInstanceState) 
	{	
		if(savedInstanceState == null)
		{
			return;
		}
		// Restoring depends on the "sysconfig" key. The user is restored only inside this branch,
		// and values already in GlobalVariable are never overwritten. If "user" was not saved,
		// getSerializable returns null and the current user stays null.
		if(savedInstanceState.containsKey("sysconfig"))
		{
			Log.v("TEST2", "re get info");
			if(GlobalVariable.getInstance().getSysconfiguration() == null)
			{
				GlobalVariable.getInstance().setSysconfiguration((UserInfo)savedInstanceState.getSerializable("sysconfig"));
			}
			if(GlobalVariable.getInstance().getCurrentUser() == null)
			{
				GlobalVariable.getInstance().setCurrentUser((BindUser)savedInstanceState.getSerializable("user"));
			}
		}
	}
}
