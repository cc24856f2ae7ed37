/*
 * Builds outgoing IMS command packets as byte arrays, one method per command number. Bodies go
 * through AssemblyCmdUtil: msgDataHead sets the command, sequence and body length, then the typed
 * setters append fields in wire order, and getBuf returns the packet. The declared body length
 * must equal the bytes the setters append, so changing a field means changing the length sum too.
 * Commands without a body return only a header. The static wSeq is shared by every builder, and
 * U_CMD_117 resets it to 1 and stores the uid that the local msgDataHead stamps into each header.
 */
package com.nd.android.u.ims.utils.impl;

import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.helper.AssemblyCmdUtil;
import com.nd.android.u.ims.helper.DataNarrow;
import com.nd.android.u.ims.helper.ReverseDataNarrow;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;

import java.util.UUID;

/**
 * 组合IMS消息指令
 * (组合指令需封包发送)
 *
 */
public class AssemblyIMSCmdImpl implements AssemblyIMSCmd{
	private  static final String TAG = "AssemblyIMSCmdImpl"; 
	/**
	 * Sequence counter shared by all builders. Most of them increment it first and put the new
	 * value in the header, so consecutive commands carry consecutive numbers.
	 */
	public static int wSeq = 0;
	
	private static AssemblyIMSCmdImpl _instance = null; 
	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static AssemblyIMSCmdImpl getInstance() { 
		if (_instance == null) { 
			_instance = new AssemblyIMSCmdImpl(); 
			return _instance; 
		} else { 
			return _instance; 
		} 
	} 
	/**
	 * Returns the current sequence and then advances it: with wSeq at 5 it yields 5 and leaves 6.
	 * The builders instead increment first and use the new value.
	 */
	public synchronized int getWseq(){
		return wSeq ++;
	}
	/**
	 * Uses the 20-byte LBS header with command 7 and body length 0, so the result is a header
	 * only.
	 */
	public byte[] lbscb()
	{
		byte[] magdata = LBSMsgDataHead((short)7);
	    return magdata;
	}
	public byte[] U_CMD_117(String sid,long uid)
	{
		// Resetting to 1 makes this command carry sequence 1, and the next incrementing builder
		// carry 2.
		wSeq = 1;
		// The uid is stored before any header is built, so it lands in the dwUin field of every
		// later header from the local msgDataHead.
		IMSGlobalVariable.getInstance().setUid(uid);
		byte[] sidbyte = DataNarrow.str2Tobyte(sid);
		int sidlen = sidbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(117, wSeq,sidlen);
		cmdutil.setString(sidbyte);
		return cmdutil.getBuf();
	}
	public byte[] U_CMD_36864(int status ,String desc,int mutipoint,String mutidesc,int keepaliveskip, int unit_id, int is_mobile)//登陆发包
	{
		wSeq ++;
		byte[] descbyte = DataNarrow.str2Tobyte(desc);
		int desclen = descbyte.length;
		byte[] mutidescbyte = DataNarrow.str2Tobyte(mutidesc);
		int mutidesclen = mutidescbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The body is desc plus mutidesc plus 10 fixed bytes, written as 2+8: short status 2, byte
		// mutipoint 1, short keepaliveskip 2, int unit_id 4, byte is_mobile 1.
		cmdutil.msgDataHead(36864, wSeq, desclen+2+8+mutidesclen);
		cmdutil.setShort(status);		
		cmdutil.setString(descbyte);
		cmdutil.setBtye(mutipoint);
		cmdutil.setString(mutidescbyte);
		cmdutil.setShort(keepaliveskip);
		cmdutil.setInt(unit_id);
		cmdutil.setBtye(is_mobile);
		return cmdutil.getBuf();
	}
	public byte[]  U_CMD_119()
	{
	    wSeq ++;	
	    byte[] magdata = msgDataHead(119,wSeq,0);
	    return magdata;
	}
	public byte[] U_CMD_30030(long lastid)//离线消息 lastid 用户已经收到的离线消息的最大ID
	{
		wSeq ++;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(30030, wSeq,8);
		cmdutil.setLong(lastid);
		return cmdutil.getBuf();
	}
	public byte[]  U_CMD_17()
	{
	    wSeq ++;	
	    byte[] magdata = msgDataHead(17,wSeq,0);
	    return magdata;
	}
	public byte[]  U_CMD_1717()
	{
	    // Sent with sequence 0 and without touching wSeq, so it does not shift the numbering of
	    // other commands.
	    byte[] magdata = msgDataHead(1717,0,0);
	    return magdata;
	}	
	public byte[]  U_CMD_9()
	{
	    wSeq ++;	
	    byte[] magdata = msgDataHead(9,wSeq,0);
	    return magdata;
	}
	public byte[]  U_CMD_16(int status ,String statusdesc )
	{
		wSeq ++;	
		byte[] statusdescbyte = DataNarrow.str2Tobyte(statusdesc);
		int statusdesclen = statusdescbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(16, wSeq,statusdesclen+2);
		cmdutil.setShort(status);		
		cmdutil.setString(statusdescbyte);

		return cmdutil.getBuf();
	}
	public byte[] U_CMD_32(int msgtype,long uidto,String msg)//群聊/单聊消息指令
	{
		wSeq ++;
		byte[] msgbyte = DataNarrow.str2Tobyte(msg);
		int msglen = msgbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// The 9 fixed bytes are 1 for msgtype and 8 for uidto, followed by the encoded message.
		cmdutil.msgDataHead(32, wSeq,msglen+9);
		cmdutil.setBtye(msgtype);
		cmdutil.setLong(uidto);
		cmdutil.setString(msgbyte);
		return cmdutil.getBuf();
	}
	/**
	 * Same layout as the overload above, but the caller supplies the sequence and wSeq is left
	 * unchanged.
	 */
	public byte[] U_CMD_32(int msgtype,long uidto, int mywseq,String msg)//群聊/单聊消息指令
	{

		byte[] msgbyte = DataNarrow.str2Tobyte(msg);
		int msglen = msgbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(32, mywseq,msglen+9);
		cmdutil.setBtye(msgtype);
		cmdutil.setLong(uidto);
		cmdutil.setString(msgbyte);
		return cmdutil.getBuf();
	}	
	public byte[][] U_MCMD_32(int msgtype,long uidto,int mywseq,String msg )//群聊/单聊消息指令	(允许分多条发送, 每段最多1950字节)
	{
		// Uses strTobyte rather than str2Tobyte. Each chunk below gets a 2-byte length prefix
		// written by hand, which the single-packet overloads do not add.
		byte[] msgbyte = DataNarrow.strTobyte(msg);
		int msglen = msgbyte.length;
		int size = 1;
		if(msglen > 1950)
		{
			// Ceiling division by 1950: 4000 bytes gives 2 + 1 = 3 chunks, and 3900 gives exactly
			// 2. A message of 1950 bytes or fewer, including an empty one, stays at one chunk.
			size = (msglen/1950) + (msglen%1950==0?0:1);
		}

		byte[][] asscmd = new byte[size][];
		for(int i=0;i<size;i++)
		{
			AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();		
			// Every chunk is a full 1950 bytes except the last: for 4000 bytes the sections are
			// 1950, 1950 and 100, each copied from offset i*1950.
			int sectionlen = Math.min(1950, msglen - i*1950);
			byte[] bysection = new byte[sectionlen+2];
			DataNarrow.shortToBytes(sectionlen,bysection,0);
			System.arraycopy(msgbyte, i*1950, bysection, 2, sectionlen);
			// 11 is the 1 msgtype byte, the 8 uidto bytes and the 2-byte section prefix. Every
			// chunk carries the same mywseq, so all chunks of one message share one sequence
			// number.
			cmdutil.msgDataHead(32, mywseq,sectionlen + 11);
			cmdutil.setBtye(msgtype);
			cmdutil.setLong(uidto);
			cmdutil.setString(bysection);
			asscmd[i] = cmdutil.getBuf();

		}
		return asscmd;
	}
	public byte[] U_CMD_36877(long frd_uid,long frd_multptid,long ack_id)//用户应答多端登陆消息指令 frd_uid 好友UID frd_multptid 多端登陆ID ack_id 收到的NEWMULTIPT消息的MSGID
	{
		wSeq ++;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(36877, wSeq,24);
		cmdutil.setLong(frd_uid);
		cmdutil.setLong(frd_multptid);
		cmdutil.setLong(ack_id);
		return cmdutil.getBuf();
	}
	public byte[] U_CMD_20480( long frd_uid, String filename,long filesize,String fkey,String fileowner,String file_info)//文件传输
	{
		wSeq ++;	
		int length = 0;		
		String filehash="";
		// The filename sent is built from the current time with an .amr suffix, so each call
		// yields a new name, and a fresh random session id follows.
		String voicefilename = "androidVoice"+System.currentTimeMillis()+".amr";
	    String ftsessionid = UUID.randomUUID().toString();
	    
	    byte[] byftsessionid = DataNarrow.str2Tobyte(ftsessionid);
		byte[] byfilename = DataNarrow.str2Tobyte(voicefilename);
		byte[] byfilehash = DataNarrow.str2Tobyte(filehash);
		
		byte[] byfkey = DataNarrow.str2Tobyte(fkey);
		byte[] byfileowner = DataNarrow.str2Tobyte(fileowner);
		byte[] byfile_info = DataNarrow.str2Tobyte(file_info);
		length += byftsessionid.length;
		length += byfilename.length;
		length += byfilehash.length;
		length += byfileowner.length;
		length += byfkey.length;
		length += byfile_info.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		
		// The 37 fixed bytes besides the six encoded strings are: longs frd_uid, 0, filesize and
		// the trailing 0 (32), short 1007 (2), and bytes 5, 3 and 0 (3).
		cmdutil.msgDataHead(20480, wSeq, length + 37);
		cmdutil.setLong(frd_uid);
		cmdutil.setLong(0);
		cmdutil.setShort(1007);
		cmdutil.setBtye(5);
		cmdutil.setString(byftsessionid);
		cmdutil.setBtye(3);
		cmdutil.setBtye(0);

		cmdutil.setString(byfilename);		
		cmdutil.setLong(filesize);		
		cmdutil.setString(byfilehash);		
		cmdutil.setString(byfileowner);
		cmdutil.setString(byfkey);
		cmdutil.setString(byfile_info);
		
		cmdutil.setLong(0);
		return cmdutil.getBuf();
	}

	public byte[] U_CMD_36867(int friends_count,long[] friends_list)//获取好友列表中好友的状态 friends_count 好友的个数， friends_list 好友列表
	{
		int length = friends_count;
		int bodylen = length * 8 + 2;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		
		// wSeq is not incremented here, so this header repeats the sequence of the previous
		// incrementing command. The loop runs friends_count times, so friends_list must hold at
		// least that many entries. The body is 2 plus 8 per uid, e.g. 3 friends give 26.
		cmdutil.msgDataHead(36867, wSeq, bodylen);
		cmdutil.setShort(friends_count);
		for(int i=0;i<length;i++)
		{
			cmdutil.setLong(friends_list[i]);
		}

		return cmdutil.getBuf();
	}
	public byte[] U_CMD_67(long frd_uid)//获取好友状态 frd_uid 获取状态的好友UID 
	{
		wSeq ++;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		
		cmdutil.msgDataHead(67, wSeq, 8);
		cmdutil.setLong(frd_uid);
		return cmdutil.getBuf();
	}
	public byte[]  U_CMD_40()//好友列表发送
	{
	    wSeq ++;	
	    byte[] magdata = msgDataHead(40,wSeq,0);
	    return magdata;
	}
	public byte[] U_CMD_38(int search_count,long start_pos,int start_ims)//获取服务器保存的离线消息 search_count 获取个数 start_pos 起始位置 start_ims 起始消息的MSGID
	{
		wSeq ++;

		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		
		// The 16 bytes are int search_count, long start_pos and int start_ims.
		cmdutil.msgDataHead(38, wSeq, 16);
		cmdutil.setInt(search_count);
		cmdutil.setLong(start_pos);
		cmdutil.setInt(start_ims);

		return cmdutil.getBuf();
	}
	public byte[] U_CMD_39(int count,long[] uidarray)//获取查找好友的状态好友个数 uidarray 传入一个UID数组
	{
		// The body length and the loop follow uidarray.length, while the count short is written
		// from count as given. Two uids give a body of 18.
		int length = uidarray.length;
		wSeq ++;	
		int bodylen = length * 8 + 2;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		
		cmdutil.msgDataHead(39, wSeq, bodylen);
		cmdutil.setShort(count);
		for(int i=0;i<length;i++)
		{
			cmdutil.setLong(uidarray[i]);
		}

		return cmdutil.getBuf();
	}
	public byte[] U_CMD_30010(String signtxt)//签名设置 signtxt 签名字符串
	{
		wSeq ++;
		byte[] descbyte = DataNarrow.str2Tobyte(signtxt);
		int descbytelen = descbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(30010, wSeq,descbytelen);
		cmdutil.setString(descbyte);		


		return cmdutil.getBuf();
	}
	public byte[] U_CMD_30011( int is_avata,int sysavatar)//头像设置 is_avata 0:设置成默认头像。1:设置成自定义头像 sysavatar 头像编号 默认头像编号 
	{
		wSeq ++;
		
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(30011, wSeq,8);
		cmdutil.setInt(is_avata);		
		cmdutil.setInt(sysavatar);
		return cmdutil.getBuf();
	}	
	
	/**
	 * This command and the other 50x/55x commands without a body go out with sequence 0 and leave
	 * wSeq unchanged.
	 */
	public byte[] U_CMD_504()
	{
		byte[] magdata = msgDataHead(504,0,0);
		return magdata;
	}
	public byte[] U_CMD_505()
	{
	    byte[] magdata = msgDataHead(505,0,0);
	    return magdata;
	}
	public byte[]  U_CMD_506()
	{
	    byte[] magdata = msgDataHead(506,0,0);
	    return magdata;
	}	
	public byte[]  U_CMD_507()
	{
	    byte[] magdata = msgDataHead(507,0,0);
	    return magdata;
	}
	public byte[] U_CMD_555()
	{
		byte[] magdata = msgDataHead(555,0,0);
	    return magdata;
	}
	public byte[] U_CMD_556()
	{
		byte[] magdata = msgDataHead(556,0,0);
	    return magdata;
	}
	public byte[] U_CMD_557()
	{
		byte[] magdata = msgDataHead(557,0,0);
	    return magdata;
	}
	public byte[] U_CMD_501(String username,String pwd,int status,int logintype)//用户登陆发送用户名和密码
	{
		byte[] usernamebyte = DataNarrow.str2Tobyte(username);
		byte[] pwdbyte = DataNarrow.str2Tobyte(pwd);
		int usernamelength = usernamebyte.length;
		int pwdbytelength = pwdbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		// Sequence 0, and wSeq is untouched. The 2 counts the status and logintype bytes written
		// before the two encoded strings. U_CMD_502 below uses the same layout with blowfish and
		// ticket.
		cmdutil.msgDataHead(501, 0,usernamelength+2+pwdbytelength);
		cmdutil.setBtye(status);
		cmdutil.setBtye(logintype);
		cmdutil.setString(usernamebyte);  
		cmdutil.setString(pwdbyte);

		return cmdutil.getBuf();
	}


	public byte[] U_CMD_502(String blowfish,String ticket,int status,int logintype)//用户登陆发送blowfish和用户TICKET
	{
		byte[] blowfishbyte = DataNarrow.str2Tobyte(blowfish);
		byte[] ticketbyte = DataNarrow.str2Tobyte(ticket);
		int blowfishlength = blowfishbyte.length;
		int ticketlength = ticketbyte.length;
		AssemblyCmdUtil cmdutil = new AssemblyCmdUtil();
		cmdutil.msgDataHead(502, 0, blowfishlength+2+ticketlength);
		cmdutil.setBtye(status);
		cmdutil.setBtye(logintype);
		cmdutil.setString(blowfishbyte);  
		cmdutil.setString(ticketbyte);

		return cmdutil.getBuf();
	}
	/**
	 * Writes a 28-byte header through DataNarrow at these offsets: flag 0 (4 bytes), status 0 at 4
	 * (2), uin at 6 (8), sid 0 at 14 (4), command at 18 (2), sequence at 20 (4), body length at 24
	 * (4).
	 */
	public byte[] msgDataHead(int wCmd,int dwSeq,int dwLength)//wCmd 命令字 dwSeq 流水
	{
		  byte[] buf = new byte[28];
	        int dwFlag = 54328;
	        short wStatusCode = 0;
	        // The uid is read on each call, so the header carries whatever uid IMSGlobalVariable
	        // currently holds, such as the one U_CMD_117 stores.
	        long dwUin = IMSGlobalVariable.getInstance().getUid();
	        int dwSid = 0;
	        int index = 0;

	        DataNarrow.intToBytes(dwFlag, buf, index);
	        index += 4;
	        DataNarrow.shortToBytes(wStatusCode, buf, index);
	        index += 2;
	        DataNarrow.longToBytes(dwUin, buf, index);
	        index += 8;
	        DataNarrow.intToBytes(dwSid, buf, index);
	        index += 4;
	        DataNarrow.shortToBytes(wCmd, buf, index);
	        index += 2;
	        DataNarrow.intToBytes(dwSeq, buf, index);
	        index += 4;
	        DataNarrow.intToBytes(dwLength, buf, index);          
	        return buf;
	}
	/**
	 * Writes a 20-byte header with ReverseDataNarrow instead of DataNarrow: flag (4), version 2
	 * (2), reserved 0 (4), command (2), fixed sequence (4), body length 0 (4).
	 */
	private byte[] LBSMsgDataHead(short wCmd)
	{
		byte[] buf = new byte[20];
		  int nFlag = 0x1d2d3d4d;
		  short wVer = 2;
	        int dwReserved = 0x0;      
	        int nsequece = 0x1000000;
	        
	        int dwLength = 0;
	        int index = 0;

	        ReverseDataNarrow.intToBytes(nFlag, buf, index);
	        index += 4;
	        ReverseDataNarrow.shortToBytes(wVer, buf, index);
	        index += 2;
	        ReverseDataNarrow.intToBytes(dwReserved, buf, index);
	        index += 4;
	        ReverseDataNarrow.shortToBytes(wCmd, buf, index);
	        index += 2;
	        ReverseDataNarrow.intToBytes(	nsequece, buf, index);
	        index += 4;
	        ReverseDataNarrow.intToBytes(dwLength, buf, index);          
	        return buf;
	}
	
}
