/*
 * Stand-in, not the product: the chat directory service (LBS) at lbs.example:8000, loopback only.
 * It answers the program's 20-byte LBS request (AssemblyIMSCmdImpl.lbscb) with the chat server's
 * address (ImsServer, im.example:8001) and the share-file service URL, in one write, in the byte
 * order that MessageSendClientBase reads with ReverseDataNarrow.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class LbsServer {
	public static final String HOST = "lbs.example";
	public static final int PORT = 8000;
	public static final String SFS_URL = "http://sfs.example/";
	/** Byte order of ReverseDataNarrow. */
	static final ByteOrder ORDER = ByteOrder.BIG_ENDIAN;
	private static final int FLAG = 0x1d2d3d4d;
	private static ServerSocket server;

	private LbsServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		try {
			server.bind(new InetSocketAddress("127.0.0.1", PORT));
		} catch (BindException e) {
			return; // already served by this JVM's other class loader (Robolectric sandbox)
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Socket s = server.accept();
						try {
							answer(s);
						} finally {
							s.close();
						}
					} catch (IOException e) {
						if (server.isClosed()) {
							return;
						}
					}
				}
			}
		}, "lbs-standin");
		t.setDaemon(true);
		t.start();
	}

	private static void answer(Socket s) throws IOException {
		s.setSoTimeout(10000);
		byte[] req = new byte[20];
		new DataInputStream(s.getInputStream()).readFully(req);
		ByteBuffer in = ByteBuffer.wrap(req).order(ORDER);
		if (in.getInt(0) != FLAG || in.getShort(10) != 7) {
			return;
		}
		byte[] ip = InetAddress.getByName(ImsServer.HOST).getAddress();
		byte[] sfs = SFS_URL.getBytes(StandardCharsets.UTF_8);
		ByteBuffer out = ByteBuffer.allocate(20 + 18 + sfs.length).order(ORDER);
		out.putInt(FLAG).putShort((short) 2).putInt(0).putShort((short) 7).putInt(in.getInt(12)).putInt(18 + sfs.length);
		out.putInt(ByteBuffer.wrap(ip).getInt()).putShort((short) ImsServer.PORT).put(new byte[12]).put(sfs);
		OutputStream os = s.getOutputStream();
		os.write(out.array());
		os.flush();
	}
}
