/*
 * Builds the pop-up grid menus for the chat screen and the recent-contacts screen. For the chat
 * screen it picks a menu layout by contact kind and supplies a click listener keyed on grid
 * position; for recent contacts it supplies a second listener. Each listener opens an activity,
 * shows a dialog, finishes the host activity or switches the parent tab, and then hides the menu.
 * The goTo helpers build the launch intents, and clearRecentContactList asks for confirmation
 * before it wipes the recent list and related state. Several branches cast the passed Context to a
 * specific activity class, so callers must pass that activity.
 */
package com.nd.android.u.chat.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.RecentContacts;
import com.nd.android.u.chat.data.proxy.inter.ObtainMenuResInterface;
import com.nd.android.u.chat.menu.PopGridViewMenu;
import com.nd.android.u.chat.message.MessageQueue;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.ui.dialog.DeleteChatHistoryDialog;
import com.nd.android.u.chat.utils.NotificationMsg;
import com.nd.android.u.cloud.activity.ChatConfigActivity;
import com.nd.android.u.cloud.activity.DiscussionManagerActivity;
import com.nd.android.u.cloud.activity.GroupManagerActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.RecentContactActivity;
import com.nd.android.u.cloud.activity.SearchUnitMemberActivity;
import com.nd.android.u.cloud.activity.SearchUserActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.PubFunction;

public class ObtainMenuResImpl implements ObtainMenuResInterface {

	protected static final String TAG = "ObtainMenuResImpl";
	
	/**
	 * Returns 0 for a null contact, and also for a person when the global friend groups are not
	 * loaded. A group gets the group menu. A person found in a friend group (findFgidByFid is not
	 * -1) gets the contact menu, and anyone else gets the plain chat menu. For example, a
	 * stranger's fid looks up to -1, which gives chat_menu.
	 */
	@Override
	public int getChatActivityMenuResId(Contact contact) {
		
		if(contact == null)
		{
			return 0;
		}
		
		if(contact.isGroupType())
		{
			return R.raw.chat_menu_group;
		}
		else
		{
			if(GlobalVariable.getInstance().getFriendGroups()!=null)
			{
				if(GlobalVariable.getInstance().getFriendGroups().findFgidByFid(contact.getFid())==-1)
				{
					return R.raw.chat_menu;
				}
				else
				{
					return R.raw.chat_menu_contact;
				}
			}
			
		}
		return 0;
	}

	/**
	 * Returns null when ctx or contact is null, so the caller must handle having no listener. The
	 * listener keeps ctx and contact and reads them on every click.
	 */
	@Override
	public OnItemClickListener getChatActivityMenuOnItemClickListener(
			final PopGridViewMenu popGridMenu, final Context ctx,final Contact contact) {
		
		if(ctx == null || contact==null)
		{
			return null;
		}
		
		return new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The friend-group lookup is done again on each click. A contact whose fid is 0
				// keeps fgid at -1 and is treated as a non-friend in case 1.
				int fgid = -1;
				if (contact.getFid() != 0)
					fgid = GlobalVariable.getInstance().getFriendGroups().findFgidByFid(contact.getFid());
				
				switch (position) 
				{
				case 0://聊天配置
		        	{
		        		// Discussions open the discussion manager, and other group kinds open the
		        		// group manager, with contact extras. A person opens chat settings only
		        		// when the user is in the cache; otherwise the chat activity is closed,
		        		// which requires ctx to be an Activity.
		        		if(contact.isGroupType())
		        		{
		        			goTo(contact.getType() == Contact.DISCUSSIONTYPE ? DiscussionManagerActivity.class : GroupManagerActivity.class, true, ctx, contact);
		        		}
		        		else
		        		{
		        			OapUser user = UserCacheManager.getInstance().getUser(contact.getFid());
		        			if(user!=null)
		        			{
			        			goTo(ChatConfigActivity.class, true, ctx, contact);
		        			}
		        			else
		        			{
		        				((Activity)ctx).finish();
		        			}
		        		}
		        	}	
		        	break;
		        // Groups and friends close the chat here. A non-friend opens the profile only when
		        // the user is cached.
		        case 1:		//查看资料或退出聊天
		        	{
		        		if(contact.isGroupType())
		        		{
		        			((Activity)ctx).finish();
		        		}
		        		else
		        		{
		        			if(fgid!=-1)
		        			{
		        				((Activity)ctx).finish();
		        			}
		        			else
		        			{
		        				OapUser user = UserCacheManager.getInstance().getUser(contact.getFid());
		        				if(user!=null)
		        				{
		        					PubFunction.toTweetProfileActivity(ctx, contact.getFid());
		        				}
		        				break;
		        			}
		        		}
		        	}	
		        	break;
				case 2:	//清除历史聊天消息
					{	
						// Being cancelable lets the back key dismiss the dialog without deleting
						// anything.
						AlertDialog mDialog = new DeleteChatHistoryDialog(ctx, contact).create();
						mDialog.setCancelable(true);
						mDialog.show();
					}
	            	break;
				case 3:	//返回
					{	
						// Returns to the main frame, passing "id" = 1 in the extras.
						Intent intent = new Intent(ctx, MainFrameActivty.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", 1);
						intent.putExtras(bundle);
						ctx.startActivity(intent);
		        	}
					break;
		        default:
		        	break;        	
				}
				// The menu is hidden after every position, including positions that have no
				// action.
				if (popGridMenu != null)
					popGridMenu.hideMenu();
			}
		};
	}

	/**
	 * When b is false, no extras are attached. When true, the whole contact always goes under
	 * "contact", plus a type-specific id: 0 fid, 1 and 4 gid, 2 deptid, 3 classid and classType.
	 */
	public void goTo(Class<?> cls, boolean b, Context context, Contact contact)
	{
		// With a null contact or context nothing is launched, not even a bare intent.
		if(contact == null || context == null)
		{
			return;
		}
		
        Intent intent = new Intent(context,cls);
        
        if (b)
        {
        	Bundle bundle = new Bundle();
            
        	if(contact!=null)
        	{
	            switch (contact.getType()) 
        		{
        		case Contact.FRIENDTYPE:
        			bundle.putLong("fid", contact.getFid());
        			break;
        		case Contact.GROUPTYPE:
        		case Contact.DISCUSSIONTYPE:
        			bundle.putLong("gid", contact.getGid());
        			break;
        		case Contact.DEPARTGROUPTYPE:
        			bundle.putLong("deptid", contact.getGid());
        			break;
        		case Contact.CLASSGROUPTYPE:
        			bundle.putInt("classid", contact.getClassid());
        			bundle.putInt("classType", contact.getClassType());
        			break;
        		default:
        			break;
        		}
	            bundle.putSerializable("contact", contact);
	            intent.putExtras(bundle);
	           
        	}
        }
        // The activity starts whether or not extras were attached.
        context.startActivity(intent);
	}

	/**
	 * No null check is done on ctx. Case 3 needs ctx to be a RecentContactActivity whose parent,
	 * if any, is a MainFrameActivty.
	 */
	@Override
	public OnItemClickListener getRecentContactActivityMenuOnItemClickListener(final PopGridViewMenu popGridMenu, final Context ctx) {
		return new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
		        switch (position) 
		        {            	
		        	case 0://查找用户
		        		goTo(SearchUserActivity.class, ctx);
		            	break;
		    			
		        	case 1://查找组织
		        		goTo(SearchUnitMemberActivity.class, ctx);
		            	break;
	    	            	    				
		            case 2://清除			
		            	clearRecentContactList(ctx);
		            	break;
		            	
		            case 3://返回
	            		// The tab switch happens only when the activity is hosted inside a parent.
	            		// A standalone activity ignores this item.
	            		if(((RecentContactActivity)ctx).getParent() != null){
		                	((MainFrameActivty )((RecentContactActivity)ctx).getParent()).switchActivity(1);
		            	}
		                break;
		                
		            default:
		            	break;        	
		        }
		        if (popGridMenu != null)
		        	popGridMenu.hideMenu();
			}
		};
	}
	/**
	 * Overload that launches an activity with no extras; it does nothing when context is null.
	 */
	protected void goTo(Class<?> cls,Context context)
	{
		if(context == null)
		{
			return;
		}
        Intent intent = new Intent(context,cls);    
		context.startActivity(intent);
	}

	public void clearRecentContactList(Context ctx)
	{
		// With an empty recent list, no dialog is shown.
		if(RecentContacts.getInstance().getRecentContactSize() ==0)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(com.nd.android.u.oap.sass.R.string.menu_sys_clearlist);
		builder.setMessage(ctx.getResources().getString(com.nd.android.u.oap.sass.R.string.sure_clear_list));
		// Cancel only closes the dialog and leaves all state untouched.
		builder.setNeutralButton(com.nd.android.u.oap.sass.R.string.cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		
		builder.setPositiveButton(com.nd.teamfile.R.string.ok,	new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// On confirm, the recent list is cleared first, then the message queue. After that
				// a notify broadcast is sent and the notification type is reset, and the dialog is
				// dismissed last.
				RecentContacts.getInstance().clearList(true);
				MessageQueue.getInstance().clear();
				SendBroadcastMsg.getInstance().sendNotifyMsg();
				NotificationMsg.getInstance().callbackSetNotiType();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create(); // 创建对话框
		dialog.show(); // 显示对话框
    
	}

}
