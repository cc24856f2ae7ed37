/*
 * Shows an organization looked up by the authorization code passed in the launching intent and
 * lets the user confirm binding to it. On creation a background task calls doUserBind(authcode, 1)
 * and stores the returned OapUnit in oapunit; its listener fills the organization fields on
 * success, or shows a toast and finishes on failure. Tapping the header's right button runs a
 * second task that calls doUserBind(authcode, -1), copies type and name from the fetched unit onto
 * the returned BindUser, appends it to the global bind-user list, then opens
 * IdentityselectActivity. Both tasks share one progress dialog field, and onDestroy cancels
 * whichever task is still running.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.http.HttpAuthException;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.http.HttpServerException;
import com.nd.android.u.http.ResponseException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import org.json.JSONException;

public class UserBindActivity extends HeaderActivity{
	/**
	 * Written by DoUserBindTask off the UI thread; stays null until the lookup succeeds, and the
	 * apply task refuses to run while it is null.
	 */
	private OapUnit oapunit;
	private TextView org_name;
	private TextView org_short;
	private TextView org_untid;
	private TextView user_bind_name;
	private TextView pass_91edu;
	private Intent intent;
	private TextView authcode;
	/**
	 * Taken from the "authcodevalue" intent extra and sent unchanged with both requests; null if
	 * the extra is absent.
	 */
	private String authcodevalue;
	/**
	 * Each onBegin call replaces this reference, so only the most recently shown dialog can be
	 * dismissed later.
	 */
	private ProgressDialog m_dialog;
	
	private static final String TAG = "UserBindActivity";
	private View.OnClickListener imgOnClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doUserBindApply();
		}
	};
	
	@Override
	protected boolean _onCreate( Bundle savedInstanceState )
	{
		// The layout and tasks are set up only when the superclass accepts creation, yet true is
		// returned either way.
		if (super._onCreate(savedInstanceState)) {
			setContentView( R.layout.userbind );
			intent=getIntent();
			authcodevalue=intent.getStringExtra("authcodevalue");
			// The lookup starts before the views exist; initComponentValue below fills fields only
			// if oapunit is already set, otherwise the task's listener calls it again on success.
			doUserBind();
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}
	
	public void initComponent()
	{
		super.initComponent();
		authcode=(TextView)findViewById(R.id.authcode);
		org_name=(TextView)findViewById(R.id.org_name);
		org_short=(TextView)findViewById(R.id.org_short);
		org_untid=(TextView)findViewById(R.id.org_untid);
		user_bind_name=(TextView)findViewById(R.id.user_bind_name);
		pass_91edu=(TextView)findViewById(R.id.pass_91edu);
		
		titleText.setText( getString( R.string.user_bind ) );
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.bind);
		rightBtn.setBackgroundResource(com.nd.android.u.chat.R.drawable.bt_header_right_bg);
		
		authcode.setText(authcodevalue);
		// Without a system configuration the account field keeps its layout default.
		if(GlobalVariable.getInstance().getSysconfiguration()!=null){
			pass_91edu.setText(GlobalVariable.getInstance().getSysconfiguration().getUserName());
		}
	}
	public void initComponentValue()
	{
		super.initComponentValue();
		if(oapunit!=null){
			org_name.setText(oapunit.getUnitname());
			org_short.setText(oapunit.getShortname());
			// An empty unit code leaves the field's existing text in place rather than blanking
			// it.
			if(!TextHelper.isEmpty(oapunit.getUnitcode())){
				org_untid.setText(oapunit.getUnitcode());
			}
			user_bind_name.setText(oapunit.getUnitmaster());
		}
	}
	public void initEvent()
	{
		super.initEvent();
		rightBtn.setOnClickListener( imgOnClick );
	}

    public void doUserBindApply() {
        Log.v(TAG, "doUserBindApply()");
        // A run already in progress blocks a second one, so repeated taps start at most one apply
        // request at a time; otherwise a fresh task object is built.
        if (doUserBindApplyTask == null || doUserBindApplyTask.getStatus() != GenericTask.Status.RUNNING) {
        	doUserBindApplyTask = new DoUserBindApplyTask();
        	doUserBindApplyTask.setListener(DoUserBindApplyListener);
            TaskParams taskparams = new TaskParams();
            doUserBindApplyTask.execute(taskparams);
        }
    }
    public void doUserBind() {
        Log.v(TAG, "doUserBind()");
        if (doUserBindTask == null || doUserBindTask.getStatus() != GenericTask.Status.RUNNING) {
        	doUserBindTask = new DoUserBindTask();
        	doUserBindTask.setListener(DoUserBindListener);
            TaskParams taskparams = new TaskParams();
            doUserBindTask.execute(taskparams);
        }
    }
    private GenericTask doUserBindTask;
    private class DoUserBindTask extends GenericTask{
  		@Override
  		protected TaskResult _doInBackground(TaskParams... params) {
  			try {
  				// The same request with 1 yields an OapUnit, while the apply task passes -1 and
  				// casts the result to BindUser.
  				oapunit=(OapUnit)OapRequestProcessImpl.getInstance()
  								.doUserBind(authcodevalue,1);
  				
  			} catch (HttpAuthException e) {
  				// Each of the five listed exceptions is logged and mapped to FAILED; other runtime
  				// exceptions, such as a failed cast, are not caught here.
  				e.printStackTrace();
  				return TaskResult.FAILED;
  			} catch (ResponseException e) {
  				e.printStackTrace();
  				return TaskResult.FAILED;
  			} catch (HttpServerException e) {
  				e.printStackTrace();
  				return TaskResult.FAILED;
  			} catch (HttpException e) {
  				e.printStackTrace();
  				return TaskResult.FAILED;
  			} catch (JSONException e) {
  				e.printStackTrace();
  				return TaskResult.FAILED;
  			}
  			return TaskResult.OK;
  		}
      }
  	private TaskListener DoUserBindListener = new TaskAdapter(){
          @Override
          public void onPreExecute(GenericTask task) {
          	onBegin(getResources().getString(R.string.waiting_for_handler));
          }
  		@Override
          public void onPostExecute(GenericTask task, TaskResult result) {
              if (result == TaskResult.OK) {
              	// Runs on the UI thread now that oapunit is set, filling the organization fields.
              	initComponentValue();
              }
              else
              {
              	ToastUtils.display(UserBindActivity.this,R.string.bind_user_fail);
  
              	// A failed lookup still returns RESULT_OK with the original launch intent to the
              	// caller.
              	setResult(RESULT_OK,intent);
  				finish();
              }
              // The dialog is dismissed after the result is handled, including when finish() was
              // just called.
              if ( m_dialog != null )
      			{
      				m_dialog.dismiss();
      			}
          }
      };
    
    private GenericTask doUserBindApplyTask;
    private class DoUserBindApplyTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// If the lookup has not succeeded yet, for example when bind is tapped before it
				// returns, no request is sent.
				if(oapunit==null){
					return TaskResult.FAILED;
				}
				BindUser binduser=(BindUser) OapRequestProcessImpl
				  													.getInstance()
				  													.doUserBind(authcodevalue,-1);
				// The bind user takes its unit type from the looked-up unit; its unit name is
				// overwritten only when the unit's name is non-empty.
				binduser.setUnittype(oapunit.getUnittype());
				if( !TextHelper.isEmpty(oapunit.getUnitname()) ){
					binduser.setUnitname(oapunit.getUnitname());
				}
				// Every successful apply appends an entry; nothing here checks the list for an
				// existing one.
				GlobalVariable.getInstance().getBind_users_list().add(binduser);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
    }
    
	private TaskListener DoUserBindApplyListener = new TaskAdapter(){
        @Override
        public void onPreExecute(GenericTask task) {
        	onBegin(getResources().getString(R.string.waiting_for_handler));
        }
		@Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
            	ToastUtils.display(UserBindActivity.this,R.string.bind_sina_weibo_success);
            	// Reassigning the field drops the reference to the original launch intent.
            	intent=new Intent(UserBindActivity.this,IdentityselectActivity.class);
            	startActivity(intent);
            	finish();
            }
            else
            {
            	ToastUtils.display(UserBindActivity.this,R.string.bind_user_request_fail);
            }
            if ( m_dialog != null )
    		{
    			m_dialog.dismiss();
    		}
        }
    };
    
    private void onBegin(String message)
	{
        // Indeterminate with an empty title; being cancelable, Back closes the dialog but does not
        // stop the task.
        m_dialog = ProgressDialog.show(this, "", message, true);
        m_dialog.setCancelable(true);
	}
    
    protected void onDestroy()
    {
    	// Running tasks are cancelled with interruption allowed before the dialog is dismissed and
    	// the superclass is torn down.
    	if( doUserBindTask != null && doUserBindTask.getStatus() == GenericTask.Status.RUNNING )
    	{
    		doUserBindTask.cancel(true);
    	}
    	if( doUserBindApplyTask != null && doUserBindApplyTask.getStatus() == GenericTask.Status.RUNNING )
    	{
    		doUserBindApplyTask.cancel(true);
    	}
    	if( m_dialog != null )
    		m_dialog.dismiss();
    	super.onDestroy();
    }
}
