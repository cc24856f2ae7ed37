/*
 * Sliding-menu activity whose menu, opened from the right, hosts a TweetMessageFragment and which
 * also hosts a LocalActivityManager for embedded activities. Each lifecycle callback passes the
 * matching event on to the manager, and onSaveInstanceState stores the manager's state under
 * STATES_KEY. It also saves the global system configuration and current user, and onCreate
 * restores them into GlobalVariable when those globals are null, as after the process has been
 * recreated.
 */
package com.nd.android.u.cloud.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.weibo.ui.TweetMessageFragment;
import com.nd.rj.common.login.entity.UserInfo;
import com.slidingmenu.lib.SlidingMenu;

public class BaseSlidingMenuActivity extends BaseReceiveSlidingMenu{

	 public  SystemConfigFragment leftFragment;
	 
	 public  TweetMessageFragment rightFragment;
	 
	 public LocalActivityManager manager;
	 
	 /**
	  * Bundle key under which the embedded activities' saved states are kept and later handed back
	  * to dispatchCreate.
	  */
	 private static final String STATES_KEY = "android:states";
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 	
		 	super.onCreate(savedInstanceState);
		 	
		 	// Saved values only fill globals that are null, so live values in GlobalVariable take
		 	// precedence.
		 	if((savedInstanceState!=null)&&savedInstanceState.containsKey("sysconfig")){
		 		
		 		if(GlobalVariable.getInstance().getSysconfiguration()==null){
		 		   GlobalVariable.getInstance().setSysconfiguration((UserInfo) savedInstanceState.getSerializable("sysconfig"));
		 		}
		 		
		 		if(GlobalVariable.getInstance().getCurrentUser()==null){
				 		   GlobalVariable.getInstance().setCurrentUser((BindUser)savedInstanceState.getSerializable("user"));
				 	}
		 	}
		 	setBehindContentView(R.layout.menu_frame);
		 	
		 	FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		 	rightFragment  = new TweetMessageFragment();
		 	t.replace(R.id.menu_frame, rightFragment);
		 	t.commit();
		 	SlidingMenu sm = getSlidingMenu();
		 	sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		 	// A scale of 0 keeps the menu view still while the content slides over it.
		 	sm.setBehindScrollScale(0.0f);
			// The second argument puts the manager in single mode.
			manager = new LocalActivityManager(this, true);
			manager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null);
            
            getSlidingMenu().setMode(SlidingMenu.RIGHT);
    		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
	 @Override
	 public void onResume() {   
	        super.onResume();   
        	manager.dispatchResume();
        	
		}
	 	@Override
	    public void onPause() {   
	        super.onPause();   
	        // isFinishing tells the embedded activities whether this pause is part of finishing.
	        manager.dispatchPause(isFinishing());   
	    } 
	    
		@Override
	    protected void onSaveInstanceState (Bundle outState){
			super.onSaveInstanceState(outState);
			
			Bundle states = manager.saveInstanceState(); 
			if (states != null){ 
			    outState.putBundle(STATES_KEY, states); 
			} 

			// Each global is saved only when non-null, matching the containsKey check in onCreate.
			if(GlobalVariable.getInstance().getSysconfiguration()!=null){
				outState.putSerializable("sysconfig", GlobalVariable.getInstance().getSysconfiguration());
			}
			if(GlobalVariable.getInstance().getCurrentUser()!=null){
				outState.putSerializable("user", GlobalVariable.getInstance().getCurrentUser());
			}
		}
	    @Override
	    public void onDestroy(){   
	        super.onDestroy();
	        manager.dispatchDestroy(isFinishing());   
	    }
	    
	    @Override
	    public void onStop(){   
	        super.onStop();
	        manager.dispatchStop();   
	    }
	    
		public LocalActivityManager getLocalManager(){
			return manager;
		}
}
