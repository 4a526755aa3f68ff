// Stand-in for the app's API server (which can't be had): its in-memory state.
package com.example.qebb.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The state of one stand-in server, all in memory.
 * <ul>
 * <li>{@link #users} (id → {@link User}) and the login tokens ({@link #issueToken},
 * {@link #userForToken}, {@link #dropToken}).</li>
 * <li>Generic tables: {@link #table(String)} gives a named list of rows (maps), made on first
 * use; {@link #insert} gives a row the next "id" of its table (a decimal string) and a "ctime".
 * Route files add their own tables this way. Conventions shared between route files:
 * <ul>
 * <li>"relatives": uid (the inviter), rid (the relative who joined), nickname (what the relative
 * is to the family, e.g. 叔叔), to_nickname, spouse ("1" spouse, "2" relative or friend).
 * {@link #relativesOf} lists both sides.</li>
 * <li>"messages": to_uid (the addressee), read (Boolean; missing = unread). Index/get_trends
 * shows its tip while the user has an unread row.</li>
 * <li>"devices": machine_code (Information/record_code).</li>
 * </ul></li>
 * <li>{@link #files}: path → bytes served back by GET ("Uploads/3.jpg"); {@link #saveFile}
 * stores an upload. Seed files are made at start from the seed's "files" list.</li>
 * <li>{@link #seed}: the parsed seed file (stubs/server/seed.json).</li>
 * </ul>
 * The server handles one request at a time while holding this object's lock; a test that
 * reads or changes the store while the app runs should do so in {@code synchronized (store)}.
 */
public class Store {
	public final JsonObject seed;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Served> files = new HashMap<String, Served>();
	/** oauth_token → {oauth_token_secret, user id}. */
	private final Map<String, String[]> tokens = new HashMap<String, String[]>();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();

	public Store(JsonObject seed) {
		this.seed = seed == null ? new JsonObject() : seed;
		makeSeedFiles();
	}

	// ------------------------------------------------------------------ ids, tables

	/** The next id of a kind ("users", a table name, "Uploads"...): "1", "2", ... */
	public String nextId(String kind) {
		Integer n = counters.get(kind);
		n = n == null ? 1 : n + 1;
		counters.put(kind, n);
		return String.valueOf(n);
	}

	/** The rows of a table; an unknown name gives a new empty table. */
	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	/** Adds a row; sets "id" (next id of the table) and "ctime" (now) where the row has none. */
	public Map<String, Object> insert(String table, Map<String, Object> row) {
		if (row.get("id") == null) {
			row.put("id", nextId(table));
		}
		if (row.get("ctime") == null) {
			row.put("ctime", now());
		}
		table(table).add(row);
		return row;
	}

	/** Rows whose value under key equals value (compared as strings). */
	public List<Map<String, Object>> where(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (same(row.get(key), value)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row whose value under key equals value, or null. */
	public Map<String, Object> find(String table, String key, Object value) {
		List<Map<String, Object>> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Equal as strings; null equals only null. */
	public static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return String.valueOf(a).equals(String.valueOf(b));
	}

	/** "yyyy-MM-dd HH:mm:ss", the app's time format. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ------------------------------------------------------------------ users

	/** A new account with its id, ctime and two invite codes; not yet holding any profile. */
	public User newUser() {
		User u = new User();
		u.id = nextId("users");
		u.ctime = now();
		u.friend_code = newCode();
		u.spouse_code = newCode();
		users.put(u.id, u);
		return u;
	}

	public User userById(String id) {
		return id == null ? null : users.get(id);
	}

	public User userByEmail(String email) {
		if (email == null) return null;
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
		}
		return null;
	}

	public User userByNickname(String nickname) {
		if (nickname == null) return null;
		for (User u : users.values()) {
			if (nickname.trim().equals(u.nickname)) return u;
		}
		return null;
	}

	/** The user whose friend_code or spouse_code is code, or null. */
	public User userByCode(String code) {
		if (code == null || code.trim().isEmpty()) return null;
		String c = code.trim();
		for (User u : users.values()) {
			if (c.equalsIgnoreCase(u.friend_code) || c.equalsIgnoreCase(u.spouse_code)) return u;
		}
		return null;
	}

	/** The user bound to a third-party account (loginType "1" QQ, "2" Weibo, "5" WeChat). */
	public User userByBind(String loginType, String openId) {
		if (loginType == null || openId == null || openId.isEmpty()) return null;
		for (User u : users.values()) {
			if (openId.equals(u.binds.get(loginType))) return u;
		}
		return null;
	}

	/** Ids of the users linked to uid through the "relatives" table, on either side. */
	public List<String> relativesOf(String uid) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> row : table("relatives")) {
			if (same(row.get("uid"), uid)) {
				out.add(String.valueOf(row.get("rid")));
			} else if (same(row.get("rid"), uid)) {
				out.add(String.valueOf(row.get("uid")));
			}
		}
		return out;
	}

	/** An invite code no user holds yet: 6 characters, digits and capitals. */
	private String newCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(chars.charAt(random.nextInt(chars.length())));
			}
			String code = sb.toString();
			if (userByCode(code) == null) return code;
		}
	}

	// ------------------------------------------------------------------ tokens

	/** Issues a new token pair for the user: {oauth_token, oauth_token_secret}. */
	public String[] issueToken(User u) {
		String token = hex(16);
		String secret = hex(16);
		tokens.put(token, new String[] { secret, u.id });
		return new String[] { token, secret };
	}

	/** The user a valid token pair belongs to, or null. */
	public User userForToken(String token, String secret) {
		if (token == null || secret == null) return null;
		String[] t = tokens.get(token.trim());
		if (t == null || !t[0].equals(secret.trim())) return null;
		return users.get(t[1]);
	}

	public void dropToken(String token) {
		if (token != null) tokens.remove(token.trim());
	}

	/** A random hexadecimal string of n bytes. */
	public String hex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ------------------------------------------------------------------ files

	/**
	 * Stores uploaded bytes and answers the path they are served at: "Uploads/&lt;n&gt;.&lt;ext&gt;",
	 * the extension taken from fileName (".jpg" when it has none).
	 */
	public String saveFile(byte[] data, String fileName) {
		String ext = ".jpg";
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			if (dot >= 0 && dot > fileName.lastIndexOf('/') && fileName.length() - dot <= 6) {
				ext = fileName.substring(dot).toLowerCase();
			}
		}
		String path = "Uploads/" + nextId("Uploads") + ext;
		files.put(path, new Served(data, Served.typeOf(path)));
		return path;
	}

	/**
	 * Makes the seed's "files": each {path, type, ...} with type "png" (a plain picture of
	 * color, width x height), "html" (text) or "zip" (entries: name → text).
	 */
	private void makeSeedFiles() {
		if (!seed.has("files")) return;
		for (JsonElement e : seed.getAsJsonArray("files")) {
			JsonObject f = e.getAsJsonObject();
			String path = ApiServer.normalise(f.get("path").getAsString());
			String type = f.get("type").getAsString();
			try {
				byte[] data;
				if ("png".equals(type)) {
					data = png(Color.decode(f.get("color").getAsString()), f.get("width").getAsInt(),
							f.get("height").getAsInt());
				} else if ("zip".equals(type)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try (ZipOutputStream zip = new ZipOutputStream(out)) {
						for (Entry<String, JsonElement> z : f.getAsJsonObject("entries").entrySet()) {
							zip.putNextEntry(new ZipEntry(z.getKey()));
							zip.write(z.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
							zip.closeEntry();
						}
					}
					data = out.toByteArray();
				} else {
					data = f.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
				}
				files.put(path, new Served(data, Served.typeOf(path)));
			} catch (IOException ex) {
				throw new IllegalStateException("seed file " + path, ex);
			}
		}
	}

	private static byte[] png(Color color, int w, int h) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ seed

	/**
	 * Reads stubs/server/seed.json: from the working directory (the project root), else from
	 * the nearest folder above this class's location that holds stubs/server/seed.json, else
	 * "seed.json" on the class path.
	 */
	public static JsonObject loadSeed() {
		try {
			File f = new File("stubs/server/seed.json");
			if (!f.isFile()) {
				f = null;
				java.security.CodeSource cs = Store.class.getProtectionDomain().getCodeSource();
				File dir = cs == null || cs.getLocation() == null ? null : new File(cs.getLocation().toURI());
				for (; dir != null; dir = dir.getParentFile()) {
					File c = new File(dir, "stubs/server/seed.json");
					if (c.isFile()) {
						f = c;
						break;
					}
				}
			}
			if (f != null) {
				try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
					return JsonParser.parseReader(r).getAsJsonObject();
				}
			}
			try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
				if (in != null) {
					return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the seed file", e);
		}
		throw new IllegalStateException("stubs/server/seed.json not found");
	}
}
