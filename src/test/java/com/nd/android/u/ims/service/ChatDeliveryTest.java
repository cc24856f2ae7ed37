package com.nd.android.u.ims.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nd.android.u.Configuration;
import com.nd.android.u.IMSConfiguration;
import com.nd.android.u.com.CommDataDecoup;
import com.nd.android.u.com.DataDecoup;
import com.nd.android.u.com.GroupDataDecoup;
import com.nd.android.u.com.UserDataDecoup;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.com.impl.IMSDataDecoupImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;
import com.nd.android.u.ims.utils.impl.AssemblyIMSGroupCmdImpl;

import standin.ImsServer;

/**
 * Chat over the stand-in directory and chat server. User 10001 runs as the app does: the
 * service's send thread (MessageSendClient on SendMessagePool) with IMSDataDecoupImpl; the
 * other users are further MessageSendClient instances that find the server through the directory,
 * log in and read with their own MessageReceiveClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatDeliveryTest {
	private static final long ME = 10001;
	private static User me;
	private static DataDecoup before;
	private final AssemblyIMSCmdImpl asm = AssemblyIMSCmdImpl.getInstance();

	public static class ChatService extends ReceiveMessageServiceBase {
		@Override
		public void onCreate() {
			IMSGlobalVariable.getInstance().setmContext(this);
			IMSConfiguration.setCLS(ChatService.class);
			IMSDataDecoupImpl decoup = new IMSDataDecoupImpl();
			decoup.setUserDataDecoup(me.as(UserDataDecoup.class));
			decoup.setGroupDataDecoup(me.as(GroupDataDecoup.class));
			decoup.setCommDataDecoup(me.as(CommDataDecoup.class));
			datadecoup = decoup;
			before = messageSendClient == null ? IMSDataDecoupImpl.getInstance() : messageSendClient.datadecoup;
			super.onCreate();
			// a message service started before (another test class's) keeps its client: it reads for this one now
			messageSendClient.datadecoup = messageSendClient.messageReceiveClient.datadecoup = datadecoup;
			messageSendClient.isa = null; // and asks the directory again, as a new client does
		}
	}

	@Before
	public void loggedIn() throws Exception {
		ImsServer.start();
		IMSConfiguration.setLBS_URL(Configuration.LBS_URL);
		IMSConfiguration.setLBS_PORT(Configuration.LBS_PORT);
		if (me == null) {
			// an earlier class's chat session (its login may still be under way) ends as the app's logout ends it
			for (int i = 0; i < 200 && IMSGlobalVariable.getInstance().isLoginingFlag(); i++) {
				Thread.sleep(50);
			}
			if (IMSGlobalVariable.getInstance().isOnline()) {
				CallPlatformIImpl.getInstance().notifyExitout();
				for (int i = 0; i < 200 && IMSGlobalVariable.getInstance().isOnline(); i++) {
					Thread.sleep(50);
				}
			}
			me = new User(ME);
			Robolectric.buildService(ChatService.class).create();
			// the chat server's address an earlier class took from the directory is asked for again, as at a first login
			ReceiveMessageServiceBase.messageSendClient.isa = null;
			CallPlatformIImpl.getInstance().imsLogin();
			me.await("loginSucess");
			assertEquals("setSFSFromLBS http://sfs.example/", me.await("setSFSFromLBS"));
		}
		assertTrue(IMSGlobalVariable.getInstance().isOnline());
	}

	/** The message service's client outlives this class: its session ends as the app's logout ends it, and it reads for the app again. */
	@AfterClass
	public static void loggedOut() throws Exception {
		CallPlatformIImpl.getInstance().notifyExitout();
		for (int i = 0; i < 200 && IMSGlobalVariable.getInstance().isOnline(); i++) {
			Thread.sleep(50);
		}
		ReceiveMessageServiceBase.messageSendClient.datadecoup = ReceiveMessageServiceBase.messageSendClient.messageReceiveClient.datadecoup = before;
		ReceiveMessageServiceBase.messageSendClient.isa = null;
		me = null;
	}

	@Test
	public void groupMessageReachesAMember() throws Exception {
		CallPlatformIImpl.getInstance().group_cmd_c2n_login("2001", 0);
		me.await("groupReceiveMsgHandler {groupKey=2001, groupType=0} 200");
		User member = new User(10009);
		assertTrue(member.login());
		member.write(AssemblyIMSGroupCmdImpl.getInstance().U_CMD_65025("2001", 0));
		member.await("groupReceiveMsgHandler {groupKey=2001, groupType=0} 200");

		int seq = asm.getWseq();
		IMSGlobalVariable.getInstance().getWsqMap().put(seq, "id-" + seq);
		CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg("2001", 0, 0, 0, "大家好", seq);
		me.awaitAck(seq);
		// the group's earlier messages (another test's) may come first
		member.awaitMatch("business_65344_process 2001 0 \\d+ 0 \\d+ 10001 \\d+ 大家好 true");
		member.logout();
	}

	@Test
	public void joinRequestReachesTheOwnerAndTheRefusalTheAsker() throws Exception {
		User asker = new User(10004);
		assertTrue(asker.login());
		// one parser per app: the asker stops reading while the owner reads, as while reconnecting
		asker.client.messageReceiveClient.wakeupSelector();
		while (asker.client.receiveMessageThread.getState() != Thread.State.WAITING) {
			Thread.sleep(20);
		}
		asker.write(AssemblyIMSGroupCmdImpl.getInstance().U_CMD_65060("2001", 0, "我是刘洋"));
		assertEquals("groupApprovalMember 2001 10004 0 1 10007 我是刘洋", me.await("groupApprovalMember"));
		assertTrue(asker.client.startSocketChannel(false) && asker.client.startReceiveThread());
		asker.await("joinGroup {code=200, groupKey=2001, groupType=0} 200");

		CallPlatformIImpl.getInstance().group_cmd_c2n_approve("2001", 0, 10004, 0, 0, "人数已满");
		assertEquals("groupApprovalMember 2001 10001 0 0 10008 人数已满", asker.await("groupApprovalMember"));
		asker.logout();
	}

	/** the directory's answer comes in two segments (header and address, then the share-file URL): it is read whole */
	@Test
	public void directoryAnswerInTwoSegmentsIsReadWhole() throws Exception {
		ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (Socket app = relay.accept(); Socket lbs = new Socket(Configuration.LBS_URL, Configuration.LBS_PORT)) {
				byte[] req = new byte[20];
				new DataInputStream(app.getInputStream()).readFully(req);
				lbs.getOutputStream().write(req);
				byte[] answer = lbs.getInputStream().readAllBytes();
				OutputStream out = app.getOutputStream();
				out.write(answer, 0, 26);
				out.flush();
				Thread.sleep(300);
				out.write(answer, 26, answer.length - 26);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.start();
		IMSConfiguration.setLBS_URL("127.0.0.1");
		IMSConfiguration.setLBS_PORT(relay.getLocalPort());
		User other = new User(10009);
		try {
			assertTrue(other.login());
			assertEquals("setSFSFromLBS http://sfs.example/", other.await("setSFSFromLBS"));
		} finally {
			other.logout();
			relay.close();
			IMSConfiguration.setLBS_URL(Configuration.LBS_URL);
			IMSConfiguration.setLBS_PORT(Configuration.LBS_PORT);
		}
	}

	/**
	 * One user's IMS callbacks, recorded as "method args"; answers the login questions as the
	 * app's delegates do. Without a client it is user 10001's delegates and writes through
	 * SendMessagePool; otherwise it is the whole DataDecoup of its own MessageSendClient.
	 */
	public static final class User implements InvocationHandler {
		final long uid;
		public final List<String> calls = new CopyOnWriteArrayList<String>();
		String sid;
		MessageSendClient client;
		private Thread waiter;

		public User(long uid) {
			this.uid = uid;
			sid = ImsServer.signIn(uid);
		}

		<T> T as(Class<T> type) {
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
		}

		public boolean login() throws Exception {
			client = new MessageSendClient(new Handler(Looper.getMainLooper()), as(DataDecoup.class));
			waiter = Thread.currentThread();
			if (!client.LoginByIMS(false)) {
				return false;
			}
			// what came with the login (the group events kept for this user) is read with the app's own parsers, which the
			// app's receive thread uses too: the answer to a heartbeat comes after it
			write(AssemblyIMSCmdImpl.getInstance().msgDataHead(17, 0, 0));
			await("setLostheartReplyCount");
			return true;
		}

		public void logout() {
			client.closeSocketChannel();
		}

		public void write(byte[] packet) throws Exception {
			if (client == null) {
				SendMessagePool.getInstance().setMessage(packet);
			} else {
				client.socketChannel.write(ByteBuffer.wrap(packet));
			}
		}

		public String await(String prefix) throws InterruptedException {
			return awaitMatch(java.util.regex.Pattern.quote(prefix) + "(?s).*");
		}

		String awaitMatch(String regex) throws InterruptedException {
			for (int i = 0; i < 200; i++) {
				for (String call : calls) {
					if (call.matches(regex)) {
						return call;
					}
				}
				Thread.sleep(50);
			}
			throw new AssertionError(uid + " never got " + regex + ": " + calls);
		}

		void awaitAck(int seq) throws InterruptedException {
			for (int i = 0; i < 200 && IMSGlobalVariable.getInstance().getWsqMap().containsKey(seq); i++) {
				Thread.sleep(50);
			}
			assertFalse("no ack for " + seq, IMSGlobalVariable.getInstance().getWsqMap().containsKey(seq));
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
			StringBuilder call = new StringBuilder(m.getName());
			for (Object arg : args == null ? new Object[0] : args) {
				call.append(' ').append(arg instanceof Bundle ? text((Bundle) arg) : arg);
			}
			calls.add(call.toString());
			AssemblyIMSCmdImpl asm = AssemblyIMSCmdImpl.getInstance();
			switch (m.getName()) {
			case "loginByUap":
			case "setLogginingFlag":
				return true;
			case "lbs_cb":
				return asm.lbscb();
			case "re_verify_checkcode":
				return checkcode();
			case "re_verify_checkcode_cb":
				return asm.U_CMD_36864(1, "在线", 1, "OAP|Robolectric|||V1", 6, 0, 1);
			case "business_117_process":
			case "business_36864_process":
				wake(args[0] instanceof Boolean ? (Boolean) args[0] : true);
				return null;
			case "loginSucess":
				write(asm.U_CMD_119());
				return null;
			case "groupLoginHandler":
				if ((Integer) args[1] == 200) {
					Bundle b = (Bundle) args[0];
					write(AssemblyIMSGroupCmdImpl.getInstance().U_CMD_65027(b.getString("groupKey"), b.getInt("groupType"), 20));
				}
				return null;
			default:
				Class<?> r = m.getReturnType();
				if (r == boolean.class) {
					return false;
				}
				return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
			}
		}

		/** 117 for this user; a second client leaves the app's own uid and sequence as they were. */
		private byte[] checkcode() {
			long appUid = IMSGlobalVariable.getInstance().getUid();
			int seq = AssemblyIMSCmdImpl.wSeq;
			byte[] packet = AssemblyIMSCmdImpl.getInstance().U_CMD_117(sid, uid);
			if (client != null) {
				IMSGlobalVariable.getInstance().setUid(appUid);
				AssemblyIMSCmdImpl.wSeq = seq;
			}
			return packet;
		}

		/** As IMSDataDecoupImpl: wake the login once it waits. */
		private void wake(boolean ok) throws InterruptedException {
			MessageSendClient.checkResult = ok;
			while (waiter.getState() != Thread.State.WAITING) {
				Thread.sleep(20);
			}
			synchronized (client) {
				client.notify();
			}
		}
	}

	private static String text(Bundle bundle) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		for (String k : bundle.keySet()) {
			map.put(k, bundle.get(k));
		}
		return map.toString();
	}
}
