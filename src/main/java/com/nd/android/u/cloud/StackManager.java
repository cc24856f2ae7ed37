/*
 * A static registry of live activities kept in two stacks, one for plain activities and one for
 * BaseFragmentActivity instances, guarded by the class lock. Screens add themselves with put and
 * remove themselves with pull. closeActivitys empties both stacks, finishing the plain activities
 * first and the fragment ones after.
 */
package com.nd.android.u.cloud;

import java.util.Stack;

import android.app.Activity;

import com.nd.android.u.cloud.activity.BaseFragmentActivity;

/**
 * 打开着的界面栈：界面创建时入栈，销毁时出栈，退出程序时全部关闭
 */
public class StackManager {

	private static final Stack<Activity> activitys = new Stack<Activity>();

	private static final Stack<BaseFragmentActivity> fragmentActivitys = new Stack<BaseFragmentActivity>();

	public static synchronized void put(Activity activity) {
		activitys.push(activity);
	}

	public static synchronized void pull(Activity activity) {
		// Removes the activity by equality wherever it sits, not only from the top.
		activitys.remove(activity);
	}

	public static synchronized void putFragmentActivity(BaseFragmentActivity activity) {
		fragmentActivitys.push(activity);
	}

	public static synchronized void pullFragmentActivity(BaseFragmentActivity activity) {
		fragmentActivitys.remove(activity);
	}

	/** 关闭所有界面，后打开的先关 */
	public static synchronized void closeActivitys() {
		while (!activitys.isEmpty()) {
			Activity activity = activitys.pop();
			// Popping empties the stack, so pull calls made while these screens finish find
			// nothing to remove.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		while (!fragmentActivitys.isEmpty()) {
			BaseFragmentActivity activity = fragmentActivitys.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
