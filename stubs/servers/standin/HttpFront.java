/*
 * Stand-in, not the product: one loopback HTTP listener on port 80 for the placeholder hosts
 * (stubs/hosts maps them to 127.0.0.1). Each stand-in server registers a handler for its host names;
 * a request goes to the handler of its Host header.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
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
		}
	}
}
