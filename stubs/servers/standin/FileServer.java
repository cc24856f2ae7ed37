/*
 * Stand-in, not the product: the file services of the organisation, on the data of Org. The album
 * service (Configuration's album base: a member's photos, the default album, chunked uploads,
 * thumbnails, group albums and their photos), the share-file service (Configuration's share-file base:
 * chat images, voice and files, upload and download by key, check.php session check) and the team-file
 * endpoints the team-file SDK calls under the OAP base (gshare/list, query, rename, remove, info, upload,
 * uploade, down). Paths are matched from the end, so any base folder in front of them works.
 */
package standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.Org.Group;
import standin.Org.User;

final class FileServer implements HttpHandler {
	private static final Pattern ROUTE = Pattern.compile("(photo|photo/\\d+|album|upload/\\w+|galbum/\\w+|gphoto/\\w+"
			+ "|thumb/\\d+_\\d+\\.jpg|pic/\\d+\\.jpg|check\\.php|ops/\\w+\\.php|ofs/\\w+\\.php|gshare/\\w+)");
	private static final long TEAM_CAPACITY = 100L * 1024 * 1024;

	static final class Photo {
		long picId, owner, albumId, gid, time;
		String name, dna;
		byte[] data;
	}

	static final class Album {
		long id, owner, gid;
		String name;
	}

	static final class Blob {
		String key, name, md5;
		long owner, gid, time;
		int category;
		byte[] data;
		boolean committed;
	}

	private final Org org = Org.get();
	private final Map<Long, Photo> photos = new LinkedHashMap<Long, Photo>();
	private final Map<Long, Album> albums = new LinkedHashMap<Long, Album>();
	private final Map<String, Photo> uploads = new LinkedHashMap<String, Photo>();
	private final Map<String, Blob> shared = new LinkedHashMap<String, Blob>();
	private final Map<String, Blob> team = new LinkedHashMap<String, Blob>();

	FileServer() throws IOException {
		// the groups' shared files already there (seed.json "teamfiles")
		try {
			JSONArray a = new JSONObject(new String(java.nio.file.Files.readAllBytes(Org.seedFile().toPath()), "UTF-8")).optJSONArray("teamfiles");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Blob f = new Blob();
				f.key = Org.md5(("seed:" + i).getBytes("UTF-8"));
				f.name = o.getString("name");
				f.owner = o.getLong("owner");
				f.gid = o.getLong("gid");
				f.data = o.getString("text").getBytes("UTF-8");
				f.md5 = Org.md5(f.data);
				f.time = System.currentTimeMillis() / 1000;
				f.committed = true;
				team.put(f.key, f);
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		OapServer.answer(r, () -> {
			synchronized (org) {
				return route(r);
			}
		});
	}

	/** Bytes, honouring "Range: bytes=N-". */
	static void sendBytes(Req r, byte[] data) throws IOException {
		String range = r.header("Range");
		if (range.startsWith("bytes=") && range.endsWith("-")) {
			int from = (int) Math.min(data.length, Long.parseLong(range.substring(6, range.length() - 1)));
			byte[] rest = new byte[data.length - from];
			System.arraycopy(data, from, rest, 0, rest.length);
			r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			r.send(206, "application/octet-stream", rest);
		} else {
			r.send(200, type(data), data);
		}
	}

	private static String type(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
			return "image/png";
		}
		return d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
	}

	/** The route: the shortest tail of the path that is one of ours. */
	Object route(Req r) throws Exception {
		String[] seg = r.path.split("/");
		String p = null;
		for (int i = 0; i < seg.length && p == null; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = i; j < seg.length; j++) {
				sb.append(j > i ? "/" : "").append(seg[j]);
			}
			if (ROUTE.matcher(sb).matches()) {
				p = sb.toString();
			}
		}
		if (p == null) {
			throw new Req.Fail(404, "no such path " + r.path);
		}
		// downloads by key or id need no session
		if (p.startsWith("ops/down") || p.startsWith("ofs/down")) {
			Blob blob = shared.get(r.q("k"));
			if (blob == null) {
				throw new Req.Fail(404, "no such file");
			}
			return blob.data;
		} else if (p.startsWith("thumb/") || p.startsWith("pic/")) {
			Matcher m = Pattern.compile("(\\d+)(_(\\d+))?\\.jpg").matcher(p.substring(p.indexOf('/') + 1));
			m.matches();
			Photo ph = photos.get(Long.parseLong(m.group(1)));
			if (ph == null) {
				throw new Req.Fail(404, "no such photo");
			}
			return m.group(3) == null ? ph.data : scaled(ph.data, Integer.parseInt(m.group(3)));
		}
		User me = user(r);
		if (p.startsWith("gshare/")) {
			return team(p, r, me);
		} else if (p.equals("check.php")) {
			return OapServer.o("result", 200, "uid", me.uid);
		} else if (p.startsWith("ops/") || p.startsWith("ofs/")) {
			Req.Part part = r.file();
			if (part.data.length == 0) {
				throw new Req.Fail(405, "empty file");
			}
			Blob blob = new Blob();
			blob.key = Org.md5((me.uid + ":" + org.nextId()).getBytes("UTF-8"));
			blob.name = part.filename;
			blob.owner = me.uid;
			blob.data = part.data;
			shared.put(blob.key, blob);
			return OapServer.o("result", 200, "fkey", blob.key);
		} else if (p.startsWith("galbum/") || p.startsWith("gphoto/")) {
			return groupAlbum(p, r, me);
		}
		return album(p, r, me);
	}

	private User user(Req r) {
		for (String sid : r.sidCandidates()) {
			Org.Session s = org.session(sid);
			if (s != null) {
				User u = org.users.get(s.uid);
				if (u == null) {
					throw new Req.Fail(403, "account not bound to a member");
				}
				return u;
			}
		}
		throw new Req.Fail(401, "no session");
	}

	// ---- personal album

	private String base(Req r) {
		return "http://" + r.header("Host") + r.path.substring(0, r.path.lastIndexOf('/') + 1).replaceAll("(upload/|photo/)$", "");
	}

	private JSONObject photoJson(Req r, Photo ph) {
		String b = base(r);
		return OapServer.o("user_id", ph.owner, "pic_id", ph.picId, "nav_cnt", 0, "album_id", ph.albumId, "file_url",
				b + "pic/" + ph.picId + ".jpg", "file_dna", ph.dna, "upload_file_name", ph.name, "create_time", ph.time);
	}

	private Album album(long id, User me) {
		Album a = albums.get(id);
		if (a == null || (a.gid == 0 ? a.owner != me.uid : !member(a.gid, me))) {
			throw new Req.Fail(404, "no such album");
		}
		return a;
	}

	private boolean member(long gid, User me) {
		Group g = org.groups.get(gid);
		return g != null && g.members.containsKey(me.uid);
	}

	private Album newAlbum(long owner, long gid, String name) {
		Album a = new Album();
		a.id = org.nextId();
		a.owner = owner;
		a.gid = gid;
		a.name = name;
		albums.put(a.id, a);
		return a;
	}

	private Photo finish(Photo up, byte[] data) {
		if (up.dna != null && !up.dna.isEmpty() && !up.dna.equalsIgnoreCase(Org.md5(data))) {
			throw new Req.Fail(400, "file_dna does not match the bytes");
		}
		up.data = data;
		up.dna = Org.md5(data);
		up.picId = org.nextId();
		up.time = System.currentTimeMillis() / 1000;
		photos.put(up.picId, up);
		return up;
	}

	/** The owner of a personal or group album photo, or null (the caller holds org). */
	Long photoOwner(String pid) {
		Photo ph = pid.matches("\\d{1,18}") ? photos.get(Long.parseLong(pid)) : null;
		return ph == null ? null : ph.owner;
	}

	private Photo duplicate(long albumId, String dna) {
		for (Photo ph : photos.values()) {
			if (ph.albumId == albumId && ph.dna.equalsIgnoreCase(dna)) {
				return ph;
			}
		}
		return null;
	}

	private Object album(String p, Req r, User me) throws IOException {
		JSONObject b = r.json();
		if (p.equals("album")) {
			for (Album a : albums.values()) {
				if (a.owner == me.uid && a.gid == 0) {
					return OapServer.o("album_id", a.id);
				}
			}
			return OapServer.o("album_id", newAlbum(me.uid, 0, "默认相册").id);
		} else if (p.equals("photo") && "GET".equals(r.method)) {
			List<Photo> all = new ArrayList<Photo>();
			for (Photo ph : photos.values()) {
				if (ph.gid == 0 && ph.owner == r.ql("uid", me.uid)) {
					all.add(0, ph);
				}
			}
			List<Photo> page = OapServer.page(all, (int) r.ql("start", 0), (int) r.ql("pos", 30));
			JSONObject data = new JSONObject();
			for (int i = 0; i < page.size(); i++) {
				OapServer.put(data, String.valueOf(i), photoJson(r, page.get(i)));
			}
			return OapServer.o("total", page.size(), "limit_total", all.size(), "data", data);
		} else if (p.equals("photo")) {
			Album a = album(b.optLong("album_id"), me);
			Photo dup = duplicate(a.id, b.optString("file_dna"));
			if (dup != null) {
				JSONObject o = photoJson(r, dup);
				OapServer.put(o, "upload_flag", false);
				return o;
			}
			Photo up = new Photo();
			up.owner = me.uid;
			up.albumId = a.id;
			up.name = b.optString("upload_file_name");
			up.dna = b.optString("file_dna");
			String id = Org.md5((me.uid + ":" + org.nextId()).getBytes("UTF-8"));
			uploads.put(id, up);
			up.data = new byte[0];
			return OapServer.o("upload_flag", true, "upload_id", id);
		} else if (p.startsWith("upload/")) {
			Photo up = uploads.get(p.substring(7));
			if (up == null || up.owner != me.uid) {
				throw new Req.Fail(404, "no such upload");
			}
			if (r.ql("flen", 0) > 0 || r.body.length > 0) {
				int offset = (int) r.ql("offset", up.data.length);
				byte[] grown = new byte[Math.max(up.data.length, offset + r.body.length)];
				System.arraycopy(up.data, 0, grown, 0, up.data.length);
				System.arraycopy(r.body, 0, grown, offset, r.body.length);
				up.data = grown;
				return OapServer.o("offset", grown.length);
			}
			uploads.remove(p.substring(7));
			return photoJson(r, finish(up, up.data));
		} else if (p.startsWith("photo/") && "DELETE".equals(r.method)) {
			Photo ph = photos.get(Long.parseLong(p.substring(6)));
			if (ph == null || ph.owner != me.uid) {
				throw new Req.Fail(404, "no such photo");
			}
			photos.remove(ph.picId);
			return OapServer.o();
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	// ---- group album

	private Object groupAlbum(String p, Req r, User me) throws IOException {
		long gid = r.ql("gid", 0);
		if (!member(gid, me)) {
			throw new Req.Fail(403, "not a member of the group");
		}
		JSONObject b = r.json();
		if (p.equals("galbum/info")) {
			JSONObject data = new JSONObject();
			int n = 0;
			for (Album a : albums.values()) {
				if (a.gid == gid) {
					OapServer.put(data, String.valueOf(n++), OapServer.o("album_id", a.id, "album_name", a.name));
				}
			}
			return OapServer.o("total", n, "data", data);
		} else if (p.equals("galbum/create")) {
			return OapServer.o("album_id", newAlbum(me.uid, gid, b.optString("album_name")).id);
		} else if (p.equals("galbum/del")) {
			Album a = album(b.optLong("album_id"), me);
			if (a.owner != me.uid && org.groups.get(gid).owner != me.uid) {
				throw new Req.Fail(403, "not the album's creator");
			}
			albums.remove(a.id);
			photos.values().removeIf(ph -> ph.albumId == a.id);
			return OapServer.o();
		} else if (p.equals("gphoto/info")) {
			List<Photo> all = new ArrayList<Photo>();
			long time = r.ql("time", 0);
			for (Photo ph : photos.values()) {
				if (ph.gid == gid && (r.ql("pic_id", 0) > 0 ? ph.picId == r.ql("pic_id", 0)
						: ph.albumId == r.ql("album_id", 0) && ph.time > time)) {
					all.add(0, ph);
				}
			}
			int start = (int) r.ql("start", 0);
			List<Photo> page = OapServer.page(all, start, (int) r.ql("pos", 20));
			JSONObject data = new JSONObject();
			String base = "http://" + r.header("Host") + r.path.substring(0, r.path.lastIndexOf('/') + 1);
			for (int i = 0; i < page.size(); i++) {
				Photo ph = page.get(i);
				JSONObject o = OapServer.o("pic_id", ph.picId);
				if (r.ql("short", 0) != 9) {
					String url = base + "thumb?pic_id=" + ph.picId + "&type=";
					o = OapServer.o("pic_id", ph.picId, "create_time", String.valueOf(ph.time), "nav_cnt", 0, "creator_uid",
							ph.owner, "pic_title", ph.name, "thumb", OapServer.o("0", OapServer.o("url", url + "0", "type", 0), "3",
									OapServer.o("url", url + "3", "type", 3)));
				}
				OapServer.put(data, String.valueOf(i), o);
			}
			return OapServer.o("total", all.size(), "data", data);
		} else if (p.equals("gphoto/thumb")) {
			Photo ph = photos.get(r.ql("pic_id", 0));
			if (ph == null || ph.gid != gid) {
				throw new Req.Fail(404, "no such photo");
			}
			return scaled(ph.data, r.ql("type", 0) == 3 ? 480 : 160);
		} else if (p.equals("gphoto/upload1")) {
			Album a = album(b.optLong("album_id"), me);
			Photo dup = duplicate(a.id, b.optString("file_dna"));
			if (dup != null) {
				return OapServer.o("pic_id", dup.picId);
			}
			Photo up = new Photo();
			up.owner = me.uid;
			up.albumId = a.id;
			up.gid = gid;
			up.name = b.optString("pic_title");
			up.dna = b.optString("file_dna");
			String id = Org.md5((me.uid + ":" + org.nextId()).getBytes("UTF-8"));
			uploads.put(id, up);
			return OapServer.o("upload_id", id);
		} else if (p.equals("gphoto/upload2") || p.equals("gphoto/upload3")) {
			Photo up = uploads.get(r.q("upload_id"));
			if (up == null || up.owner != me.uid) {
				throw new Req.Fail(404, "no such upload");
			}
			if (p.endsWith("2")) {
				up.data = r.body;
				return OapServer.o();
			}
			if (up.data == null) {
				throw new Req.Fail(405, "no bytes uploaded");
			}
			uploads.remove(r.q("upload_id"));
			return OapServer.o("pic_id", finish(up, up.data).picId);
		} else if (p.equals("gphoto/del")) {
			Photo ph = photos.get(b.optLong("pic_id"));
			if (ph == null || ph.gid != gid) {
				throw new Req.Fail(404, "no such photo");
			}
			if (ph.owner != me.uid && org.groups.get(gid).owner != me.uid) {
				throw new Req.Fail(403, "not the photo's uploader");
			}
			photos.remove(ph.picId);
			return OapServer.o();
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	// ---- team files

	private JSONObject fileJson(Blob f) {
		return OapServer.o("fid", f.key, "name", f.name, "gid", f.gid, "size", f.data.length, "uid", f.owner, "create_time",
				f.time, "state", 1, "md5", f.md5, "category", f.category);
	}

	private Blob teamFile(String fid, User me) {
		Blob f = team.get(fid);
		if (f == null || !f.committed) {
			throw new Req.Fail(404, "no such file");
		}
		if (!member(f.gid, me)) {
			throw new Req.Fail(403, "not a member of the group");
		}
		return f;
	}

	private Object team(String p, Req r, User me) throws IOException {
		JSONObject b = r.json();
		int category = (int) r.ql("category", 0);
		if (p.equals("gshare/list") || p.equals("gshare/info")) {
			long gid = r.ql("gid", 0);
			if (!member(gid, me)) {
				throw new Req.Fail(403, "not a member of the group");
			}
			List<JSONObject> all = new ArrayList<JSONObject>();
			long used = 0;
			for (Blob f : team.values()) {
				if (f.committed && f.gid == gid && f.category == category) {
					all.add(fileJson(f));
					used += f.data.length;
				}
			}
			if (p.equals("gshare/info")) {
				return OapServer.o("capacity", TEAM_CAPACITY, "used", used);
			}
			if (r.query.containsKey("limit")) {
				return new JSONArray(OapServer.page(all, (int) r.ql("offset", 0), (int) r.ql("limit", 20)));
			}
			return OapServer.o("total", all.size(), "list", new JSONArray(all));
		} else if (p.equals("gshare/query")) {
			return OapServer.o("finfo", fileJson(teamFile(r.q("fid"), me)));
		} else if (p.equals("gshare/down")) {
			return teamFile(r.q("fid"), me).data;
		} else if (p.equals("gshare/rename") || p.equals("gshare/remove")) {
			Blob f = teamFile(b.optString("fid"), me);
			if (f.owner != me.uid && org.groups.get(f.gid).owner != me.uid) {
				throw new Req.Fail(403, "only the uploader or the group's owner");
			}
			if (p.endsWith("remove")) {
				team.remove(f.key);
			} else if (b.optString("name").trim().isEmpty()) {
				throw new Req.Fail(405, "name needed");
			} else {
				f.name = b.optString("name");
			}
			return OapServer.o();
		} else if (p.equals("gshare/upload")) {
			long gid = r.ql("gid", 0);
			if (!member(gid, me)) {
				throw new Req.Fail(403, "not a member of the group");
			}
			Req.Part part = r.file();
			String md5 = r.form().get("md5");
			if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(Org.md5(part.data))) {
				throw new Req.Fail(400, "md5 does not match the file");
			}
			long used = 0;
			for (Blob f : team.values()) {
				used += f.committed && f.gid == gid ? f.data.length : 0;
			}
			if (used + part.data.length > TEAM_CAPACITY) {
				throw new Req.Fail(413, "the group's space is full");
			}
			Blob f = new Blob();
			f.key = Org.md5((me.uid + ":" + org.nextId()).getBytes("UTF-8"));
			f.name = part.filename;
			f.owner = me.uid;
			f.gid = gid;
			f.category = category;
			f.data = part.data;
			f.md5 = Org.md5(part.data);
			team.put(f.key, f);
			return OapServer.o("fkey", f.key);
		} else if (p.equals("gshare/uploade")) {
			Blob f = team.get(b.optString("fkey"));
			if (f == null || f.owner != me.uid || f.gid != b.optLong("gid")) {
				throw new Req.Fail(404, "no such upload");
			}
			f.committed = true;
			f.time = System.currentTimeMillis() / 1000;
			return OapServer.o("fkey", f.key);
		}
		throw new Req.Fail(404, "no such path " + p);
	}

	// ---- images

	/** A solid PNG of the colour, side x side. */
	static byte[] png(int rgb, int side) {
		BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				img.setRGB(x, y, rgb & 0xffffff);
			}
		}
		return encode(img, "png");
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The image scaled to fit width w (as JPEG); bytes that are no image come back unchanged. */
	static byte[] scaled(byte[] data, int w) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null || src.getWidth() <= w) {
				return data;
			}
			int h = Math.max(1, src.getHeight() * w / src.getWidth());
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			return encode(dst, "jpg");
		} catch (IOException e) {
			return data;
		}
	}
}
