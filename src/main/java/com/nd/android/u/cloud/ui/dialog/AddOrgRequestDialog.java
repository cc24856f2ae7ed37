/*
 * Builds a form dialog that collects a name, a mobile number and an optional message, checks them,
 * and sends a bind request for the given OapUnit in the background. The positive button's listener
 * copies the fields into the comment strings and, only when every check passes, calls
 * sendRequestApplication. The task then reads those same strings and the unit's ids on a worker
 * thread. The task keeps the HTTP status code as its message, and the task listener turns that
 * code into a toast and closes the progress dialog opened in onPreExecute.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapUnit;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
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

import java.lang.reflect.Field;

import org.json.JSONException;

public class AddOrgRequestDialog extends AlertDialog.Builder {
	final String TAG = "AddOrgRequestDialog";
	private EditText nametxt;
	private EditText mobiletxt;
	private EditText appmessagetxt;

	/**
	 * Filled by the positive button's listener and read later by the background task, so they must
	 * be set before sendRequestApplication runs.
	 */
	private String commentnametxt;
	private String commentmobiletxt;
	private String commentapplydesc;
	
	private Context context;
	
	private ProgressDialog     m_dialog;
	private GenericTask        mAddOrgTask;
	private OapUnit oapunit;
	
	/**
	 * The view is inflated and the buttons are wired here, so the EditText fields exist before any
	 * click can reach them.
	 */
	public AddOrgRequestDialog(Context context,OapUnit unit) {
		super(context);
		this.oapunit = unit;
		this.context = context;
		setView(getView());
		setListener();
	}

	/**
	 * Besides returning the inflated form, this sets the dialog title and stores the three
	 * EditTexts that the click listener reads.
	 */
	public View getView() {
		setTitle(R.string.verify_info);

		View view = LayoutInflater.from(context).inflate(R.layout.addorg_dialog, null);

		nametxt = (EditText) view.findViewById(R.id.nametxt);
		mobiletxt = (EditText) view.findViewById(R.id.mobiletxt);
		appmessagetxt = (EditText) view.findViewById(R.id.appmessagetxt);
		return view;
	}

	public void setListener() {
		setPositiveButton(context.getResources().getString(
				R.string.application), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				commentnametxt = nametxt.getText().toString();
				commentmobiletxt = mobiletxt.getText().toString();
				
				// The field is looked up on the superclass of the dialog's runtime class; if that
				// lookup throws, no check, toast or request runs for this click.
				try {
					// Setting "mShowing" to false keeps the dialog open when dismiss() is called
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					// "".endsWith(x) is true only when x is empty, so this rejects a blank name; a
					// name of only spaces still passes.
					if (commentnametxt == null || "".endsWith(commentnametxt)) {
						ToastUtils.display(context, R.string.username_is_emput);
						field.set(dialog, false);
					} else if (commentmobiletxt == null || "".endsWith(commentmobiletxt)) {
						ToastUtils.display(context, R.string.phone_num_is_emput);
						field.set(dialog, false);
					}
					else if(!CommUtil.isMobile(commentmobiletxt)){
						ToastUtils.display(context, R.string.joinorg_err_phone);
						field.set(dialog, false);
					}
					else {
						// Restoring the flag to true lets the dismiss call below really close the
						// dialog once the input is valid.
						field.set(dialog, true);
						// The apply message is read only on this path and may be empty; it is not
						// checked.
						commentapplydesc = appmessagetxt.getText().toString();
						sendRequestApplication();
					}
					// Whether this closes the dialog depends on the flag set in the branch above:
					// false leaves the form on screen for correction.
					dialog.dismiss();
				} catch (Exception e) {
					// ignored
				}
			}
		});
		setNegativeButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// Set back to true because a failed check may have left the flag
							// false, which would make this dismiss do nothing.
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
							// ignored
						}
					}
				});
	}
	
	
	/**
	 * The progress dialog is stored in m_dialog so onPostExecute can close it when the request
	 * finishes.
	 */
	private void onBegin(String msg) {

		m_dialog = ProgressDialog.show(context, "", msg,true);
	}
	
	/**
	 * 请求执行添加单位关联申请任务
	 */
	public void sendRequestApplication(){
		// A new task starts only when none is running, so repeated taps during a request send it
		// just once.
		if (mAddOrgTask == null || mAddOrgTask.getStatus() != AsyncTask.Status.RUNNING) {
	        mAddOrgTask = new AddRequestApplicationTask();
	        mAddOrgTask.setListener(mAddOrgTaskListener);
	        
	        TaskParams param = new TaskParams();
	        mAddOrgTask.execute(param);
	    }
	}
	
	/***
	 * 发送申请绑定组织关系的任务
	 *
	 */
	private class AddRequestApplicationTask extends GenericTask {
	    @Override
	    protected TaskResult _doInBackground(TaskParams... params){
	    	try {
	    		
	    		// Sends the unit id, class id and the three strings captured at click time; any of
	    		// the caught exceptions turns into FAILED.
	    		OapRequestProcessImpl.getInstance().doUserBindApply(oapunit.getUnitid(), oapunit.getClassid(), commentnametxt, commentmobiletxt, commentapplydesc);
			} catch (HttpAuthException e) {
				e.printStackTrace();
				// The status code is kept as text, for example 403 becomes "403", which
				// onPostExecute compares against known codes.
				message = e.getStatusCode()+"";
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				message = e.getStatusCode()+"";
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				message = e.getStatusCode()+"";
				return TaskResult.FAILED;
			} catch(JSONException e){
				// No status code is recorded here, so the listener's code matching has nothing new
				// to go on.
				e.printStackTrace();
				return TaskResult.FAILED;
			}catch (HttpException e) {
				e.printStackTrace();
				message = e.getStatusCode()+"";
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
	    }
	}
	
	
	private TaskListener mAddOrgTaskListener= new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
        	onBegin(context.getResources().getString(R.string.send_application));
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
            	ToastUtils.display(context, R.string.wait_for_sending_request);
            } else {
                // Known codes each get their own toast: 403, 404, 401, 405 and 500; any other
                // message falls through to the generic send failure toast.
                if(task.getMessage().equals("403"))
                	ToastUtils.display(context, R.string.no_authority_no_login);
                else if(task.getMessage().equals("404"))
                	ToastUtils.display(context, R.string.joinorg_no_id);
                else if(task.getMessage().equals("401"))
                	ToastUtils.display(context, R.string.no_login_no_session);
                else if(task.getMessage().equals("405"))
                	ToastUtils.display(context, R.string.error_input);
                else if(task.getMessage().equals("500"))
                	ToastUtils.display(context, R.string.error_service);
                else
                	ToastUtils.display(context, R.string.send_request_fail);
            }
            
            // The progress dialog is closed after the toast on both success and failure.
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            
            if ( mAddOrgTask != null && mAddOrgTask.getStatus() == AsyncTask.Status.RUNNING ) {
    	    	mAddOrgTask.cancel(true);
    	    }
        }
    };
}
