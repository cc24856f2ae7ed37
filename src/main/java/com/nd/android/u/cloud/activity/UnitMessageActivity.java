/*
 * Composes a unit notice, requests its sending and records the outcome. initComponent picks one of
 * two recipient layouts from the current user's unit type, and initComponentValue caps the text so
 * that the signature plus ":" still fits. sendMessage turns the checkbox state into
 * receiver_admit, prefixes the signature and starts SendMessageTask, which asks the server for an
 * smsid. The listener stores a MessageInfo marked 100 on success or -1 on failure, shows a toast
 * chosen by status code, and on success opens MessageRecordsActivity. The back key and the left
 * button also go there.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.MessageInfo;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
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

import java.util.Calendar;

import org.json.JSONException;

public class UnitMessageActivity extends HeaderActivity {
	private final String TAG="UnitMessageActivity";
	
	private ProgressDialog m_dialog;
	private GenericTask mySendTask;
	
	private TextView receive_unit_txt, signname_txt;
	
	private CheckBox parent,student,teacher,worker;
	
	private LinearLayout message_bt_layout, schoolytype, unittype;
	
	private TextView maxSignNumText, currentSignNumText;
	
	private Button sendSMSButton;
	private int receiver_admit=1;
	private EditText messageEditText;
	private int msgtype = 1;//发送消息的类型
	private String smsid,sendtoname,sendmsg="";
	
	private ImageView identity_bt_refresh ;
	/**
	 * The four values are distinct powers of two, so their sum equals their bitwise OR and each
	 * combination gives its own receiver_admit, e.g. parent plus teacher gives 4+8=12.
	 */
	private final static int STAFFTYPE = 1;
	private final static int STUDENTTYPE = 2;
	private final static int PARENTTYPE = 4;
	private final static int TEACHERTYPE = 8;
	/**
	 * Each type field holds its constant while its box is checked and 0 once it is unchecked; all
	 * four start set, so until a box changes the sum is 15.
	 */
	private int type1 = PARENTTYPE;
	private int type2 = STUDENTTYPE;
	private int type3 = TEACHERTYPE;
	private int type4 = STAFFTYPE;
	private int flag = 1;//1:商业用户，2:教育用户
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {	
		// Layout and setup run only when the base creation succeeds; true is returned either way.
		if(super._onCreate(savedInstanceState)){
			setContentView(R.layout.unitmessage);
			
			initComponent();
			
			initComponentValue();
			
			initEvent();
		}
		return true;
	}
	
	public void initComponent()
	{
		super.initComponent();
		
		receive_unit_txt = (TextView) findViewById(R.id.receive_unit_txt);
		signname_txt = (TextView) findViewById(R.id.signname_txt);
		currentSignNumText = (TextView)findViewById(R.id.currentSignNumText);
		maxSignNumText = (TextView)findViewById(R.id.maxSignNumText);
		messageEditText = (EditText)findViewById(R.id.messageEditText);
		
		sendSMSButton = (Button)findViewById(R.id.sendSMSButton);
		
		
		identity_bt_refresh = (ImageView) findViewById(com.nd.android.u.chat.R.id.identity_bt_refresh2);
		
		message_bt_layout = (LinearLayout) findViewById(com.nd.android.u.chat.R.id.message_bt_layout);
		
		parent = (CheckBox)findViewById(R.id.parent);
		student = (CheckBox)findViewById(R.id.student);
		teacher = (CheckBox)findViewById(R.id.teacher);
		worker = (CheckBox)findViewById(R.id.worker);
		
		unittype = (LinearLayout)findViewById(R.id.unittype);
		schoolytype = (LinearLayout)findViewById(R.id.schoolytype);
		// Unit type 1 selects flag 2 and the checkbox layout; any other value selects flag 1, for
		// which sendMessage ignores the boxes and uses receiver_admit 1.
		if(GlobalVariable.getInstance().getCurrentUser().getUnittype() == 1){
			flag = 2;
			schoolytype.setVisibility(View.VISIBLE);
			unittype.setVisibility(View.GONE);
		}else{
			flag = 1;
			unittype.setVisibility(View.VISIBLE);
			schoolytype.setVisibility(View.GONE);
		}
	}
	
	public void initComponentValue()
	{
		super.initComponentValue();
		leftBtn.setText(R.string.cancel);
		titleText.setText(getString(R.string.send_unit_notification));
		signname_txt.setText(GlobalVariable.getInstance().getCurrentUserName());
		
		sendtoname = GlobalVariable.getInstance().getCurrentUser().getUnitname();
		receive_unit_txt.setText(sendtoname);
		
		message_bt_layout.setVisibility(View.GONE);
		
		if(TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName()))//签名为空
		{
			messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Configuration.MESSAGELENG) });
		}else{//签名不为空，输入的信息需要加上（签名和“:”符号共占用签名长度+1）
			// sendMessage sends name + ":" + text, so with a 4-character name the limit is
			// MESSAGELENG-5; maxSignNumText is set only in this branch.
			int len = Configuration.MESSAGELENG-1-GlobalVariable.getInstance().getCurrentUserName().length();
			maxSignNumText.setText("/"+len);
			messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
		}
	}
	public void initEvent()
	{
		super.initEvent();
		sendSMSButton.setOnClickListener(imgOnClick);
		identity_bt_refresh.setOnClickListener(imgOnClick);
		message_bt_layout.setOnClickListener(imgOnClick);
		messageEditText.addTextChangedListener(textWatcher);
		parent.setOnCheckedChangeListener(myOnCheckedChangeListener);
		student.setOnCheckedChangeListener(myOnCheckedChangeListener);
		teacher.setOnCheckedChangeListener(myOnCheckedChangeListener);
		worker.setOnCheckedChangeListener(myOnCheckedChangeListener);
	}
	/**
	 * Maps each checkbox id to its own type field; the sum is taken only when sending.
	 */
	CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId())
			{
			case R.id.parent:
				if(isChecked){
					type1 = PARENTTYPE;
				}else{
					type1 = 0;
				}
				break;
			case R.id.student:
				if(isChecked){
					type2 = STUDENTTYPE;
				}else{
					type2 = 0;
				}
				break;
			case R.id.teacher:
				if(isChecked){
					type3 = TEACHERTYPE;
				}else{
					type3 = 0;
				}
				break;
			case R.id.worker:
				if(isChecked){
					type4 = STAFFTYPE;
				}else{
					type4 = 0;
				}
				break;
			}
		}
		
	};
	View.OnClickListener imgOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sendSMSButton: //发送
				//发送信息
				sendMessage();
				break;
			default:
					break;
			}

		}
		
	};
	

	
	private void sendMessage() 
	{
		// With flag 2 and only student and teacher checked, receiver_admit is 2+8=10; with all
		// boxes unchecked it is 0 and the empty-receiver toast is shown instead of sending.
		if(flag == 1){
			receiver_admit = 1;
		}else if(flag == 2){
			receiver_admit = type1+type2+type3+type4;//发送对象参数
		}
		
		if(receiver_admit == 0){
			ToastUtils.display(this, R.string.receive_object_not_null);
		}else if(TextHelper.isEmpty(messageEditText.getText().toString())){//验证内容不能为空
			ToastUtils.display(this, R.string.send_content_not_null);
		}else{
			
			// sendmsg is what the server receives, while the stored MessageInfo keeps only the raw
			// edit text.
			if(!TextHelper.isEmpty(GlobalVariable.getInstance().getCurrentUserName())){//设置签名后，不填风格默认为：“签名+：”
				sendmsg = GlobalVariable.getInstance().getCurrentUserName()+":"+messageEditText.getText().toString();
			}else{
				sendmsg = messageEditText.getText().toString();
			}
			sendMessage2C();
		}
	}
	
	TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The count covers only the typed text, not the signature prefix.
            currentSignNumText.setText(new StringBuilder().append(s.length()).toString()) ;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };
    
    public void sendMessage2C()
	{
		// A tap while a send is still running is ignored, so one request runs at a time.
		if (mySendTask == null || mySendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mySendTask = new SendMessageTask();
			mySendTask.setListener(mySendMessageTaskListener);
			TaskParams params = new TaskParams();
			mySendTask.execute(params);
		}
		
	}
    /**
     * onPreExecute opens the progress dialog and onPostExecute dismisses it after either branch.
     */
    private TaskListener mySendMessageTaskListener = new TaskAdapter() {
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result==TaskResult.OK){
				// A successful send is stored with issuccess 100 and the smsid the task returned.
				MessageInfo messageinfo = new MessageInfo();
				messageinfo.setTime(Calendar.getInstance().getTime());
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(100);
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setSendtoname(sendtoname);
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(GlobalVariable.getInstance().getUid());
				messageinfo.setSmsid(smsid);
				//添加数据库
				DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(messageinfo);
				ToastUtils.display(UnitMessageActivity.this,
						R.string.send_msg_request_success);
				//跳转到消息记录界面
				Intent intent = new Intent();
				intent.setClass(UnitMessageActivity.this, MessageRecordsActivity.class);
				startActivity(intent);
				finish();
			}else{
				// SendMessageTask sets message to the HTTP status code, or "0" for a JSON error;
				// 403, 406 and 411 get their own toasts, every other value the generic failure.
				String statuscode = task.getMessage();
				if(statuscode!=null&&statuscode.equals("403")){
					ToastUtils.display(UnitMessageActivity.this, R.string.no_authority_to_send);
				}else if(statuscode!=null&&statuscode.equals("406")){
					ToastUtils.display(UnitMessageActivity.this, R.string.send_2_too_many_friends);
				}else if(statuscode!=null&&statuscode.equals("411")){
					ToastUtils.display(UnitMessageActivity.this, R.string.unit_has_not_enough_msg_to_send);
				}
				else{
					//显示失败信息
					ToastUtils.display(UnitMessageActivity.this,
							R.string.send_msg_request_fail);
				}
				//添加至数据库
				MessageInfo messageinfo = new MessageInfo();
				// A failed send is stored as well, with issuccess -1; smsid is not reassigned on
				// failure, so it keeps its earlier value.
				messageinfo.setTime(Calendar.getInstance().getTime());
				messageinfo.setReceiveradmit(receiver_admit);
				messageinfo.setMsgtype(msgtype);
				messageinfo.setIssuccess(-1);
				messageinfo.setSendtoname(sendtoname);
				messageinfo.setMsg(messageEditText.getText().toString());
				messageinfo.setSelfuid(GlobalVariable.getInstance().getUid());
				messageinfo.setSmsid(smsid);
				//添加数据库
				DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(messageinfo);
			}
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
		}
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(R.string.send_addfriend));
		}
	};
    
    private class SendMessageTask extends GenericTask 
    {
 
    	@Override
		protected TaskResult _doInBackground(TaskParams... params) 
		{
    		TaskParams param = params[0];
			try 
			{
				// smsid is written on the background thread and read by the listener after the
				// task ends.
				smsid = OapRequestProcessImpl.getInstance().getSmsid(msgtype,null,receiver_admit,sendmsg);
			}
			catch (HttpAuthException e) 
			{
				e.printStackTrace();
				// Each HTTP failure passes its status code to the listener through message.
				this.message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				this.message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				this.message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				this.message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				// "0" matches none of the codes the listener checks, so JSON errors show the
				// generic failure toast.
				this.message = String.valueOf(0);
				return TaskResult.FAILED;
			}
			
    		return TaskResult.OK;
		}
		
	}
    
    private void onBegin(String msg) {
		 
		 // Cancelling the dialog only hides it; the task keeps running.
		 m_dialog=ProgressDialog.show(this,"",msg, true);
		 m_dialog.setCancelable(true);
	}

	protected void onDestroy() {
		// A running send is cancelled and the dialog closed so neither outlives the activity.
		if (mySendTask != null 
				&& mySendTask.getStatus() == AsyncTask.Status.RUNNING){
	   		mySendTask.cancel(true);
		}
	    	
			if(m_dialog!=null){
				m_dialog.cancel();
			}
			
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Checking a repeat count of 0 makes a held back key navigate only once;
				// super.onKeyDown still runs afterwards.
				if (event.getRepeatCount() == 0) {
					Intent intent = new Intent();
					intent.setClass(this, MessageRecordsActivity.class);
					startActivity(intent);
					finish();
				}
				break;
				default:
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void leftBtnHandle()
	{
		// Does the same as the back key: opens the message records and closes this screen.
		Intent intent = new Intent();
		intent.setClass(this, MessageRecordsActivity.class);
		startActivity(intent);
		finish();
	}
}
