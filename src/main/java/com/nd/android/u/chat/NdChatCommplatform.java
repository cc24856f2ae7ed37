/*
 * Static entry points that open chat screens. Each opener checks that the context is not null,
 * then starts ChatActivity with extras naming the conversation: "fid" for a user, "gid" for a
 * group, "gid" plus "grouptype" for a discussion, "deptid" for a department group, and "classid"
 * with "classType" for a class group. The system message list and arbitrary activities are started
 * without extras. The extra keys and their types form the contract with ChatActivity, so renaming
 * one here breaks the receiving side.
 */
package com.nd.android.u.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.ui.ChatActivity;
import com.nd.android.u.chat.ui.SystemMsgListActivity;

public class NdChatCommplatform {
	/**
	 * 打开一个与desid用户的聊天界面
	 * @param desid  打开聊天界面的用户ID
	 * @param context
	 */
    public static void openConversationByUser(long desid,Context context) {
        if(null != context)
        {
            Intent intent =  new Intent(context, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("fid", desid);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        
    }
    
    /**
     * 跳到指定activity的入口
     * @param context
     * @param cls 指定Activity
     */
    public static void goToActivity(Context context,Class cls) {
        if(null != context)
        {
            Intent intent = new Intent(context,cls);
            context.startActivity(intent);
        }
    }
	/**
	 * 打开一个群聊界面
	 * @param gid   打开聊天界面的群ID
	 * @param context
	 */
    public static void openConversationByGroup(long gid,Context context) {
        if(null != context)
        {
            Intent intent =  new Intent(context, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("gid", gid);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        
    }
    
    /**
     * 打开一个讨论组界面
     * @param context
     */
    public static void openConversationByDiscussion(long gid,Context context) {
        if(null != context)
        {
            Intent intent =  new Intent(context, ChatActivity.class);
            Bundle bundle = new Bundle();
            // This extra is the only difference from openConversationByGroup, which sends the same
            // "gid" key without it.
            bundle.putInt("grouptype", 3);
            bundle.putLong("gid", gid);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        
    }
    /**
     * 打开部门群聊天界面
     * @param groupId 所要跳转部门群聊天界面的组id
     * @param context
     */
    
    public static void openConversationByDepartGroup(long groupId,Context context) {
    	
    	if(null != context)
    	{
    		Intent intent = new Intent(context,ChatActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putLong("deptid", groupId);
    		intent.putExtras(bundle);
    		context.startActivity(intent);
    	}
    }
    
    /**
     * 打开班群聊天界面
     * @param classId  打开聊天界面的班群ID
     * @param groupType 打开聊天界面的班群类型
     * @param context
     */
    
    public static void openConversationByClassGroup(int classId,int groupType,Context context) {
    	
    	if(null != context)
    	{
    		Intent intent = new Intent(context,ChatActivity.class);
    		Bundle bundle = new Bundle();
    		// Class ids travel as int, unlike the long ids of the other openers, so the receiving
    		// side must read them with getInt.
    		bundle.putInt("classid", classId);
    		bundle.putInt("classType", groupType);
    		intent.putExtras(bundle);
    		context.startActivity(intent);
    	}
    }
    
    
    /**
     * 打开系统消息列表
     * @param context
     */
    public static void openSystemMsg(Context context) {
        if(null != context)
        {
            Intent intent =new Intent(context,SystemMsgListActivity.class);
            context.startActivity(intent);
        }
    }

    public static void openDetailActivity(Contact user, Context context) {
    }
}
