// Stand-in for the app's API server (which can't be had): small helpers the route files share.
package com.example.qebb.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the route files use to build their replies: values of rows as text and numbers, the
 * seed's lists, lists newest first, follows and likes, places and distances, server paths made
 * absolute and plain web pages.
 */
class Replies {

	// ------------------------------------------------------------------ values

	/** A value as text: "" for null, whole numbers without ".0". */
	static String str(Object o) {
		if (o == null) return "";
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	/** A key of a JSON object as text ("" when missing or null). */
	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** A value as a whole number (0 when it is none). */
	static int num(Object o) {
		try {
			return (int) Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ seed, rows

	/** A top-level array of the seed ([] when missing). */
	static JsonArray seedArray(Store st, String key) {
		return st.seed.has(key) && st.seed.get(key).isJsonArray() ? st.seed.getAsJsonArray(key) : new JsonArray();
	}

	/** A top-level array of the seed as maps (numbers written without ".0"). */
	static List<Map<String, Object>> seedList(Store st, String key) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (JsonElement e : seedArray(st, key)) {
			Map<String, Object> m = new Gson().fromJson(e, new TypeToken<Map<String, Object>>() {}.getType());
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> x : m.entrySet()) {
				row.put(x.getKey(), x.getValue() instanceof Double ? str(x.getValue()) : x.getValue());
			}
			out.add(row);
		}
		return out;
	}

	/** The entry of a seed array with that id, or null. */
	static Map<String, Object> seedRow(Store st, String key, Object id) {
		for (Map<String, Object> m : seedList(st, key)) {
			if (Store.same(str(m.get("id")), str(id))) return m;
		}
		return null;
	}

	/** Rows sorted by id, the highest first. */
	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		out.sort((a, b) -> Integer.compare(num(b.get("id")), num(a.get("id"))));
		return out;
	}

	// ------------------------------------------------------------------ follows, likes

	/** The "follows" row of uid following fid, or null. */
	static Map<String, Object> followRow(Store st, String uid, String fid) {
		if (uid == null) return null;
		for (Map<String, Object> row : st.where("follows", "uid", uid)) {
			if (Store.same(row.get("fid"), fid)) return row;
		}
		return null;
	}

	/** Whether uid (null: nobody) follows fid. */
	static boolean follows(Store st, String uid, String fid) {
		return followRow(st, uid, fid) != null;
	}

	/** The "likes" row of uid for a target of a kind ("notes", "node", "activity"), or null. */
	static Map<String, Object> likeRow(Store st, String uid, String kind, Object target) {
		if (uid == null) return null;
		for (Map<String, Object> l : st.where("likes", "uid", uid)) {
			if (kind.equals(str(l.get("kind"))) && Store.same(l.get("target_id"), target)) return l;
		}
		return null;
	}

	/** The note's cover, else its first picture ("" for none). */
	static String cover(Store st, Map<String, Object> n) {
		if (n == null) return "";
		String c = str(n.get("cover"));
		if (!c.isEmpty()) return c;
		List<Map<String, Object>> nodes = newestFirst(st.where("nodes", "notes_id", n.get("id")));
		return nodes.isEmpty() ? "" : str(nodes.get(nodes.size() - 1).get("picpath"));
	}

	// ------------------------------------------------------------------ places

	/** A place (PublishRoutes' "scenics": the seed's and the added ones), or null. */
	static Map<String, Object> scenic(Store st, Object id) {
		String s = str(id);
		if (s.isEmpty()) return null;
		for (Map<String, Object> row : PublishRoutes.scenics(st)) {
			if (s.equals(str(row.get("id")))) return row;
		}
		return null;
	}

	/** "lng,lat" → {lng, lat}, or null. */
	static double[] lngLat(String s) {
		if (s == null) return null;
		String[] p = s.split(",");
		if (p.length != 2) return null;
		try {
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Kilometres from here to a place (great circle); NaN when either has no coordinates. */
	static double km(double[] here, Map<String, Object> row) {
		if (here == null || row == null) return Double.NaN;
		double[] p = lngLat(str(row.get("lng")) + "," + str(row.get("lat")));
		if (p == null) p = lngLat(str(row.get("pos_num")));
		if (p == null) return Double.NaN;
		double dLat = Math.toRadians(p[1] - here[1]);
		double dLng = Math.toRadians(p[0] - here[0]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(here[1]))
				* Math.cos(Math.toRadians(p[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Nearest first (places without coordinates last); unsorted when here is null. */
	static void sortByDistance(List<Map<String, Object>> rows, final double[] here) {
		if (here == null) return;
		Collections.sort(rows, (a, b) -> {
			double x = km(here, a), y = km(here, b);
			return Double.compare(Double.isNaN(x) ? Double.MAX_VALUE : x, Double.isNaN(y) ? Double.MAX_VALUE : y);
		});
	}

	// ------------------------------------------------------------------ addresses, pages

	/** A server path ("Uploads/1.png") made absolute with the server's address; "" and URLs stay. */
	static String absolute(Req r, String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path;
		return r.server.url() + ApiServer.normalise(path);
	}

	/** Text made safe inside HTML ("" for null). */
	static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A UTF-8 web page: the title (escaped here) and the body as HTML. */
	static Served webPage(String title, String body) {
		return Served.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>");
	}

	/** Rows of the page given by "page" (1-based, 10 each; missing or junk is 1). */
	static <T> List<T> page(List<T> rows, Req r) {
		int p = Math.max(1, num(r.s("page")));
		int from = Math.min(rows.size(), (p - 1) * 10);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + 10)));
	}
}
