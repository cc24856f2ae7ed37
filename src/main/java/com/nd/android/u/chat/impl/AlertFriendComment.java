/*
 * Sends a changed note for one friend to the server on a background task, then applies it locally.
 * Construct with the context, friend id, new note and an optional handler, then call alertName().
 * The shared listener shows a blocking progress dialog before the request runs. AlterNameTask
 * makes the network call on the worker thread. Afterwards onPostExecute dismisses the dialog and,
 * on success, updates the cached user and the database and sends message 0 to the handler. On
 * failure it shows a toast.
 */
package com.nd.android.u.chat.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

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

class AlertFriendComment {
	    private Handler handler;
	    private Context context;
	    private long fid;
	    private GenericTask mAlterNameTask;
	    private ProgressDialog m_dialog;
	    String comment;

	    public AlertFriendComment(Context context,  long fid, String comment,
	                              Handler handler) {
	        this.fid = fid;
	        this.handler = handler;
	        this.context = context;
	        this.comment = comment;
	    }

	    public void alertName() {
	        // A new task starts only when none exists or the previous one has stopped running, so
	        // repeated calls while a request is in flight are ignored.
	        if (mAlterNameTask == null
	                || mAlterNameTask.getStatus() != AsyncTask.Status.RUNNING) {
	            mAlterNameTask = new AlterNameTask();
	            mAlterNameTask.setListener(mAlterNameTaskListener);
	            TaskParams params = new TaskParams();
	            // The params object is empty; the task reads fid and comment from the enclosing
	            // instance instead.
	            mAlterNameTask.execute(params);
	        }
	    }

	    /**
	     * Keeps the dialog in m_dialog so onPostExecute can dismiss it; a second call would
	     * replace the reference to the first dialog.
	     */
	    protected void onBegin(String title, String message) {
	        m_dialog = ProgressDialog.show(context, title, message, true);
	    }

	    protected TaskListener mAlterNameTaskListener = new TaskAdapter() {

	        @Override
	        public void onPreExecute(GenericTask task) {
	            String title = context.getResources().getString(
	                    R.string.change_altername);
	            String caption = context.getResources().getString(
	                    R.string.wait_for_changing_altername);
	            onBegin(title, caption);
	        }

	        @Override
	        public void onPostExecute(GenericTask task, TaskResult result) {

	            if (m_dialog != null)
	                m_dialog.dismiss();
	            if (result == TaskResult.OK) {
	            	// 更新本地
					OapUser user = UserCacheManager.getInstance().getUser(fid);
					// If the user is not cached, nothing is updated locally, but the handler is
					// still notified because the server call succeeded.
					if(user!=null){
						user.setNote(comment);
		            	// Writes to both the in-memory cache and the database so later reads from
		            	// either source see the new note.
		            	UserCacheManager.getInstance().putCache(fid, user);
		            	DaoFactory.getInstance().getOapUserDao().insertUser(user);
					}
	                if(handler != null){
	                    Message msg = new Message();
	                    // what = 0 is the only message this class sends; failures reach the user
	                    // through the toast and never through the handler.
	                    msg.what = 0;
	                    handler.sendMessage(msg);
	                }
	            } 	            
	            else {
	                ToastUtils.display(context, R.string.modify_fail);
	            }
	            if (mAlterNameTask != null
	                    && mAlterNameTask.getStatus() == AsyncTask.Status.RUNNING) {
	                mAlterNameTask.cancel(true);
	            }
	        }
	    };

	    private class AlterNameTask extends GenericTask {

	        @Override
	        protected TaskResult _doInBackground(TaskParams... params) {
	            // Only JSON and HTTP failures are caught and turned into FAILED; any other
	            // exception from the call is not handled here.
	            try {
					OapComFactory.getInstance().getOapFriendGroupcom().friendmodi(fid, -1, comment);
				} catch (JSONException e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				} catch (HttpException e) {
					e.printStackTrace();
					// Stores the HTTP status code as text in the task's inherited message field,
					// for example "500" for a server error.
					message = String.valueOf(e.getStatusCode());
					return TaskResult.FAILED;
				}

	            return TaskResult.OK;
	        }
	    }
}
