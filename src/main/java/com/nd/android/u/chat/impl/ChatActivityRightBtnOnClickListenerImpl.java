/*
 * Opens the management screen for the conversation whose right-hand button was tapped. The screen
 * is chosen by contact type: a friend goes to the chat config screen, class, department and
 * ordinary groups go to the group manager, and discussions go to the discussion manager. Each case
 * puts its own identifying key into the bundle.
 */
package com.nd.android.u.chat.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.inter.ChatActivityRightBtnOnClickListenerInterface;
import com.nd.android.u.cloud.activity.ChatConfigActivity;
import com.nd.android.u.cloud.activity.DiscussionManagerActivity;
import com.nd.android.u.cloud.activity.GroupManagerActivity;

public class ChatActivityRightBtnOnClickListenerImpl implements ChatActivityRightBtnOnClickListenerInterface {

	@Override
	public void onClick(Context ctx, Contact contact) {

		// With no contact or context there is nothing to open, so the click is dropped.
		if(contact == null || ctx == null) return;

		Bundle bundle = new Bundle();
		Intent intent = new Intent();

		switch(contact.getType()){
		case Contact.FRIENDTYPE:
			bundle.putLong("fid", contact.getFid());			
			intent.setClass(ctx, ChatConfigActivity.class);
			break;
		case Contact.GROUPTYPE:
			bundle.putLong("gid", contact.getGid());
			intent.setClass(ctx, GroupManagerActivity.class);
			break;
		case Contact.DEPARTGROUPTYPE:
			// Department groups reuse the contact's gid but send it under the key "deptid", which
			// tells the receiving screen how to read it.
			bundle.putLong("deptid", contact.getGid());
			intent.setClass(ctx, GroupManagerActivity.class);
			break;
		case Contact.CLASSGROUPTYPE:
			// Class groups are identified by the classid and classType pair rather than by a gid.
			bundle.putInt("classid", contact.getClassid());
			bundle.putInt("classType", contact.getClassType());
			intent.setClass(ctx, GroupManagerActivity.class);
			break;
		case Contact.DISCUSSIONTYPE:
			bundle.putLong("gid", contact.getGid());
			intent.setClass(ctx, DiscussionManagerActivity.class);
			break;
		default:
			break;		
		}

		intent.putExtras(bundle);
		ctx.startActivity(intent);

	}

}
