/*
 * Base AsyncTask that shows a non-cancelable progress dialog while doInBackground runs, then
 * dismisses it and routes the Integer result to doSuccess or doFail. Subclasses may write text
 * into mErrorMsg to replace the resource-based error toast.
 */
package com.nd.rj.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 带等待框的后台任务：doInBackground返回0为成功，否则为错误提示的字符串资源id
 */
public abstract class ProgressTask extends AsyncTask<Void, Void, Integer>
{
	protected Context mContext;
	protected StringBuilder mErrorMsg = new StringBuilder();
	private ProgressDialog mDialog;
	private int mDialogResID;

	public ProgressTask(Context context, int dialogResID)
	{
		mContext = context;
		mDialogResID = dialogResID;
	}

	@Override
	protected void onPreExecute()
	{
		// This runs on the UI thread, so mContext must be able to host a dialog, such as an
		// Activity.
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage(mContext.getString(mDialogResID));
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
		if (result != null && result == 0)
		{
			doSuccess();
		}
		else
		{
			// A null result is treated as a failure with code 0.
			doFail(result == null ? 0 : result);
		}
	}

	protected void doSuccess()
	{
	}

	/** 有错误信息时提示错误信息，否则提示result对应的字符串 */
	protected void doFail(int result)
	{
		if (mErrorMsg.length() > 0)
		{
			Toast.makeText(mContext, mErrorMsg.toString(), Toast.LENGTH_SHORT).show();
		}
		else
		{
			showToast(mContext, result);
		}
	}

	protected void showToast(Context ctx, int resId)
	{
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}
}
