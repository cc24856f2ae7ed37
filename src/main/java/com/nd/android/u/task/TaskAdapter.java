/*
 * TaskListener with an empty name and empty callbacks, so subclasses override only what they need.
 */
package com.nd.android.u.task;

public class TaskAdapter implements TaskListener {

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void onPreExecute(GenericTask task) {
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	}
}
