/*
 * Opens OrgDetailActivity for the unit given at construction whenever the view is clicked, passing
 * the unit in the intent extra "oapunit".
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nd.android.u.cloud.activity.OrgDetailActivity;
import com.nd.android.u.cloud.bean.OapUnit;

/**功能：点击公司名称监听
 */
public class UnitDetailOnClickListener implements View.OnClickListener {
	private OapUnit oapunit;
	private Context context;
	
	public UnitDetailOnClickListener(Context context,OapUnit oapunit) {
		this.oapunit= oapunit;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		startActivity();
	}
	
	public void startActivity() {
		Intent intent = new Intent();
		intent.putExtra("oapunit", oapunit);
		intent.setClass(context, OrgDetailActivity.class);
		// No new-task flag is added, so the context given at construction is expected to be an
		// Activity.
		context.startActivity(intent);
	}
}
