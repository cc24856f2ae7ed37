package com.nd.android.u.ims.utils;

/**
 * 组合IMS消息指令
 * (组合指令需封包发送)
 *
 */
public interface AssemblyIMSGroupCmd {
	/**
	 * Builders for outgoing group commands. Every group command is keyed by the String gid.
	 */
	public byte[] U_CMD_65026(String gid,int type);
	public byte[] U_CMD_65030(String gid,int type);
	public byte[] U_CMD_65031(String gid,int type);
	public byte[] U_CMD_65057(String gid,int type);
	public byte[] U_CMD_65058(String gid,int type);
	public byte[] U_CMD_65027 (String gid,int type,int offline_msgs_count );
	public byte[] U_CMD_65028(String gid,int type,int status_type,String status_desc);
	public byte[] U_CMD_65029(String gid ,int type);
	public byte[] U_CMD_65060(String gid,int type,String auth_msg);
	public byte[] U_CMD_65281(String gid,int type);
	
	public byte[] U_CMD_65056(String gid,int type,String modify_str);
	public byte[] U_CMD_65105(String gid, int type, long frd_uid, long frd_multptid, long ack_id);
	public byte[] U_CMD_65025(String gid,int type);
	
	/**
	 * The U_CMD_65088 overloads differ in whether the caller supplies the sequence (mywseq) and
	 * whether file fields are sent instead of msg_data.
	 */
	public byte[] U_CMD_65088(String gid,int type,int msg_type,int mywseq,String msg_data);
	public byte[] U_CMD_65088(String gid,int type,int msg_type,String filename,long filesize,String fkey, String fileowner,String file_info);
	/**
	 * Returns an array of encoded commands rather than one, like U_MCMD_32.
	 */
	public byte[][] U_MCMD_65088(String gid,int type,int msg_type,int mywseq,String msg_data);
	public byte[] U_CMD_65088(String gid,int type,int msg_type,String msg_data);
	
	public byte[] U_CMD_65063(String gid,int type,int count,long uid,int wSeq);
	public byte[] U_CMD_65064(String gid,int type,int roles_count,int role,int frdcount,long uid);
	public byte[] U_CMD_65096(String gid,int type,int notify_type,int notify_level,String notify_data);

	public byte[] U_CMD_65062(String gid,int type,long targetuid,int approvalType,int approvalResult,String approvalMsg);
	/**
	 * The count and the frd_uid array are passed separately, so the caller must keep them in
	 * step.
	 */
	public byte[] U_CMD_65061(String gid,int type,int count,long[] frd_uid,String inv_msg);
	public byte[] U_CMD_65092(String gid,int type,int target_count,long[] target_uid,String msg_data);
	public byte[] U_CMD_65097(String gid,int type,int target_count,long[] target_uid,String msg_data);
	
	public byte[] U_CMD_65093(String gid,int type,long msg_id);
	public byte[] U_CMD_65094(String gid,int type,int target_count,long[] target_uid,String msg_data);
	
	public byte[] U_CMD_65089(String gid ,int type ,long msg_id);
	public byte[] U_CMD_65091(String gid,int type,long msg_id);
	public byte[] U_CMD_65095(String gid,int type,long msg_id);
	
	public byte[] U_CMD_65090(String gid,int type,int msg_type,int msg_level,String msg_data);
}
