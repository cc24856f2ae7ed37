/*
 * Routes taps in the recent-contact list to the right screen. An avatar tap opens a friend's
 * profile or the list or manager screen for a group, department, discussion, app or system
 * message. A row tap opens the chat screen with the matching id key, or a message list for system,
 * unit and app entries. The remaining methods open a profile from a bare user id or open the app
 * settings screen. Each path fills a bundle by contact type and attaches it to the intent before
 * starting the activity.
 */
package com.nd.android.u.chat.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.ChatGroup;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.event.FaceOnClickListener;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.SystemMsgListActivity;
import com.nd.android.u.chat.ui.adapter.RecentContactAdapter;
import com.nd.android.u.cloud.activity.AppMessageListActivity;
import com.nd.android.u.cloud.activity.AppSettingActivity;
import com.nd.android.u.cloud.activity.DiscussionManagerActivity;
import com.nd.android.u.cloud.activity.GroupManagerActivity;
import com.nd.android.u.cloud.activity.HeadLineMsgListActivity;
import com.nd.android.u.cloud.helper.PubFunction;

public class FaceImgOnClickListenerImpl implements FaceOnClickListener {

	@Override
	public void recentContactFaceOnClick(Context mContext, Contact contact) {

		if(contact == null || mContext == null) return;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		switch(contact.getType()){
		case Contact.SYSTEMMSGTYPE:
			intent.setClass(mContext, SystemMsgListActivity.class);
			break;
		case Contact.FRIENDTYPE:
			// Friends are handled by the profile helper and the method returns at once, skipping
			// the bundle and startActivity below.
			PubFunction.toTweetProfileActivity(mContext, contact.getFid());
			return;
		case Contact.GROUPTYPE:
			intent.setClass(mContext, GroupManagerActivity.class);
			// The gid is added only when it is non-zero, so a contact without a gid opens the
			// group manager with no gid extra.
			if(contact.getGid() != 0){
				bundle.putLong("gid", contact.getGid());
			}
			break;
		case Contact.UNITGROUPTYPE:
			// This branch builds a fresh intent instead of calling setClass; the bundle attached
			// below is empty for this type.
			intent = new Intent(mContext, HeadLineMsgListActivity.class);
			break;
		case Contact.APPTYPE:
			intent.setClass(mContext, AppMessageListActivity.class);
			intent.putExtra("appid", contact.getAppid());
			intent.putExtra("code", contact.getCode());
			break;
		case Contact.DISCUSSIONTYPE:
			intent.setClass(mContext, DiscussionManagerActivity.class);
			if(contact.getGid() != 0){
				bundle.putLong("gid", contact.getGid());
				bundle.putInt("grouptype", 3);
			}
			break;
		case Contact.DEPARTGROUPTYPE:
		// Department and class groups share one branch; both pass the contact's gid under
		// "deptid".
		case Contact.CLASSGROUPTYPE:
			intent.setClass(mContext, GroupManagerActivity.class);
			bundle.putLong("deptid", contact.getGid());
			break;
		default:
			break;		
		}

		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(Context context, long fid) {
		// 打开个人主页
		if(fid != -1) {PubFunction.toTweetProfileActivity(context, fid);}
	}

	@Override
	public void onItemClick(Context context, BaseAdapter adapter, int position) {

		// Requires the adapter to be a RecentContactAdapter and position to be within its list;
		// otherwise the cast or get() throws.
		Contact chat = ((RecentContactAdapter)adapter).getRecentContactList().get(position);
		Intent intent = null;
		Bundle bundle = new Bundle();

		switch(chat.getType()){
		case Contact.FRIENDTYPE:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("fid", chat.getFid());
			break;
		case Contact.SYSTEMMSGTYPE:
			intent = new Intent(context, SystemMsgListActivity.class);
			break;
		case Contact.GROUPTYPE:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("gid", chat.getGid());
			break;
		case Contact.DEPARTGROUPTYPE:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("deptid", chat.getGid());
			break;
		case Contact.CLASSGROUPTYPE:
			intent = new Intent(context, ChatActivity.class);
			// Extras are added only when set: classid only when non-zero, and classType only when
			// both it and classid are non-zero.
			if(chat.getClassid() != 0){
				bundle.putInt("classid", chat.getClassid());
				if(chat.getClassType() != 0){
					bundle.putInt("classType", chat.getClassType());
				}
			}
			break;
		case Contact.UNITGROUPTYPE:
			intent = new Intent(context, HeadLineMsgListActivity.class);
			break;
		case Contact.APPTYPE:
			intent = new Intent(context, AppMessageListActivity.class);
			int appid = chat.getAppid();
			String code = chat.getCode();
			intent.putExtra("appid", appid);
			intent.putExtra("code", code);
			break;
		case Contact.DISCUSSIONTYPE:
			intent = new Intent(context, ChatActivity.class);
			bundle.putLong("gid", chat.getGid());
			// Discussions open the same chat screen as groups; the grouptype extra is what tells
			// them apart.
			bundle.putInt("grouptype", ChatGroup.getDiscussionGroupType());
			break;
		}

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void goToToDoApp(Context context) {
		// A null context is ignored rather than throwing.
		if(context != null){
			Intent intent = new Intent(context, AppSettingActivity.class);
			context.startActivity(intent);
		}
	}

}
