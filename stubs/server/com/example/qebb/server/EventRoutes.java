// Stand-in for the app's API server (which can't be had): the events area's routes.
package com.example.qebb.server;

import static com.example.qebb.server.Replies.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Newactivity/{get_activity_list, get_act_category, get_act_detail, act_desn (the description
 * page get_desn_url names), activity_like, activity_apply, activity_enter, get_enter_list,
 * del_enter} and Payali/doalipay (Alipay's asynchronous notice that an order was paid).
 * <p>
 * Events: the seed's "activities", copied into the table "activities" on first use (fields: id,
 * title, cid, qid (hot topic), status "1" open / "2" full / "3" ended / "4" closed, atype "1"
 * sign-up here / "2" sign-up on the page at url / "3" by phone, phone, scenic_id, uid (publisher,
 * "0" official), a_object, a_time, dtype (unit), allow_num, price, desn, opicpath, lpicpath,
 * time_list [{id, time, allow_num}], price_list [{id, cname, price}]). Categories and hot topics:
 * the seed's "act_categories" and "act_topics".
 * <p>
 * Tables written: "likes" (kind "activity"), "applies" (uid, uname, phone, desn), "enters" (uid,
 * aid, pid, tid, uname, phone, desn, enter_num, sprice, sid, stime, status "1" signed up / unpaid,
 * "2" paid).
 * <p>
 * Codes: "1" success, "4004" invalid tokens, "2054" no event for the filter, "2056" no sign-up,
 * "1061"/"1062" bad name/phone in an application, "1059"/"1060" bad name/phone in a sign-up,
 * "4066" the event takes no sign-up (ended, full, too many people), "0" other refusals.
 */
class EventRoutes {
	static final int PAGE_SIZE = 10;

	static void register(ApiServer s) {
		final Store st = s.store;

		s.route("Newactivity/get_act_category", r -> {
			Map<String, Object> m = Req.ok();
			m.put("cate_list", seedList(st, "act_categories"));
			return m;
		});

		// 活动列表: cid (""/"0" all), qid (hot topic), sort_new "new", sort_price "2", sort_distance "1"
		s.route("Newactivity/get_activity_list", r -> {
			User me = viewer(r);
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			String cid = r.s("cid");
			String qid = r.s("qid");
			final double[] pos = lngLat(r.s("pos_num"));
			List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : activities(st)) {
				if (!cid.isEmpty() && !"0".equals(cid) && !cid.equals(str(a.get("cid")))) continue;
				if (!qid.isEmpty() && !qid.equals(str(a.get("qid")))) continue;
				acts.add(a);
			}
			if ("new".equals(r.s("sort_new"))) {
				Collections.sort(acts, Comparator.comparing((Map<String, Object> a) -> str(a.get("ctime"))).reversed());
			} else if (!r.s("sort_price").isEmpty()) {
				Collections.sort(acts, Comparator.comparing((Map<String, Object> a) -> minPrice(a)));
			} else if (!r.s("sort_distance").isEmpty() && pos != null) {
				Collections.sort(acts, Comparator.comparingDouble((Map<String, Object> a) -> km(st, a, pos)));
			}
			int page = page(r);
			if (acts.isEmpty()) return Req.err("2054", "暂无相关活动");
			List<Object> list = new ArrayList<Object>();
			int from = (page - 1) * PAGE_SIZE;
			for (int i = from; i < acts.size() && i < from + PAGE_SIZE; i++) {
				list.add(listItem(st, acts.get(i), me, pos));
			}
			Map<String, Object> m = Req.ok();
			m.put("has_next", acts.size() > from + PAGE_SIZE);
			m.put("activity_list", list);
			if (!qid.isEmpty()) {
				Map<String, Object> topic = seedRow(st, "act_topics", qid);
				m.put("title", topic == null ? "" : str(topic.get("title")));
			} else {
				m.put("type_list", seedList(st, "act_topics"));
			}
			return m;
		});

		s.route("Newactivity/get_act_detail", r -> {
			User me = viewer(r);
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			Map<String, Object> a = activity(st, r.s("id"));
			if (a == null) return Req.err("0", "活动不存在");
			double[] pos = lngLat(r.s("pos_num"));
			Map<String, Object> d = listItem(st, a, me, pos);
			for (String k : new String[] { "atype", "url", "phone", "allow_num", "dtype", "uid", "a_time" }) {
				d.put(k, str(a.get(k)));
			}
			if ("2".equals(str(a.get("atype")))) d.put("url", absolute(r, str(a.get("url"))));
			d.put("price", plain(minPrice(a)));
			d.put("price_num", free(a) ? "0" : String.valueOf(Math.max(1, list(a, "price_list").size())));
			d.put("pid", str(a.get("scenic_id")));
			d.put("lpicpath", str(a.get("lpicpath")));
			d.put("a_nums", String.valueOf(signedUp(st, a.get("id"), null)));
			d.put("get_desn_url", r.server.url() + "Newactivity/act_desn?id=" + a.get("id"));
			d.put("fenxiang_url", r.server.url() + "Newactivity/act_desn?id=" + a.get("id"));
			d.put("content", str(a.get("desn")));
			User publisher = st.userById(str(a.get("uid")));
			if (publisher != null) {
				Map<String, Object> u = new LinkedHashMap<String, Object>();
				u.put("id", publisher.id);
				u.put("nickname", publisher.nickname);
				u.put("sphotourl", publisher.photopath);
				d.put("user", u);
			}
			if (me != null) {
				List<Map<String, Object>> mine = st.where("enters", "uid", me.id);
				if (!mine.isEmpty()) {
					Map<String, Object> last = mine.get(mine.size() - 1);
					Map<String, Object> ne = new LinkedHashMap<String, Object>();
					ne.put("uname", last.get("uname"));
					ne.put("phone", last.get("phone"));
					d.put("new_enter", ne);
				}
			}
			if (!list(a, "time_list").isEmpty() && !list(a, "price_list").isEmpty()) {
				List<Object> times = new ArrayList<Object>();
				for (Map<String, Object> t : list(a, "time_list")) {
					Map<String, Object> x = new LinkedHashMap<String, Object>(t);
					x.put("allow_num", String.valueOf(left(st, a, t)));
					times.add(x);
				}
				d.put("time_list", times);
				d.put("price_list", list(a, "price_list"));
			}
			List<Object> related = new ArrayList<Object>();
			for (Map<String, Object> o : activities(st)) {
				if (related.size() >= 3) break;
				if (!Store.same(o.get("id"), a.get("id")) && Store.same(o.get("cid"), a.get("cid"))) {
					related.add(listItem(st, o, me, pos));
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("act_data", d);
			m.put("activity_list", related);
			return m;
		});

		// 活动介绍页 (get_desn_url)
		s.route("Newactivity/act_desn", r -> {
			Map<String, Object> a = activity(st, r.s("id"));
			if (a == null) return new Served("活动不存在".getBytes("UTF-8"), "text/plain; charset=utf-8", 404);
			return webPage(str(a.get("title")), "<h1>" + esc(str(a.get("title"))) + "</h1><p>" + esc(str(a.get("desn"))) + "</p>");
		});

		// 收藏活动: collect_status "2" collected, "1" no longer collected
		s.route("Newactivity/activity_like", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> a = activity(st, r.s("notes_id"));
			if (a == null) return Req.err("0", "活动不存在");
			Map<String, Object> like = likeRow(st, me.id, "activity", a.get("id"));
			Map<String, Object> m;
			if (like != null) {
				st.table("likes").remove(like);
				m = Req.err("1", "已取消收藏");
				m.put("collect_status", "1");
			} else {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("uid", me.id);
				row.put("kind", "activity");
				row.put("target_id", str(a.get("id")));
				st.insert("likes", row);
				m = Req.err("1", "收藏成功");
				m.put("collect_status", "2");
			}
			return m;
		});

		// 申请发起活动
		s.route("Newactivity/activity_apply", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			String uname = r.s("uname");
			String phone = r.s("phone");
			if (uname.isEmpty() || uname.length() > 20) return Req.err("1061", "请填写正确的联系人姓名");
			if (!phone(phone)) return Req.err("1062", "请填写正确的联系电话");
			if (r.s("desn").isEmpty()) return Req.err("0", "请填写活动介绍");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("uid", me.id);
			row.put("uname", uname);
			row.put("phone", phone);
			row.put("desn", r.s("desn"));
			st.insert("applies", row);
			return Req.err("1", "申请已提交，我们会尽快与您联系");
		});

		// 报名: aid, pid (ticket type), tid (date), enter_num; a paid event answers the order to pay
		s.route("Newactivity/activity_enter", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> a = activity(st, r.s("aid"));
			if (a == null) return Req.err("4066", "活动不存在");
			if (!"1".equals(status(st, a))) return Req.err("4066", "该活动已停止报名");
			String uname = r.s("uname");
			String phone = r.s("phone");
			if (uname.isEmpty() || uname.length() > 20) return Req.err("1059", "请填写正确的姓名");
			if (!phone(phone)) return Req.err("1060", "请填写正确的手机号码");
			int num;
			try {
				num = Integer.parseInt(r.s("enter_num"));
			} catch (NumberFormatException e) {
				num = 0;
			}
			if (num < 1) return Req.err("0", "报名人数不正确");
			BigDecimal unit = new BigDecimal(str(a.get("price")).isEmpty() ? "0" : str(a.get("price")));
			String stime = str(a.get("a_time"));
			String desc = "";
			Map<String, Object> slot = null;
			if (!list(a, "time_list").isEmpty()) {
				slot = find(list(a, "time_list"), r.s("tid"));
				Map<String, Object> price = find(list(a, "price_list"), r.s("pid"));
				if (slot == null || price == null) return Req.err("0", "请选择场次和票种");
				unit = new BigDecimal(str(price.get("price")));
				stime = str(slot.get("time"));
				desc = str(price.get("cname")) + " ";
				if (num > left(st, a, slot)) return Req.err("4066", "该场次名额不足");
			} else {
				int allow = num(a.get("allow_num"));
				if (allow > 0 && signedUp(st, a.get("id"), null) + num > allow) return Req.err("4066", "名额不足");
			}
			BigDecimal total = unit.multiply(new BigDecimal(num));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("uid", me.id);
			row.put("aid", str(a.get("id")));
			row.put("pid", r.s("pid"));
			row.put("tid", r.s("tid"));
			row.put("uname", uname);
			row.put("phone", phone);
			row.put("desn", r.s("desn"));
			row.put("enter_num", String.valueOf(num));
			row.put("sprice", total.signum() == 0 ? "0" : total.setScale(2).toPlainString());
			row.put("stime", stime);
			row.put("status", "1");
			st.insert("enters", row);
			row.put("sid", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + row.get("id"));
			Map<String, Object> m = Req.err("1", total.signum() == 0 ? "报名成功" : "报名成功，请支付");
			m.put("url", "");
			m.put("ok_num", String.valueOf(signedUp(st, a.get("id"), null)));
			m.put("sname", str(a.get("title")));
			m.put("sdesn", desc + stime + " ×" + num);
			m.put("sprice", row.get("sprice"));
			m.put("sid", row.get("sid"));
			return m;
		});

		// 我的报名: suid must be the signed-in user
		s.route("Newactivity/get_enter_list", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			if (!r.s("suid").isEmpty() && !r.s("suid").equals(me.id)) return Req.err("0", "只能查看自己的报名");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(st.where("enters", "uid", me.id));
			Collections.reverse(rows);
			if (rows.isEmpty()) return Req.err("2056", "还没有报名");
			int from = (page(r) - 1) * PAGE_SIZE;
			List<Object> list = new ArrayList<Object>();
			for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
				Map<String, Object> e = rows.get(i);
				Map<String, Object> x = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "id", "ctime", "stime", "enter_num", "sprice", "sid", "uname", "phone", "status" }) {
					x.put(k, str(e.get(k)));
				}
				Map<String, Object> a = activity(st, e.get("aid"));
				if (a != null) {
					Map<String, Object> act = new LinkedHashMap<String, Object>();
					act.put("id", str(a.get("id")));
					act.put("title", str(a.get("title")));
					act.put("lpicpath", str(a.get("lpicpath")));
					act.put("a_time", str(a.get("a_time")));
					act.put("status", status(st, a));
					act.put("price", plain(minPrice(a)));
					act.put("price_num", free(a) ? "0" : String.valueOf(Math.max(1, list(a, "price_list").size())));
					x.put("act_data", act);
				}
				list.add(x);
			}
			Map<String, Object> m = Req.ok();
			m.put("has_next", rows.size() > from + PAGE_SIZE);
			m.put("enter_list", list);
			return m;
		});

		s.route("Newactivity/del_enter", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> e = st.find("enters", "id", r.s("id"));
			if (e == null || !Store.same(e.get("uid"), me.id)) return Req.err("0", "报名不存在");
			if ("2".equals(str(e.get("status")))) return Req.err("0", "已付款的报名不能删除");
			st.table("enters").remove(e);
			return Req.err("1", "删除成功");
		});

		// Alipay's asynchronous notice (notify_url): out_trade_no = sid, trade_status, total_fee
		s.route("Payali/doalipay", r -> {
			Map<String, Object> e = st.find("enters", "sid", r.s("out_trade_no"));
			String status = r.s("trade_status");
			boolean paid = "TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status);
			if (e == null || !paid) return plainText("fail");
			try {
				if (new BigDecimal(r.s("total_fee")).compareTo(new BigDecimal(str(e.get("sprice")))) != 0) return plainText("fail");
			} catch (NumberFormatException ex) {
				return plainText("fail");
			}
			e.put("status", "2");
			return plainText("success");
		});
	}

	// ------------------------------------------------------------------ helpers

	/** The user of valid tokens, or null (also for missing tokens: the lists may be read signed out). */
	static User viewer(Req r) {
		return r.user();
	}

	/** The events: the table, filled from the seed on first use. */
	static List<Map<String, Object>> activities(Store st) {
		List<Map<String, Object>> t = st.table("activities");
		if (t.isEmpty() && st.seed.has("activities")) {
			for (JsonElement e : st.seed.getAsJsonArray("activities")) {
				t.add(toMap(e));
			}
		}
		return t;
	}

	static Map<String, Object> activity(Store st, Object id) {
		for (Map<String, Object> a : activities(st)) {
			if (Store.same(a.get("id"), id)) return a;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> toMap(JsonElement e) {
		return new Gson().fromJson(e, LinkedHashMap.class);
	}

	/** One event as SecActivityList reads it. */
	static Map<String, Object> listItem(Store st, Map<String, Object> a, User me, double[] pos) {
		Map<String, Object> x = new LinkedHashMap<String, Object>();
		x.put("id", str(a.get("id")));
		x.put("title", str(a.get("title")));
		x.put("status", status(st, a));
		x.put("distance", pos == null ? "" : distance(km(st, a, pos)));
		x.put("act_price_desn", free(a) ? "免费" : "￥" + plain(minPrice(a)) + (list(a, "price_list").size() > 1 ? "起" : ""));
		x.put("a_object", str(a.get("a_object")));
		x.put("opicpath", str(a.get("opicpath")));
		x.put("has_collect", me != null && likeRow(st, me.id, "activity", a.get("id")) != null ? "true" : "false");
		Map<String, Object> sc = scenic(st, a.get("scenic_id"));
		Map<String, Object> scenic = new LinkedHashMap<String, Object>();
		scenic.put("id", str(a.get("scenic_id")));
		scenic.put("title", sc == null ? "" : str(sc.get("title")));
		x.put("scenic", scenic);
		Map<String, Object> cate = seedRow(st, "act_categories", str(a.get("cid")));
		Map<String, Object> category = new LinkedHashMap<String, Object>();
		category.put("id", str(a.get("cid")));
		category.put("cname", cate == null ? "" : str(cate.get("cname")));
		x.put("category", category);
		return x;
	}

	/** The seed's status, "2" (full) when an open event has no place left. */
	static String status(Store st, Map<String, Object> a) {
		String s = str(a.get("status"));
		if (!"1".equals(s)) return s;
		List<Map<String, Object>> times = list(a, "time_list");
		if (!times.isEmpty()) {
			for (Map<String, Object> t : times) {
				if (left(st, a, t) > 0) return s;
			}
			return "2";
		}
		int allow = num(a.get("allow_num"));
		return allow > 0 && signedUp(st, a.get("id"), null) >= allow ? "2" : s;
	}

	/** People signed up for an event (one date when tid is given). */
	static int signedUp(Store st, Object aid, Object tid) {
		int n = 0;
		for (Map<String, Object> e : st.where("enters", "aid", aid)) {
			if (tid == null || Store.same(e.get("tid"), tid)) n += num(e.get("enter_num"));
		}
		return n;
	}

	/** Places left on one date. */
	static int left(Store st, Map<String, Object> a, Map<String, Object> slot) {
		return Math.max(0, num(slot.get("allow_num")) - signedUp(st, a.get("id"), slot.get("id")));
	}

	static BigDecimal minPrice(Map<String, Object> a) {
		List<Map<String, Object>> prices = list(a, "price_list");
		if (prices.isEmpty()) return new BigDecimal(str(a.get("price")).isEmpty() ? "0" : str(a.get("price")));
		BigDecimal min = null;
		for (Map<String, Object> p : prices) {
			BigDecimal v = new BigDecimal(str(p.get("price")));
			if (min == null || v.compareTo(min) < 0) min = v;
		}
		return min;
	}

	static boolean free(Map<String, Object> a) {
		List<Map<String, Object>> prices = list(a, "price_list");
		if (prices.isEmpty()) return minPrice(a).signum() == 0;
		for (Map<String, Object> p : prices) {
			if (new BigDecimal(str(p.get("price"))).signum() != 0) return false;
		}
		return true;
	}

	static String plain(BigDecimal v) {
		return v.stripTrailingZeros().toPlainString();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> a, String key) {
		Object v = a.get(key);
		return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<Map<String, Object>>();
	}

	static Map<String, Object> find(List<Map<String, Object>> rows, String id) {
		for (Map<String, Object> x : rows) {
			if (Store.same(x.get("id"), id)) return x;
		}
		return null;
	}

	/** Kilometres from pos to the event's place (great circle); far away when the place has no coordinates. */
	static double km(Store st, Map<String, Object> a, double[] pos) {
		double km = Replies.km(pos, scenic(st, a.get("scenic_id")));
		return Double.isNaN(km) ? Double.MAX_VALUE : km;
	}

	static String distance(double km) {
		if (km == Double.MAX_VALUE) return "";
		return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
	}

	static boolean phone(String p) {
		return p.matches("1\\d{10}") || p.matches("0\\d{2,3}-?\\d{7,8}");
	}

	static int page(Req r) {
		try {
			return Math.max(1, Integer.parseInt(r.s("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static Served plainText(String s) {
		return new Served(s.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}
}
