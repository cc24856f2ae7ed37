/*
 * Edits a group's notice. The group is looked up by the gid extra, its notice fills the text box,
 * and a counter shows the current length. Saving while online writes the notice to the group
 * object and to the local database, sends it to the IMS server, reports success and closes the
 * screen. Saving while offline reports failure and requests a reconnect.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.ims.ImsSendGroupCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

/**
 * 修改群公告
 * 
 *
 */
public class GroupNoticesActivity extends HeaderActivity {

	private EditText noticesText;
	private TextView currentSignNumText;
	private OapGroup group;
	private long gid;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState))
			return false;
		setContentView(R.layout.changegroup_notices);

		initComponent();
		initEvent();
		initComponentValue();
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		noticesText = (EditText) findViewById(R.id.group_notices_text);
		currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
		noticesText.addTextChangedListener(textWatcher);

		setActivityTitle(R.string.group_notice);
		rightBtn.setText(R.string.save);

		// If the extra is missing, gid keeps 0 and the lookup uses that value.
		if (getIntent().hasExtra("gid")) {
			gid = getIntent().getLongExtra("gid", 0);
		}
		group = GlobalVariable.getInstance().findGroupByGid(gid);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();

		if (group != null) {
			noticesText.setText(group.getNotice());
		}
	}

	/**
	 * Reloads the notice when group info changes, which replaces any unsaved edit in the box.
	 */
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
		initComponentValue();
	}

	@Override
	protected void rightBtnHandle() {
		// Success is shown as soon as the command is sent; no server reply is awaited here.
		if (IMSGlobalVariable.getInstance().isOnline()) {
			if (group == null) {
				ToastUtils.display(this, R.string.modify_fail);
				return;
			}
			String noticesStr = noticesText.getText().toString();
			group.setNotice(noticesStr);
			DaoFactory.getInstance().getOapGroupDao().updateGroup(group);
			ImsSendGroupCommand.getInstance().sendModifyGroupNotice(gid,
					ChatGroup.getNormalGroupType(), noticesStr);

			ToastUtils.display(this, R.string.modify_success);
			finish();
		} else {
			ToastUtils.display(this, R.string.modify_fail);
			ImsSendCommand.getInstance().sendDoReconnectLogin();
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the length of the whole text, not just of the change: a 12-character notice
			// shows 12.
			currentSignNumText.setText(s.length() + "");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
