/*
 * Builds a dialog for editing the note shown for the friend with the given fid, starting from the
 * user cached under that id. The confirm button starts a background task that sends the new note
 * to the server. On success the task listener writes the note into the cached user and the
 * database, then posts message 0 to the caller's handler. The form and the buttons are set up in
 * the three-argument constructor; the one-argument constructor leaves context and user unset.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.manager.OapComFactory;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import org.json.JSONException;

public class AlterCommentDialog extends AlertDialog.Builder {
	private EditText edit;
	private GenericTask        mAlterNameTask;
    private ProgressDialog     m_dialog;
	private OapUser user;
	private Context context; 
	private long fid;
	private Handler handler;
	
	public AlterCommentDialog(Context context) {
		super(context);
	}

	/**
	 * The user comes from the cache at construction, and its note both fills the field and serves
	 * as the baseline for the confirm check.
	 */
	public AlterCommentDialog(Context context, long fid,Handler handler) {
		super(context);
		this.context = context;
		this.fid = fid;
		this.user = UserCacheManager.getInstance().getUser(fid);
		this.handler = handler;
		setDisplay();
		setListener();
	}
	
	/**
	 * The view is attached at the end of this method, after the field is filled and configured.
	 */
	public void setDisplay() {
		setTitle(context.getString(R.string.change_altername));
		LayoutInflater factory = LayoutInflater.from(context);
		final View commentmodify = factory.inflate(R.layout.comment_modify, null);
		edit = (EditText)commentmodify.findViewById(R.id.mydetail_modify_edit);
		edit.setHint(R.string.new_note_name);
		edit.setTextSize(15);

		// Notes over 40 characters are prefilled with their first 40. For example, 45 characters
		// gives substring(0, 40), which is 40 characters. Exactly 40 is kept whole.
		String comment =TextHelper.getFliteStr(user.getNote());
		if(!(comment.length()>40)){
			edit.setText(comment);
		}else{
			edit.setText(comment.substring(0, 40));
		}
		// Only a non-empty note moves the cursor to the end and selects all on focus, so the user
		// can overwrite it in one step.
		if(comment!=null&&!"".equals(comment)){
		edit.setSelection(edit.getText().length());
		
		edit.setSelectAllOnFocus(true);
		edit.setFocusable(true);
		}
		setView(commentmodify);
	}
	
	public void setListener() {
		setNegativeButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		setPositiveButton(context.getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
							String comment = user.getNote();
							String alertname=edit.getText().toString();
							// If the text equals the current note, nothing is sent.
							if(!comment.equals(alertname)){
								// Text longer than 40 characters only shows a toast and starts no
								// task.
								if(edit.getText().toString().length()>40){
									ToastUtils.display(context, R.string.altername_max);									
								}else{
							// 修改备注信息
									alertName();
					                dialog.dismiss();
					            }
							}
					}
				});
	}
	
	/**
	 * 请求修改备注任务
	 */
	private void alertName(){
		// A task starts only when none is running, so a second confirm during a request is
		// ignored.
		if (mAlterNameTask == null || mAlterNameTask.getStatus() != AsyncTask.Status.RUNNING) {
	        mAlterNameTask = new AlterNameTask();
	        mAlterNameTask.setListener(mAlterNameTaskListener);
	        
	        TaskParams param = new TaskParams();
	        mAlterNameTask.execute(param);
	    }
	}
	
	private class AlterNameTask extends GenericTask { 
	    @Override
	    protected TaskResult _doInBackground(TaskParams... params){
	    	try {
				// The note is read from the field again on the worker thread, not captured at
				// click time.
				OapComFactory.getInstance().getOapFriendGroupcom().friendmodi(fid, -1, edit.getText().toString());
			} catch(JSONException e){
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				// The status code is kept as text in the task message; the listener below shows
				// one generic failure toast without reading it.
				message = e.getStatusCode()+"";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
	    }
	}
	
	protected TaskListener mAlterNameTaskListener= new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
        	onBegin(context.getResources().getString(R.string.change_altername),
        			context.getResources().getString(R.string.wait_for_changing_altername));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The progress dialog is closed first, on both success and failure.
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            
            // The cache is updated before the database, so both hold the new note before the
            // handler is told.
            if (result == TaskResult.OK) {
            	// 更新本地缓存
                user.setNote(edit.getText().toString());
                UserCacheManager.getInstance().putCache(fid, user);
                // 更新数据库的备注信息
        		DaoFactory.getInstance().getOapUserDao().insertUser(user);
            	if(handler != null){
                	Message msg = new Message();
                	// The handler receives what = 0 after a successful change.
                	msg.what = 0;
                	handler.sendMessage(msg);
                }
            }else{
            	ToastUtils.display(context,R.string.modify_fail);
            }
            if ( mAlterNameTask != null && mAlterNameTask.getStatus() == AsyncTask.Status.RUNNING ) {
    	    	mAlterNameTask.cancel(true);
    	    }
        }
    };
	
	/**
	 * Shows an indeterminate progress dialog and keeps it in m_dialog for onPostExecute to close.
	 */
	protected void onBegin(String title, String msg) {
		m_dialog = ProgressDialog.show(context, title, msg, true);
	}
}
