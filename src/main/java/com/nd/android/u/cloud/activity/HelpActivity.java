/*
 * Shows the help screen with a link to the feedback screen, an update check and a "new version"
 * marker. The marker's state is kept in shared preferences as a boolean flag plus the app version
 * name it was saved under. `initEvent` reads that state once at creation to show or hide the
 * marker. When the update check started from the update row reports back with message code 1,
 * `myHandler` shows the marker, stores the state and sends a completion broadcast.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.helper.GetNewVersionProgress;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

public class HelpActivity extends HeaderActivity
{
    /**
     * Marker shown when a newer version was reported; it is looked up in `initComponent`, so
     * `initEvent` must run after it.
     */
    private TextView newver_image = null;
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before `initComponent`, because that method looks up views in it.
        setContentView(R.layout.help); 
        initComponent();
        initEvent();
        setActivityTitle(R.string.help);
        return super._onCreate(savedInstanceState);
    }

    @Override
	public void onStart()
	{
		super.onStart();
		initComponentValue();
	}
    
    @Override
    protected void initComponent()
    {
    	newver_image=(TextView) findViewById(R.id.newver_image);
        super.initComponent();
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        
        // Evaluated once here; later changes only come through `myHandler`.
        if(isNewVersion())
        	newver_image.setVisibility(View.VISIBLE);
        else
        	newver_image.setVisibility(View.GONE);
        
        findViewById(R.id.help_suggestsubitopinion_layout).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	 goTo(SuggestSubitopinionActivity.class);
            }
        });
        
        findViewById(R.id.help_update_layout).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
        	  // `myHandler` is passed in so the result of the check can come back to this screen.
        	  GetNewVersionProgress upgrade=new GetNewVersionProgress(HelpActivity.this, myHandler,R.string.check_version);  
        	  upgrade.Execute();
            }
        });
    }
    
    /**
     * True only if the flag was saved and the saved version name equals the running app's version
     * name. For example, a flag stored under one version name no longer counts once the app
     * reports a different name, so the marker hides again.
     */
    private boolean isNewVersion()
    {
        return SharedPreferenceHelper.getInstance(HelpActivity.this).loadBooleanKey("version_code",false) && 
        		SharedPreferenceHelper.getInstance(HelpActivity.this).loadKey("versionname").equals(PubFunction.getAppVersionName(HelpActivity.this));
    }
    
    private void saveNewVersion()
    {
        SharedPreferenceHelper.getInstance(HelpActivity.this).saveBooleanKey("version_code",true);
        SharedPreferenceHelper.getInstance(HelpActivity.this).saveKey("versionname",PubFunction.getAppVersionName(HelpActivity.this));
    }
    
    /**
     * Only message code 1 is handled; every other code is ignored.
     */
    private Handler myHandler = new Handler() 
    {  
        public void handleMessage(Message msg) 
        {    
            if(msg.what==1)
            {
            	newver_image.setVisibility(View.VISIBLE);
            	saveNewVersion();
            	SendBroadcastMsg.getInstance().sendNotifyProcessComplete(3011);
            }
        }  
    };  

}
