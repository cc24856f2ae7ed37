/*
 * Declares the storage operations for cached message-reminder records: insert, lookup by user
 * (optionally narrowed by an int type), update, and deletion by user, by id or of everything.
 */
package com.nd.android.u.cloud.dao;

import com.nd.android.u.cloud.bean.MessageInfo;

import java.util.List;

/**
 * 缓存消息提醒数Dao接口
 */
public interface MessageInfoDAO {
    
    /**
     * 添加缓存消息提醒记录
     *  @param messageInfo
     */
    public long insertMessageInfo(MessageInfo messageInfo);
    
    /**
     * 从DB中获取缓存消息
     * @return List<MessageInfo>-找出的消息
     */
    public List<MessageInfo> findMessageInfo(long userId);
    
	public boolean deleteAllMessageInfo();
    /**
     * 从DB中删除缓存消息
     * @param userId-删除条件的userId
     * @return
     */
	public boolean deleteMessageInfo(long userId);
	public List<MessageInfo> findMessageInfo(long userId,int type);
	public boolean updateMessageInfo(MessageInfo messageInfo);
	/**
	 * Two overloads delete by id, one taking an int and one a String.
	 */
	public boolean deleteMessageInfoById(int id);
	public boolean deleteMessageInfoById(String id);
}
