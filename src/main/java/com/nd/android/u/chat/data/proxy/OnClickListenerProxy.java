/*
 * Lets the host app take over clicks in the chat screens. It registers up to three listeners in a
 * singleton created on first use, and the chat code calls the forwarding methods here. Face
 * clicks, recent-contact face clicks, list item clicks and the to-do jump all go to the one
 * FaceOnClickListener, while each of the two right-hand buttons has its own listener. Each
 * forwarding call does nothing while its listener is unset, and setting a listener replaces the
 * one before.
 */
package com.nd.android.u.chat.data.proxy;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.data.proxy.inter.ChatActivityRightBtnOnClickListenerInterface;
import com.nd.android.u.chat.data.proxy.inter.RecentContactRightBtnOnClickListenerInterface;
import com.nd.android.u.chat.event.FaceOnClickListener;

/**界面按钮点击的事件代理*/
public class OnClickListenerProxy {
	/**
	 * Public and assigned only by getInstance, so code that reads the field directly sees null
	 * before the first getInstance call.
	 */
	public static OnClickListenerProxy instance;
	private ChatActivityRightBtnOnClickListenerInterface mChatActivityRightBtnOnClickListenerInterface;
	private RecentContactRightBtnOnClickListenerInterface mRecentContactRightBtnOnClickListenerInterface;
	private FaceOnClickListener mFaceOnClickListener;
	
	private OnClickListenerProxy()
	{}
	
	public static OnClickListenerProxy getInstance()
	{
		if ( instance == null )
		{
			instance = new OnClickListenerProxy();
		}
		return instance;
	}
	
	/**
	 * 设置聊天会话界面右侧按钮的监听
	*/
    public void setChatActivityRightBtnOnClickListener(ChatActivityRightBtnOnClickListenerInterface chatActivityRightBtnOnClickListenerInterface)
    {
    	mChatActivityRightBtnOnClickListenerInterface = chatActivityRightBtnOnClickListenerInterface;
    }
    
    /**
     * Passes the chat's contact along so the listener can act on that conversation.
     */
    public void chatActivityRightBtnOnClick(final Context ctx,final Contact contact)
    {
    	if (mChatActivityRightBtnOnClickListenerInterface != null)
    	{
    		mChatActivityRightBtnOnClickListenerInterface.onClick(ctx, contact);
    	}
    }
    
    /**
     * 设置最新联系人界面右侧按钮的监听
     */
    public void setRecentContactRightBtnOnClickListenerInterface(RecentContactRightBtnOnClickListenerInterface rcRightBtnOnClickListener)
    {
    	mRecentContactRightBtnOnClickListenerInterface = rcRightBtnOnClickListener;
    }
    
    /**
     * 设置最新联系人界面头像的监听
     */
    public void setFaceOnClickListener(FaceOnClickListener faceOnClickListener)
    {
    	mFaceOnClickListener = faceOnClickListener;
    }
    /**
     * 通知头像被点击,通知外部应用切换界面
     */
    public void faceOnClick(Context ctx,long fid)
    {
    	if ( mFaceOnClickListener != null )
    	{
    		mFaceOnClickListener.onClick(ctx, fid);
    	}
    }
    /**
     * 通知最新联系人界面头像被点击
     */
    public void recentContactFaceOnClick(Context context,Contact contact ){
    	if ( mFaceOnClickListener != null )
    		mFaceOnClickListener.recentContactFaceOnClick(context, contact);
    }
    
    /**
     * Forwards the adapter and position unchanged, and the listener works out which item was
     * clicked.
     */
    public void onItemClick(Context context, BaseAdapter callerAdapter,int pos)
    {
    	if ( mFaceOnClickListener != null )
    	{
    		mFaceOnClickListener.onItemClick(context, callerAdapter, pos);
    	}
    }
    
    /**
     * 请求跳转到待办列表
     */
    public void goToToDoApp(Context context)
    {
    	if (mFaceOnClickListener != null){
    		mFaceOnClickListener.goToToDoApp(context);
    	}
    }
    
    /**
     * 最新联系人界面右侧按钮点击事件
     */
    public void recentContactRightBtnOnClick(Context ctx)
    {
    	// The recent-contact button gets only the context, with no contact.
    	if ( mRecentContactRightBtnOnClickListenerInterface != null )
    	{
    		mRecentContactRightBtnOnClickListenerInterface.onClick(ctx);
    	}
    }
}
