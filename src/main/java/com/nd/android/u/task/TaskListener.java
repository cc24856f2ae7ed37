/*
 * Callbacks a GenericTask makes before its background work and with its result.
 */
package com.nd.android.u.task;

public interface TaskListener {

	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, TaskResult result);
}
