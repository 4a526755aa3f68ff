// Stand-in for the app's API server (which can't be had): the place area's routes.
package com.example.qebb.server;

import static com.example.qebb.server.Replies.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scenic/{get_scenic_list, choice_scenic_more, scenic_list, sameage_notes, ambitus_scenic_list,
 * get_scenic, set_scenic_plan, get_detail_list}, Article/{get_teach_list,
 * get_play_list}, Favourable/{get_main, activity_detail, get_list} and the web pages they name
 * (Web/{article, scenic, fav_item, fav_activity}).
 * <p>
 * Places are PublishRoutes' "scenics" (seed "scenics" plus added ones; "choice" "1" marks a
 * featured place, "uid" the user who added it). Distances are computed from the pos_num the app
 * sends ("lng,lat"). Plans: table "plans" (id, uid, scenic_id, plan_time "" until a date is
 * chosen through CentreRoutes' Scenic/set_plan_time, supports). Place notes are the "notes" whose scenic_id is
 * the place. Banners, articles and offers are the seed's "place_banners", "articles" and
 * "fav_*" keys; the events at a place are EventRoutes' events with that scenic_id.
 */
class PlaceRoutes {
	static final int PAGE = 10;

	static void register(ApiServer s) {
		final Store st = s.store;

		// 发现首页: banner, featured places, latest discoveries
		s.route("Scenic/get_scenic_list", r -> {
			if (r.user() == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			double[] here = lngLat(r.s("pos_num"));
			List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
			for (JsonElement e : seedArray(st, "place_banners")) {
				JsonObject b = e.getAsJsonObject();
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "dtype", "tid", "title", "desn", "picpath" }) m.put(k, str(b, k));
				m.put("url", absolute(r, str(b, "url")));
				m.put("fenxiang_url", absolute(r, str(b, "fenxiang_url")));
				pics.add(m);
			}
			List<Map<String, Object>> choice = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : featured(st, here)) choice.add(choiceScenic(st, row, here));
			List<Map<String, Object>> latest = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : newest(st)) {
				if (latest.size() == 5) break;
				latest.add(scenicItem(st, row, here));
			}
			Map<String, Object> m = Req.ok();
			m.put("qn_pics", pics);
			m.put("choice_scenic", choice);
			m.put("scenic_list", latest);
			return m;
		});

		// 精选玩地 更多: page n of PAGE
		s.route("Scenic/choice_scenic_more", r -> {
			double[] here = lngLat(r.s("pos_num"));
			List<Map<String, Object>> rows = featured(st, here);
			int page = page(r.s("page"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) list.add(choiceScenic(st, rows.get(i), here));
			Map<String, Object> m = Req.ok();
			m.put("choice_scenic", list);
			return m;
		});

		// 最新发现 更多: newest first, after since_id
		s.route("Scenic/scenic_list", r -> {
			double[] here = lngLat(r.s("pos_num"));
			List<Map<String, Object>> rows = after(newest(st), param(r, "since_id"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < rows.size() && i < PAGE; i++) list.add(scenicItem(st, rows.get(i), here));
			Map<String, Object> m = Req.ok();
			m.put("scenic_list", list);
			return m;
		});

		// 育儿经验 / 玩法: articles, newest first, page n of PAGE
		s.route("Article/get_teach_list", r -> articles(r, "teach"));
		s.route("Article/get_play_list", r -> articles(r, "play"));

		// 同龄宝宝在玩: notes of users whose child is as old (in years) as the viewer's
		s.route("Scenic/sameage_notes", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			Map<String, Object> m = Req.ok();
			m.put("baby_age", AccountRoutes.birthAge(u.child_birth, LocalDate.now()));
			int years = years(u.child_birth);
			String since = param(r, "since_id");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> notes = st.table("notes");
			for (int i = notes.size() - 1; i >= 0 && years >= 0; i--) {
				Map<String, Object> n = notes.get(i);
				if (!since.isEmpty() && num(n.get("id")) >= num(since)) continue;
				User owner = st.userById(str(n.get("uid")));
				if (owner == null || years(owner.child_birth) != years) continue;
				if (!ChoiceRoutes.visible(st, n, u)) continue;
				found.add(n);
			}
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < found.size() && i < PAGE; i++) data.add(ChoiceRoutes.noteData(r.server, st, found.get(i), u));
			m.put("has_next", found.size() > PAGE);
			m.put("data", data);
			return m;
		});

		// 周边: places within radius metres of pos_num, nearest first; page_index 0 and 1 are page 1
		s.route("Scenic/ambitus_scenic_list", r -> {
			double[] here = lngLat(r.s("pos_num"));
			double radius = num(r.s("radius")) > 0 ? num(r.s("radius")) / 1000.0 : 2.0;
			int size = num(r.s("page_size")) > 0 ? num(r.s("page_size")) : PAGE;
			int page = page(r.s("page_index"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : PublishRoutes.scenics(st)) {
				if (here == null || km(here, row) <= radius) rows.add(row);
			}
			sortByDistance(rows, here);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
				Map<String, Object> row = rows.get(i);
				Map<String, Object> a = new LinkedHashMap<String, Object>();
				a.put("id", str(row.get("id")));
				a.put("cid", str(row.get("cid")));
				a.put("cate_name", catName(st, row));
				a.put("title", str(row.get("title")));
				a.put("groom_reason", reason(row));
				a.put("want_num", wantNum(st, row));
				a.put("distance", distance(here, row));
				a.put("picpath", str(row.get("picpath")));
				list.add(a);
			}
			Map<String, Object> m = Req.ok();
			m.put("scenic_list", list);
			return m;
		});

		// 地点详情
		s.route("Scenic/get_scenic", r -> {
			User u = r.user();
			if (u == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			Map<String, Object> row = scenic(st, param(r, "scenic_id"));
			if (row == null) return Req.err("0", "该地点不存在");
			String id = str(row.get("id"));
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("id", id);
			d.put("title", str(row.get("title")));
			d.put("cuid", str(row.get("uid")));
			d.put("pos", PublishRoutes.address(row));
			d.put("pos_num", posNum(row));
			d.put("cid", str(row.get("cid")));
			d.put("area_id", str(row.get("area_id")));
			d.put("want_num", wantNum(st, row));
			d.put("ischeck", complete(row) ? "2" : "1");
			Map<String, Object> plan = u == null ? null : plan(st, u.id, id);
			d.put("is_want", plan == null ? "2" : str(plan.get("plan_time")).isEmpty() ? "1" : "3");
			d.put("plan_id", plan == null ? "" : str(plan.get("id")));
			d.put("picpath", str(row.get("picpath")));
			d.put("fenxiang_url", r.server.url() + "Web/scenic?id=" + id);
			d.put("baseinfo_url", r.server.url() + "Web/scenic?id=" + id);
			List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : placeNotes(st, id, u, "")) {
				if (notes.size() == 3) break;
				Map<String, Object> p = new LinkedHashMap<String, Object>();
				p.put("picpath", str(n.get("cover")));
				notes.add(p);
			}
			d.put("notes_list", notes);
			Map<String, Object> base = new LinkedHashMap<String, Object>();
			base.put("fit_age", first(row, "fit_age", "ages"));
			base.put("open_time", first(row, "open_time", "hours"));
			base.put("phone", str(row.get("phone")));
			base.put("groom_reason", reason(row));
			d.put("base_info_series", base);
			Map<String, Object> m = Req.ok(d);
			m.put("activity_list", relatedActivities(st, row, u, lngLat(r.s("pos_num"))));
			return m;
		});

		// 想去: a plan without a date; answers its id
		s.route("Scenic/set_scenic_plan", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			Map<String, Object> row = scenic(st, param(r, "scenic_id"));
			if (row == null) return Req.err("0", "该地点不存在");
			String id = str(row.get("id"));
			Map<String, Object> plan = plan(st, u.id, id);
			if (plan != null && !str(plan.get("plan_time")).isEmpty()) return Req.err("0", "已添加至心愿单");
			if (plan == null) {
				plan = new LinkedHashMap<String, Object>();
				plan.put("uid", u.id);
				plan.put("scenic_id", id);
				plan.put("plan_time", "");
				plan.put("supports", new ArrayList<String>());
				st.insert("plans", plan);
			}
			return Req.ok(str(plan.get("id")));
		});

		// 地点的玩记: newest first, after since_id
		s.route("Scenic/get_detail_list", r -> {
			Map<String, Object> row = scenic(st, param(r, "scenic_id"));
			if (row == null) return Req.err("0", "该地点不存在");
			List<Map<String, Object>> notes = placeNotes(st, str(row.get("id")), r.user(), param(r, "since_id"));
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < notes.size() && i < PAGE; i++) {
				Map<String, Object> n = notes.get(i);
				User owner = st.userById(str(n.get("uid")));
				Map<String, Object> p = new LinkedHashMap<String, Object>();
				p.put("id", str(n.get("id")));
				p.put("notes_id", str(n.get("id")));
				String date = str(n.get("play_time"));
				p.put("times", date.isEmpty() ? str(n.get("ctime")) : date);
				p.put("desn", str(n.get("title")));
				p.put("picpath", str(n.get("cover")));
				p.put("user", user(owner, str(n.get("uid"))));
				data.add(p);
			}
			return Req.ok(data);
		});

		// 优惠首页: pushes (page n of PAGE), types, banner
		s.route("Favourable/get_main", r -> {
			int page = page(r.s("page"));
			JsonArray pushes = seedArray(st, "fav_pushes");
			List<Map<String, Object>> pushlist = new ArrayList<Map<String, Object>>();
			for (int i = (page - 1) * PAGE; i < pushes.size() && i < page * PAGE; i++) {
				JsonObject p = pushes.get(i).getAsJsonObject();
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "id", "title", "desn", "price", "picpath", "ctype", "aim_id" }) m.put(k, str(p, k));
				pushlist.add(m);
			}
			List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
			for (JsonElement e : seedArray(st, "fav_types")) {
				JsonObject t = e.getAsJsonObject();
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "id", "title", "picpath" }) m.put(k, str(t, k));
				types.add(m);
			}
			List<Map<String, Object>> banner = new ArrayList<Map<String, Object>>();
			for (JsonElement e : seedArray(st, "fav_banners")) {
				JsonObject b = e.getAsJsonObject();
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("stype", str(b, "stype"));
				data.put("url", absolute(r, str(b, "url")));
				data.put("fenxiang_url", absolute(r, str(b, "url")));
				Map<String, Object> pic = new LinkedHashMap<String, Object>();
				pic.put("picpath", str(b, "picpath"));
				data.put("pic", pic);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("tid", str(b, "tid"));
				m.put("title", str(b, "title"));
				m.put("desn", str(b, "desn"));
				m.put("data", data);
				banner.add(m);
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("pushlist", pushlist);
			d.put("typelist", types);
			d.put("banner", banner);
			return Req.ok(d);
		});

		// 优惠活动详情
		s.route("Favourable/activity_detail", r -> {
			JsonObject a = byId(seedArray(st, "fav_activities"), param(r, "id"));
			if (a == null) return Req.err("0", "该活动不存在");
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
			if (a.has("pics")) {
				for (JsonElement e : a.getAsJsonArray("pics")) {
					Map<String, Object> p = new LinkedHashMap<String, Object>();
					p.put("picpath", e.getAsString());
					pics.add(p);
				}
			}
			d.put("piclist", pics);
			for (String k : new String[] { "title", "price", "address", "open_time", "desn", "ctype", "phone" }) d.put(k, str(a, k));
			Map<String, Object> sc = new LinkedHashMap<String, Object>();
			Map<String, Object> row = scenic(st, str(a, "scenic_id"));
			sc.put("id", row == null ? "" : str(row.get("id")));
			sc.put("title", row == null ? "" : str(row.get("title")));
			sc.put("pos", row == null ? str(a, "address") : PublishRoutes.address(row));
			sc.put("pos_num", row == null ? "" : posNum(row));
			d.put("scenic", sc);
			d.put("url", r.server.url() + "Web/fav_activity?id=" + str(a, "id"));
			d.put("fenxiang_url", r.server.url() + "Web/fav_activity?id=" + str(a, "id"));
			return Req.ok(d);
		});

		// 优惠分类列表: offers of one type (stype), page n of PAGE; distances from now_pos
		s.route("Favourable/get_list", r -> {
			JsonObject type = byId(seedArray(st, "fav_types"), param(r, "stype"));
			if (type == null) return Req.err("0", "该分类不存在");
			double[] here = lngLat(r.s("now_pos"));
			int page = page(r.s("page"));
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonElement e : seedArray(st, "fav_items")) {
				if (str(e.getAsJsonObject(), "stype").equals(str(type, "id"))) items.add(e.getAsJsonObject());
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = (page - 1) * PAGE; i < items.size() && i < page * PAGE; i++) {
				JsonObject it = items.get(i);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "ftype", "title", "description", "mpicpath", "current_price", "org_price",
						"from_name", "belong", "address" }) m.put(k, str(it, k));
				Map<String, Object> at = new LinkedHashMap<String, Object>();
				at.put("lng", str(it, "lng"));
				at.put("lat", str(it, "lat"));
				m.put("distance", distance(here, at));
				m.put("url", r.server.url() + "Web/fav_item?id=" + str(it, "id"));
				list.add(m);
			}
			List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
			if (type.has("banners")) {
				for (JsonElement e : type.getAsJsonArray("banners")) {
					Map<String, Object> b = new LinkedHashMap<String, Object>();
					b.put("picpath", absolute(r, e.getAsString())); // the app loads it as it is
					banners.add(b);
				}
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("cname", str(type, "cname"));
			d.put("favoulist", list);
			d.put("bannerlist", banners);
			return Req.ok(d);
		});

		// web pages the replies above name
		s.route("Web/article", r -> {
			JsonObject a = byId(seedArray(st, "articles"), param(r, "id"));
			return a == null ? notFound() : page(str(a, "title"), str(a, "subtitle"), str(a, "content"));
		});
		s.route("Web/scenic", r -> {
			Map<String, Object> row = scenic(st, param(r, "id"));
			if (row == null) return notFound();
			return page(str(row.get("title")), PublishRoutes.address(row),
					"适合年龄：" + first(row, "fit_age", "ages") + "<br/>开放时间：" + first(row, "open_time", "hours")
							+ "<br/>电话：" + str(row.get("phone")) + "<br/>" + reason(row));
		});
		s.route("Web/fav_item", r -> {
			JsonObject a = byId(seedArray(st, "fav_items"), param(r, "id"));
			return a == null ? notFound() : page(str(a, "title"), str(a, "description"),
					str(a, "current_price").isEmpty() ? str(a, "address") : "￥" + str(a, "current_price"));
		});
		s.route("Web/fav_activity", r -> {
			JsonObject a = byId(seedArray(st, "fav_activities"), param(r, "id"));
			return a == null ? notFound() : page(str(a, "title"), str(a, "open_time"), str(a, "desn"));
		});
	}

	// ------------------------------------------------------------------ places

	/** Featured places ("choice" "1"), nearest first when the position is known. */
	private static List<Map<String, Object>> featured(Store st, double[] here) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : PublishRoutes.scenics(st)) {
			if ("1".equals(str(row.get("choice")))) rows.add(row);
		}
		sortByDistance(rows, here);
		return rows;
	}

	/** All places, the latest added first. */
	private static List<Map<String, Object>> newest(Store st) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(PublishRoutes.scenics(st));
		Collections.sort(rows, (a, b) -> {
			int c = str(b.get("ctime")).compareTo(str(a.get("ctime")));
			return c != 0 ? c : Long.compare(num(b.get("id")), num(a.get("id")));
		});
		return rows;
	}

	/** The rows after the one whose id is since ("" = all). */
	private static List<Map<String, Object>> after(List<Map<String, Object>> rows, String since) {
		if (since.isEmpty()) return rows;
		for (int i = 0; i < rows.size(); i++) {
			if (since.equals(str(rows.get(i).get("id")))) return rows.subList(i + 1, rows.size());
		}
		return new ArrayList<Map<String, Object>>();
	}

	/** A featured place as ChoiceScenic: three pictures of notes there (note_id, picpath). */
	private static Map<String, Object> choiceScenic(Store st, Map<String, Object> row, double[] here) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", str(row.get("id")));
		m.put("title", str(row.get("title")));
		m.put("desn", reason(row));
		m.put("distance", distance(here, row));
		m.put("address", PublishRoutes.address(row));
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : placeNotes(st, str(row.get("id")), null, "")) {
			if (pics.size() == 3) break;
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("note_id", str(n.get("id")));
			p.put("picpath", str(n.get("cover")));
			pics.add(p);
		}
		m.put("piclist", pics);
		return m;
	}

	/** A place as ScenicList: with its creator as user, none for the seed's places. */
	private static Map<String, Object> scenicItem(Store st, Map<String, Object> row, double[] here) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", str(row.get("id")));
		m.put("title", str(row.get("title")));
		m.put("desn", reason(row));
		m.put("distance", distance(here, row));
		m.put("picpath", str(row.get("picpath")));
		String uid = str(row.get("uid"));
		User creator = st.userById(uid);
		m.put("user", creator == null ? null : user(creator, uid));
		return m;
	}

	/** Notes at a place with a cover that the viewer may see, newest first, before since. */
	private static List<Map<String, Object>> placeNotes(Store st, String scenicId, User viewer, String since) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> notes = st.table("notes");
		for (int i = notes.size() - 1; i >= 0; i--) {
			Map<String, Object> n = notes.get(i);
			if (!scenicId.equals(str(n.get("scenic_id")))) continue;
			if (str(n.get("cover")).isEmpty()) continue;
			if (!since.isEmpty() && num(n.get("id")) >= num(since)) continue;
			if (!ChoiceRoutes.visible(st, n, viewer)) continue;
			out.add(n);
		}
		return out;
	}

	/** The events at this place (EventRoutes' events), as its list rows. */
	private static List<Map<String, Object>> relatedActivities(Store st, Map<String, Object> row, User u, double[] here) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : EventRoutes.activities(st)) {
			if (Store.same(str(a.get("scenic_id")), str(row.get("id")))) out.add(EventRoutes.listItem(st, a, u, here));
		}
		return out;
	}

	private static Map<String, Object> plan(Store st, String uid, String scenicId) {
		for (Map<String, Object> p : st.where("plans", "uid", uid)) {
			if (Store.same(p.get("scenic_id"), scenicId)) return p;
		}
		return null;
	}

	private static String wantNum(Store st, Map<String, Object> row) {
		return String.valueOf(st.where("plans", "scenic_id", row.get("id")).size());
	}

	/** A place is complete ("ischeck" 2) when its age, hours and reason are known. */
	private static boolean complete(Map<String, Object> row) {
		String c = str(row.get("ischeck"));
		if (!c.isEmpty()) return "2".equals(c);
		return !first(row, "fit_age", "ages").isEmpty() && !first(row, "open_time", "hours").isEmpty() && !reason(row).isEmpty();
	}

	private static String reason(Map<String, Object> row) {
		return first(row, "groom_reason", "desn");
	}

	private static String posNum(Map<String, Object> row) {
		String p = str(row.get("pos_num"));
		if (!p.isEmpty()) return p;
		String lng = str(row.get("lng"));
		return lng.isEmpty() ? "" : lng + "," + str(row.get("lat"));
	}

	private static String catName(Store st, Map<String, Object> row) {
		String c = str(row.get("cname"));
		return c.isEmpty() ? PublishRoutes.cname(st, str(row.get("cid"))) : c;
	}

	private static String distance(double[] here, Map<String, Object> row) {
		double km = here == null ? Double.NaN : km(here, row);
		return Double.isNaN(km) ? "" : String.format("%.1fkm", km);
	}


	// ------------------------------------------------------------------ articles, users, pages

	private static Map<String, Object> articles(Req r, String kind) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : seedArray(r.store, "articles")) {
			if (kind.equals(str(e.getAsJsonObject(), "kind"))) all.add(0, e.getAsJsonObject());
		}
		int page = page(r.s("page"));
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * PAGE; i < all.size() && i < page * PAGE; i++) {
			JsonObject a = all.get(i);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "id", "title", "subtitle", "desn", "ctime", "lpicpath", "spicpath" }) m.put(k, str(a, k));
			m.put("ctype", kind);
			m.put("str_time", str(a, "ctime").length() >= 10 ? str(a, "ctime").substring(0, 10) : str(a, "ctime"));
			m.put("url", r.server.url() + "Web/article?id=" + str(a, "id"));
			m.put("fenxiang_url", r.server.url() + "Web/article?id=" + str(a, "id"));
			data.add(m);
		}
		return Req.ok(data);
	}

	/** {id, nickname, sphotourl} of a user. */
	private static Map<String, Object> user(User u, String id) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("nickname", u == null ? "" : u.nickname);
		m.put("sphotourl", u == null ? "" : u.photopath);
		return m;
	}

	/** Whole years of a child born on yyyy-M-d, or -1 when unknown. */
	static int years(String birth) {
		try {
			String[] ymd = birth.trim().split("-");
			LocalDate born = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
			return born.isAfter(LocalDate.now()) ? -1 : Period.between(born, LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Served page(String title, String sub, String body) {
		return webPage(title, "<h1>" + esc(title) + "</h1><h3>" + esc(sub) + "</h3><p>" + body + "</p>");
	}

	private static Served notFound() {
		return new Served(Served.html("<html><body>页面不存在</body></html>").data, "text/html; charset=utf-8", 404);
	}

	// ------------------------------------------------------------------ small helpers

	private static JsonObject byId(JsonArray a, String id) {
		for (JsonElement e : a) {
			if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	private static String first(Map<String, Object> row, String k1, String k2) {
		String v = str(row.get(k1));
		return v.isEmpty() ? str(row.get(k2)) : v;
	}

	/** Page n (1-based; missing, 0 and junk are 1). */
	private static int page(String p) {
		return Math.max(1, num(p));
	}

	/** A param trimmed, "" when missing or "null". */
	private static String param(Req r, String name) {
		String v = r.s(name);
		return "null".equals(v) ? "" : v;
	}
}
