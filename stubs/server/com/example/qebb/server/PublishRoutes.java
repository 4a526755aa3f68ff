// Stand-in for the app's API server (which can't be had): the publish area's routes.
package com.example.qebb.server;

import static com.example.qebb.server.Replies.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Publish/{get_cate_list, get_relative_list, add_notes, add_node}, Map/{add_scenic,
 * cloud_retrieval, get_scenic, update_scenic} and Search/{index, search_notes, search_scenic,
 * search_user, add_scenic}.
 * <p>
 * Tables: "notes" (id, uid, title, desn, ctime, play_time, cover, scenic_id, scenic_title, cid,
 * cname, permit_type as sent ("1" public, "3" friends, "4" only me), is_public ("1" all,
 * "2" friends, "3" self), rids, like_num, comment_num, pic_num, status ("1" photos still
 * coming, "2" complete)), "nodes" (id, notes_id, uid, picpath, desn, sorts, like_num,
 * comment_num) and "scenics" (the seed's "scenics" copied in on first use, plus the places
 * added here: id, uid, title, pos/address, pos_num, lng, lat, cid, cname, groom_reason,
 * fit_age, open_time, phone, picpath, want_num, province, district).
 * Categories (play methods, also the places' types) are the seed's "cates".
 */
public class PublishRoutes {
	/** Rows a search page holds. */
	static final int PAGE = 10;

	static void register(ApiServer s) {
		final Store st = s.store;

		// 玩法分类
		s.route("Publish/get_cate_list", r -> {
			if (r.user() == null) return Req.needLogin();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement e : cates(st)) {
				JsonObject c = e.getAsJsonObject();
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", str(c, "id"));
				m.put("cname", str(c, "cname"));
				m.put("type", str(c, "type"));
				m.put("picpath", str(c, "picpath"));
				list.add(m);
			}
			Map<String, Object> m = Req.ok();
			m.put("cate_list", list);
			return m;
		});

		// 亲友 (the relatives of the user, either side of "relatives")
		s.route("Publish/get_relative_list", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : st.table("relatives")) {
				String other;
				String label;
				if (Store.same(row.get("uid"), u.id)) {
					other = String.valueOf(row.get("rid"));
					label = str(row.get("nickname"));
				} else if (Store.same(row.get("rid"), u.id)) {
					other = String.valueOf(row.get("uid"));
					label = str(row.get("to_nickname"));
				} else {
					continue;
				}
				User o = st.userById(other);
				if (o == null) continue;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", o.id);
				m.put("to_nickname", label.isEmpty() ? o.nickname : label);
				m.put("sphotourl", o.photopath);
				list.add(m);
			}
			Map<String, Object> m = Req.ok();
			m.put("relative_list", list);
			return m;
		});

		// 发布 / 编辑玩记: id "" makes a note, an own note's id edits it
		s.route("Publish/add_notes", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			String title = r.s("title");
			if (title.isEmpty()) return Req.err("0", "请填写标题");
			Map<String, Object> note;
			String id = r.s("id");
			if (id.isEmpty()) {
				note = new LinkedHashMap<String, Object>();
				note.put("uid", u.id);
				note.put("like_num", "0");
				note.put("comment_num", "0");
				note.put("pic_num", "0");
				note.put("cover", "");
				note.put("status", "1");
				st.insert("notes", note);
			} else {
				note = st.find("notes", "id", id);
				if (note == null) return Req.err("0", "玩记不存在");
				if (!Store.same(note.get("uid"), u.id)) return Req.err("0", "不能编辑别人的玩记");
				// delete_array "[3, 5]" (a photo without an id gives "null")
				for (String nid : ids(r.s("delete_array"))) {
					Map<String, Object> node = st.find("nodes", "id", nid);
					if (node != null && Store.same(node.get("notes_id"), id)) st.table("nodes").remove(node);
				}
				String edits = r.s("edit_array");
				if (edits.startsWith("[")) {
					for (JsonElement e : JsonParser.parseString(edits).getAsJsonArray()) {
						JsonObject o = e.getAsJsonObject();
						Map<String, Object> node = st.find("nodes", "id", str(o, "id"));
						if (node != null && Store.same(node.get("notes_id"), id)) node.put("desn", str(o, "desn"));
					}
				}
				note.put("status", "1".equals(r.s("is_last")) ? "1" : "2");
				refreshPictures(st, note);
			}
			note.put("title", title);
			note.put("desn", r.s("desn"));
			note.put("play_time", r.s("ctime"));
			Map<String, Object> scenic = scenic(st, r.s("scenic_id"));
			note.put("scenic_id", scenic == null ? "" : str(scenic.get("id")));
			note.put("scenic_title", scenic == null ? "" : str(scenic.get("title")));
			String cid = r.s("cid");
			note.put("cid", cid);
			note.put("cname", cname(st, cid));
			String permit = r.s("permit_type");
			if (!"3".equals(permit) && !"4".equals(permit)) permit = "1";
			note.put("permit_type", permit);
			note.put("is_public", "1".equals(permit) ? "1" : "3".equals(permit) ? "2" : "3");
			if (r.has("accompany_ids")) note.put("rids", ids(r.s("accompany_ids")));
			Map<String, Object> m = Req.ok();
			m.put("notes_id", str(note.get("id")));
			return m;
		});

		// 玩记图片: multipart file1, one photo a call
		s.route("Publish/add_node", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			Map<String, Object> note = st.find("notes", "id", r.s("notes_id"));
			if (note == null || !Store.same(note.get("uid"), u.id)) return Req.err("0", "玩记不存在");
			byte[] data = r.files.get("file1");
			if (data == null || data.length == 0) return Req.err("0", "没有收到图片");
			Map<String, Object> node = new LinkedHashMap<String, Object>();
			node.put("notes_id", str(note.get("id")));
			node.put("uid", u.id);
			node.put("picpath", st.saveFile(data, r.fileNames.get("file1")));
			node.put("desn", r.s("desn"));
			node.put("sorts", r.s("sorts"));
			node.put("like_num", "0");
			node.put("comment_num", "0");
			st.insert("nodes", node);
			if ("1".equals(r.s("is_cover"))) note.put("cover", node.get("picpath"));
			if ("2".equals(r.s("is_last"))) note.put("status", "2");
			refreshPictures(st, note);
			Map<String, Object> m = Req.ok();
			m.put("node_id", str(node.get("id")));
			return m;
		});

		// 新地点 (publish's place picker): title, pos_num "lng,lat", pos (address), cid
		s.route("Map/add_scenic", r -> {
			User u = r.user();
			if (u == null) return intErr(4004, "请重新登录");
			String title = r.s("title");
			if (title.isEmpty()) return intErr(0, "请填写地点名称");
			if (findByTitle(st, title) != null) return intErr(0, "该地点已存在");
			Map<String, Object> row = addScenic(st, u, r);
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("id", Integer.parseInt(str(row.get("id"))));
			info.put("title", title);
			Map<String, Object> m = intErr(1, "添加成功");
			m.put("scenic_info", info);
			return m;
		});

		// 附近地点: location "lng,lat", nearest first
		s.route("Map/cloud_retrieval", r -> {
			if (r.user() == null) return intErr(4004, "请重新登录");
			double[] here = lngLat(r.s("location"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : scenics(st)) {
				if (here == null || km(here, row) <= 20) rows.add(row);
			}
			sortByDistance(rows, here);
			if (rows.isEmpty()) return intErr(4011, "附近没有地点");
			Map<String, Object> m = intErr(1, "获取成功");
			m.put("location_info", locationInfo(rows));
			return m;
		});

		// 按名称找地点
		s.route("Map/get_scenic", r -> {
			if (r.user() == null) return intErr(4004, "请重新登录");
			String title = r.s("title");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : scenics(st)) {
				if (!title.isEmpty() && str(row.get("title")).contains(title)) rows.add(row);
			}
			sortByDistance(rows, lngLat(r.s("location")));
			if (rows.isEmpty()) return intErr(2007, "没有找到该地点");
			Map<String, Object> m = intErr(1, "获取成功");
			m.put("location_info", locationInfo(rows));
			return m;
		});

		// 完善地点
		s.route("Map/update_scenic", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			Map<String, Object> row = scenic(st, r.s("id"));
			if (row == null) return Req.err("0", "地点不存在");
			String title = r.s("title");
			if (title.isEmpty()) return Req.err("0", "请填写地点名称");
			row.put("title", title);
			if (r.has("groom_reason")) row.put("groom_reason", r.s("groom_reason"));
			if (!r.s("pos").isEmpty()) {
				row.put("pos", r.s("pos"));
				row.put("address", r.s("pos"));
			}
			if (!r.s("cid").isEmpty() && !"null".equals(r.s("cid"))) {
				row.put("cid", r.s("cid"));
				row.put("cname", cname(st, r.s("cid")));
			}
			row.put("fit_age", r.s("fit_age"));
			row.put("ages", r.s("fit_age"));
			row.put("open_time", r.s("open_time"));
			row.put("hours", r.s("open_time"));
			row.put("phone", r.s("phone"));
			row.put("utime", Store.now());
			for (Map<String, Object> n : st.where("notes", "scenic_id", row.get("id"))) n.put("scenic_title", title);
			return Req.err("1", "提交成功");
		});

		// 创建地点 (search): same as Map/add_scenic with the app's string codes
		s.route("Search/add_scenic", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			String title = r.s("title");
			if (title.isEmpty()) return Req.err("0", "请填写地点名称");
			if (findByTitle(st, title) != null) return Req.err("0", "该地点已存在");
			Map<String, Object> row = addScenic(st, u, r);
			Map<String, Object> m = Req.err("1", "创建成功");
			m.put("id", str(row.get("id")));
			return m;
		});

		// 搜索首页: cities that hold places, the categories
		s.route("Search/index", r -> {
			List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
			List<String> seen = new ArrayList<String>();
			for (Map<String, Object> row : scenics(st)) {
				String aid = str(row.get("area_id"));
				String name = areaName(st, aid);
				if (name.isEmpty() || seen.contains(aid)) continue;
				seen.add(aid);
				Map<String, Object> a = new LinkedHashMap<String, Object>();
				a.put("id", aid);
				a.put("cname", name);
				areas.add(a);
			}
			List<Map<String, Object>> cates = new ArrayList<Map<String, Object>>();
			for (JsonElement e : cates(st)) {
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("id", str(e.getAsJsonObject(), "id"));
				c.put("cname", str(e.getAsJsonObject(), "cname"));
				cates.add(c);
			}
			Map<String, Object> m = Req.ok();
			m.put("area_list", areas);
			m.put("cate_list", cates);
			return m;
		});

		// 搜玩记: public notes (and the viewer's own) by keyword, area and category, newest first
		s.route("Search/search_notes", r -> {
			User u = r.user();
			if (u == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			String kw = kw(r);
			String areaId = param(r, "area_id");
			String cid = param(r, "cid");
			String since = param(r, "since_id");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> visible = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : st.table("notes")) {
				if (!ChoiceRoutes.visible(st, n, u)) continue;
				visible.add(0, n);
				if (!since.isEmpty() && num(n.get("id")) >= num(since)) continue;
				if (!cid.isEmpty() && !cid.equals(str(n.get("cid")))) continue;
				if (!areaId.isEmpty()) {
					Map<String, Object> sc = scenic(st, str(n.get("scenic_id")));
					if (sc == null || !areaId.equals(str(sc.get("area_id")))) continue;
				}
				if (!kw.isEmpty() && !(str(n.get("title")).contains(kw) || str(n.get("desn")).contains(kw)
						|| str(n.get("scenic_title")).contains(kw))) continue;
				found.add(0, n);
			}
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> m;
			if (found.isEmpty() && since.isEmpty()) {
				// nothing found: the newest notes instead, under the no-result prompt
				m = Req.err("4036", "没有找到相关的玩记");
				found = visible;
			} else if (found.isEmpty()) {
				m = Req.err("2029", "没有更多数据");
			} else {
				m = Req.ok();
			}
			for (int i = 0; i < found.size() && i < PAGE; i++) data.add(ChoiceRoutes.noteData(r.server, st, found.get(i), u));
			m.put("data", data);
			return m;
		});

		// 搜地点: by keyword, area, category; nearest first; page n of PAGE
		s.route("Search/search_scenic", r -> {
			if (r.user() == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			String kw = kw(r);
			String areaId = param(r, "area_id");
			String cid = param(r, "cid");
			int page = Math.max(1, num(param(r, "page").isEmpty() ? "1" : r.s("page")));
			double[] here = lngLat(r.s("pos_num"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : scenics(st)) {
				if (!cid.isEmpty() && !cid.equals(str(row.get("cid")))) continue;
				if (!areaId.isEmpty() && !areaId.equals(str(row.get("area_id")))) continue;
				if (!kw.isEmpty() && !(str(row.get("title")).contains(kw) || address(row).contains(kw))) continue;
				rows.add(row);
			}
			sortByDistance(rows, here);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
				Map<String, Object> row = rows.get(i);
				Map<String, Object> a = new LinkedHashMap<String, Object>();
				a.put("id", str(row.get("id")));
				a.put("cid", str(row.get("cid")));
				String cate = cname(st, str(row.get("cid")));
				a.put("cate_name", cate.isEmpty() ? str(row.get("cname")) : cate);
				a.put("title", str(row.get("title")));
				a.put("groom_reason", str(row.get("groom_reason")));
				a.put("want_num", String.valueOf(st.where("plans", "scenic_id", row.get("id")).size()));
				a.put("distance", here == null || Double.isNaN(km(here, row)) ? "" : String.format("%.1fkm", km(here, row)));
				a.put("picpath", str(row.get("picpath")));
				list.add(a);
			}
			Map<String, Object> m;
			if (list.isEmpty() && page == 1) m = Req.err("4037", "没有找到相关的地点");
			else if (list.isEmpty()) m = Req.err("2029", "没有更多数据");
			else m = Req.ok();
			m.put("scenic_list", list);
			return m;
		});

		// 搜用户: nickname contains the keyword; page n of PAGE
		s.route("Search/search_user", r -> {
			User me = r.user();
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			String kw = kw(r);
			int page = Math.max(1, num(param(r, "page").isEmpty() ? "1" : r.s("page")));
			List<User> found = new ArrayList<User>();
			for (User o : st.users.values()) {
				if (o.nickname != null && !kw.isEmpty() && o.nickname.contains(kw)) found.add(o);
			}
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = (page - 1) * PAGE; i < found.size() && i < page * PAGE; i++) {
				User o = found.get(i);
				Map<String, Object> z = new LinkedHashMap<String, Object>();
				z.put("id", o.id);
				z.put("title", AccountRoutes.remarks(o));
				z.put("desn", o.sign);
				Map<String, Object> user = new LinkedHashMap<String, Object>();
				user.put("id", o.id);
				user.put("nickname", o.nickname);
				user.put("sphotourl", o.photopath);
				user.put("lphotourl", o.photopath);
				user.put("ophotourl", o.photopath);
				z.put("user", user);
				z.put("follow_status", me != null && follows(st, me.id, o.id) ? "1" : "0");
				List<String> pics = new ArrayList<String>();
				List<Map<String, Object>> notes = st.where("notes", "uid", o.id);
				for (int j = notes.size() - 1; j >= 0 && pics.size() < 3; j--) {
					String cover = str(notes.get(j).get("cover"));
					if (!cover.isEmpty() && ChoiceRoutes.visible(st, notes.get(j), me)) pics.add(cover);
				}
				z.put("piclist", pics);
				data.add(z);
			}
			Map<String, Object> m;
			if (data.isEmpty() && page == 1) m = Req.err("4053", "没有找到相关的用户");
			else m = Req.ok();
			m.put("is_search", "1");
			m.put("data", data);
			return m;
		});
	}

	// ------------------------------------------------------------------ notes

	/** pic_num from the note's nodes; the cover moves to the first photo when it has gone. */
	private static void refreshPictures(Store st, Map<String, Object> note) {
		List<Map<String, Object>> nodes = st.where("nodes", "notes_id", note.get("id"));
		note.put("pic_num", String.valueOf(nodes.size()));
		String cover = str(note.get("cover"));
		boolean present = false;
		for (Map<String, Object> node : nodes) {
			if (cover.equals(str(node.get("picpath")))) present = true;
		}
		if (!present) note.put("cover", nodes.isEmpty() ? "" : str(nodes.get(0).get("picpath")));
	}

	/** "[12, 15]" or "12,15" → ["12", "15"]; "null" and empty entries are left out. */
	static List<String> ids(String list) {
		List<String> out = new ArrayList<String>();
		for (String p : list.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
			String t = p.trim();
			if (!t.isEmpty() && !"null".equals(t)) out.add(t);
		}
		return out;
	}

	// ------------------------------------------------------------------ places

	/**
	 * The places: the seed's "scenics" (copied into the table the first time) and those added.
	 * Code that adds rows to "scenics" itself calls this first, so that seed ids stay free.
	 */
	public static List<Map<String, Object>> scenics(Store st) {
		List<Map<String, Object>> table = st.table("scenics");
		if (st.seed.has("scenics")) {
			for (JsonElement e : st.seed.getAsJsonArray("scenics")) {
				JsonObject o = e.getAsJsonObject();
				if (st.find("scenics", "id", str(o, "id")) != null) continue;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, JsonElement> f : o.entrySet()) {
					JsonElement v = f.getValue();
					row.put(f.getKey(), v.isJsonPrimitive() ? v.getAsString() : v);
				}
				st.insert("scenics", row);
			}
		}
		return table;
	}

	private static Map<String, Object> findByTitle(Store st, String title) {
		for (Map<String, Object> row : scenics(st)) {
			if (title.equals(str(row.get("title")))) return row;
		}
		return null;
	}

	/** A new place from the params title, pos_num, pos, cid, groom_reason. */
	private static Map<String, Object> addScenic(Store st, User u, Req r) {
		scenics(st);
		String id;
		do {
			id = st.nextId("scenics");
		} while (st.find("scenics", "id", id) != null);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", id);
		row.put("uid", u.id);
		row.put("title", r.s("title"));
		row.put("pos", r.s("pos"));
		row.put("address", r.s("pos"));
		row.put("pos_num", r.s("pos_num"));
		double[] p = lngLat(r.s("pos_num"));
		row.put("lng", p == null ? "" : String.valueOf(p[0]));
		row.put("lat", p == null ? "" : String.valueOf(p[1]));
		String cid = "null".equals(r.s("cid")) ? "" : r.s("cid");
		// the publish picker sends the type's name
		for (JsonElement e : cates(st)) {
			if (cid.isEmpty() && !r.s("type").isEmpty() && r.s("type").equals(str(e.getAsJsonObject(), "cname"))) {
				cid = str(e.getAsJsonObject(), "id");
			}
		}
		row.put("cid", cid);
		row.put("cname", cid.isEmpty() ? r.s("type") : cname(st, cid));
		row.put("groom_reason", r.s("groom_reason"));
		row.put("desn", r.s("groom_reason"));
		row.put("area_id", u.area_id);
		row.put("province", u.province);
		row.put("district", u.area);
		row.put("picpath", "");
		row.put("want_num", "0");
		st.insert("scenics", row);
		return row;
	}

	private static List<Map<String, Object>> locationInfo(List<Map<String, Object>> rows) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("title", str(row.get("title")));
			m.put("province", str(row.get("province")));
			String district = str(row.get("district"));
			m.put("district", district.isEmpty() ? address(row) : district);
			m.put("uid", str(row.get("id")));
			list.add(m);
		}
		return list;
	}

	static String address(Map<String, Object> row) {
		String a = str(row.get("address"));
		return a.isEmpty() ? str(row.get("pos")) : a;
	}

	private static String areaName(Store st, String areaId) {
		if (areaId.isEmpty() || !st.seed.has("areas")) return "";
		for (JsonElement pe : st.seed.getAsJsonArray("areas")) {
			JsonObject p = pe.getAsJsonObject();
			if (areaId.equals(str(p, "id"))) return str(p, "pName");
			if (p.has("subarea")) {
				for (JsonElement ce : p.getAsJsonArray("subarea")) {
					if (areaId.equals(str(ce.getAsJsonObject(), "id"))) return str(ce.getAsJsonObject(), "cName");
				}
			}
		}
		return "";
	}

	// ------------------------------------------------------------------ categories

	static JsonArray cates(Store st) {
		return seedArray(st, "cates");
	}

	static String cname(Store st, String cid) {
		for (JsonElement e : cates(st)) {
			if (str(e.getAsJsonObject(), "id").equals(cid)) return str(e.getAsJsonObject(), "cname");
		}
		return "";
	}

	// ------------------------------------------------------------------ small helpers

	/** The keyword param; loopj drops a null one, and the app may send "null". */
	private static String kw(Req r) {
		return param(r, "keywords");
	}

	/** A param trimmed, "" when missing or "null". */
	private static String param(Req r, String name) {
		String v = r.s(name);
		return "null".equals(v) ? "" : v;
	}

	/** org.json replies read "code" as an int. */
	private static Map<String, Object> intErr(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		return m;
	}
}
