/*
 * AsyncTask base whose subclasses supply _doInBackground; an optional TaskListener is called
 * before the work and again with its result, both on the UI thread, where AsyncTask runs those
 * callbacks.
 */
package com.nd.android.u.task;

import android.os.AsyncTask;

/**
 * 后台任务：_doInBackground在后台线程执行，开始和结束时通知TaskListener
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private TaskListener mListener;
	private boolean isCancelable = true;
	public String message;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	/**
	 * Set this before execute(), because onPreExecute reads the listener as soon as the task
	 * starts.
	 */
	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelable(boolean flag) {
		isCancelable = flag;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}
}
