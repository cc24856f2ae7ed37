package com.nd.android.u.cloud.dao;

import android.content.ContentValues;

import com.nd.android.u.cloud.bean.BindUser;

/**
 * 用户信息用户绑定表Dao接口
 */
public interface UserInfoDao {
	
    /**
     * 添加用户信息表
     * @param info BindUser对象
     * @return
     */
    public long insertUserInfo(BindUser info);
    
    /**
     * 获取用户的消息推送接收设置
     * @param userid
     * @return
     */
    public int findReceivegroupmsg(long userid);
    
    /**
     * 更新用户的消息推送接收设置
     * @param user 用户对象
     * @return
     */
    public boolean updateUserInfo(BindUser user);
    
    /**
     * 更新用户真实信息表
     * @param userid 用户ID
     * @param params 数据向量（replaceValues）
     * @return
     */
    public boolean updateUserInfo(long userid,ContentValues params);//实体更新
    
    /**
     * 查找用户信息
     * @param userid 用户ID
     * @return BindUser对象
     */
    public BindUser findUserInfo(long userid);
    
    /**
     * 通过群GID批量删除用户群组
     * @param uids
     * @return
     */
    public boolean deletegroupUserInfos(String uids);
    
    /**
     * 查找好友最大更行时间
     * @param userid
     * @return
     */
    public long findFriendUpdate(long userid);
    
    /**
     * 查找对应人员名称表最大更新时间
     * @param userid
     * @return
     */
    public long[] findUpdateTime(long userid);
    
    /**
     * 查找用户信息或设置信息
     * @param userid 用户ID
     * @return BindUser对象
     */
    public BindUser findUserInfo(String userid);
    
    
    /**  
     * 删除登录用户在其他单位的同事及其对应单位的记录。
     * @param userid
     * @return
     */
    public boolean deleteUserInfos(long userid);
    
    /**
     * 查找登录用户信息
     * @param userName
     * @return
     */
    public BindUser findCurrerUser(String userName);
    
    /**
     * 删除当前按uid所查到的数据
     * @param uid
     * @return
     */
    public boolean deleteUserInfo(long uid);
    
    /**
     * 删除所有联系人列表数据
     * @return
     */
    public boolean deleteUserInfo();
    
    /**
     * 获取用户信息最大的时间
     * @param uid
     * @return
     */
    public long findUserInfoUpdate(long uid);
    
    /**
	     * 判断联系人列表里面的数据是否存在。
	     * @param userinfo
	     * @return
	     */
    public  boolean isExists(BindUser userinfo);
}
