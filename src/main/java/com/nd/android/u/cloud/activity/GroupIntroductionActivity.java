/*
 * Lets the user edit a group's introduction, shows a live character count, and saves it when the
 * header's right button is pressed. _onCreate sets the layout. initComponent then looks up the
 * group by the "gid" extra and attaches the counter watcher, and initComponentValue fills the
 * field from that group. Saving happens only while online: it updates the cached group, sends the
 * change, stores the group and closes the screen.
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
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

public class GroupIntroductionActivity extends HeaderActivity {
	private OapGroup group;
	private long gid;
	private EditText introductionText;
	private TextView currentSignNumText;
	private TextWatcher textWatcher = new TextWatcher(){  
	           
        @Override  
        public void afterTextChanged(Editable s) {  
              
        }  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
              
        }  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
        	// Shows the length of the whole text, so "hello" gives 5. The watcher is attached
        	// before initComponentValue calls setText, so the count is filled in on load too.
        	currentSignNumText.setText(s.length() + "");
        }  
	};    
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if(super._onCreate(savedInstanceState)){
			setContentView(R.layout.changegroup_introduction);
			initComponent();
			initEvent();
			initComponentValue();
			return true;
		} else{
			return false;
		}
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		introductionText = (EditText) findViewById(R.id.group_introduction_text);
		currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
		setActivityTitle(R.string.group_info);
		rightBtn.setText(R.string.save);
		// Without the extra, gid stays 0 and the lookup may return no group.
		if(getIntent().hasExtra("gid")){
			gid = getIntent().getLongExtra("gid", 0);
		}
		group = GlobalVariable.getInstance().findGroupByGid(this.gid);
        introductionText.addTextChangedListener(textWatcher);  
	}
	
	protected void initComponentValue() {
		super.initComponentValue();
        if(group!=null) {
        	introductionText.setText(TextHelper.getFliteStr(group.getIntroduction()));
        }
	}
	
	/**
	 * Reloads the field from the group, overwriting any unsaved edits.
	 */
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(){
		initComponentValue();
	}
	
	protected void rightBtnHandle(){
		if(IMSGlobalVariable.getInstance().isOnline()) {
			String introductionStr = introductionText.getText().toString();
			if(group != null) {
				group.setIntroduction(introductionStr);
			}
			
			// Sent even when no local group was found.
			ImsSendGroupCommand.getInstance().sendModifyIntroduction(gid, ChatGroup.getNormalGroupType(), introductionStr);
			if(group != null) {
				DaoFactory.getInstance().getOapGroupDao().updateGroup(group);
			}
			
			// Success is shown right after sending, without waiting for any reply.
			ToastUtils.display(this, R.string.modify_success);
			this.finish();
		} else {
			ToastUtils.display(this, R.string.modify_fail);
			ImsSendCommand.getInstance().sendDoReconnectLogin();
		}
	}
}
