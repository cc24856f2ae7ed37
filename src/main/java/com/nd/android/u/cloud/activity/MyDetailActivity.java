/*
 * Shows and edits the current user's profile on top of a shared detail-screen base. Extended info
 * and the flower count are fetched until a success marks the user record, and gender, birthday,
 * age and the count are then drawn from stored values. On Back or the left button, checkUp
 * compares the editable fields with the stored user and, if any changed, UpdateUserTask posts the
 * JSON built there and copies the same values into the local record. checkUp nulls unchanged ones
 * among birtydayStr, mobilephoneStr and emailStr, so the task writes only changed values.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.com.WeiBoCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.helper.utils.FlowerCountUtils;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.base.MyDetailBaseActivity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailActivity extends MyDetailBaseActivity {
	protected Context context = this;

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	protected GenericTask updateUserTask = null;
	/**
	 * Skipped once the user's flag is 1, which getUserInfoExtSuccess sets and persists. The two
	 * requests are independent: a failed flower-count call is only logged, and the extended-info
	 * request still runs.
	 */
	protected void getUserInfoExt(){
		if(user.getIsgetextinfo() != 1) {
			Log.v("MyDetailBaseActivity", "getUserInfoExt");
			try {
				WeiBoCom com = new WeiBoCom();
		        count = com.receiveFlowerCount(user.getUid(), user.getUid());
		        FlowerCountUtils.saveFlowerCount(user.getUid(), count);
			} catch (HttpException e) {
				e.printStackTrace();
			}
			try {
				OapRequestProcessImpl.getInstance().getUserInfoExt(user.getUid(), user);
				// Message 4 goes to the handler only when the extended-info request returned
				// without an exception.
				handler.sendEmptyMessage(4);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	protected void onStart(){
		super.onStart();
		setSendFlowerNumber();
	}
	protected TextView sendFlowerCountText;
	/**
	 * Shows the stored count for the logged-in user's uid, not the displayed user's, and also
	 * leaves it in count; does nothing while sendFlowerCountText is null.
	 */
	protected void setSendFlowerNumber(){
		if(sendFlowerCountText!=null){
			count = FlowerCountUtils.getFlowerCount(GlobalVariable.getInstance().getUid());
			if(count==0){
				sendFlowerCountText.setText("0");
			}else{
				sendFlowerCountText.setText(count+"");
			}
		}
	}
	@Override
	protected void getUserInfoExtSuccess() {
		user.setIsgetextinfo(1);
		DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(user);
		setSendFlowerNumber();
		// A gender of 1 selects the male label and images; any other parsed value selects female.
		if(CommUtil.parseInt(user.getGender()) == 1){
			sexText.setText(getString(R.string.male));
			sex.setImageResource(R.drawable.bt_sex_male_small_normal);
			op_sex.setBackgroundResource(R.drawable.male_head_bg);
		}else{
			sexText.setText(getString(R.string.female));
			sex.setImageResource(R.drawable.bt_sex_famale_small_normal);
			op_sex.setBackgroundResource(R.drawable.female_head_bg);
		}
		// The placeholder "0000-00-00" and an empty value are both cleared to null, so setAge
		// receives null and no birthday text is set.
		if(!"0000-00-00".equals(user.getBirthday()) && !TextHelper.isEmpty(user.getBirthday())){
			birtydayText.setText(TextHelper.getFliteStr(user.getBirthday()));			
		}else{
			user.setBirthday(null);
		}
		setAge(user.getBirthday());
	}
	private JSONObject json = null;
	private void checkUp(){
		if(user != null && CommUtil.JudgeNetWorkStatus()){
			json = new JSONObject();
			boolean isUpinfo = false;
			try {
				// A non-null birtydayStr is always sent, without comparing it to the stored
				// birthday.
				if(birtydayStr != null){
					json.put("birthday", birtydayStr);
					isUpinfo = true;
				}
				mobilephoneStr = mobilephoneText.getText().toString();
				// Mobile and email are sent only when they differ from the stored values; if the
				// email field still reads the stored address, emailStr becomes null and the task
				// leaves the user's email as it is.
				if(mobilephoneStr != null && !mobilephoneStr.equals(user.getMobilephone())){
					json.put("mobilephone", mobilephoneStr);
					isUpinfo = true;
				}else{
					mobilephoneStr = null;
				}
				emailStr = emailText.getText().toString();
				if(emailStr != null && !emailStr.equals(user.getEmail())){
					json.put("email", emailStr);
					isUpinfo = true;
				}else{
					emailStr = null;
				}
				if(isUpinfo){
					// If an update task is already running, no second one is started and this
					// call's changes are not sent.
					if(null == updateUserTask || updateUserTask.getStatus() != AsyncTask.Status.RUNNING){
						updateUserTask = new UpdateUserTask();
						updateUserTask.setListener(mUpdateTaskListener);
						TaskParams params = new TaskParams();
						updateUserTask.execute(params);
					}
				}
			} catch (JSONException e) {
				ToastUtils.display(context, R.string.update_info_fail);
			}
		}
	}
	/**
	 * Reads json and the three string fields when it runs, so checkUp must set them first; on a
	 * failed request the local record is left unchanged.
	 */
	class UpdateUserTask extends GenericTask{
		private String TAG = "UpdateUserTask";
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				OapRequestProcessImpl.getInstance().modifyUser(json);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			if(birtydayStr != null){
				user.setBirthday(birtydayStr);
			}
			if(emailStr != null){
				user.setEmail(emailStr);
			}
			if(mobilephoneStr != null){
				user.setMobilephone(mobilephoneStr);
			}
			DaoFactory.getInstance().getUserInfoDAO().updateUserInfo(user);
			return TaskResult.OK;
		}
		
	}
	private TaskListener mUpdateTaskListener = new TaskAdapter(){

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Closes the progress dialog opened in onPreExecute and shows a failure toast for any
			// result other than OK.
			if(m_dialog!=null)
				m_dialog.dismiss();
			
			if(result != TaskResult.OK){
				ToastUtils.display(context, R.string.update_info_fail);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			begin(getResources().getString(R.string.modify_person_info));
		}
		
	};
	
	protected void begin(String title){
		m_dialog = ProgressDialog.show(context, title,
				getResources().getString(R.string.wait_for_save), true);
	}
	@Override
	protected void onDestroy() {
		// A still-running update is marked cancelled without interruption, so a save started by Back still completes.
		if(updateUserTask != null && updateUserTask.getStatus() == AsyncTask.Status.RUNNING){
			updateUserTask.cancel(false);
		}
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// checkUp starts the save before finish, and the key is still passed to super
			// afterwards.
			checkUp();
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves changed fields without closing the screen.
	 */
	protected void leftBtnHandle() {
		checkUp();
	}
	protected ProgressDialog m_dialog;
	protected int count = 0;
}
