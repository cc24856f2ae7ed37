/*
 * Outcomes a GenericTask reports through its listener's onPostExecute.
 */
package com.nd.android.u.task;

public enum TaskResult {
	OK, FAILED, CANCELLED, HALF, No_RESULT
}
