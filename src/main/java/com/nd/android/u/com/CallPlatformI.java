package com.nd.android.u.com;

/**
 * 业务层数据命令打包实现
 * 
 *
 */
public interface CallPlatformI {

	/**
	 * 心跳检测
	 */
	public void s_wait();
	/**
	 * 退出回调
	 */
	public void wy_logout_cb();
	/**
	 * 获取离线消息回调
	 */
	public void wy_get_offlinemsg_cb();
	/**
	 * 业务层异常通知
	 */
	public void notifyException();
	/**
	 * 业务自动出错退出登录 
	 */
	public void notifyLogout();
	/**
	 * 登录错误或被顶退出登录
	 */
	public void notifyLogoff();
	
	/**
	 * 修改用户在线状态
	 * @param status 用户的状态
	 * @param statusdesc 用户的状态描述
	 */
	public void wy_change_status(int status, String statusdesc);
	
	/**
	 * 查不在线好友是否在线
	 * @param friends_count 用户总数
	 * @param friends_list 要检测的用户
	 */
	public void wy_multpoint_get_frds_online_list(int friends_count, long[] friends_list);
	
	/**
	 * 广播 好友上下线
	 * @param friends_count 用户总数
	 * @param friends_list 要上下线的用户列表
	 */
	public void wy_search_condition_ims(int friends_count, long[] friends_list);
	
	
	/**
	 * 网络不可用
	 */
	public void netWorkUnAvailable();
	
	/**
	 *  网络打开
	 */
	public void netWorkAvailable();
	
	/**
	 * 用户名登录
	 * @param username 用户名 
	 * @param pwd 密码
	 * @param status 用户登录状态
	 */
	public void login_by_username(String username, String pwd, int status, int newLoginId);
	
	/**
	 * BS登录
	 * @param blowfish
	 * @param ticket
	 * @param status
	 */
	public void login_by_type(String blowfish, String ticket, int status, int newLoginId);
	
	
	/**
	 * UAP登录
	 * BS登录
	 * @param blowfish
	 * @param ticket
	 * @param status
	 */
	public void innerlogin(String blowfish, String ticket, int status);
	
	
	/**
	 *发消息
	 *@param msgtype 消息类型
	 *@param  uidto 消息发给用户id
	 *@param msg 消息内容
	 */
	public void s_wy_msg(int msgtype, long uidto, String msg);
	
	/**发远程音频消息
	 * @param fid 音频文件id
	 * @param filename 音频名称
	 * @param filesize 文件大小
	 * @param fkey 文件key值
	 * @param uap_uid 用户id
	 * @param file_info 文件信息
	 */
	void sendAudioMsg(long fid, String filename, long filesize, String fkey, String uap_uid, String file_info);
	
	/**
	 * 多端收发多端回执
	 * @param uinfrom 发送者
	 * @param mulptid 多端ID
	 * @param ackid 已经确认的ID
	 */
	public void wy_multpoint_msg_ack(long uinfrom, long mulptid, long ackid);
	
	/**
	 * 改签名
	 * @param signtxt 签名的文字
	 */
	public void signChange2C(String signtxt);
	
	/**
	 * 改头像
	 * @param is_avata 已经修改过头像
	 * @param sysavatar 当前头像
	 */
	public void imageChange2C(int is_avata, int sysavatar);
	
	
	/**
	 * 删除离线消息
	 * @param lastid 已经确认的ID
	 */
	public void wy_offlinemsg_ack(long lastid);
	
	/**
	 * 群消息心跳检测
	 * @param gid 群id
	 * @param type 群类型
	 */
	public void send_group_alive_check(String gid,int type);
	
	/**
	 * 群消息修改群简介
	 */
	public void group_cmd_c2n_modify_group_info(String gid,String modify_str);
	
	/**
	 * 登录群房间
	 * @param gid 群id
	 * @param type 群类型
	 */
	public void group_cmd_c2n_login(String gid,int type);
	
	/**
	 * 确认接受消息
	 * @param gid 群id
	 * @param type 群类型
	 */
	public void group_cmd_c2n_start_receiving_msgs(String gid,int type);
	
	/**
	 * 加入群房间
	 * @param gid 群id
	 * @param type 群类型
	 * @param auth_msg 验证消息
	 */
	public void group_cmd_c2n_join(String gid,int type,String auth_msg);
	
	/**
	 * 接受消息确认
	 * @param gid 群id
	 * @param type 群类型
	 * @param msg_id 消息id
	 */
	public void group_cmd_c2n_ack_msg(String gid,int type,long msg_id);
	
	/**
	 * 发送系统群消息
	 * @param gid 群id
	 * @param type 群类型
	 * @param msg_type 消息类型
	 * @param msg_level 消息优先级
	 * @param msg_data 消息内容
	 */
	public void group_cmd_c2n_send_sysmsg(String gid,int type,int msg_type,int msg_level,String msg_data);
	
	/**
	 * 确认接受发来的群系统消息
	 * @param gid 群id
	 * @param type 群类型
	 * @param msg_id 消息id
	 */
	public void group_cmd_c2n_ack_sysmsg(String gid,int type,long msg_id);
	
	/**
	 * 向其他人发送私聊消息
	 * @param gid 群id
	 * @param type 群类型
	 * @param target_count
	 * @param target_uid
	 * @param msg_data 内容
	 */
	public void group_cmd_c2n_send_privmsg(String gid,int type,int target_count,long[] target_uid,String msg_data);
	
	/**
	 * 确认接受别人发来的私聊消息
	 * @param gid 群id
	 * @param type 群类型
	 * @param msg_id 
	 */
	public void group_cmd_c2n_ack_privmsg(String gid, int type, long msg_id);
	
	/**
	 * 发送服务器端信息到其它人
	 * @param gid 群id
	 * @param type 群类型
	 * @param target_count 人的个数
	 * @param target_uid 人的id
	 * @param msg_data 发送信息内容
	 */
	public void group_cmd_c2n_send_privsysmsg(String gid,int type,int target_count,long[] target_uid,String msg_data);
	
	/**
	 * 确认接受别人发来的系统私聊消息
	 * @param gid 群id
	 * @param type 群类型
	 * @param msg_id 消息id
	 */
	public void group_cmd_c2n_ack_privsysmsg(String gid, int type, long msg_id);
				
	/**
	 * 推送消息
	 * @param gid 群id
	 * @param type 群类型
	 * @param notify_type 消息类型
	 * @param notify_level
	 * @param notify_data
	 */
	public void group_cmd_c2n_send_notify(String gid, int type, int notify_type, int notify_level, String notify_data);
	
	/**
	 * 推送消息给到其他人
	 * @param gid 群id
	 * @param type 群类型
	 * @param target_count 人的个数
	 * @param target_uid 别人的id
	 * @param msg_data 消息内容
	 */
	public void group_cmd_c2n_send_privnotify(String gid, int type, int target_count, long[] target_uid, String msg_data);
	
	/**
	 * 退出群房间
	 * @param gid 群id
	 * @param type 群类型
	 */
	public void group_cmd_c2n_logout(String gid, int type);
	
	/**
	 * 添加群成员
	 * @param gid 群id
	 * @param type 群类型
	 * @param uids 要添加的成员uid
	 */
	public void group_cmd_c2n_add_member(String gid, int type, long[] uids);
	
	/**
	 * 群管理员审核
	 * @param gid 群id
	 * @param type 群类型
	 * @param targetuid 被处理人uid
	 * @param approval_type客户端加群模式类型：0-创建讨论组;1-搜索讨论组加入;2-申请加群;3-直接拉人
	 * @param approval_result处理结果 1=> 拒绝 0=> 同意
	 * @param approval_msg 处理后的信息
	 */
	public void group_cmd_c2n_approve(String gid, int type, long targetuid, int approval_type, int approval_result, String approval_msg);
	
	/**
	 * 刷新群列表成员在线状态
	 * @param gorupKey
	 * @param groupType
	 */
	public void group_cmd_c2n_refresh_group_member_status(String gorupKey,int groupType);
	
	
	/**
	 * 群主解散群房间
	 * @param gid 群id
	 * @param type 群类型
	 */
	public void group_cmd_c2n_dismiss(String gid, int type);
	
	/**
	 * 退出群房间
	 * @param gid 群id
	 * @param type 群类型
	 */
	public void group_cmd_c2n_quit(String gid, int type);
	
	/**
	 * 修改群成员权限
	 * @param gid 群id
	 * @param type 群类型
	 * @param role 权限类型
	 * @param targetUid 被修改权限的人id
	 */
	public void group_cmd_c2n_change_member_role(String gid, int type, int role, long targetUid);
	

	/**
	 * 移除群房间成员
	 * @param gid 群id
	 * @param type 群类型
	 * @param targetUid 被移除的人id
	 * @param wseq 序列号
	 */
	public void group_cmd_c2n_remove_member(String gid, int type,long targetUid, int wseq);
	
	
	
}
