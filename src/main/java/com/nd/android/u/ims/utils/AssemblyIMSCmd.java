package com.nd.android.u.ims.utils;

/**
 * 组合IMS消息指令
 * (组合指令需封包发送)
 *
 */
public interface AssemblyIMSCmd {
	/**
	 * Builders for outgoing IMS commands. Each U_CMD_n returns one encoded command for command
	 * number n. The U_MCMD_ variants return several when the content has to be split.
	 */
	public byte[] U_CMD_501(String name,String pwd,int status,int logintype);//用户登陆发送用户名和密码
	public byte[] U_CMD_502(String blowfish,String ticket,int status,int logintype);//用户登陆发送blowfish和用户TICKET
	public byte[] U_CMD_504();
	public byte[] U_CMD_505();
	public byte[] U_CMD_506();
	public byte[] U_CMD_507();
	public byte[] U_CMD_555();
	public byte[] U_CMD_556();
	public byte[] U_CMD_557();
	public byte[] U_CMD_16(int status ,String desc );//系统消息指令 status 状态码, desc 状态码说明
	/**
	 * The argument order is the order in which the fields are written into the body.
	 */
	public byte[] U_CMD_36864(int status ,String desc,int multiptperiod,String multipttip,int keepalive_skip, int unit_id, int is_mobile);//登陆发包 status 状态码, desc 状态码说明 multiptperiod 多点登陆周期，multipttip 多点登陆提示文本，keepalive_skip 心跳间隔，unit_id 组件ID，is_mobile 是否为手机独占
	public byte[] U_CMD_119();//文件服务器转移用户连接 
	public byte[] U_CMD_117(String sid,long uid);//uid 用户UID，sid 新服务器SID
	public byte[] U_CMD_17();//指令获取用户所有资料
	public byte[] U_CMD_1717();//获取用户通讯信息(N网通信息,短信、彩信等)
	public byte[] U_CMD_32(int msgtype, long uidto, String msg );//群聊/单聊消息指令
	/**
	 * The caller supplies the sequence number instead of the shared counter.
	 */
	public byte[] U_CMD_32(int msgtype, long uidto,int mywseq, String msg );//群聊/单聊消息指令
	/**
	 * Returns one encoded command per message section, and all sections carry the caller's mywseq.
	 */
	public byte[][] U_MCMD_32(int msgtype, long uidto,int mywseq, String msg );//群聊/单聊消息指令(允许分多条发送)
	
	public byte[] U_CMD_36877(long frd_uid, long frd_multptid,long ack_id);//用户应答多端登陆消息指令 frd_uid 好友UID frd_multptid 多端登陆ID ack_id 收到的NEWMULTIPT消息的MSGID
	public byte[] U_CMD_36867(int friends_count, long[] friends_list);//获取好友列表中好友的状态 friends_count 好友的个数， friends_list 好友列表
	public byte[] U_CMD_67(long frd_uid);//获取好友状态	 frd_uid 获取状态的好友UID  
	public byte[] U_CMD_40() ;//好友列表发送
	public byte[] U_CMD_38(int search_count,long start_pos,int start_ims);//获取服务器保存的离线消息 search_count 获取个数 start_pos 起始位置 start_ims 起始消息的MSGID
	public byte[] U_CMD_39(int count,long[] uidarray);//获取查找好友的状态好友个数 uidarray 传入一个UID数组
	public byte[] U_CMD_30010( String signtxt);//签名设置 signtxt 签名字符串
	public byte[] U_CMD_30011( int is_avata,int sysavatar);//头像设置 is_avata 0:设置成默认头像。1:设置成自定义头像 sysavatar 头像编号 默认头像编号 
	public byte[] U_CMD_9() ;//心跳
	public byte[] U_CMD_30030(long lastid) ;//离线消息 lastid 用户已经收到的离线消息的最大ID
	public byte[] U_CMD_20480(long frd_uid, String filename, long filesize,String fkey,String fileowner, String file_info);//文件传输
	public byte[] lbscb();//通设置开启关闭
}
