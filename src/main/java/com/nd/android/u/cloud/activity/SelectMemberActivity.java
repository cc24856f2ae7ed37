/*
 * Reuses the inherited recipient picker and changes only the title and the finish button; every
 * other click goes to the superclass.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.view.View;

import com.nd.android.u.oap.sass.R;

/**
 * 新建短信时从组织树中选择收件人；完成后把已写的内容带到PersonalMessageActivity编辑发送
 */
public class SelectMemberActivity extends SelectReceiveUserActivity {

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		setActivityTitle(R.string.choose_member);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_receive_member_btn_finish) {
			// Passes the inherited sendmsg text under the key "sendmsg". finish() keeps the Back
			// button from returning to this picker.
			Intent intent = new Intent(this, PersonalMessageActivity.class);
			intent.putExtra("sendmsg", sendmsg);
			startActivity(intent);
			finish();
		} else {
			super.onClick(v);
		}
	}
}
