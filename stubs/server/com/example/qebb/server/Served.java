// Stand-in for the app's API server (which can't be had): a reply written as raw bytes.
package com.example.qebb.server;

import java.nio.charset.StandardCharsets;

/** Raw bytes with a content type and an HTTP status: uploaded files, seed files, web pages. */
public class Served {
	public final byte[] data;
	public final String contentType;
	public final int status;

	public Served(byte[] data, String contentType) {
		this(data, contentType, 200);
	}

	public Served(byte[] data, String contentType, int status) {
		this.data = data;
		this.contentType = contentType;
		this.status = status;
	}

	/** An HTML page in UTF-8. */
	public static Served html(String page) {
		return new Served(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** The content type that goes with a file name's extension. */
	public static String typeOf(String name) {
		String n = name == null ? "" : name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".webp")) return "image/webp";
		if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (n.endsWith(".zip")) return "application/zip";
		if (n.endsWith(".json")) return "application/json; charset=utf-8";
		if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
		return "application/octet-stream";
	}
}
