/*
 * Stand-in, not the product: one loopback HTTP listener on port 80 for the placeholder hosts
 * (stubs/hosts maps them to 127.0.0.1). Each stand-in server registers a handler for its host names;
 * a request goes to the handler of its Host header.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class HttpFront {
	public static final int PORT = 80;
	private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<String, HttpHandler>();
	private static HttpServer server;

	private HttpFront() {
	}

	public static synchronized void register(HttpHandler handler, String... hosts) throws IOException {
		for (String host : hosts) {
			HOSTS.put(host, handler);
		}
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String host = exchange.getRequestHeaders().getFirst("Host");
					if (host != null && host.indexOf(':') > 0) {
						host = host.substring(0, host.indexOf(':'));
					}
					HttpHandler target = host == null ? null : HOSTS.get(host);
					if (target == null) {
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
						return;
					}
					target.handle(exchange);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			front(server.getAddress().getPort());
		}
	}

	/**
	 * The listener on PORT. A real server merges the slashes of "GET //face?uid=1"; the JDK server reads "face" as
	 * an authority, finds no context and answers 404. So each connection here carries one request, its leading
	 * slashes merged, to the JDK server.
	 */
	private static void front(final int port) throws IOException {
		final ServerSocket listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress("127.0.0.1", PORT), 50);
		final ExecutorService pool = Executors.newCachedThreadPool();
		pool.execute(() -> {
			while (true) {
				try {
					Socket client = listener.accept();
					pool.execute(() -> relay(client, port, pool));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void relay(Socket client, int port, ExecutorService pool) {
		try (Socket c = client; Socket s = new Socket("127.0.0.1", port)) {
			InputStream in = c.getInputStream();
			s.getOutputStream().write((line(in).replaceFirst(" //+", " /") + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(s.getOutputStream());
				} catch (IOException e) {
				}
			});
			InputStream back = s.getInputStream();
			c.getOutputStream().write((line(back) + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			back.transferTo(c.getOutputStream());
		} catch (IOException e) {
		}
	}

	/** a line of the request or answer head, without its line end */
	private static String line(InputStream in) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int b; (b = in.read()) != -1 && b != '\n';) {
			if (b != '\r') {
				s.append((char) b);
			}
		}
		return s.toString();
	}
}
