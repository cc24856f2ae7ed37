/*
 * Lets the current user edit their signature. The editor is prefilled from the global current user
 * and shows a live character count, and a confirmation dialog can clear it. The header's save
 * button starts UpdateUserTask in the background. That task sends the text as JSON through
 * OapRequestProcessImpl.modifyUser and, if the call succeeds, stores it on the in-memory user.
 * mUpdateTaskListener shows a progress dialog while the task runs. On success it saves the user
 * through the DAO, notifies CallPlatformIImpl, closes the screen and shows a toast.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改签名界面
 */
public class SignatureActivity extends HeaderActivity {
	
	private final String TAG = "SignatureActivity";
	/**
	 * Limit passed to CommUtil.getSubString when the stored signature is loaded into the editor;
	 * in this file it is applied only to that initial text.
	 */
	private static final int MAXLEN = 127;
	
	/**
	 * Kept so the task listener can show toasts after finish() has already been called on success.
	 */
	private Context context = this;
	
	private EditText sign;
	private TextView currentSignNumText;
	private LinearLayout clearSignly;
	
	private ProgressDialog m_dialog;
	/**
	 * Held so that update() can refuse to start a second save while one is still RUNNING.
	 */
	private GenericTask updateUserTask = null;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Layout and setup run only when the base class accepts creation, but true is returned
		// either way.
		if(super._onCreate(savedInstanceState)){
			setContentView(R.layout.signature);
			
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}	
	
	@Override
	protected void initComponent() {
		super.initComponent();
		sign = (EditText)findViewById(R.id.sign_text);
		currentSignNumText = (TextView)findViewById(R.id.currentSignNumText);
		clearSignly = (LinearLayout)findViewById(R.id.clearSignly);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		setActivityTitle(getString(R.string.signature_title));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(getString(R.string.save));
		rightBtn.setBackgroundResource(com.nd.android.u.chat.R.drawable.bt_header_right_bg);
		// The watcher is registered before the prefill below, so that setText also fires
		// onTextChanged and sets the count.
		sign.addTextChangedListener(textWatcher);
		
		// The stored signature is truncated the same way three times, for the text, the count and
		// the cursor, so all three agree: a 200-char signature gives 127 in each, assuming
		// getSubString cuts to that length.
		if(!TextHelper.isNull(GlobalVariable.getInstance().getCurrentUser().getSignature())){
			sign.setText(CommUtil.getSubString(GlobalVariable.getInstance().getCurrentUser().getSignature(),MAXLEN));
			currentSignNumText.setText(CommUtil.getSubString(GlobalVariable.getInstance().getCurrentUser().getSignature(),MAXLEN).length() + "");
			//将光标移到最后
			sign.setSelection(CommUtil.getSubString(GlobalVariable.getInstance().getCurrentUser().getSignature(),MAXLEN).length());
		}
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		clearSignly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildDial();
				
			}
		});
		
	}
	
	/**
	 * 构建清空输入框内容的dial
	 */
	private void buildDial(){
		// The confirmation dialog only appears when there is text to clear; on an empty box the
		// click does nothing.
		if(!TextHelper.isNull(sign.getText().toString())){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.sure_clear_all_words);
			
			builder.setPositiveButton(getString(com.nd.teamfile.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing fires the text watcher, which resets the count to 0.
							sign.setText("");
						}
					});
			
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}
	}
	
	/**
	 * 对输入框的输入进行监听
	 */
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts UTF-16 chars of the whole current text, not only the chars just typed.
			currentSignNumText.setText(s.length()+"");
		}
		
	};
	
	@Override
	protected void rightBtnHandle() {
		/**
		 * 执行修改签名操作
		 */
		String modsigntext = sign.getText().toString();
		// The text is sent exactly as typed, including an empty string.
		update(modsigntext);
	}
	
	protected void update(String value) {
		// A new task is created only if none exists or the previous one is no longer RUNNING, so
		// repeated taps on save cause one request.
		if (updateUserTask == null || updateUserTask.getStatus() != AsyncTask.Status.RUNNING) {
			updateUserTask = new UpdateUserTask();
			updateUserTask.setListener(mUpdateTaskListener);
			TaskParams params = new TaskParams();
			params.put("value", value);
			updateUserTask.execute(params);
		}
	}
	
	class UpdateUserTask extends GenericTask{
		private String TAG = "UpdateUserTask";
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			String value = null;
			try {
				value = param.getString("value");
				// Stored as the task's message; onPostExecute later reads it back with
				// task.getMessage() for the platform notification.
				message = value;
				Log.i(TAG, "value:"+value);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
					
			try {
				JSONObject json = new JSONObject();
				json.put("signature", value);
				// Only HttpException and JSONException map to FAILED; any other exception from
				// this call is not caught here.
				OapRequestProcessImpl.getInstance().modifyUser(json);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			// The in-memory user changes only after modifyUser returns normally, so a failed
			// request leaves the old signature in place.
			GlobalVariable.getInstance().getCurrentUser().setSignature(value);
			return TaskResult.OK;
		}
	}
	
	private TaskListener mUpdateTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
			// Opens the progress dialog kept in m_dialog, which onPostExecute dismisses.
			begin(getResources()
					.getString(R.string.modify_signature));
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(m_dialog != null) {
				m_dialog.dismiss();
			}
			if(result == TaskResult.OK) {
				// Saves the already-updated global user to the database before notifying the
				// platform and closing the screen.
				DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(GlobalVariable.getInstance().getCurrentUser());
				CallPlatformIImpl.getInstance().signChange2C(task.getMessage());
				finish();
				ToastUtils.display(context, R.string.modify_signature_success);
			} else {
				ToastUtils.display(context, R.string.modify_signature_fail);
			}
		}
		
		@Override
		public String getName() {
			return "deleteGroup";
		}
		
	};
	
	/**
	 * Indeterminate progress dialog with the given title; the reference is stored so it can be
	 * dismissed when the task ends.
	 */
	protected void begin(String title) {
		m_dialog = ProgressDialog.show(SignatureActivity.this, title, getResources().getString(R.string.wait_for_save), true);
	}
	
}
