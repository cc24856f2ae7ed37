/*
 * Builds the confirmation dialog for leaving the app. Go back only cancels the dialog. Ok tears
 * the app down in sequence: it stops the keepalive timer, sets the sys-exists flag to false and
 * closes the stacked activities. It then closes the weibo database, stops ReceiveMessageService,
 * runs logout cleanup and ends the process.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.StackManager;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.service.ReceiveMessageService;
import com.nd.android.u.cloud.service.ServiceReceiver;
import com.nd.android.u.helper.utils.IMSUtils;
import com.nd.android.u.oap.sass.R;

/**
 * 系统退出的对话框
 * <p/>
 * Function: 负责处理对话框的显示，事件函数等的实现
 * 
 */
public class SysExitDialog extends AlertDialog.Builder {

	/**
	 * Kept only for LoginManager.doAfterLogout; the service and the timer use the application
	 * context instead.
	 */
	private Context context;
	
	public SysExitDialog(Context context) {
		super(context);
		setTitle(R.string.dialog_exit);
		setMessage(R.string.sure_exit_app);
		this.context = context;
		setEvent();
	}

	/**
	 * 退出的选择提示窗口.
	 */
	public void setEvent() {

		setNegativeButton(R.string.goback, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		setPositiveButton(com.nd.teamfile.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Activities, database and service are closed before the process is
						// killed, since nothing runs after killProcess on the own pid.
						stopKeepAlives();
						GlobalVariable.getInstance().setSysExists(false);						
						StackManager.closeActivitys();
						WeiBoModuler.closeDB();//关闭数据库
						Intent intent = new Intent(OapApplication.getContext() , ReceiveMessageService.class);
						OapApplication.getContext().stopService(intent);
						LoginManager.doAfterLogout(context);
						dialog.cancel();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
	}

	public void stopKeepAlives() // 取消定时器
	{
		// Uses the application context with ServiceReceiver and the keepalive action to identify
		// the scheduled keepalive to stop.
		IMSUtils.stopKeepAlives(OapApplication.getContext(), ServiceReceiver.class, Configuration.ACTION_KEEPALIVE);
	}

}
