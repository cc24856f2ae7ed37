/*
 * Stand-in, not the product: one HTTP request as the stand-in servers of this folder read it (path with
 * "//" collapsed, raw query, JSON/form/multipart body, the session id wherever the client puts it), and the
 * replies they give (JSON, bytes, errors as {"code","msg"}).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

final class Req {
	/** A reply other than 200: the status and the text of {"code","msg"}. */
	static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	final HttpExchange ex;
	final String method;
	final String path;
	final Map<String, String> query = new LinkedHashMap<String, String>();
	final byte[] body;
	private JSONObject json;
	private Map<String, String> form;
	private List<Part> parts;

	static final class Part {
		String name;
		String filename;
		byte[] data;
	}

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		method = ex.getRequestMethod();
		String p = ex.getRequestURI().getRawPath();
		if (ex.getRequestURI().getScheme() == null && ex.getRequestURI().getRawAuthority() != null) {
			// "//user/info" reads as an authority: it is a path
			p = "/" + ex.getRequestURI().getRawAuthority() + (p == null ? "" : p);
		}
		while (p.contains("//")) {
			p = p.replace("//", "/");
		}
		if (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		path = p.trim();
		parseForm(ex.getRequestURI().getRawQuery(), query);
		body = readAll(ex.getRequestBody());
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				// left raw: the client does not encode its query values
			}
			if (!k.isEmpty() && !into.containsKey(k)) {
				into.put(k, v);
			}
		}
	}

	String q(String name) {
		String v = query.get(name);
		return v == null ? "" : v;
	}

	long ql(String name, long def) {
		try {
			return Long.parseLong(q(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The body as JSON; an empty or unreadable body is {}. */
	JSONObject json() {
		if (json == null) {
			String s = new String(body, StandardCharsets.UTF_8).trim();
			try {
				json = s.startsWith("{") ? new JSONObject(s) : new JSONObject();
			} catch (Exception e) {
				json = new JSONObject();
			}
		}
		return json;
	}

	/** Form fields: the query, a url-encoded body and the text parts of a multipart body. */
	Map<String, String> form() {
		if (form == null) {
			form = new LinkedHashMap<String, String>(query);
			String type = header("Content-Type");
			if (type.startsWith("multipart/")) {
				for (Part part : parts()) {
					if (part.filename == null) {
						form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
					}
				}
			} else if (!new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
				parseForm(new String(body, StandardCharsets.UTF_8), form);
			}
		}
		return form;
	}

	String f(String name) {
		String v = form().get(name);
		return v == null ? json().optString(name, "") : v;
	}

	/** The parts of a multipart/form-data body. */
	List<Part> parts() {
		if (parts != null) {
			return parts;
		}
		parts = new ArrayList<Part>();
		String type = header("Content-Type");
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				Part part = new Part();
				part.name = attr(head, "name");
				part.filename = attr(head, "filename");
				int end = next - 2;
				part.data = new byte[Math.max(0, end - headEnd - 4)];
				System.arraycopy(body, headEnd + 4, part.data, 0, part.data.length);
				parts.add(part);
			}
			pos = next;
		}
		return parts;
	}

	/** The first file part of a multipart body, or the raw body. */
	Part file() {
		for (Part part : parts()) {
			if (part.filename != null) {
				return part;
			}
		}
		Part raw = new Part();
		raw.name = "file";
		raw.filename = "file";
		raw.data = body;
		return raw;
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	String header(String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	/** Every place a session id can come in: query sid/s, a sid header, any cookie value. */
	List<String> sidCandidates() {
		List<String> ids = new ArrayList<String>();
		for (String k : new String[] { "sid", "s", "uap_sid", "PHPSESSID" }) {
			if (!q(k).isEmpty()) {
				ids.add(q(k));
			}
		}
		for (String k : new String[] { "sid", "uap_sid", "sessionid" }) {
			if (!header(k).isEmpty()) {
				ids.add(header(k).trim());
			}
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					c = c.trim();
					ids.add(c.indexOf('=') >= 0 ? c.substring(c.indexOf('=') + 1) : c);
				}
			}
		}
		if (!header("Authorization").isEmpty()) {
			String a = header("Authorization");
			ids.add(a.substring(a.lastIndexOf(' ') + 1));
		}
		return ids;
	}

	void send(int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(method)) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
		ex.close();
	}

	void sendJson(Object value) throws IOException {
		send(200, "application/json; charset=utf-8", String.valueOf(value).getBytes(StandardCharsets.UTF_8));
	}

	void sendFail(int status, String msg) throws IOException {
		JSONObject err = new JSONObject();
		try {
			err.put("code", status);
			err.put("msg", msg);
		} catch (Exception e) {
			// keys are fixed
		}
		send(status, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
	}
}
