/*
 * Runs a blocking job on a worker thread while a progress dialog is shown, then reports the
 * outcome on the thread that called Execute. Subclasses override doProcedure for the work and
 * doSuccess or doFail for the result. doProcedure returns 0 for success or a string resource id
 * naming the error. The worker sends message 0x101 with that code in arg1, and the handler
 * dismisses the dialog before dispatching.
 */
package com.nd.android.u.cloud.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.oap.sass.R;

public class DoWithProgress {
	// 是否允许取消
	protected boolean isCancel = false;
	// 等待信息
	protected String mWaitMessage;
	protected Context mContext;
	// 进度
	protected ProgressDialog progressDialog;
	// 线程执行操作
	protected Thread thread;
	// 线程返回消息句柄
	protected Handler messageHandler;
	// 错误消息
	protected StringBuffer mErrorMsg;

	/*
	 * 构造函数
	 */
	public DoWithProgress(Context context, int message) {
		mContext = context;
		mWaitMessage = context.getString(message);
		doInit();
	}

	/*
	 * 构造函数
	 */
	public DoWithProgress(Context context, int message, boolean AllowCancel) {
		// Every constructor sets isCancel before doInit, because doInit passes it to
		// setCancelable.
		isCancel = AllowCancel;
		mContext = context;
		mWaitMessage = context.getString(message);
		doInit();
	}

	/*
	 * 构造函数
	 */
	public DoWithProgress(Context context, String message) {
		mWaitMessage = message;
		mContext = context;
		doInit();
	}

	/*
	 * 构造函数
	 */
	public DoWithProgress(Context context, String message, boolean allowCancel) {
		isCancel = allowCancel;
		mWaitMessage = message;
		mContext = context;
		doInit();
	}

	/*
	 * 获取ProgressDialoge
	 */
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/*
	 * 初始化
	 */
	public void doInit() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(isCancel);

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes the search key so it cannot act on the dialog; every other key gets
				// default handling.
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

					return true;
				}
				return false;
			}
		});
	}

	/*
	 * 具体操作在该方法内实现
	 */
	public int doProcedure() {
		return 0;
	}

	/*
	 * 成功后操作
	 */
	public void doSuccess() {

	}

	/*
	 * 失败后操作
	 */
	public void doFail(int errCode) {
	    // errCode is read as a string resource id. The connection error opens network settings;
	    // otherwise a non-empty mErrorMsg wins, and only then is the resource text for errCode
	    // shown.
	    if (errCode == R.string.connect_server_error) { // 链接服务器出错
            PubFunction.ShowSettingNetWork(mContext);
        } else if (mErrorMsg != null && mErrorMsg.length() > 0) {

            ToastUtils.display(mContext, mErrorMsg.toString());
        } else {
            String s = mContext.getString(errCode);
            if (!TextHelper.isEmpty(s)) {
                ToastUtils.display(mContext, errCode);
            }
        }
	}

	/*
	 * 执行进度
	 */
	public void Execute() {
		progressDialog.setMessage(mWaitMessage);
		progressDialog.show();
		// The no-argument Handler binds to the calling thread's Looper, so Execute must run on a
		// thread that has one. The Handler is created before the worker starts, so the worker's
		// send always finds it.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x101:
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// 返回 代码
					int resultcode = msg.arg1;
					if (resultcode == 0) {
						try {
							doSuccess();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							doFail(resultcode);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;
				// 0x102 updates the text, maximum and progress only while the dialog is showing,
				// and msg.obj must be non-null.
				case 0x102:
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.setMessage(msg.obj.toString());
						progressDialog.setMax(msg.arg1);
						progressDialog.setProgress(msg.arg2);
					}
					break;
				}
			}
		};
		thread = new Thread() {
			@Override
			public void run() {
				int resultcode = doProcedure();
				Message m = new Message();
				m.what = 0x101;
				m.arg1 = resultcode;
				messageHandler.sendMessage(m);
			}
		};
		thread.start();
	}
}
