/*
 * Progress dialog whose window sits at the top of the screen and dims what lies behind it to 0.9
 * on the 0 to 1 scale.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);

		// 设置位置
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		params.dimAmount = 0.9f;
		getWindow().setAttributes(params);
	}

}
