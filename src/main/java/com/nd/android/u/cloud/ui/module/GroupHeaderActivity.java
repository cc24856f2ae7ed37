/*
 * Sets up the header of a group screen. _onCreate resolves the group from the intent extras and
 * finishes the screen when no group is found. initComponent and initComponentValue then show the
 * group name and choose the title and the right-button visibility from showType and the group
 * type.
 */
package com.nd.android.u.cloud.ui.module;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.db.DaoFactory;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

/**组标题界面
 */
public class GroupHeaderActivity extends HeaderActivity {
	protected static final String TAG = "GroupHeaderActivity";
	protected long gid;//组ID
	protected long depgid;//部门ID
	protected int classid;//班级ID
	protected int classType;//班级Type
	protected OapGroup group;
	protected TextView groupNameText;
	/**
	 * 0 when the group was looked up by id; 1 when a whole group object came in the intent, which
	 * makes a read-only info view.
	 */
	protected int showType = 0;//列表显示类型
	
	/**
	 * 初始化参数
	 */
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if(super._onCreate(savedInstanceState)){
			Bundle nBundle = getIntent().getExtras();
			// Keys are tried in a fixed order: gid, then deptid, then classid with classType, then
			// a serialized group. Only the first key present is used.
			if(nBundle.containsKey("gid")){
				gid = nBundle.getLong("gid");
				group = GlobalVariable.getInstance().findGroupByGid(gid);
				if(group != null){
					// Only the gid path loads the group's member list from the database, for the
					// current user's uid.
					group.setGroupMemberList(DaoFactory.getInstance().getOapGroupRelationDao().searchGroupRelations(GlobalVariable.getInstance().getUid(), gid, 0));
				}
			}else if(nBundle.containsKey("deptid")){
				depgid = nBundle.getLong("deptid");
				group = GlobalVariable.getInstance().findGroupByDeptid(depgid);
			}else if(nBundle.containsKey("classid")){
				classid = nBundle.getInt("classid");
				classType = nBundle.getInt("classType");
				group = GlobalVariable.getInstance().findGroupByClassGroup(classid, classType);
			}else if(nBundle.containsKey("group")){
				// A group passed whole is used as given. It is not looked up, and no members are
				// loaded for it.
				group = (OapGroup) nBundle.getSerializable("group");
				showType = 1;
			}
			// finish() alone does not stop setup, so false is returned to keep later init steps
			// from running with a null group.
			if(group == null){	
				finish();
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void initComponent() {
		super.initComponent();
		groupNameText = (TextView)findViewById(R.id.group_header_text_name);
		//非类型0的组无右上角按钮
		if(group!=null && group.getGroupType() != 0){
			rightBtn.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void initComponentValue() {
		super.initComponentValue();
		if(group!=null){
			groupNameText.setText(TextHelper.getFliteStr(group.getGroupName()));	
		}
		// In info mode the right button is always hidden. Otherwise it is shown only for type-0
		// groups, matching the hiding done in initComponent.
		if(showType ==1){
			rightBtn.setVisibility(View.GONE);
			titleText.setText(R.string.group_info);
		}else{
			if(group.getGroupType() == 0){
				rightBtn.setVisibility(View.VISIBLE);
			}
			titleText.setText(R.string.group_setting);
		}
	}

	
}
