/*
 * Decodes the bodies of server reply and push packets by command number and passes the decoded
 * fields on, either to a DataDecoup callback or into a Bundle supplied by the caller. Each handler
 * points the ParseCmdUtil cursor at the body with setSrc and then reads fields in wire order, so
 * the order of the get calls must match the packet layout exactly. D_CMD_119 walks a list of
 * offline entries. For each entry it calls setChildindex, and helpers read that entry's content
 * with the getChild* calls. Group entries are handed on to ParseIMSGroupCmdImpl. A status code of
 * 200 marks success.
 */
package com.nd.android.u.ims.utils.impl;

import android.os.Bundle;

import com.nd.android.u.api.util.Log;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.helper.DataNarrow;
import com.nd.android.u.ims.helper.ParseCmdUtil;
import com.nd.android.u.ims.utils.ParseIMSCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// 解析从服务器接收的信息
public class ParseIMSCmdImpl implements ParseIMSCmd {
	private static final String TAG = "ParseIMSCmdImpl";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ParseIMSCmdImpl _instance = null;
	/**
	 * Cursor shared by every handler; each read depends on the position left by that handler's
	 * setSrc and its earlier reads.
	 */
	private ParseCmdUtil cmdutil;
	public final static int SUCCESSSTATUSCODE = 200;

	private ParseIMSCmdImpl() {
		cmdutil = ParseCmdUtil.getInstance();
	}

	public static ParseIMSCmdImpl getInstance() {
		// Lazy creation with no locking.
		if (_instance == null) {
			_instance = new ParseIMSCmdImpl();
		}
		return _instance;
	}

	@Override
	public void D_CMD_117(MsgData msg, DataDecoup datadecoup) {
		// The status code is reduced to a success flag for the callback.
		if (msg.getwStatusCode() == SUCCESSSTATUSCODE) {
			datadecoup.business_117_process(true);
		} else {
			datadecoup.business_117_process(false);
		}

	}

	@Override
	public void D_CMD_36864(MsgData msg, DataDecoup datadecoup) {
		byte[] body = msg.getBody();
		// Non-200 replies produce no callback at all.
		if (msg.getwStatusCode() == SUCCESSSTATUSCODE) {
			cmdutil.setSrc(body);
			int multipoint_count = cmdutil.getShort();
			// Each multipoint entry is skipped without being decoded: 8 bytes, then a short
			// length, then that many description bytes.
			for (int k = 0; k < multipoint_count; k++) {
				cmdutil.moveIndex(8);
				int multpt_desclen = cmdutil.getShort();
				cmdutil.moveIndex(multpt_desclen);
			}
			// The caller's own multipoint ID follows the skipped list and is passed on as a
			// decimal string.
			long my_multpt_id = cmdutil.getLong();
			datadecoup.business_36864_process(my_multpt_id + "");
		}
	}

	@Override
	public void D_CMD_119(MsgData msg, DataDecoup datadecoup) {
		try {
			byte[] body = msg.getBody();
			cmdutil.setSrc(body);
			// A count of zero or less goes to the else branch below.
			int count = cmdutil.getShort();
			int statuscode = msg.getwStatusCode();
			int i;
			if (count > 0) {
				for (i = 0; i < count; i++) {
					// Every entry starts with this header: message ID, command type, then content
					// size.
					long msg_id = cmdutil.getLong(); // 消息ID
					int msg_cmd = cmdutil.getShort(); // 命令的类型
					int msg_content_size = cmdutil.getShort(); // 内容的长度
					Log.v(TAG, "msg_cmd: "+msg_cmd);
					try {
					// Command types not listed here are skipped only by the moveIndex after the
					// try.
					switch (msg_cmd) {
					case 0x1f: // 用户消息
						cmdutil.setChildindex();
						handleOfflineMsg(msg_id, statuscode, datadecoup, msg_cmd);
						break;
					case 0x5001: // 用户消息
						cmdutil.setChildindex();
						handleOfflineMsg(msg_id, statuscode, datadecoup, msg_cmd);
						break;
					case 0xff50: // 群组消息
						cmdutil.setChildindex();
						getMsgContent_65360(msg_id, datadecoup);
						break;
					}
					} catch (Exception e) {
						Log.e(TAG, "119命令解析出错");
						e.printStackTrace();
					}
					// The next entry header is found by skipping the declared content size,
					// whatever the helper read.
					cmdutil.moveIndex(msg_content_size);
				}
			} else {
				// An empty list is still reported, with null and -1 placeholders plus the status
				// code.
				datadecoup.business_119_process(null, -1, statuscode, null, -1L, -1L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean D_CMD_16(MsgData msg, DataDecoup datadecoup) {
		// Returns true only for a 200 status, after setStatusId(-1, false) has run.
		boolean flag = false;
		if (msg.getwStatusCode() == SUCCESSSTATUSCODE) {
			datadecoup.setStatusId(-1, false);
			flag = true;
		} else {
			Log.v(TAG, "16 返回不成功");
		}
		return flag;
	}

	@Override
	public void D_CMD_36867(MsgData msg, Bundle bundle) {
		// A failure leaves the bundle untouched, so readers see no STATUSCODE key.
		if (msg.getwStatusCode() == SUCCESSSTATUSCODE) {
			bundle.putInt("STATUSCODE", SUCCESSSTATUSCODE);
		}
	}

	@Override
	public void D_CMD_32(MsgData msg, DataDecoup datadecoup) {
		if (msg.getwStatusCode() == SUCCESSSTATUSCODE) {
			// The sequence number lets the callback match this reply to the message that was sent.
			datadecoup.business_32_process(msg.getDwSeq(), true);
		} else {
			datadecoup.business_32_process(msg.getDwSeq(), false);
			Log.e(TAG, "消息发送失败");
		}
	}

	@Override
	public void D_CMD_67(MsgData msg, Bundle bundle) {

	}

	@Override
	public void D_CMD_40(MsgData msg, Bundle bundle) {
		if (msg.getwStatusCode() == SUCCESSSTATUSCODE) {
			// The count is the first four bytes of the body, decoded as an int.
			int count = DataNarrow.bytesToInt(msg.getBody(), 0);
			bundle.putInt("count", count);
		} else {
			Log.e(TAG, "收到67失败");
		}
	}

	@Override
	public void D_CMD_38(MsgData msg, Bundle bundle) {

	}

	@Override
	public void D_CMD_39(MsgData msg, Bundle bundle) {
		// Each element holds the UID, the status code and the status text as strings.
		ArrayList<String[]> list = new ArrayList<String[]>();
		byte[] body = msg.getBody();
		cmdutil.setSrc(body);
		int online_count = cmdutil.getShort();
		bundle.putInt("online_count", online_count);
		// 0x27 equals 39, so the bundle is tagged with this command's own number.
		bundle.putInt("cmd", 0x27);
		for (int k = 0; k < online_count; k++) {
			String[] statusdata = new String[3];
			long uid = cmdutil.getLong();
			statusdata[0] = uid + "";
			int status = cmdutil.getShort();
			statusdata[1] = status + "";
			String status_desc = cmdutil.getString();
			statusdata[2] = status_desc;
			list.add(statusdata);
		}
		bundle.putSerializable("list_39", list);

	}

	@Override
	public void D_CMD_31(MsgData msg, DataDecoup datadecoup) {
		byte[] body = msg.getBody();
		cmdutil.setSrc(body);
		int msg_type = cmdutil.getByte(); // 消息类型
		long sender_uid = cmdutil.getLong(); // 发送者UID
		long sender_multptid = cmdutil.getLong(); // 发送者多点登陆ID
		int send_time = cmdutil.getInt(); // 发送时间
		long ackid = cmdutil.getLong(); // 消息ID
		int msg_contentlen = cmdutil.getShort(); // 内容长度
		// A length above 10000 is rejected before the string is read, and the exception reaches
		// the caller.
		if (msg_contentlen > 10000) {
			Log.e(TAG, "ArrayIndexOutOfBoundsException");
			throw new ArrayIndexOutOfBoundsException();
		}
		String msg_content = cmdutil.getString(msg_contentlen); // 消息体
		datadecoup.business_31_process(msg_content, sender_uid, send_time,
				msg_type, ackid, sender_multptid);
	}

	@Override
	public void D_CMD_36868(MsgData msg, DataDecoup datadecoup) {
		byte[] body = msg.getBody();
		cmdutil.setSrc(body);
		// Same start as command 31, but the message ID comes before the receiver UID and there is
		// no multipoint ID.
		int msg_type = cmdutil.getByte(); // 消息类型
		long ackid = cmdutil.getLong(); // 消息ID
		long receiver_uid = cmdutil.getLong(); // 接收者UID
		int send_time = cmdutil.getInt(); // 发送时间
		int msg_contentlen = cmdutil.getShort(); // 内容长度
		String msg_content = cmdutil.getString(msg_contentlen); // 消息体
		datadecoup.business_36868_process(msg_content, receiver_uid, send_time,
				msg_type);
	}

	@Override
	public void D_CMD_51(MsgData msg, Bundle bundle, DataDecoup datadecoup) {
		byte[] body = msg.getBody();
		cmdutil.setSrc(body);
		// 0x33 equals 51, this command's own number.
		bundle.putInt("cmd", 0x33);
		long frd_uid = cmdutil.getLong();
		bundle.putLong("frd_uid", frd_uid);
		int frd_status = cmdutil.getShort();
		bundle.putInt("frd_status", frd_status);
		String frd_status_desc = cmdutil.getString();
		bundle.putString("frd_status_desc", frd_status_desc);
	}

	@Override
	public void D_CMD_53(MsgData msg, Bundle bundle) {
		try {
			bundle.putInt("cmd", 0x35);
			byte[] body = msg.getBody();
			cmdutil.setSrc(body);
			int count = cmdutil.getShort();
			// Each friend entry holds at least an 8-byte UID, so a 40-byte body allows at most 5
			// entries.
			if (count > body.length / 8) {
				Log.e(TAG, "53命令解析出错");
				throw new ArrayIndexOutOfBoundsException();
			}
			bundle.putInt("count", count);
			Map<String, Object> map;
			ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < count; i++) {
				map = new HashMap<String, Object>();
				map.put("frd_uid", cmdutil.getLong());
				map.put("frd_status", cmdutil.getShort());
				map.put("frd_status_desc", cmdutil.getString());
				int frd_multpt_count = cmdutil.getShort();
				// A negative or oversized multipoint count aborts the whole list.
				if (frd_multpt_count < 0 || frd_multpt_count > body.length / 8) {
					Log.e(TAG, "53命令解析出错");
					throw new ArrayIndexOutOfBoundsException();
				}
				map.put("frd_multpt_count", frd_multpt_count);
				// Each row holds the multipoint ID and its login description.
				String data[][] = new String[frd_multpt_count][2];
				for (int j = 0; j < frd_multpt_count; j++) {
					long frd_multpt_id = cmdutil.getLong();
					data[j][0] = String.valueOf(frd_multpt_id);
					String frd_login_desc = cmdutil.getString();
					data[j][1] = frd_login_desc;
				}
				map.put("multiinfo", data);
				list.add(map);
			}
			bundle.putSerializable("list_53", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleOfflineMsg(long msg_id, int statuscode, DataDecoup datadecoup, int msg_cmd) {
		// Picks the content decoder that matches the entry's command type.
		switch (msg_cmd) {
		case 0x1f:
			getMsgContent_119(msg_cmd, msg_id, statuscode, datadecoup);
			break;
		case 0x5001:
			getMsgContent_20481(msg_cmd, msg_id, statuscode, datadecoup);
			break;
		}
	}

	// 获取具体的消息命令内容
	private void getMsgContent_119(int msg_cmd, long msg_id, int statuscode,
			DataDecoup datadecoup) {
		Bundle bundle = new Bundle();
		// Fields follow the same order as D_CMD_31, but they are read from the entry's content.
		int msg_type = cmdutil.getChildByte(); // 消息类型
		bundle.putInt("msg_type", msg_type);
		long sender_uid = cmdutil.getChildLong(); // 发送者UID
		bundle.putLong("sender_uid", sender_uid);
		long sender_multptid = cmdutil.getChildLong(); // 发送者多点登陆ID
		bundle.putLong("sender_multptid", sender_multptid);
		int send_time = cmdutil.getChildInt(); // 发送时间
		bundle.putInt("send_time", send_time);
		long ackid = cmdutil.getChildLong(); // 消息ID
		bundle.putLong("ackid", ackid);
		int msg_contentlen = cmdutil.getChildShort(); // 内容长度
		if (msg_contentlen > 10000) {
			Log.e(TAG, "119命令解析出错");
			throw new ArrayIndexOutOfBoundsException();
		}
		String msg_content = cmdutil.getChildString(msg_contentlen); // 消息体
		bundle.putString("msg_content", msg_content);
		bundle.putLong("msg_id", msg_id);
		bundle.putInt("msg_cmd", msg_cmd);
		// Sender UID and content go both inside the bundle and as separate arguments.
		datadecoup.business_119_process(bundle, send_time, statuscode,
				msg_content, msg_id, sender_uid);
	}

	public void getMsgContent_20481(int msg_cmd, long msg_id, int statuscode,
			DataDecoup datadecoup) {
		// The leading ID in the content is discarded; the entry's msg_id is used instead.
		cmdutil.getChildLong(); // 消息ID
		int time = cmdutil.getChildInt(); // 发送时间
		long peerUid = cmdutil.getChildLong(); // 发送者UID
		long peerMultptid = cmdutil.getChildLong(); // 发送者多点登陆ID
		String dstdisplayname = cmdutil.getChildString();
		int msgType = cmdutil.getChildShort();
		// Only message type 0x3ef is decoded; any other type returns without a callback.
		if(msgType == 0x3ef){
			// Several of these fields are read only to move past them in order.
			int contentType = cmdutil.getChildByte();
			String contentEncoding = cmdutil.getChildString();
			int fileType = cmdutil.getChildByte();
			int sorceType = cmdutil.getChildByte();
			String filename = cmdutil.getChildString();
			long filesize = cmdutil.getChildLong();
			String fileKey = cmdutil.getChildString();
			String fileowner = cmdutil.getChildString();
			String fkey = cmdutil.getChildString();
			Bundle bundle = new Bundle();
			bundle.putLong("sender_uid", peerUid);
			bundle.putLong("msg_id", msg_id);
			bundle.putInt("send_time", time);
			bundle.putInt("msg_type", msgType);
			bundle.putInt("msg_cmd", msg_cmd);
			bundle.putString("fileowner", fileowner);
			bundle.putString("fkey", fkey);
			bundle.putString("filename", filename);
			bundle.putLong("filesize", filesize);
			// Only file types 0x02 and 0x03 are reported.
			if(fileType == 0x03 || fileType == 0x02)
				datadecoup.businessoffline_20481_process(bundle, time, statuscode,
						fileowner, fkey, msg_id, peerUid);
		}
	}
	
	// 获取具体的群的消息命令内容
	private void getMsgContent_65360(long msg_id, DataDecoup datadecoup) {
		String gid = cmdutil.getChildString(); // GID
		int type = cmdutil.getChildShort(); // 命令类型
		long fid = cmdutil.getChildLong(); // UID
		// The first of the two IDs is discarded, and the second becomes ackid.
		cmdutil.getChildLong(); // 消息ID
		long ackid = cmdutil.getChildLong(); // 消息ID
		int msgType = cmdutil.getChildShort(); // 消息命令类型
		int msgTime = cmdutil.getChildInt(); // 消息时间
		int datalength = cmdutil.getChildShort(); // 内容长度
		// Parsing of the remaining group content, datalength bytes, is left to the group parser.
		ParseIMSGroupCmdImpl.getInstance().groupMsgSwitch(msgType, datadecoup,
				gid, fid, datalength, type, ackid, msgTime, false, 0);
		// The acknowledgement uses the entry's msg_id and is sent after the group dispatch.
		datadecoup.sendOfflinemsgAck(msg_id);
	}
	
	@Override
	public void D_CMD_30010(MsgData msg, DataDecoup datadecoup) {
		byte[] body = msg.getBody();
		cmdutil.setSrc(body);
		long uid = cmdutil.getLong();
		// The body is a UID followed by a string.
		String signtxt = cmdutil.getString();
		datadecoup.business_30010_process(uid, signtxt);
	}
	
	@Override
	public void D_CMD_30011(MsgData msg, DataDecoup datadecoup) {
		byte[] body = msg.getBody();
		cmdutil.setSrc(body);
		long uid = cmdutil.getLong();
		// Four bytes between the UID and the avatar value are skipped.
		cmdutil.moveIndex(4);
		int sysavatar = cmdutil.getInt();
		datadecoup.business_30011_process(uid, sysavatar);
	}

	@Override
	public void D_CMD_20481(MsgData msg, DataDecoup datadecoup) {
		byte[] body = msg.getBody();
		cmdutil.setSrc(body);
		// Same layout as getMsgContent_20481, but read from a live packet body, and here the
		// leading ID is kept as ackid.
		long ackid = cmdutil.getLong();
		int time = cmdutil.getInt(); // 发送时间
		long peerUid = cmdutil.getLong(); // 发送者UID
		long peerMultptid = cmdutil.getLong(); // 发送者多点登陆ID
		String dstdisplayname = cmdutil.getString();
		int msgType = cmdutil.getShort();
		if(msgType == 0x3ef){
			int contentType = cmdutil.getByte();
			String contentEncoding = cmdutil.getString();
			int fileType = cmdutil.getByte();
			int sorceType = cmdutil.getByte();
			String filename = cmdutil.getString();
			long filesize = cmdutil.getLong();
			Log.v("debug", filename+" filesize:"+filesize);
			String fileKey = cmdutil.getString();
			String fileowner = cmdutil.getString();
			String fkey = cmdutil.getString();
			// Only file types 0x02 and 0x03 reach the callback.
			if(fileType == 0x03 || fileType == 0x02 )
				datadecoup.audioMsgReceiveProcess(fileType, peerUid, peerMultptid, ackid, fileowner, fkey, time, filename, filesize);
		}
	}

}
