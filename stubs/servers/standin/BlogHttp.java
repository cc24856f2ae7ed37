/*
 * Stand-in, not the product: request reading and replying shared by the microblog stand-in and the
 * other product service stand-ins (feedback, crash, visitors, notices, weather, update check).
 * Reads query, form, multipart and JSON bodies; loads each stand-in's seed file.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

final class BlogHttp {
	final HttpExchange ex;
	final byte[] body;
	final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Uploaded file parts of a multipart body, by field name. */
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	BlogHttp(HttpExchange ex) throws IOException {
		this.ex = ex;
		this.body = readAll(ex.getRequestBody());
		parseQuery(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		if (type.startsWith("multipart/")) {
			parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"));
		} else if (body.length > 0 && body[0] != '{' && body[0] != '[' && !type.contains("json")
				&& new String(body, StandardCharsets.ISO_8859_1).matches("[^\\s=&]+=[^\\s]*")) {
			parseQuery(new String(body, StandardCharsets.UTF_8));
		}
	}

	String path() {
		return ex.getRequestURI().getPath().replaceAll("/+", "/");
	}

	String param(String name) {
		return params.get(name);
	}

	long longParam(String name, long otherwise) {
		String v = params.get(name);
		try {
			return v == null || v.trim().isEmpty() ? otherwise : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	JSONObject json() {
		try {
			return new JSONObject(new String(body, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	/** The session id: a sid parameter, a sid header or any cookie whose name holds "sid". */
	String sid() {
		String sid = params.get("sid");
		if (sid == null) {
			sid = ex.getRequestHeaders().getFirst("sid");
		}
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (sid == null && cookies != null) {
			for (String c : cookies.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().toLowerCase().contains("sid")) {
					sid = c.substring(eq + 1).trim();
				}
			}
		}
		return sid;
	}

	void reply(int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	void json(int status, Object value) throws IOException {
		reply(status, "application/json; charset=utf-8", String.valueOf(value).getBytes(StandardCharsets.UTF_8));
	}

	void html(int status, String page) throws IOException {
		reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private void parseQuery(String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) {
				continue;
			}
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private void parseMultipart(String contentType) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + 9).replace("\"", "");
		if (boundary.indexOf(';') > 0) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String data = part.substring(head + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			String field = name.find() ? name.group(1) : "file";
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				files.put(field, bytes);
			} else {
				params.put(field, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A stand-in's seed file, beside this source (the tests and the start command run in the project folder). */
	static JSONObject seed(String name) throws IOException {
		try {
			return new JSONObject(new String(Files.readAllBytes(new File("stubs/servers/standin", name).toPath()),
					StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException(name + ": " + e.getMessage());
		}
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", x & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
