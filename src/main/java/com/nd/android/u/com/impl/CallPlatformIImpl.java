package com.nd.android.u.com.impl;

import com.nd.android.u.com.CallPlatformI;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.service.SendMessagePool;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;
import com.nd.android.u.ims.utils.AssemblyIMSGroupCmd;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;
import com.nd.android.u.ims.utils.impl.AssemblyIMSGroupCmdImpl;

/**
 * Turns each call into a command packet and hands it to the shared SendMessagePool. User-level
 * commands are built by AssemblyIMSCmd and group-room commands by AssemblyIMSGroupCmd. No method
 * here checks its arguments before building.
 */
public class CallPlatformIImpl implements CallPlatformI {
	private static CallPlatformIImpl instance = null;
	/**
	 * Captured once, at construction, from each class's getInstance().
	 */
	private SendMessagePool aPool = SendMessagePool.getInstance();
	private AssemblyIMSCmd assemblycmd = AssemblyIMSCmdImpl.getInstance();
	private AssemblyIMSGroupCmd assemblygroupcmd = AssemblyIMSGroupCmdImpl.getInstance();
	private CallPlatformIImpl() {
	}
	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static CallPlatformIImpl getInstance() {
		if (instance == null) {
			instance = new CallPlatformIImpl();
		}
		return instance;
	}
	
	/**
	 * 心跳检测
	 */
	public void s_wait() {
		
		aPool.setMessage(assemblycmd
				.U_CMD_17());
	}

	/**
	 * 退出回调
	 */
	public void wy_logout_cb() {
		
		aPool.setMessage(assemblycmd
				.U_CMD_9());
		
	}
	/**
	 * 获取离线消息回调
	 */
	public void wy_get_offlinemsg_cb() {
		
		aPool.setMessage(assemblycmd
				.U_CMD_119());
		
	}
	
	
	/**
	 * 发信息包打包失败
	 */
	public void notifyException(){
		aPool.setMessage(assemblycmd
				.U_CMD_505());
	}
	
	/**
	 * 业务异常自动退出
	 */
	public void notifyLogout() {
		aPool.setMessage(assemblycmd
				.U_CMD_555());
	}
	
	/**
	 * 被拿下线不登录
	 */
	public void notifyLogoff(){
		aPool.setMessage(assemblycmd
				.U_CMD_557());
	}
	
	
	/**
	 * 退出
	 */
	public void notifyExitout() {
		// Not declared in CallPlatformI. The same is true of loseLineReLogin, getupdateAndlogin,
		// imsLogin, reconnectOnceLogin, s_check_heartbeat, group_cmd_c2n_ack_ousider_msg and the
		// extra overloads, so callers need this class type to reach them.
		aPool.setMessage(assemblycmd
				.U_CMD_556());
	}
	
	/**
	 * 改变用户状态
	 */
	public void wy_change_status(int status, String statusdesc) {
		aPool.setMessage(assemblycmd
				.U_CMD_16( status,statusdesc));
		
	}
	
	/**
	 * 联系人在线状态检测
	 */	
	public void wy_multpoint_get_frds_online_list(int friends_count,
			long[] friends_list) {
		// friends_count is passed as given; nothing here checks it against friends_list.length.
		// The same applies to wy_search_condition_ims.
		aPool.setMessage(assemblycmd
				.U_CMD_36867(friends_count,friends_list));
		
	}
	
	/**
	 * 广播其它在线人
	 */	
	
	public void wy_search_condition_ims(int friends_count, long[] friends_list) {
		aPool.setMessage(assemblycmd
				.U_CMD_39(friends_count,friends_list));
		
	}
	/**
	 * 网络不好
	 */	
	public void netWorkUnAvailable() {
		aPool.setMessage(assemblycmd
				.U_CMD_506());
		
	}
	/**
	 * 网络回复
	 */	
	public void netWorkAvailable() {
		aPool.setMessage(assemblycmd
				.U_CMD_507());
		
	}
	
	/**
	 * 失去连接重新登录
	 */
	public void loseLineReLogin() {
		aPool.setMessage(assemblycmd
				.U_CMD_504());
		
	}
	/**
	 * UAP登录
	 */
	public void login_by_username(String username, String pwd, int status, int logintype) {
		aPool.setMessage(assemblycmd
				.U_CMD_501( username, pwd, status,logintype));
		
	}
	
	/**
	 * BS登录
	 */
	public void login_by_type(String blowfish, String ticket, int status, int logintype) {
		aPool.setMessage(assemblycmd
				.U_CMD_502( blowfish, ticket, status,logintype));
	}
	
	/**
	 * BS登录
	 */
	public void innerlogin(String blowfish, String ticket, int status) {
		// Same command as login_by_type, with the login type fixed at 0.
		aPool.setMessage(assemblycmd
				.U_CMD_502( blowfish, ticket, status,0));
	}
	
	
	/**
	 * Queues U_CMD_502 with an empty blowfish and ticket, status 1 and login type 4. imsLogin and
	 * reconnectOnceLogin below differ only in that last value.
	 */
	public void getupdateAndlogin() {
		aPool.setMessage(assemblycmd
				.U_CMD_502( "", "", 1,4));
	}
	/**
	 * UAP 登录
	 */
	public void imsLogin() {
		//线上logintype为5
		aPool.setMessage(assemblycmd
				.U_CMD_502( "", "", 1,5));
	}
	
	/**
	 * UAP 重新开始登录
	 */
	public void reconnectOnceLogin() {
		//线上logintype为7
		aPool.setMessage(assemblycmd
				.U_CMD_502( "", "", 1,7));
	}
	
	
	/**
	 * msg
	 */
	public void s_wy_msg(int msgtype, long uidto, String msg) {
		aPool.setMessage(assemblycmd
				.U_CMD_32( msgtype, uidto,msg));
	}
	/**
	 * U_CMD_32 takes wseq before msg, the reverse of this method's parameter order.
	 */
	public void s_wy_msg(int msgtype, long uidto, String msg,int wseq) {
		aPool.setMessage(assemblycmd
				.U_CMD_32(msgtype, uidto, wseq, msg));
	}
	
	
	/**
	 * The timeout flag and the wseq stored under key 0 are both set before U_CMD_1717 is queued.
	 * Only key 0 of the sequence map is used here.
	 */
	public void s_check_heartbeat(String wseq) {
		IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(true);
		IMSGlobalVariable.getInstance().getWsqMap().put(0,wseq);
		aPool.setMessage(assemblycmd
				.U_CMD_1717());
	}
	
	/**
	 * 多端的以下收发、以下上发确认
	 * @param ui_from
	 * @param mulptid
	 * @param ackid
	 */
	public void wy_multpoint_msg_ack(long ui_from, long mulptid, long ackid) {
		aPool.setMessage(assemblycmd
				.U_CMD_36877(ui_from, mulptid, ackid));
	}
	/**
	 * 签名修改
	 * @param signtxt
	 */
	public void signChange2C(String signtxt) {
		aPool.setMessage(assemblycmd
				.U_CMD_30010(signtxt));
	}
	
	/**
	 * 头像改变
	 */
	public void imageChange2C(int is_avata, int sysavatar) {
		aPool.setMessage(assemblycmd
				.U_CMD_30011(is_avata,sysavatar));
	}
	/**
	 * 确认接受到离线消息
	 * @param lastid
	 */
	public void wy_offlinemsg_ack(long lastid) {
		aPool.setMessage(assemblycmd
				.U_CMD_30030(lastid));
	}
	
	
	/**
	 * 群消息通道检测
	 * @param gid
	 * @param type
	 */
	public void send_group_alive_check(String gid,int type){	
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65281(gid, type));
	}
	
	/**
	 * Passes gtype through. The two-argument overload below, which is the one CallPlatformI
	 * declares, always sends type 0.
	 */
	public  void group_cmd_c2n_modify_group_info(String gid,
			int gtype,
			String notice){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65056(gid, gtype, notice));
	}
	
	/**
	 * 群消息-修改群信息
	 * @param gid
	 * @param notice
	 */
	public   void group_cmd_c2n_modify_group_info(String gid, String notice){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65056(gid, 0, notice));
	}
	
	/**
	 * 群消息-进行登录
	 * @param gid
	 * @param type
	 */
	public   void group_cmd_c2n_login(String gid,int type){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65025(gid, type));
	}
	/**
	 * 群消息-开始接收消息。进行登录
	 * @param gid
	 * @param type
	 */
	public  void group_cmd_c2n_start_receiving_msgs(String gid,int type){
		// Sends -1 as the offline message count; the three-argument overload passes a
		// caller-supplied count instead.
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65027(gid, type, -1));
	}
	/**
	 * 群消息-开始接收消息。新的接口（带群直播的离线消息）
	 * @param gid
	 * @param type
	 * @param offline_msgs_count
	 */
	public void group_cmd_c2n_start_receiving_msgs(String gid,int type,int offline_msgs_count){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65027(gid, type, offline_msgs_count));
	}
	
	/**
	 * 群消息-加入讨论组
	 * @param gid
	 * @param type
	 * @param auth_msg
	 */
	public  void group_cmd_c2n_join(String gid,int type,String auth_msg){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65060(gid,type,auth_msg));
	}
	
	/**
	 * 群消息-确认接受消息
	 * @param gid
	 * @param type
	 * @param msg_id
	 */
	public  void group_cmd_c2n_ack_msg(String gid,int type,long msg_id){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65089(gid,type,msg_id));
	}
	
	/**
	 * 群消息消息回执
	 * @param gid
	 * @param type
	 * @param frd_uid
	 * @param frd_multptid
	 * @param ack_id
	 */
	public void group_cmd_c2n_ack_ousider_msg(String gid,int type,
			long frd_uid,long frd_multptid,long ack_id)
	{
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65105(gid,type,frd_uid,frd_multptid,ack_id));
	}
	
	/**
	 * 群消息发送系统消息
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param msg_level
	 * @param msg_data
	 */
	public  void group_cmd_c2n_send_sysmsg(String gid,int type,int msg_type,int msg_level,String msg_data){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65088(gid,type,msg_type,msg_data));		
	}
	/**
	 * wseq goes before msg_data in U_CMD_65088, unlike this method's parameter order.
	 */
	public  void group_cmd_c2n_send_sysmsg(String gid,int type,int msg_type,int msg_level,String msg_data, int wseq){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65088(gid,type,msg_type,wseq,msg_data));		
	}
	
	/**
	 * 发送远程群直播消息
	 * @param gid
	 * @param type
	 * @param msg_type
	 * @param msg_data
	 * @param filesize
	 * @param fkey 文件key值
	 * @param file_owner 文件拥有者
	 * @param file_info 文件信息
	 * 			文件的大小，单位为字节
	 * 			文件的唯一Key
	 * 			文件的拥有者（谁录制的）
	 * 			文件信息（秒为单位的录音时长）
	 */
	public  void sendGroupAudioMsg(String gid,int type,int msg_type,
			String msg_data,long filesize,
			String fkey,String file_owner,
			String file_info){
		// File-carrying overload of U_CMD_65088. filesize, fkey, file_owner and file_info follow
		// msg_data in that order.
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65088(gid,type,msg_type,msg_data,
						filesize,fkey,file_owner,file_info));		
	}
	
	/**
	 * 确认系统消息
	 * @param gid
	 * @param type
	 * @param msg_id
	 */
	public  void group_cmd_c2n_ack_sysmsg(String gid,int type,long msg_id){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65091(gid,type,msg_id));			
	}
	
	/**
	 * 发送消息
	 * @param gid
	 * @param type
	 * @param target_count
	 * @param target_uid
	 * @param msg_data
	 */
	public  void group_cmd_c2n_send_privmsg(String gid,int type,
								int target_count,long[] target_uid,String msg_data){
		// target_count is passed as given and is not checked against target_uid.length. The same
		// applies to the privsysmsg and privnotify senders.
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65092(gid,type,target_count,target_uid,msg_data));			
	}
	
	/**
	 * 确认收消息
	 * @param gid
	 * @param type
	 * @param msg_id
	 */
	public  void group_cmd_c2n_ack_privmsg(String gid,int type,long msg_id){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65093(gid,type,msg_id));		
	}
	
	/**
	 * 发送私聊系统消息
	 * @param gid
	 * @param type
	 * @param target_count
	 * @param target_uid
	 * @param msg_data
	 */
	public  void group_cmd_c2n_send_privsysmsg(
			String gid,int type,int target_count,long[] target_uid,String msg_data){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65094(gid,type,target_count,target_uid,msg_data));			
	}
	
	/**
	 * 确认收系统私聊
	 * @param gid
	 * @param type
	 * @param msg_id
	 */
	public  void group_cmd_c2n_ack_privsysmsg(String gid, int type,long msg_id){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65095(gid,type,msg_id));			
	}
	
	/**
	 * 发送推送消息
	 * @param gid
	 * @param type
	 * @param notify_type
	 * @param notify_level
	 * @param notify_data
	 */
	public  void group_cmd_c2n_send_notify(String gid,int type,int notify_type,int notify_level,String notify_data){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65096(gid,type,notify_type,notify_level,notify_data));			
	}
	
	/**
	 * 发送私聊推送消息
	 * @param gid
	 * @param type
	 * @param target_count
	 * @param target_uid
	 * @param msg_data
	 */
	public  void group_cmd_c2n_send_privnotify(String gid, int type,
			int target_count,long[] target_uid,String msg_data){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65097(gid,type,target_count,target_uid,msg_data));			
	}
	
	/**
	 * 退出当前群
	 * @param gid
	 * @param type
	 */
	public  void group_cmd_c2n_logout(String gid, int type){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65026(gid,type));
	}
		
	/**
	 * 添加成员
	 * @param gid
	 * @param type
	 * @param uids
	 */
	public  void group_cmd_c2n_add_member(String gid,int type,long[] uids){
		// The count is taken from uids.length, so a null array throws NullPointerException before
		// anything is queued. An empty array queues a command with count 0. The last argument is
		// always an empty string.
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65061(gid,type,uids.length,uids,""));		
	}
	
	/**
	 * 拒绝或同意加群
	 * @param gid 群id
	 * @param type 群类型
	 * @param targetuid 被处理人uid
	 * @param approval_type  客户端加群模式类型：0-创建讨论组; 1-搜索讨论组加入; 2-申请加群; 3-直接拉人
	 * @param approval_result 处理结果 同意 或拒绝
	 * @param approval_msg 处理后的信息
	 */
	public  void group_cmd_c2n_approve(String gid, int type,long targetuid, 
			int approval_type, int approval_result, String approval_msg){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65062(gid, type, targetuid, approval_type, approval_result, approval_msg));
	}
	
	
	/**
	 * 刷新群好友列表在线状态
	 * @param gorupKey
	 * @param groupType
	 */
	public void group_cmd_c2n_refresh_group_member_status(String gorupKey,int groupType){
		aPool.setMessage(assemblygroupcmd
				.U_CMD_65029(gorupKey, groupType));
		
	}
	
		/**
		 * 解散群
		 */
		public  void group_cmd_c2n_dismiss(String gid, int type){
			aPool.setMessage(assemblygroupcmd
					.U_CMD_65057(gid, type));	
		}
	    
		/**
		 * 退出群组
		 */
	   public  void group_cmd_c2n_quit(String gid, int type){
		   aPool.setMessage(assemblygroupcmd
					.U_CMD_65058(gid, type));	   
	   }
		
	   /**
	    * 修改某个人的权限
	    */
	   public  void group_cmd_c2n_change_member_role(String gid, int type, int role, long targetUid){
		   // Acts on exactly one target uid per call; the two literal 1 arguments are fixed.
		   aPool.setMessage(assemblygroupcmd
					.U_CMD_65064(gid, type, 1, role, 1, targetUid));		   
	   }
	   
	   /**群内删除某个人
	    * targetUid
	    */
	   public  void group_cmd_c2n_remove_member(String gid, int type,long targetUid, int wseq){
		   // Removes exactly one target uid per call; wseq is forwarded as received.
		   aPool.setMessage(assemblygroupcmd
					.U_CMD_65063(gid, type, 1, targetUid, wseq));	   
	   }
	@Override
	public void sendAudioMsg(long fid, String filename, long filesize,
			String fkey, String uap_uid, String file_info) {
		// Built by the user-level assembler as U_CMD_20480, unlike sendGroupAudioMsg, which goes
		// through the group assembler's U_CMD_65088.
		aPool.setMessage(assemblycmd
				.U_CMD_20480(fid, filename, filesize, fkey, uap_uid, file_info));
		
	}
	
	
}
