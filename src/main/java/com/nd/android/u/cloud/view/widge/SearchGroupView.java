/*
 * A list row for one group. With type 0, the default, it shows the member count and an add button,
 * and a row click opens group management. With any other type the add button is hidden, the group
 * notice is shown, and a row click opens the group chat. One listener handles both the add button
 * and the row by view id, and clicks do nothing until initComponentValue has given the row a
 * non-null group.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.activity.GroupManagerActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.dialog.AddGroupRequestDialog;
import com.nd.android.u.oap.sass.R;

public class SearchGroupView extends LinearLayout {

    private Context mContext;
    private TextView membernumText, groupnameText;
    private OapGroup group;
    private ImageView faceImg;
    private ImageButton addbtn;
    private int mType = 0;

    public SearchGroupView(Context context){
        super(context);
        mContext = context;
        getView();
    }
    
    public SearchGroupView(Context context, int type){
        super(context);
        mContext = context;
        mType = type;
        getView();
    }

    public void getView() {
        LayoutInflater.from(mContext).inflate(R.layout.search_group_list_item, this, true);
        membernumText = (TextView) findViewById(R.id.search_group_list_item_workid);
        groupnameText = (TextView) findViewById(R.id.search_group_list_item_nickname);
        faceImg = (ImageView) findViewById(R.id.search_group_list_item_img);
        addbtn = (ImageButton) findViewById(R.id.search_group_list_item_btn_add);
        // With a non-zero type the add button is GONE and gets no listener.
        if(mType == 0){
            addbtn.setOnClickListener(onClickListener);
        } else {
            addbtn.setVisibility(GONE);
        }
        // The row's own id matches no case, so row clicks go to the default branch.
        setOnClickListener(onClickListener);
    }

    public void initComponentValue(OapGroup group) {
        this.group = group;
        if (group != null) {
            groupnameText.setText(group.getGroupName());
            if(mType == 0){
                // For example, a member count of 12 is shown as "12" followed by the people_num
                // string.
                membernumText.setText(group.getMembernum() + getResources().getString(R.string.people_num));
            } else {
                String mNotice = group.getNotice();
                // A notice that is the text "null" in any case is treated as absent. In that case
                // the TextView is cleared.
                if(mNotice != null && mNotice.compareToIgnoreCase("null") != 0){
                    membernumText.setText(mNotice);
                } else {
                    membernumText.setText("");
                }
            }

            // Every group gets the same generic group image.
            faceImg.setImageResource(R.drawable.group_face);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (group != null) {
                switch (v.getId()) {
                    case R.id.search_group_list_item_btn_add:
                    {
                        boolean isexist = false;
                        // Membership is checked only against my groups (index 0). If that list is
                        // missing, no check runs and the join dialog opens.
                        if(GlobalVariable.getInstance().getOapGroupsList() != null 
                        		&& GlobalVariable.getInstance().getOapGroupsList().get(0) != null	
                                && GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList() != null){
                            // Groups are compared by gid, and the first match shows the
                            // already-in-group toast and stops the loop.
                            for(OapGroup grouptemp : GlobalVariable.getInstance().getOapGroupsList().get(0).getOapGroupList()){
                                if(group.getGid() == grouptemp.getGid()){
                                    //已在群中
                                    ToastUtils.display(mContext, R.string.already_in_group);
                                    isexist = true;
                                    break;
                                }
                            }
                        }

                        if(!isexist){
                            // Any joinperm other than 2 opens the request dialog.
                            if(group.getJoinperm() == 2){ 
                                //不允许任何人加入   
                                ToastUtils.display(mContext, R.string.the_group_not_allow_anyone);
                            } else {
                                //非验证直接，或者加入校验
                                AlertDialog dialog = new AddGroupRequestDialog(mContext, group).create();
                                dialog.show();
                            }
                        }
                    }
                        break;
                    default:
                    	// Type 0 rows pass the whole group to GroupManagerActivity as a
                    	// Serializable under the key "group".
                    	if(mType == 0)
                    	{
                    		Intent intent = new Intent(mContext, GroupManagerActivity.class);
                        	Bundle bundle = new Bundle();
                        	bundle.putSerializable("group", group);
                        	intent.putExtras(bundle);
                        	mContext.startActivity(intent);
                    	}
                    	else//跳转到群聊
                    	{
                    		Intent intent = new Intent();
        					intent.setClass(mContext, ChatActivity.class);
        					Bundle bundle = new Bundle();
        					// The group type selects the chat keys: 0 passes gid, 1 passes deptid,
        					// 2 passes classid and classType, and 3 passes grouptype 3 with gid.
        					// Any other type sends an empty bundle, and ChatActivity is still
        					// started.
        					switch (group.getGroupType()) {
        					case 0:
        						bundle.putLong("gid", group.getGid());
        						break;
        					case 1:
        						bundle.putInt("deptid", group.getDeptId());
        						break;
        					case 2:
        						bundle.putInt("classid", group.getClassid());
        						bundle.putInt("classType", group.getClassType());
        						break;
        					case 3:
        						bundle.putInt("grouptype", 3);
        						bundle.putLong("gid", group.getGid());
        						break;
        					default:
        						break;
        					}
        					intent.putExtras(bundle);
        					mContext.startActivity(intent);
                    	}
                        break;
                }
            }
        }
    };
}
