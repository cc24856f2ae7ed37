/*
 * Builds IMS packets with the assembly helpers and the local packet encoder, writes them back to
 * back over a loopback socket pair, and lets MessageReceiveClient.handleKey read them off a
 * non-blocking channel. Parsed commands reach either a proxy DataDecoup, which logs each call as
 * its method name and arguments, or a main-looper Handler whose messages are copied into posted.
 * The test then compares the whole call log and the posted messages with what was written. status
 * patches a status into assembled packets, and record and body build nested payloads by slicing
 * the header bytes off packet's output.
 */
package com.nd.android.u.ims;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.ims.helper.AssemblyCmdUtil;
import com.nd.android.u.ims.helper.DataNarrow;
import com.nd.android.u.ims.service.MessageReceiveClient;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;

/**
 * Packets built by the assembly side (AssemblyIMSCmdImpl, AssemblyCmdUtil) go over a loopback
 * socket into MessageReceiveClient, which splits them and hands them to ParseIMSCmdImpl; every
 * field must come back as it was written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImsCommandRoundTripTest {

	private final List<String> calls = new ArrayList<String>();
	/**
	 * Message.obtain copies each message because the looper recycles the original after dispatch.
	 */
	private final List<Message> posted = new ArrayList<Message>();

	@Test
	public void everyParsedCommandReadsBackItsFields() throws Exception {
		AssemblyIMSCmdImpl asm = AssemblyIMSCmdImpl.getInstance();
		IMSConfiguration.ISDEAL_FRIENDSTATUSCHANGE = true;
		// One complete packet per entry, in the order calls is compared. The second U_CMD_32 keeps
		// its unpatched status and is expected as "78 false". The 119 entry holds a record count
		// of 3 followed by three records.
		byte[][] packets = {
				status(asm.U_CMD_117("sid-1", 1001L), 200),
				packet(36864, 200, 0, (short) 1, 5001L, "手机", 7001L),
				status(asm.U_CMD_16(1, "在线"), 200),
				asm.U_CMD_17(),
				status(asm.U_CMD_32(0, 2002L, 77, "你好"), 200),
				asm.U_CMD_32(0, 2002L, 78, "失败"),
				packet(31, 200, 0, (byte) 0, 2002L, 3L, 1700000000, 555L, "晚上好"),
				packet(36868, 200, 0, (byte) 0, 556L, 2002L, 1700000001, "另一台"),
				packet(30010, 200, 0, 2002L, "签名"),
				packet(30011, 200, 0, 2002L, 1, 12),
				packet(20481, 200, 0, 557L, 1700000002, 2002L, 3L, "", (short) 0x3ef, (byte) 5, "sess", (byte) 3,
						(byte) 0, "a.amr", 1234L, "", "owner", "fk"),
				packet(119, 200, 0, (short) 3,
						record(9001L, 0x1f, body((byte) 0, 2002L, 3L, 1700000003, 558L, "离线")),
						record(9002L, 0x5001, body(559L, 1700000004, 2002L, 3L, "", (short) 0x3ef, (byte) 5, "sess",
								(byte) 3, (byte) 0, "b.amr", 99L, "", "owner", "fk2")),
						record(9003L, 0xff50, body("g1", (short) 0, 2002L, 0L, 560L, (short) 0, 1700000005, (short) 0,
								2002L, 0L, "", "群里好"))),
				packet(39, 200, 0, (short) 1, 2002L, (short) 1, "在线"),
				packet(51, 200, 0, 2002L, (short) 2, "忙碌"),
				packet(53, 200, 0, (short) 1, 2002L, (short) 1, "离开", (short) 1, 3L, "手机") };
		receive(packets);

		// Packets one to eleven give one line each; the three 119 records give one line each plus
		// sendOfflinemsgAck 9003, which makes fifteen. Record cmds 0x1f, 0x5001 and 0xff50 appear
		// as 31, 20481 and 65344.
		assertEquals(Arrays.asList(
				"business_117_process true",
				"business_36864_process 7001",
				"setStatusId -1 false",
				"setLostheartReplyCount",
				"business_32_process 77 true",
				"business_32_process 78 false",
				"business_31_process 晚上好 2002 1700000000 0 555 3",
				"business_36868_process 另一台 2002 1700000001 0",
				"business_30010_process 2002 签名",
				"business_30011_process 2002 12",
				"audioMsgReceiveProcess 3 2002 3 557 owner fk 1700000002 a.amr 1234",
				"business_119_process {ackid=558, msg_cmd=31, msg_content=离线, msg_id=9001, msg_type=0, "
						+ "send_time=1700000003, sender_multptid=3, sender_uid=2002} 1700000003 200 离线 9001 2002",
				"businessoffline_20481_process {filename=b.amr, fileowner=owner, filesize=99, fkey=fk2, msg_cmd=20481, "
						+ "msg_id=9002, msg_type=1007, send_time=1700000004, sender_uid=2002} 1700000004 200 owner fk2 9002 2002",
				"business_65344_process g1 0 560 0 1700000005 2002 0 群里好 false",
				"sendOfflinemsgAck 9003"), calls);

		// Packets 39, 51 and 53 go to the handler instead of the recorder, one message each.
		assertEquals(3, posted.size());
		assertEquals(39, posted.get(0).what);
		// The first array holds the three fields written after the count: 2002, 1 and 在线.
		assertEquals("[2002, 1, 在线]", Arrays.toString(
				((ArrayList<String[]>) posted.get(0).getData().getSerializable("list_39")).get(0)));
		assertEquals("{cmd=51, frd_status=2, frd_status_desc=忙碌, frd_uid=2002}", text(posted.get(1).getData()));
		// list_53 holds maps, and multiinfo is a String[][] whose first row's second entry is the
		// last string written, 手机.
		Map<String, Object> friend = ((ArrayList<Map<String, Object>>) posted.get(2).getData().getSerializable("list_53")).get(0);
		assertEquals(53, posted.get(2).getData().getInt("cmd"));
		assertEquals("2002 离开 手机", friend.get("frd_uid") + " " + friend.get("frd_status_desc") + " "
				+ ((String[][]) friend.get("multiinfo"))[0][1]);
	}

	/** Sends the packets in one stream and lets MessageReceiveClient read until the peer closes. */
	private void receive(byte[][] packets) throws Exception {
		// Each call is logged with Bundle arguments rendered by text, and it returns null.
		DataDecoup recorder = (DataDecoup) Proxy.newProxyInstance(DataDecoup.class.getClassLoader(),
				new Class<?>[] { DataDecoup.class }, (proxy, method, args) -> {
					StringBuilder call = new StringBuilder(method.getName());
					for (Object arg : args == null ? new Object[0] : args) {
						call.append(' ').append(arg instanceof Bundle ? text((Bundle) arg) : arg);
					}
					calls.add(call.toString());
					return null;
				});
		// Messages sent here are delivered only when the main looper is idled at the end of
		// receive.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> posted.add(Message.obtain(msg)));
		MessageReceiveClient client = new MessageReceiveClient(handler, recorder);

		ServerSocketChannel listener = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		SocketChannel channel = SocketChannel.open(listener.getLocalAddress());
		SocketChannel peer = listener.accept();
		// A channel must be non-blocking before it can register with a selector.
		channel.configureBlocking(false);
		Selector selector = Selector.open();
		SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
		// All packets are written before any read, so the client sees one stream that may be split
		// at any byte.
		for (byte[] packet : packets) {
			peer.write(ByteBuffer.wrap(packet));
		}
		// Shutting down the peer's output makes the client's reads hit end of stream once the data
		// is drained.
		peer.shutdownOutput();
		// Stops when handleKey returns -1 or when no key is ready within 5 s. Clearing the
		// selected keys lets the next select report the key again.
		while (selector.select(5000) > 0 && client.handleKey(key) != -1) {
			selector.selectedKeys().clear();
		}
		peer.close();
		listener.close();
		selector.close();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes status into the packet in place at offset 4 and returns the same array.
	 */
	private static byte[] status(byte[] packet, int status) {
		DataNarrow.shortToBytes(status, packet, 4);
		return packet;
	}

	private static byte[] record(long msgId, int cmd, byte[] body) {
		// Bytes 28 to 40+length hold msgId (8), cmd (2), length (2) and the body, so the packet
		// header itself is cut off.
		return Arrays.copyOfRange(packet(0, 0, 0, msgId, (short) cmd, (short) body.length, body), 28, 40 + body.length);
	}

	private static byte[] body(Object... fields) {
		byte[] packet = packet(0, 0, 0, fields);
		return Arrays.copyOfRange(packet, 28, packet.length);
	}

	/** b = Byte, h = Short, i = Integer, q = Long, s = String (u16 length + UTF-8), raw byte[]. */
	public static byte[] packet(int cmd, int status, int seq, Object... fields) {
		int len = 0;
		for (Object f : fields) {
			// Any value that is not Byte, Short, Integer, Long or String is cast to byte[] and
			// counted at its raw length.
			len += f instanceof Byte ? 1 : f instanceof Short ? 2 : f instanceof Integer ? 4 : f instanceof Long ? 8
					: f instanceof String ? DataNarrow.str2Tobyte((String) f).length : ((byte[]) f).length;
		}
		AssemblyCmdUtil util = new AssemblyCmdUtil();
		util.msgDataHead(cmd, status, seq, len);
		for (Object f : fields) {
			if (f instanceof Byte) {
				util.setBtye((Byte) f);
			} else if (f instanceof Short) {
				util.setShort((Short) f);
			} else if (f instanceof Integer) {
				util.setInt((Integer) f);
			} else if (f instanceof Long) {
				util.setLong((Long) f);
			} else {
				util.setString(f instanceof String ? DataNarrow.str2Tobyte((String) f) : (byte[]) f);
			}
		}
		return util.getBuf();
	}

	private static String text(Bundle bundle) {
		// The TreeMap sorts the keys, so the output does not depend on Bundle order and can be
		// compared with fixed strings.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		for (String k : bundle.keySet()) {
			map.put(k, bundle.get(k));
		}
		return map.toString();
	}
}
