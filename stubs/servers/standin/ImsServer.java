/*
 * Stand-in, not the product: the chat server (the program's IMS socket protocol) that the chat
 * directory (LbsServer) hands out, at im.example:8001, loopback only. Packets are the 28-byte
 * header and the bodies as the program's AssemblyIMSCmd* classes write them and its ParseIMSCmd*
 * classes read them. Users, sessions and groups are the organisation stand-in's (Org, seeded from
 * seed.json): a login needs that user's session, group changes made here show in the organisation
 * server and groups made there are chatted in here. A phone-exclusive login (is_mobile 1) takes the
 * place of the account's earlier phone, which is sent the forced-offline command 33. Connections, offline
 * messages, group messages not yet acked and the one-to-one texts relayed (the 云消息 history that
 * WebPages shows) are kept in memory.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class ImsServer {
	public static final String HOST = "im.example";
	public static final int PORT = 8001;
	/** Byte order of DataNarrow (every IMS packet). */
	static final ByteOrder ORDER = ByteOrder.LITTLE_ENDIAN;
	static final int FLAG = 54328;
	private static ImsServer running;

	/** The organisation's data; its monitor guards this server's state too. */
	private final Org org = Org.get();
	private final Map<Long, List<Session>> online = new HashMap<Long, List<Session>>();
	private final Map<Long, Map<Long, byte[][]>> offline = new HashMap<Long, Map<Long, byte[][]>>();
	/** Group chat messages not yet acked (65089/65093): group key → uid → {id, msgtype, time, type, sub}. */
	private final Map<String, Map<Long, Deque<Object[]>>> pending = new HashMap<String, Map<Long, Deque<Object[]>>>();
	/** Group system events (65346 bodies) not yet acked with 65091: uid → event id → body. */
	private final Map<Long, Map<Long, byte[]>> events = new HashMap<Long, Map<Long, byte[]>>();
	/** One-to-one chat texts relayed (the 云消息 roaming history): {from, to, time, text}. */
	private final List<Object[]> history = new ArrayList<Object[]>();
	private long lastId = 1000;
	private long lastMultpt = 0;
	private ServerSocket server;

	/** Starts the chat server and the directory that points at it (once per JVM). */
	public static synchronized ImsServer start() throws IOException {
		ImsServer s = get();
		if (s.server == null) {
			try {
				s.listen();
				if (System.getProperty("phone2") != null) {
					SecondPhone.start(System.getProperty("phone2"));
				}
			} catch (BindException e) {
				// already served by this JVM's other class loader (Robolectric sandbox)
			}
		}
		LbsServer.start();
		return s;
	}

	/** The chat server's state (whether or not it listens yet). */
	static synchronized ImsServer get() {
		if (running == null) {
			running = new ImsServer();
		}
		return running;
	}

	/** A session of the organisation stand-in for uid, as its sign-in hands one out (the sid of 117). */
	public static String signIn(long uid) {
		Org org = Org.get();
		synchronized (org) {
			Org.User u = org.users.get(uid);
			if (u == null) {
				return null;
			}
			Org.Session session = org.openSession(u.account);
			session.uid = uid;
			return session.sid;
		}
	}

	/**
	 * Delivers a system message to a user as 31 (type 4 system, 65 friend request, 1/3 friend
	 * reply), or keeps it for their next login. A friend request is not sent so: the program sends
	 * its own as a chat message, which this server delivers as any other.
	 */
	public static void systemMessage(long to, long from, int type, String text) {
		ImsServer s = get();
		synchronized (s.org) {
			s.deliver(to, from, 0, type, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The chat texts between two members, oldest first: {from, to, time, text}. */
	List<Object[]> history(long a, long b) {
		List<Object[]> list = new ArrayList<Object[]>();
		synchronized (org) {
			for (Object[] m : history) {
				if ((Long) m[0] == a && (Long) m[1] == b || (Long) m[0] == b && (Long) m[1] == a) {
					list.add(m);
				}
			}
		}
		return list;
	}

	/** Whether a phone (a phone-exclusive login) of uid is signed in. */
	boolean phoneOnline(long uid) {
		synchronized (org) {
			for (Session t : sessions(uid)) {
				if (t.mobile) {
					return true;
				}
			}
			return false;
		}
	}

	// ---------------------------------------------------------------- connections

	private void listen() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", PORT));
		daemon(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						daemon(new Session(server.accept()), "ims-standin-session");
					} catch (IOException e) {
						// next connection
					}
				}
			}
		}, "ims-standin");
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	final class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		long uid;
		long multpt;
		byte[] desc = new byte[0];
		/** logged in as phone-exclusive (is_mobile 1) */
		boolean mobile;
		final Set<String> receiving = new LinkedHashSet<String>();
		/** 31/20481 sent and not acked by 36877: id → {offline cmd, body}. */
		final Map<Long, byte[][]> unacked = new LinkedHashMap<Long, byte[][]>();

		Session(Socket socket) throws IOException {
			this.socket = socket;
			socket.setTcpNoDelay(true);
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[28];
				while (true) {
					in.readFully(head);
					ByteBuffer h = ByteBuffer.wrap(head).order(ORDER);
					if (h.getInt(0) != FLAG || h.getInt(24) < 0 || h.getInt(24) > 65536) {
						break;
					}
					byte[] body = new byte[h.getInt(24)];
					in.readFully(body);
					synchronized (org) {
						try {
							if (!handle(this, h.getShort(18) & 0xffff, h.getLong(6), h.getInt(20), new In(body))) {
								break;
							}
						} catch (BufferUnderflowException e) {
							// a short body: the packet is dropped
						}
					}
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				synchronized (org) {
					close(this);
				}
			}
		}

		void send(int cmd, int status, int seq, byte[] body) {
			ByteBuffer b = ByteBuffer.allocate(28 + body.length).order(ORDER);
			b.putInt(FLAG).putShort((short) status).putLong(uid).putInt(0).putShort((short) cmd).putInt(seq).putInt(body.length).put(body);
			try {
				out.write(b.array());
				out.flush();
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException ignored) {
					// reader ends the session
				}
			}
		}
	}

	private void close(Session s) {
		List<Session> list = online.get(s.uid);
		if (list != null && list.remove(s)) {
			if (list.isEmpty()) {
				online.remove(s.uid);
			}
			for (Map.Entry<Long, byte[][]> e : s.unacked.entrySet()) {
				keep(s.uid, e.getKey(), e.getValue());
			}
		}
		try {
			s.socket.close();
		} catch (IOException e) {
			// closed
		}
	}

	private List<Session> sessions(long uid) {
		List<Session> list = online.get(uid);
		return list == null ? new ArrayList<Session>() : new ArrayList<Session>(list);
	}

	private int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---------------------------------------------------------------- commands

	/** Handles one packet; false closes the connection. */
	private boolean handle(Session s, int cmd, long uin, int seq, In in) {
		if (cmd == 117) { // 登录第一步: s sid (the organisation session of dwUin)
			Org.Session session = org.session(in.str());
			boolean known = session != null && session.uid == uin;
			if (known) {
				s.uid = uin;
			}
			s.send(117, known ? 200 : 401, seq, new byte[0]);
			return true;
		}
		if (s.uid == 0) {
			return true;
		}
		switch (cmd) {
		case 36864: { // 登录第二步: h status, s desc, b multipoint, s multidesc, h keepalive_skip, i unit_id, b is_mobile
			// → h n, n × (q multpt_id, s multidesc) of the other points, q my_multpt_id
			in.h();
			in.bytes();
			in.b();
			s.desc = in.bytes();
			in.h();
			in.i();
			s.mobile = in.b() == 1;
			if (s.multpt == 0) {
				s.multpt = ++lastMultpt;
				// a phone-exclusive login takes the place of the account's earlier phone: it is told so (33) and is no point any more
				for (Session t : sessions(s.uid)) {
					if (s.mobile && t.mobile) {
						t.send(33, 200, 0, new byte[0]);
						close(t);
					}
				}
				if (!online.containsKey(s.uid)) {
					online.put(s.uid, new ArrayList<Session>());
				}
				online.get(s.uid).add(s);
			}
			// other points (multipoint clients, IMSConfiguration.USEMULTIPOINT 1, that are not phones) coexist
			List<Session> others = sessions(s.uid);
			others.remove(s);
			Out points = new Out().h(others.size());
			for (Session t : others) {
				points.q(t.multpt).s(t.desc);
			}
			s.send(36864, 200, seq, points.q(s.multpt).bytes());
			if (events.containsKey(s.uid)) {
				for (byte[] body : events.get(s.uid).values()) {
					s.send(65346, 200, 0, body);
				}
			}
			break;
		}
		case 17:
		case 16:
			s.send(cmd, 200, seq, new byte[0]);
			break;
		case 9:
			return false;
		case 119:
			sendOffline(s);
			break;
		case 30030: { // q msg_id of an offline record
			Map<Long, byte[][]> kept = offline.get(s.uid);
			if (kept != null) {
				kept.remove(in.q());
			}
			break;
		}
		case 32:
			message(s, seq, in);
			break;
		case 36877: { // q frd_uid, q frd_multptid, q ack_id
			in.q();
			in.q();
			long ack = in.q();
			for (Session t : sessions(s.uid)) {
				t.unacked.remove(ack);
			}
			break;
		}
		case 20480: { // q frd_uid, q 0, then h 1007 ... s fkey as the 20481 body carries them
			long to = in.q();
			in.q();
			if (org.users.containsKey(to)) {
				long id = ++lastId;
				byte[] body = new Out().q(id).i(now()).q(s.uid).q(s.multpt).s(new byte[0]).raw(in.rest()).bytes();
				send(to, id, 20481, 0x5001, body);
			}
			break;
		}
		default:
			if (cmd >= 65025 && cmd <= 65105) {
				group(s, cmd, seq, in);
			}
			break;
		}
		return true;
	}

	/** 32: b msgtype, q uidto, s text → ack 32 (same seq); 31 to the receiver or kept offline; 36868 to the sender's other points. */
	private void message(Session s, int seq, In in) {
		int type = in.b();
		long to = in.q();
		byte[] text = in.bytes();
		if (!org.users.containsKey(to)) {
			s.send(32, 404, seq, new byte[0]);
			return;
		}
		s.send(32, 200, seq, new byte[0]);
		long id = deliver(to, s.uid, s.multpt, type, text);
		if (type == 0) {
			history.add(new Object[] { s.uid, to, now(), new String(text, StandardCharsets.UTF_8) });
		}
		byte[] copy = new Out().b(type).q(id).q(to).i(now()).s(text).bytes();
		for (Session t : sessions(s.uid)) {
			if (t != s) {
				t.send(36868, 200, 0, copy);
			}
		}
	}

	private long deliver(long to, long from, long multpt, int type, byte[] text) {
		long id = ++lastId;
		send(to, id, 31, 0x1f, new Out().b(type).q(from).q(multpt).i(now()).q(id).s(text).bytes());
		return id;
	}

	/** Sends a 31/20481 to every point of uid, or keeps it as an offline record (0x1f/0x5001). */
	private void send(long uid, long id, int cmd, int offlineCmd, byte[] body) {
		List<Session> points = sessions(uid);
		if (points.isEmpty()) {
			keep(uid, id, new byte[][] { { (byte) (offlineCmd >> 8), (byte) offlineCmd }, body });
		}
		for (Session t : points) {
			t.unacked.put(id, new byte[][] { { (byte) (offlineCmd >> 8), (byte) offlineCmd }, body });
			t.send(cmd, 200, 0, body);
		}
	}

	private void keep(long uid, long id, byte[][] record) {
		if (!offline.containsKey(uid)) {
			offline.put(uid, new LinkedHashMap<Long, byte[][]>());
		}
		offline.get(uid).put(id, record);
	}

	/** 119: h count, count × (q msg_id, h msg_cmd, h size, bytes): a record a packet, newest first (the program turns the batch round), 206 while more follow, 200 the last. */
	private void sendOffline(Session s) {
		List<Map.Entry<Long, byte[][]>> all = new ArrayList<Map.Entry<Long, byte[][]>>();
		if (offline.containsKey(s.uid)) {
			all.addAll(offline.get(s.uid).entrySet());
		}
		all.sort((a, b) -> Long.compare(b.getKey(), a.getKey()));
		for (int n = 0; n < all.size(); n++) {
			Map.Entry<Long, byte[][]> e = all.get(n);
			byte[] c = e.getValue()[0];
			Out o = new Out().h(1).q(e.getKey()).h(((c[0] & 0xff) << 8) | (c[1] & 0xff)).s(e.getValue()[1]);
			s.send(119, n < all.size() - 1 ? 206 : 200, 0, o.bytes());
		}
		if (all.isEmpty()) {
			s.send(119, 200, 0, new Out().h(0).bytes());
		}
	}

	// ---------------------------------------------------------------- groups

	/** The organisation's group or discussion of a numeric key, or null. */
	private Org.Group orgGroup(String key) {
		try {
			return org.groups.get(Long.parseLong(key));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Members of a group key (gid, "<unitid>-u", "[<type>-mt-]<classid>-c-<unitid>-s"), or null when there is no such group. */
	private Set<Long> members(String key) {
		Set<Long> members = new LinkedHashSet<Long>();
		try {
			if (key.endsWith("-u")) {
				int unitid = Integer.parseInt(key.substring(0, key.length() - 2));
				if (!org.units.containsKey(unitid)) {
					return null;
				}
				for (Org.User u : org.users.values()) {
					if (u.unit == unitid) {
						members.add(u.uid);
					}
				}
				return members;
			}
			int c = key.indexOf("-c-");
			if (c > 0) {
				Org.Clazz cl = org.classes.get(Integer.parseInt(key.substring(key.lastIndexOf('-', c - 1) + 1, c)));
				if (cl == null || !key.endsWith("-c-" + cl.unitid + "-s")) {
					return null;
				}
				members.addAll(cl.students);
				for (JSONObject course : cl.courses) {
					members.add(course.optLong("teacher"));
				}
				return members;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		Org.Group g = orgGroup(key);
		return g == null ? null : new LinkedHashSet<Long>(g.members.keySet());
	}

	private static boolean manages(Org.Group g, long uid) {
		Integer grade = g.members.get(uid);
		return g.owner == uid || grade != null && grade >= 2;
	}

	private Deque<Object[]> waiting(String key, long uid) {
		if (!pending.containsKey(key)) {
			pending.put(key, new HashMap<Long, Deque<Object[]>>());
		}
		Map<Long, Deque<Object[]>> byUser = pending.get(key);
		if (!byUser.containsKey(uid)) {
			byUser.put(uid, new ArrayDeque<Object[]>());
		}
		return byUser.get(uid);
	}

	/** Group commands: every body starts with s gid (group key), h type. */
	private void group(Session s, int cmd, int seq, In in) {
		String key = in.str();
		int type = in.h();
		Set<Long> members = members(key);
		Org.Group g = orgGroup(key);
		byte[] gkey = new Out().str(key).h(type).bytes();
		boolean member = members != null && members.contains(s.uid);
		switch (cmd) {
		case 65025: // 登录群
			s.send(65025, members == null ? 404 : member ? 200 : 403, seq, gkey);
			break;
		case 65027: { // 开始接收 [h offline_count] → the last ones not yet acked
			int count = in.left() >= 2 ? in.h() : 0;
			s.send(65027, member ? 200 : 403, seq, gkey);
			if (member) {
				s.receiving.add(key);
				List<Object[]> last = new ArrayList<Object[]>(waiting(key, s.uid));
				if (!last.isEmpty() && count > 0) {
					s.send(65344, 200, 0, chat(key, type, last.subList(Math.max(0, last.size() - count), last.size())));
				}
			}
			break;
		}
		case 65026: // 退出群
			s.receiving.remove(key);
			s.send(65026, 200, seq, gkey);
			break;
		case 65088:
			groupMessage(s, seq, members, member, key, type, in);
			break;
		case 65089:
		case 65093: { // 确认群消息 q msg_id
			long id = in.q();
			for (java.util.Iterator<Object[]> it = waiting(key, s.uid).iterator(); it.hasNext();) {
				if ((Long) it.next()[0] == id) {
					it.remove();
				}
			}
			break;
		}
		case 65091: // 确认群系统消息 q msg_id
			if (events.containsKey(s.uid)) {
				events.get(s.uid).remove(in.q());
			}
			break;
		case 65029: { // 成员状态 → 65285
			if (!member) {
				break;
			}
			Out o = new Out().str(key).h(type).h(members.size());
			for (long uid : members) {
				List<Session> points = sessions(uid);
				o.q(uid).h(points.isEmpty() ? 0 : 1).str("").h(points.size());
				for (Session t : points) {
					o.q(t.multpt).str("");
				}
			}
			s.send(65285, 200, 0, o.bytes());
			break;
		}
		default:
			if (g != null) {
				admin(s, cmd, seq, g, key, type, gkey, in);
			}
			break;
		}
	}

	/** Changes to an organisation group, told to the members as system events (65346). */
	private void admin(Session s, int cmd, int seq, Org.Group g, String key, int type, byte[] gkey, In in) {
		boolean member = g.members.containsKey(s.uid);
		Set<Long> before = new LinkedHashSet<Long>(g.members.keySet());
		switch (cmd) {
		case 65058: { // 退出群 (an owner dismisses instead, but may leave a discussion) → 10004 (h n, q uid) to the rest
			boolean may = member && (s.uid != g.owner || g.discussion);
			s.send(65058, may ? 200 : 403, seq, gkey);
			if (may) {
				leave(g, key, s.uid);
				s.receiving.remove(key);
				if (g.members.isEmpty()) {
					org.groups.remove(g.gid);
				}
				event(key, type, 10004, new Out().h(1).q(s.uid).bytes(), g.members.keySet());
			}
			break;
		}
		case 65057: // 解散群 → 10001
			if (s.uid == g.owner) {
				org.groups.remove(g.gid);
				pending.remove(key);
				event(key, type, 10001, new byte[0], before);
			}
			break;
		case 65056: { // 修改群信息: s json {gid, notice|introduction|joinperm} → 10003 (the whole sub-packet is the text)
			byte[] text = in.bytes();
			if (manages(g, s.uid)) {
				JSONObject change = parse(text);
				g.notice = change.optString("notice", g.notice);
				g.introduction = change.optString("introduction", g.introduction);
				g.joinperm = change.optInt("joinperm", g.joinperm);
				g.updatetime = org.tick();
				event(key, type, 10003, text, before);
			}
			break;
		}
		case 65060: { // 申请加群: s auth_msg → 200 (pending) + 10007 to owner and admins
			s.send(65060, member ? 403 : 200, seq, gkey);
			if (!member) {
				Set<Long> managers = new LinkedHashSet<Long>();
				for (long uid : before) {
					if (manages(g, uid)) {
						managers.add(uid);
					}
				}
				event(key, type, 10007, new Out().h(0).s(in.bytes()).h(1).q(s.uid).bytes(), managers);
			}
			break;
		}
		case 65062: { // 审核: q target, h approval_type, b result, s msg → 10008 (naming the manager) to target, 10005 to members
			long target = in.q();
			int approval = in.h();
			int result = in.b();
			byte[] reason = in.bytes();
			if (!manages(g, s.uid) || !org.users.containsKey(target)) {
				break;
			}
			if (result == 1) {
				join(g, target);
				event(key, type, 10005, new Out().q(s.uid).h(1).q(target).bytes(), g.members.keySet());
			}
			event(key, type, 10008, new Out().h(approval).b(result).s(reason).h(1).q(s.uid).bytes(), Arrays.asList(target));
			break;
		}
		case 65061: { // 添加成员: h count, q × count, s msg → 10005
			if (!member) {
				break;
			}
			int n = in.h();
			Out sub = new Out().q(s.uid).h(n);
			for (int i = 0; i < n; i++) {
				long uid = in.q();
				if (org.users.containsKey(uid)) {
					join(g, uid);
				}
				sub.q(uid);
			}
			event(key, type, 10005, sub.bytes(), g.members.keySet());
			break;
		}
		case 65063: { // 删除成员: h count, q uid; the reply echoes the seq → 10006
			in.h();
			long uid = in.q();
			boolean ok = manages(g, s.uid) && uid != g.owner && g.members.containsKey(uid);
			s.send(65063, ok ? 200 : 403, seq, new byte[0]);
			if (ok) {
				leave(g, key, uid);
				event(key, type, 10006, new Out().q(s.uid).h(1).q(uid).bytes(), before);
			}
			break;
		}
		case 65064: { // 角色: h roles_count, h role (16 owner), h frdcount, q uid → 10009
			in.h();
			int role = in.h();
			in.h();
			long uid = in.q();
			if (s.uid != g.owner || !g.members.containsKey(uid)) {
				break;
			}
			if (role == 16) {
				g.members.put(g.owner, 1);
				g.owner = uid;
				g.members.put(uid, 3);
				g.updatetime = org.tick();
			}
			event(key, type, 10009, new Out().q(s.uid).h(1).h(role).h(1).q(uid).bytes(), g.members.keySet());
			break;
		}
		default: // 65095/65105 acks, 65281 alive reply
			break;
		}
	}

	private void join(Org.Group g, long uid) {
		if (!g.members.containsKey(uid)) {
			g.members.put(uid, 1);
			g.updatetime = org.tick();
		}
	}

	private void leave(Org.Group g, String key, long uid) {
		g.members.remove(uid);
		g.updatetime = org.tick();
		if (pending.containsKey(key)) {
			pending.get(key).remove(uid);
		}
	}

	private static JSONObject parse(byte[] text) {
		try {
			return new JSONObject(new String(text, StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			return new JSONObject();
		}
	}

	/** 65088: h msg_type, then s data (0 chat) or the voice fields (1) → ack 65088 (same seq), 65344 to the members. */
	private void groupMessage(Session s, int seq, Set<Long> members, boolean member, String key, int type, In in) {
		if (!member) {
			s.send(65088, 403, seq, new byte[0]);
			return;
		}
		int msgtype = in.h();
		Out sub = new Out().q(s.uid).q(s.multpt).s(new byte[0]);
		if (msgtype == 1) { // s ftsessionid, b 3, b 0, s filename, q size, s filehash, s fileowner, s fkey
			in.bytes();
			in.b();
			in.b();
			byte[] name = in.bytes();
			long size = in.q();
			byte[] hash = in.bytes();
			sub.s(name).b(3).b(0).s(hash).q(size).s(new byte[0]).s(in.bytes()).s(in.bytes());
		} else {
			sub.s(in.bytes());
		}
		s.send(65088, 200, seq, new byte[0]);
		Object[] msg = { ++lastId, msgtype, now(), type, sub.bytes() };
		byte[] packet = chat(key, type, Arrays.<Object[]>asList(msg));
		for (long uid : members) {
			if (uid != s.uid) {
				waiting(key, uid).add(msg);
			}
			for (Session t : sessions(uid)) {
				if (t != s && t.receiving.contains(key)) {
					t.send(65344, 200, 0, packet);
				}
			}
		}
	}

	/** 65344: s gid, h type, h n, n × (q msgid, h msgtype, i time, h len, sub). */
	private static byte[] chat(String key, int type, List<Object[]> msgs) {
		Out o = new Out().str(key).h(type).h(msgs.size());
		for (Object[] m : msgs) {
			o.q((Long) m[0]).h((Integer) m[1]).i((Integer) m[2]).s((byte[]) m[4]);
		}
		return o.bytes();
	}

	/** A group system event as a 65346 record (non-zero msgid) to the given users, kept until acked (65091) and sent again at login. */
	private void event(String key, int type, int msgtype, byte[] sub, Collection<Long> to) {
		long id = ++lastId;
		byte[] body = new Out().str(key).h(type).h(1).q(id).h(msgtype).i(now()).s(sub).bytes();
		for (long uid : new ArrayList<Long>(to)) {
			if (!events.containsKey(uid)) {
				events.put(uid, new LinkedHashMap<Long, byte[]>());
			}
			events.get(uid).put(id, body);
			for (Session t : sessions(uid)) {
				t.send(65346, 200, 0, body);
			}
		}
	}

	// ---------------------------------------------------------------- body codec (DataNarrow order)

	/** Writes b/h/i/q fields and s = [u16 length][bytes], as AssemblyCmdUtil with str2Tobyte. */
	static final class Out {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

		Out b(int v) {
			buf.write(v);
			return this;
		}

		Out h(int v) {
			return raw(ByteBuffer.allocate(2).order(ORDER).putShort((short) v).array());
		}

		Out i(int v) {
			return raw(ByteBuffer.allocate(4).order(ORDER).putInt(v).array());
		}

		Out q(long v) {
			return raw(ByteBuffer.allocate(8).order(ORDER).putLong(v).array());
		}

		Out s(byte[] v) {
			return h(v.length).raw(v);
		}

		Out str(String v) {
			return s(v.getBytes(StandardCharsets.UTF_8));
		}

		Out raw(byte[] v) {
			buf.write(v, 0, v.length);
			return this;
		}

		byte[] bytes() {
			return buf.toByteArray();
		}
	}

	/** Reads a body as ParseCmdUtil does; s = [u16 length][bytes]. */
	static final class In {
		private final ByteBuffer buf;

		In(byte[] body) {
			buf = ByteBuffer.wrap(body).order(ORDER);
		}

		int b() {
			return buf.get() & 0xff;
		}

		int h() {
			return buf.getShort() & 0xffff;
		}

		int i() {
			return buf.getInt();
		}

		long q() {
			return buf.getLong();
		}

		byte[] bytes() {
			byte[] v = new byte[h()];
			buf.get(v);
			return v;
		}

		String str() {
			return new String(bytes(), StandardCharsets.UTF_8);
		}

		int left() {
			return buf.remaining();
		}

		byte[] rest() {
			byte[] v = new byte[buf.remaining()];
			buf.get(v);
			return v;
		}
	}
}
