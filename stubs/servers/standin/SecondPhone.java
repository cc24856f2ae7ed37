/*
 * Stand-in, not the product: a second phone of one account, for the start command (-Dphone2=ACCOUNT).
 * Once the program's phone is signed in to the chat stand-in with that account, this phone signs in too,
 * a few seconds later, as a phone does: an organisation session of its own, then the chat login (117, and
 * 36864 as a phone-exclusive point, is_mobile 1). The chat stand-in then tells the program's phone that it
 * was forced offline (33). This phone stays signed in until a later phone login of the account takes its place.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

final class SecondPhone implements Runnable {
	private static final long DELAY_MS = 3000;
	private final String account;

	private SecondPhone(String account) {
		this.account = account;
	}

	static void start(String account) {
		Thread t = new Thread(new SecondPhone(account), "standin-second-phone");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		Org org = Org.get();
		long uid;
		int unit;
		synchronized (org) {
			Org.User u = org.byAccount(account);
			if (u == null) {
				System.out.println("[standin] second phone: no member with the account " + account);
				return;
			}
			uid = u.uid;
			unit = u.unit;
		}
		try {
			while (!ImsServer.get().phoneOnline(uid)) {
				Thread.sleep(200);
			}
			Thread.sleep(DELAY_MS);
			try (Socket socket = new Socket(ImsServer.HOST, ImsServer.PORT)) {
				OutputStream out = socket.getOutputStream();
				out.write(packet(uid, 117, new ImsServer.Out().str(ImsServer.signIn(uid)).bytes()));
				out.write(packet(uid, 36864, new ImsServer.Out().h(1).str("在线").b(1).str("OAP|second phone|||V1").h(6).i(unit).b(1).bytes()));
				out.flush();
				System.out.println("[standin] a second phone signs in as " + account);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[28];
				while (true) {
					in.readFully(head);
					ByteBuffer h = ByteBuffer.wrap(head).order(ImsServer.ORDER);
					in.readFully(new byte[h.getInt(24)]);
					if ((h.getShort(18) & 0xffff) == 33) {
						System.out.println("[standin] the second phone of " + account + " was forced offline");
						return;
					}
				}
			}
		} catch (IOException e) {
			// signed out
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The 28-byte header (flag, status, uin, 0, cmd, seq, length) and the body. */
	private static byte[] packet(long uid, int cmd, byte[] body) {
		return ByteBuffer.allocate(28 + body.length).order(ImsServer.ORDER).putInt(ImsServer.FLAG).putShort((short) 0).putLong(uid)
				.putInt(0).putShort((short) cmd).putInt(1).putInt(body.length).put(body).array();
	}
}
