package com.nd.android.u.ims.utils;

/**
 * 组合IMS消息指令
 * (组合指令需封包发送)
 *
 */
public interface AssemblyIMSGroupCmd {
	/**
	 * Builders for outgoing group commands. Every group command is keyed by the String gid, except
	 * U_CMD_65281, which is keyed by extId.
	 */
	public byte[] U_CMD_65026(String gid,int status);
	public byte[] U_CMD_65030(String gid,int status);
	public byte[] U_CMD_65031(String gid,int status);
	public byte[] U_CMD_65057(String gid,int status);
	public byte[] U_CMD_65058(String gid,int status);
	public byte[] U_CMD_65027 (String gid,int status,int notebullt );
	public byte[] U_CMD_65028(String gid,int status,int type,String msginfo);
	public byte[] U_CMD_65029(String gid ,int unittype);
	public byte[] U_CMD_65060(String gid,int status,String extId);
	public byte[] U_CMD_65281(String extId,int status);
	
	public byte[] U_CMD_65056(String gid,int opentype,String gname);
	public byte[] U_CMD_65105(String gid, int getPSTNMem, long create_ims_uid, long create_erp_uid, long create_unit_uid);
	public byte[] U_CMD_65025(String gid,int reason);
	
	/**
	 * The four U_CMD_65088 overloads differ in which length fields the caller supplies and whether
	 * the file owner, topic and extend fields are included.
	 */
	public byte[] U_CMD_65088(String gid,int msgtype,int msginfobyteslen,int updatedatalen,String updatedata);
	public byte[] U_CMD_65088(String gid,int msgtype,int msginfobyteslen,String updatedata,long fileownerid,String fileowner, String conversationtopic,String extend);
	/**
	 * Returns an array of encoded commands rather than one, like U_MCMD_32.
	 */
	public byte[][] U_MCMD_65088(String gid,int msgtype,int msginfobyteslen,int updatedatalen,String updatedata);
	public byte[] U_CMD_65088(String gid,int msgtype,int msginfobyteslen,String updatedata);
	
	public byte[] U_CMD_65063(String gid,int opertype,int status,long frd_uid,int msginfobyteslen);
	public byte[] U_CMD_65064(String gid,int opertype,int status,int userCount,int updatedatalen,long frd_uid);
	public byte[] U_CMD_65096(String gid,int opertype,int msginfobyteslen,int updatedatalen,String updatedata);

	public byte[] U_CMD_65062(String gid,int frd_uid,long gusersexid,int status,int frientype,String msginfo);
	/**
	 * The count and the frd_uids array are passed separately, so the caller must keep them in
	 * step.
	 */
	public byte[] U_CMD_65061(String gid,int userCount_avatar,int msginfobyteslen,long[] frd_uids,String msginfo);
	public byte[] U_CMD_65092(String gid,int userCount_avatar,int msginfobyteslen,long[] frd_uids,String msginfo);
	public byte[] U_CMD_65097(String gid,int userCount_avatar,int msginfobyteslen,long[] frd_uids,String msginfo);
	
	public byte[] U_CMD_65093(String gid,int userCount_avatar,long updateids);
	public byte[] U_CMD_65094(String gid,int userCount_avatar,int msginfobyteslen,long[] frd_uids,String msginfo);
	
	public byte[] U_CMD_65089(String gid ,int userCount_avatar ,long updateids);
	public byte[] U_CMD_65091(String gid,int userCount_avatar,long updateids);
	public byte[] U_CMD_65095(String gid,int userCount_avatar,long updateids);
	
	public byte[] U_CMD_65090(String gid,int notify,int msginfobyteslen,int updatedatalen,String msginfo);
}
