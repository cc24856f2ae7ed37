/*
 * Builds the settings screen: it shows the current user's name and unit, the app version and a
 * new-version marker, and routes taps on each row to another screen or action. onCreateView
 * inflates the layout and runs initComponent, initComponentValue and initEvent in that order,
 * because the latter two use the views the first looks up. onStart refreshes the shown values
 * again each time the fragment starts. One shared listener dispatches every tap by view id. The
 * version check reports back through myHandler, which on message 1 shows the marker and stores the
 * new version through PubFunction.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.GetNewVersionProgress;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.ui.dialog.SysExitDialog;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

public class SystemConfigFragment extends Fragment {
	private final String TAG = "SystemConfigActivity";
	private TextView unitnameText, usernameText;
	private TextView newver_tx = null;
	private TextView newver_image = null;
	
	private RelativeLayout logoff_layout = null;
	private RelativeLayout version_resume_layout = null;
	private RelativeLayout suggestsubitopinion_layout = null;
	private RelativeLayout helpupdate_layout = null;
	private RelativeLayout aboutsoftware_layout = null;
	private RelativeLayout test_info_layout = null;
	private RelativeLayout commonsettings_layout = null;
	private RelativeLayout homepage_layout = null;
	private RelativeLayout more_soft_layout = null;
    private RelativeLayout switchidentitie_layout = null;
	private TextView logout = null;
	
	/**
	 * Created with no Looper argument, so it is bound to the Looper of the thread that builds the
	 * fragment; only what == 1 is acted on and any other message is ignored.
	 */
	private Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
        	if(msg.what == 1) {
        		newver_image.setVisibility(View.VISIBLE);
        		PubFunction.saveNewVersion(getActivity()); 
        	}
        }
    };
    
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated with a null parent, so the root's XML layout params are not resolved against
    	// container.
    	View view = inflater.inflate(R.layout.setting_manager, null );
        initComponent(view);
        initComponentValue();
        initEvent();
        return view;
	}
    
    @Override
    public void onStart() {
    	super.onStart();
        // Refreshes name, unit and version marker each time the fragment starts, so changes made
        // while another screen was on top show up here.
        initComponentValue();
    }

    // 初始化body界面
    protected void initComponentValue() {
    	BindUser bu = GlobalVariable.getInstance().getCurrentUser();    	
        if (bu != null) {          		
			// The name goes through TextHelper.getFliteStr; the unit is only set when non-empty,
			// otherwise the view keeps its current text.
			this.usernameText.setText(TextHelper.getFliteStr(bu.getUsername()));
			if (!TextHelper.isEmpty(bu.getUnitname()))
				this.unitnameText.setText(bu.getUnitname());            	
        }
        
        // 是否有新版本             
        if (PubFunction.isNewVersion(getActivity())) {
        	this.newver_image.setVisibility(View.VISIBLE);
        } else {
        	this.newver_image.setVisibility(View.GONE);
        }
        
        String versonname = PubFunction.getAppVersionName(getActivity());
        if (!TextHelper.isEmpty(versonname)) {
        	// The text is rebuilt from empty so that repeated onStart calls do not append to the
        	// old value; a 14-character version name keeps only its first 10 characters, shown
        	// after the V.
        	this.newver_tx.setText("");
        	this.newver_tx.append("V");
        	if (versonname.length() > 10) {
        		this.newver_tx.append(versonname.substring(0, 10));
        	} else {
        		this.newver_tx.append(versonname);
        	}
	    }
    }
    
    protected void initComponent(View view) {
    	switchidentitie_layout = (RelativeLayout) view.findViewById(R.id.switchidentitie_layout);
    	version_resume_layout = (RelativeLayout) view.findViewById(R.id.version_resume_layout);
    	suggestsubitopinion_layout = (RelativeLayout) view.findViewById(R.id.suggestsubitopinion_layout);
        helpupdate_layout = (RelativeLayout) view.findViewById(R.id.helpupdate_layout);
        test_info_layout = (RelativeLayout) view.findViewById(R.id.test_info_layout);
        aboutsoftware_layout = (RelativeLayout) view.findViewById(R.id.aboutsoftware_layout);
        commonsettings_layout = (RelativeLayout)view.findViewById(R.id.commonsettings_layout);
        logoff_layout = (RelativeLayout)view.findViewById(R.id.logoff_layout);
        homepage_layout = (RelativeLayout)view.findViewById(R.id.homepage_layout);
        more_soft_layout = (RelativeLayout)view.findViewById(R.id.more_soft_layout);
        
        newver_image = (TextView)view.findViewById(R.id.newver_image);
        usernameText = (TextView)view.findViewById(R.id.configmanager_tx_myname);
        unitnameText = (TextView)view.findViewById(R.id.configmanager_tx_unitname);
        logout = (TextView)view.findViewById(R.id.login_out);
        newver_tx = (TextView)view.findViewById(R.id.newver_tx);
    }
    
    protected void initEvent() {
    	// All eleven views registered here share one listener, which tells them apart by id.
    	helpupdate_layout.setOnClickListener(myOnclicklistener);
    	suggestsubitopinion_layout.setOnClickListener(myOnclicklistener);
    	aboutsoftware_layout.setOnClickListener(myOnclicklistener);
    	test_info_layout.setOnClickListener(myOnclicklistener);
    	commonsettings_layout.setOnClickListener(myOnclicklistener);
    	logoff_layout.setOnClickListener(myOnclicklistener);
    	homepage_layout.setOnClickListener(myOnclicklistener);
    	more_soft_layout.setOnClickListener(myOnclicklistener);
    	version_resume_layout.setOnClickListener(myOnclicklistener);
        switchidentitie_layout.setOnClickListener(myOnclicklistener);
    	logout.setOnClickListener(myOnclicklistener);
    }
    
    
    /**
     * Public entry point that refreshes only the new-version marker, leaving the name and version
     * text untouched.
     */
    public void handler_CMD_Suggest() {
        if (PubFunction.isNewVersion(getActivity())) {
        	this.newver_image.setVisibility(View.VISIBLE);
        } else {
        	this.newver_image.setVisibility(View.GONE);
        }
    }
    
    
    
    protected View.OnClickListener myOnclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			Intent intent = null;
			
			// Dispatches on view id; intent stays null in branches that start no activity.
			switch (v.getId()) 
		       {
		       case R.id.unit_layout:
					intent = new Intent();
					intent.setClass(getActivity(), OrgDetailActivity.class);
					getActivity().startActivity(intent);
		    	   break;
		       case R.id.switchidentitie_layout:
				   intent = new Intent();
				   intent.setClass(getActivity(), IdentityselectActivity.class);
				   getActivity().startActivity(intent);
				   break;
		       case R.id.logoff_layout:
		    	   intent = new Intent();
					
					if( IMSGlobalVariable.getInstance().isOnline() ) { 
						// LoginActivity receives clearmem=true only when the IMS connection
						// reports online.
						intent.putExtra("clearmem", true);
					} else {
						//没有登录成功，则设置停止登录标志
						GlobalVariable.getInstance().setLoginStopFlag(true);
					}
					
					// Logout is announced and the notification cancelled before the exit command
					// is sent; LoginActivity is then started with CLEAR_TOP, which removes any
					// screens above an existing LoginActivity in the task, and the host activity
					// is finished.
					ImsSendCommand.getInstance().sendTellLogoutCode();
					
					NotificationMsg.getInstance().cancelNotify();
					ImsSendCommand.getInstance().sendDoExitCode();
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					
					getActivity().finish();
			       break;
		       case R.id.homepage_layout:
		    	   PubFunction.toTweetProfileActivity(getActivity(), GlobalVariable.getInstance().getUid());
		    	   break;
		       case R.id.commonsettings_layout:
		    	   intent = new Intent();
		    	   intent.setClass(getActivity(), CommonSettingActivity.class);
		    	   getActivity().startActivity(intent);
		    	   break;
		       case R.id.suggestsubitopinion_layout:
		    	   goTo(SuggestSubitopinionActivity.class);
		    	   break;
		       case R.id.helpupdate_layout:
		    	   // The result comes back through myHandler rather than a return value; only
		    	   // message 1 changes the screen.
		    	   GetNewVersionProgress helpobj = new GetNewVersionProgress(getActivity(), myHandler, R.string.check_version);
		    	   helpobj.Execute();
		    	   break;
		       case R.id.aboutsoftware_layout:
		    	   intent = new Intent();
		    	   intent.setClass(getActivity(), HelpUpdateActivity.class);
		    	   getActivity().startActivity(intent);
			       break;
		       case R.id.version_resume_layout:
		    	   goTo(VersionResumeActivity.class);
		    	   break;
		       case R.id.more_soft_layout:
		    	   intent = new Intent();
					intent.setClass(getActivity(), SoftwareRecommend.class);
					getActivity().startActivity(intent);
					break;
		       case R.id.login_out:
		    	   // Shows an exit confirmation dialog; the logoff_layout branch is the one that
		    	   // logs off and returns to login.
		    	   eixtSys();
		    	   break;
		       default:
		    	   break;
		       }
		} 
	};
	
	protected void eixtSys() {
		AlertDialog alertDialog = new SysExitDialog(getActivity()).create(); 
		alertDialog.show();
	}
	
	/**
	 * Starts the given activity class with no extras, unlike the overload below.
	 */
	protected void goTo(Class cls) {
		Intent intent = new Intent(getActivity(), cls);
	    startActivity(intent);
	}
	
	public void goTo(Class cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		// Copies every entry of bundle into the intent's extras before starting the activity.
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
