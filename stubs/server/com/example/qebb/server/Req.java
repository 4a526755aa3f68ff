// Stand-in for the app's API server (which can't be had): one parsed request.
package com.example.qebb.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed request: GET query, POST application/x-www-form-urlencoded and multipart/form-data
 * (loopj sends both), all as UTF-8. A name given more than once keeps its first value in
 * {@link #params}. Multipart file parts go to {@link #files} and their file names to
 * {@link #fileNames}, by field name.
 */
public class Req {
	public final ApiServer server;
	public final Store store;
	public final String method;
	/** The normalised path, e.g. "UserOauth/authorize". */
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public Req(ApiServer server, String method, String path, String rawQuery, String contentType, byte[] body) {
		this.server = server;
		this.store = server.store;
		this.method = method;
		this.path = path;
		parseForm(rawQuery);
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (body != null && body.length > 0) {
			if (ct.startsWith("multipart/form-data")) {
				parseMultipart(body, boundaryOf(contentType));
			} else if (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}
	}

	/** The value of a param, or null. */
	public String p(String name) {
		return params.get(name);
	}

	/** The value of a param trimmed, or "" when it is missing. */
	public String s(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** The user of the params oauth_token + oauth_token_secret, or null if missing or invalid. */
	public User user() {
		return store.userForToken(p("oauth_token"), p("oauth_token_secret"));
	}

	// ------------------------------------------------------------------ replies

	/** {"code":"4004","message":"请重新登录"}: the app sends the user to log in again. */
	public static Map<String, Object> needLogin() {
		return err("4004", "请重新登录");
	}

	/** {"code":"1","message":"成功","data":data}. */
	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = ok();
		m.put("data", data);
		return m;
	}

	/** {"code":"1","message":"成功"}, for replies whose fields sit beside code. */
	public static Map<String, Object> ok() {
		return err("1", "成功");
	}

	/** {"code":code,"message":msg}; the map can take more keys. */
	public static Map<String, Object> err(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", msg);
		return m;
	}

	// ------------------------------------------------------------------ parsing

	private void add(String name, String value) {
		if (name.isEmpty()) return;
		if (!params.containsKey(name)) params.put(name, value);
	}

	private void parseForm(String s) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			add(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String boundaryOf(String contentType) {
		for (String part : contentType.split(";")) {
			String t = part.trim();
			if (t.toLowerCase().startsWith("boundary=")) {
				String b = t.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start = skipLineEnd(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next;
			// the CRLF before the next delimiter belongs to it
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
			else if (end >= 1 && body[end - 1] == '\n') end -= 1;
			part(body, start, end);
			pos = next;
		}
	}

	private void part(byte[] body, int start, int end) {
		int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int sep = 4;
		if (headersEnd < 0 || headersEnd > end) {
			headersEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			sep = 2;
		}
		if (headersEnd < 0 || headersEnd > end) return;
		String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r?\n")) {
			if (line.toLowerCase().startsWith("content-disposition:")) {
				name = attr(line, "name");
				fileName = attr(line, "filename");
			}
		}
		if (name == null) return;
		int dataStart = headersEnd + sep;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(body, dataStart, Math.max(0, end - dataStart));
		byte[] data = out.toByteArray();
		if (fileName != null) {
			files.put(name, data);
			fileNames.put(name, fileName);
		} else {
			add(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	/** The value of name="..." in a Content-Disposition line (not matching inside filename=). */
	private static String attr(String line, String key) {
		for (String part : line.split(";")) {
			String t = part.trim();
			if (t.startsWith(key + "=")) {
				String v = t.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') i++;
		if (i < b.length && b[i] == '\n') i++;
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
