/*
 * Shows one group row in a group list. The constructor inflates the row layout and finds its name,
 * avatar, unread-count and description views. One of two fill methods then binds an OapGroup:
 * initComponentValue shows the notice and loads the avatar by key prefix, while
 * initComponentValueBySearch shows the member count and picks a fixed drawable. Both store the
 * group, which the avatar click listener reads to choose a management activity, and both show the
 * unread count from MessageQueue, hiding the badge at zero. Until a fill method stores a non-null
 * group, avatar clicks do nothing.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.cloud.activity.DiscussionManagerActivity;
import com.nd.android.u.cloud.activity.GroupManagerActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.image.SimpleGroupHeadImageLoader;
import com.nd.android.u.oap.sass.R;

/**
 * 群组列表中单个群布局显示控件
 *
 */
public class GroupView extends LinearLayout 
{
	private Context mContext;
	private TextView groupNameText;
	private TextView msgCountText;
	private TextView descText;
	private ImageView groupFace;
	
	/**
	 * Set only by the fill methods; the click listener reads it to build its intent.
	 */
	private OapGroup group;
	
	/** Creates a new instance of GroupView */
	public GroupView(Context context) 
	{
		super(context);
		mContext = context;
		// Must run here, because both fill methods dereference the views found in getView.
		getView();
	}

	/**
	 * 获得View
	 */
	public void getView() 
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With attachToRoot true the inflated layout becomes a child of this LinearLayout, so the
		// findViewById calls below search it; the ids come from the chat module's R class.
		inflater.inflate(R.layout.grouplist_group_item, this, true);
		
		groupNameText = (TextView)findViewById(com.nd.android.u.chat.R.id.group_item_tx_name);
		groupFace = (ImageView)findViewById(com.nd.android.u.chat.R.id.group_item_img_contact);
		msgCountText = (TextView)findViewById(com.nd.android.u.chat.R.id.group_item_tx_msgcount);
		descText = (TextView)findViewById(com.nd.android.u.chat.R.id.group_item_tx_desc);
		// Only the avatar opens a management screen; taps elsewhere on the row are left to the
		// enclosing list.
		groupFace.setOnClickListener(onclick);
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Before any fill call the group is null and the click is ignored.
			if (null == group)	return ;
			
			Intent intent = null;
			Bundle bundle = new Bundle();
			// Type 0 passes the id as "gid" and type 1 passes the same id as "deptid", both to
			// GroupManagerActivity. Type 2 passes class id and class type, and type 3 opens
			// DiscussionManagerActivity with "groupkey" 3 plus the gid. Type 4 and any other value
			// leave intent null.
			switch (group.getGroupType())
			{
			case 0:
				intent = new Intent(mContext, GroupManagerActivity.class);
				bundle.putLong("gid", group.getGid());	break;
			case 1:
				intent = new Intent(mContext, GroupManagerActivity.class);
				bundle.putLong("deptid", group.getGid());	break;
			case 2:
				intent = new Intent(mContext, GroupManagerActivity.class);
				bundle.putInt("classid",  group.getClassid());
				bundle.putInt("classType", group.getClassType());
				break;
				
			case 3:
				intent = new Intent(mContext, DiscussionManagerActivity.class);
				
				bundle.putInt("groupkey", 3);
				bundle.putLong("gid", group.getGid());
				break;
				
			case 4:
				break;
			}

			// Skips starting anything for types with no target.
			if (null != intent)
			{
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * 填充数据
	 */
	public void initComponentValue(OapGroup group) 
	{
		// A null group leaves the previous texts, image and stored group in place.
		if (null == group)	return ;
		
		this.group = group;
		
		groupNameText.setText(group.getGroupName());
		// The notice passes through TextHelper.getFliteStr before it is shown.
		descText.setText(TextHelper.getFliteStr(group.getNotice()));

		SimpleGroupHeadImageLoader.displayGroupHeaderImage(groupFace, group.getGroupKeyPre());

		// Unread messages are counted by group key, not by gid.
		int msgCount = MessageQueue.getInstance().getMessageCountByGroupKey(group.getGroupKey());
		if (0 ==  msgCount)
		{
			msgCountText.setVisibility(View.GONE);
		}
		else
		{
			// Appending "" makes a String, because setText(int) would treat the number as a
			// resource id.
			msgCountText.setText(msgCount + "");
			msgCountText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 搜索框结果
	 */
	public void initComponentValueBySearch(OapGroup group) 
	{
		if (null == group) return ;
		
		this.group = group;

		groupNameText.setText(group.getGroupName());
		// A group of 25 members shows "25人".
		descText.setText(group.getMembernum() + "人");
		
		// Reads the public type field instead of getGroupType(); value 4 selects the club logo and
		// every other value the generic group face.
		if (group.type == 4)		groupFace.setImageResource(R.drawable.club_logo);
		else						groupFace.setImageResource(R.drawable.group_face);

		int msgCount = MessageQueue.getInstance().getMessageCountByGroupKey(group.getGroupKey());
		if (0 == msgCount)
		{
			msgCountText.setVisibility(View.GONE);
		}
		else
		{
			msgCountText.setText(msgCount + "");
			msgCountText.setVisibility(View.VISIBLE);
		}
	}
}
