/*
 * Builds a confirmation dialog that wipes every stored account and its data when the user agrees.
 * The OK button clears the application database, all users' chat history and the stored login
 * users. It then deletes the Configuration.PATH folder on external storage and sends message 1 to
 * the handler, if one was given. Cancel only closes the dialog.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.helper.utils.CommUtil;
import com.nd.android.u.cloud.manager.OapLoginManager;
import com.nd.android.u.oap.sass.R;

import java.io.File;

public class ClearAccountDialog extends AlertDialog.Builder {
	protected static final String TAG = "ClearAccountDialog";
	
	private Context context;

	private Handler handler;
	public ClearAccountDialog(Context context,Handler handler) {
		super(context);
		setTitle(R.string.clear_account);
		setMessage(R.string.sure_clear_logined_account);
		this.context=context;
		this.handler = handler;
		// Despite its name, this call only wires the buttons; nothing is deleted until OK is
		// pressed.
		clearAllAccount();
	}
	
	private void clearAllAccount() {
		setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.v(TAG, "清空全部数据");
				// Each step runs on the UI thread in this order, with no error handling, before
				// the handler is told.
				OapApplication.getuDatabase().clearData();
				ChatConfiguration.clearAllUserChatHistory();
				OapLoginManager.getInstance().deleteAllUsers();
	    		File sdCardDir = Environment.getExternalStorageDirectory();
	    		File dirRemove = new File(sdCardDir, Configuration.PATH);
	    		CommUtil.deleteDir(dirRemove);
	    		if(handler != null){
	    			// A null handler skips the notice, but the data has already been cleared by
	    			// then.
	    			handler.sendEmptyMessage(1);
	    		}
				dialog.cancel();
			}
		});
	}
}
