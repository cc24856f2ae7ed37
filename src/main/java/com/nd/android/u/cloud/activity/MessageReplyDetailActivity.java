/*
 * Shows the details of one SMS reply, passed in the intent as "smsreplybean", then refreshes it
 * from the server in the background. _onCreate reads the bean, fills the text views and starts
 * SendMessageTask. The task replaces smsreplybean with the result of getQueryreplysms. On success
 * the listener shows the refreshed message body.
 */
package com.nd.android.u.cloud.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

public class MessageReplyDetailActivity extends HeaderActivity {
	
	private final String  TAG = "MessageReplyDetailActivity";
	private TextView reply_person,reply_number,msg_content,service_number,reply_time;
	private SmsReplyBean smsreplybean;
	private LinearLayout msg_layout;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.reply_detail);
			smsreplybean=(SmsReplyBean)getIntent().getSerializableExtra("smsreplybean"); 
			initComponent();
			initComponentValue();   
			sendMessage2C();
		}
		return true;
	} 
	
	@Override
	public void initComponent() {
		super.initComponent();
		reply_person=(TextView)findViewById(R.id.reply_person);
		reply_number=(TextView)findViewById(R.id.reply_number);
		msg_content =(TextView)findViewById(R.id.msg_content);
		service_number=(TextView)findViewById(R.id.service_number); 
		reply_time=(TextView)findViewById(R.id.reply_time);
		msg_layout = (LinearLayout)findViewById(R.id.msg_layout);
	}
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		super.initEvent();
		titleText.setText(getString(R.string.replydetail_title));
		rightBtn.setVisibility(View.GONE);
		if(smsreplybean!=null){
			reply_person.setText(smsreplybean.getPhone1());
			// Both the person and number fields show phone1.
			reply_number.setText(smsreplybean.getPhone1());
			service_number.setText(smsreplybean.getPhone2());
			reply_time.setText(smsreplybean.getTime1());
			msg_content.setText(smsreplybean.getSmsbody());   
		}
	}
	private GenericTask mySendTask;
	private TaskListener mySendMessageTaskListener = new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {  
			if (result == TaskResult.OK) { 
				Log.v(TAG, "发送成功");
				msg_content.setText(smsreplybean.getSmsbody());
			}  
			// m_dialog is not declared here and comes from the base class; it is dismissed
			// whatever the result.
			if (m_dialog != null) {
				m_dialog.dismiss();
			} 
		}
		
	};
	private class SendMessageTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// The field is replaced by the server's result, and the listener reads this new
				// bean.
				smsreplybean = OapRequestProcessImpl.getInstance().getQueryreplysms(smsreplybean, smsreplybean.getReplyid()); 
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		} 
	}
	public void sendMessage2C() {
        // A new query is not started while one is still running.
        if(mySendTask != null && mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else {
        	mySendTask = new SendMessageTask();
        	mySendTask.setListener(mySendMessageTaskListener);
            TaskParams params = new TaskParams();
            mySendTask.execute(params);
        }
	}
    @Override
	protected void onDestroy() {
        // Cancels a running query and the dialog so neither outlives the activity.
        if (mySendTask != null && mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
            mySendTask.cancel(true);
        }
		if (m_dialog != null) {
			m_dialog.cancel();
		}
		super.onDestroy(); 
	} 
}
