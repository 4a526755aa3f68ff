// Stand-in for the app's API server (which can't be had): the user centre's routes.
package com.example.qebb.server;

import static com.example.qebb.server.Replies.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * UserCenter/{index, score, get_follow_list, get_user_relative, editRemark, get_likes_notes,
 * get_likes_list, get_likes_activity, get_plan, support_plan, end_plan, del_plan, get_notes},
 * Follower/add_follower, Invite/cancel_relative, Scenic/set_plan_time, Publish/{del_notes,
 * update_cover}, Trends/{get_com_list, del_com_message, get_notice_list, del_notice_message,
 * agree_apply, refuse_apply}, Inform/{get_inform_list, del_inform} and
 * Message/{get_message_group, get_call_list, get_message_list, add_message}.
 * <p>
 * Everything is computed from the shared tables (notes, nodes, likes, comments, follows, plans,
 * relatives, sms) and, for what the app never creates, the seed's "informs" (system notices).
 * Notes are listed as ChoiceRoutes' note rows, events as EventRoutes' list rows.
 * Own tables: "reminders" (uid the addressee, puid who did it, ctype, desn, tiaozhuan_id, aim_id,
 * apply_type, src = the row it tells of), "remarks" (uid, fid, remark), "hidden" (uid, kind
 * "comment"|"inform", target_id: what a user deleted from his message lists).
 * <p>
 * Lists run newest first; since_id = the last id shown gives the rows after it, else page
 * (1-based) does. Reminder ctypes: 1 a like of my note, 2 a like of my picture, 3 a new fan,
 * 5 a support of my wish, 8 a relative who joined through my invite code (apply_type 1 waiting,
 * 2 refused, 3 agreed).
 */
class CentreRoutes {
	static final int PAGE = 10;

	static void register(ApiServer s) {
		final Store st = s.store;

		// ------------------------------------------------------------------ profile

		s.route("UserCenter/index", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = target(st, r.s("suid"), me);
			if (u == null) return Req.err("0", "用户不存在");
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("sex", u.sex);
			data.put("fans_num", String.valueOf(st.where("follows", "fid", u.id).size()));
			data.put("nickname", u.nickname);
			data.put("mark", u.sign);
			data.put("lphotourl", u.photopath);
			Map<String, Object> m = Req.ok(data);
			m.put("type", u == me ? "1" : "2");
			m.put("has_follow", follows(st, me.id, u.id) ? "1" : "2");
			m.put("to_nickname", u == me ? "" : remarkOf(st, me.id, u.id));
			m.put("birth_tip", birthTip(u.child_birth, LocalDate.now()));
			String age = AccountRoutes.birthAge(u.child_birth, LocalDate.now());
			m.put("baby_age", age.isEmpty() ? "" : (u.baby_name.isEmpty() ? "" : u.baby_name + " ") + age);
			m.put("sex", u.sex);
			m.put("fans_nums", String.valueOf(st.where("follows", "fid", u.id).size()));
			m.put("focus_nums", String.valueOf(st.where("follows", "uid", u.id).size()));
			m.put("note_likes_nums", String.valueOf(likedNotes(st, u.id, me).size()));
			m.put("image_likes_nums", String.valueOf(likedNodes(st, u.id).size()));
			m.put("activity_likes_nums", String.valueOf(likedActivities(st, u.id).size()));
			m.put("yet_plans", String.valueOf(plans(st, u.id, "1").size()));
			m.put("notime_plans", String.valueOf(plans(st, u.id, "2").size()));
			m.put("score_url", r.server.url() + "UserCenter/score");
			m.put("show_tips", "0");
			m.put("info", "");
			return m;
		});

		// 我的积分 (a page; the app adds the tokens to the address)
		s.route("UserCenter/score", r -> {
			User me = r.user();
			if (me == null) return webPage("积分", "<p>请重新登录</p>");
			int notes = st.where("notes", "uid", me.id).size();
			int nodes = st.where("nodes", "uid", me.id).size();
			int comments = st.where("comments", "uid", me.id).size();
			int fans = st.where("follows", "fid", me.id).size();
			int score = notes * 10 + nodes * 2 + comments + fans * 5;
			return webPage("积分", "<h2>" + esc(me.nickname) + "的积分：" + score + "</h2>"
					+ "<p>玩记 " + notes + " × 10</p><p>图片 " + nodes + " × 2</p>"
					+ "<p>评论 " + comments + " × 1</p><p>粉丝 " + fans + " × 5</p>");
		});

		// ------------------------------------------------------------------ follows

		// 关注 / 取消关注: follow_status "1" following now, "2" not
		s.route("Follower/add_follower", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = st.userById(r.s("fuid"));
			if (u == null) return Req.err("0", "用户不存在");
			if (u == me) return Req.err("0", "不能关注自己");
			Map<String, Object> row = followRow(st, me.id, u.id);
			Map<String, Object> m;
			if (row != null) {
				st.table("follows").remove(row);
				m = Req.err("1", "已取消关注");
				m.put("follow_status", "2");
			} else {
				row = new LinkedHashMap<String, Object>();
				row.put("uid", me.id);
				row.put("fid", u.id);
				st.insert("follows", row);
				m = Req.err("1", "关注成功");
				m.put("follow_status", "1");
			}
			return m;
		});

		// ctype 1: whom suid follows; 2: suid's fans. has_follow: the caller to that user, "1"
		// following, "3" each other, "2" not
		s.route("UserCenter/get_follow_list", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = target(st, r.s("suid"), me);
			if (u == null) return Req.err("0", "用户不存在");
			boolean fans = "2".equals(r.s("ctype"));
			List<Map<String, Object>> rows = newestFirst(st.where("follows", fans ? "fid" : "uid", u.id));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> row : slice(rows, r)) {
				User o = st.userById(str(row.get(fans ? "uid" : "fid")));
				if (o == null) continue;
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("id", row.get("id"));
				f.put("has_follow", relation(st, me.id, o.id));
				f.put("user", brief(o));
				list.add(f);
			}
			Map<String, Object> m = Req.ok();
			m.put("ctype", fans ? "2" : "1");
			m.put("follow_list", list);
			return m;
		});

		// ------------------------------------------------------------------ relatives

		s.route("UserCenter/get_user_relative", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = target(st, r.s("uid"), me);
			if (u == null) return Req.err("0", "用户不存在");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : st.table("relatives")) {
				if (Store.same(row.get("uid"), u.id) || Store.same(row.get("rid"), u.id)) rows.add(row);
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> row : page(newestFirst(rows), r)) {
				boolean joined = !Store.same(row.get("rid"), u.id);
				User o = st.userById(str(row.get(joined ? "rid" : "uid")));
				if (o == null) continue;
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("rela_id", row.get("id"));
				f.put("id", o.id);
				f.put("nickname", o.nickname);
				String remark = remarkOf(st, me.id, o.id);
				if (remark.isEmpty() && me == u) remark = str(row.get(joined ? "nickname" : "to_nickname"));
				f.put("to_nickname", remark);
				f.put("spouse", row.get("spouse"));
				f.put("ctime", row.get("ctime"));
				putPhotos(f, o.photopath);
				Map<String, Object> child = new LinkedHashMap<String, Object>();
				child.put("baby_name", o.baby_name);
				child.put("child_birth", o.child_birth);
				child.put("child_sex", o.child_sex);
				f.put("child", child);
				list.add(f);
			}
			return Req.ok(list);
		});

		// 修改备注 of a relative
		s.route("UserCenter/editRemark", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			String fid = r.s("uid");
			if (!st.relativesOf(me.id).contains(fid)) return Req.err("0", "对方不是你的亲友");
			String remark = r.s("remark");
			if (remark.length() > 16) return Req.err("0", "备注不能超过16个字");
			Map<String, Object> row = null;
			for (Map<String, Object> x : st.where("remarks", "uid", me.id)) {
				if (Store.same(x.get("fid"), fid)) row = x;
			}
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				row.put("uid", me.id);
				row.put("fid", fid);
				st.insert("remarks", row);
			}
			row.put("remark", remark);
			return Req.err("1", "修改成功");
		});

		s.route("Invite/cancel_relative", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> row = st.find("relatives", "id", r.s("id"));
			if (row == null || !(Store.same(row.get("uid"), me.id) || Store.same(row.get("rid"), me.id))) {
				return Req.err("0", "亲友关系不存在");
			}
			st.table("relatives").remove(row);
			return Req.err("1", "删除成功");
		});

		// ------------------------------------------------------------------ likes

		s.route("UserCenter/get_likes_notes", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = target(st, r.s("suid"), me);
			if (u == null) return Req.err("0", "用户不存在");
			List<Map<String, Object>> notes = likedNotes(st, u.id, me);
			List<Map<String, Object>> pageRows = page(notes, r);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> n : pageRows) data.add(ChoiceRoutes.noteData(r.server, st, n, me));
			Map<String, Object> m = Req.ok(data);
			m.put("has_next", hasNext(notes, r));
			m.put("note_likes_nums", String.valueOf(notes.size()));
			return m;
		});

		// liked pictures; since_id = the like_id of the last one
		s.route("UserCenter/get_likes_list", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = target(st, r.s("suid"), me);
			if (u == null) return Req.err("0", "用户不存在");
			int count = num(r.s("count")) > 0 ? num(r.s("count")) : 20;
			List<Object> list = new ArrayList<Object>();
			List<Map<String, Object>> likes = likedNodes(st, u.id);
			for (Map<String, Object> like : likes) {
				if (!r.s("since_id").isEmpty() && num(like.get("id")) >= num(r.s("since_id"))) continue;
				if (list.size() >= count) break;
				Map<String, Object> node = st.find("nodes", "id", like.get("target_id"));
				Map<String, Object> n = nodeData(st, node, me);
				n.put("like_id", like.get("id"));
				list.add(n);
			}
			Map<String, Object> m = Req.ok();
			m.put("image_likes_nums", String.valueOf(likes.size()));
			m.put("likes_list", list);
			return m;
		});

		s.route("UserCenter/get_likes_activity", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = target(st, r.s("suid"), me);
			if (u == null) return Req.err("0", "用户不存在");
			List<Map<String, Object>> acts = likedActivities(st, u.id);
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> a : page(acts, r)) list.add(EventRoutes.listItem(st, a, me, lngLat(r.s("pos_num"))));
			Map<String, Object> m = Req.ok();
			m.put("has_next", hasNext(acts, r));
			m.put("activity_list", list);
			m.put("activity_likes_nums", String.valueOf(acts.size()));
			return m;
		});

		// ------------------------------------------------------------------ wish list

		// ctype 1: plans with a date or done; 2: plans still without a date
		s.route("UserCenter/get_plan", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = target(st, r.s("suid"), me);
			if (u == null) return Req.err("0", "用户不存在");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> p : slice(plans(st, u.id, "2".equals(r.s("ctype")) ? "2" : "1"), r)) {
				list.add(planData(st, p));
			}
			Map<String, Object> m = Req.ok();
			m.put("plan_list", list);
			m.put("yet_plans", String.valueOf(plans(st, u.id, "1").size()));
			m.put("notime_plans", String.valueOf(plans(st, u.id, "2").size()));
			return m;
		});

		// another user supports a wish; snum = the supporters now
		s.route("UserCenter/support_plan", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> p = st.find("plans", "id", r.s("plan_id"));
			if (p == null || !Store.same(p.get("uid"), r.s("suid"))) {
				Map<String, Object> m = Req.err("0", "心愿单不存在");
				m.put("snum", "0");
				return m;
			}
			List<String> sup = supporters(p);
			Map<String, Object> m;
			if (Store.same(p.get("uid"), me.id)) {
				m = Req.err("0", "不能支持自己的心愿单");
			} else if (sup.contains(me.id)) {
				m = Req.err("0", "你已经支持过了");
			} else {
				sup.add(me.id);
				Map<String, Object> scenic = scenic(st, p.get("scenic_id"));
				remind(st, str(p.get("uid")), me.id, "5", "支持了你的心愿单" + titleOf(scenic),
						str(p.get("uid")), str(p.get("id")), "plans:" + p.get("id") + ":" + me.id);
				m = Req.err("1", "支持成功");
			}
			m.put("snum", String.valueOf(sup.size()));
			return m;
		});

		// plan_time y-M-d; answers plan_data {plan_time, status, tip} and data = the plan id
		s.route("Scenic/set_plan_time", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> p = st.find("plans", "id", r.s("plan_id"));
			if (p == null || !Store.same(p.get("uid"), me.id)) return Req.err("0", "心愿单不存在");
			LocalDate day = day(r.s("plan_time"));
			if (day == null) return Req.err("0", "日期格式不正确");
			if (day.isBefore(LocalDate.now())) return Req.err("0", "不能早于今天");
			p.put("plan_time", day.toString());
			if (!"2".equals(str(p.get("status")))) p.remove("status");
			Map<String, Object> v = planData(st, p);
			Map<String, Object> pd = new LinkedHashMap<String, Object>();
			pd.put("plan_time", v.get("plan_time"));
			pd.put("status", v.get("status"));
			pd.put("tip", v.get("tip"));
			Map<String, Object> m = Req.err("1", "设置成功");
			m.put("data", str(p.get("id")));
			m.put("plan_data", pd);
			return m;
		});

		s.route("UserCenter/end_plan", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> p = st.find("plans", "id", r.s("plan_id"));
			if (p == null || !Store.same(p.get("uid"), me.id)) return Req.err("0", "心愿单不存在");
			p.put("status", "2");
			return Req.err("1", "心愿单已完成");
		});

		s.route("UserCenter/del_plan", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> p = st.find("plans", "id", r.s("plan_id"));
			if (p == null || !Store.same(p.get("uid"), me.id)) return Req.err("0", "心愿单不存在");
			st.table("plans").remove(p);
			return Req.err("1", "删除成功");
		});

		// ------------------------------------------------------------------ notes

		// 亲子时光: suid's notes the caller may see
		s.route("UserCenter/get_notes", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User u = target(st, r.s("suid"), me);
			if (u == null) return Req.err("0", "用户不存在");
			List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : newestFirst(st.where("notes", "uid", u.id))) {
				if (ChoiceRoutes.visible(st, n, me)) notes.add(n);
			}
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> n : slice(notes, r)) data.add(ChoiceRoutes.noteData(r.server, st, n, me));
			Map<String, Object> m = Req.ok(data);
			m.put("has_next", hasNext(notes, r));
			return m;
		});

		s.route("Publish/del_notes", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> n = st.find("notes", "id", r.s("notes_id"));
			if (n == null || !Store.same(n.get("uid"), me.id)) return Req.err("0", "玩记不存在");
			List<Object> nodeIds = new ArrayList<Object>();
			for (Map<String, Object> node : st.where("nodes", "notes_id", n.get("id"))) nodeIds.add(node.get("id"));
			st.table("nodes").removeIf(x -> Store.same(x.get("notes_id"), n.get("id")));
			st.table("likes").removeIf(x -> about(x, n.get("id"), nodeIds));
			st.table("comments").removeIf(x -> about(x, n.get("id"), nodeIds));
			st.table("notes").remove(n);
			return Req.err("1", "删除成功");
		});

		// 设为封面: pic_id = one of the note's pictures
		s.route("Publish/update_cover", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> n = st.find("notes", "id", r.s("id"));
			if (n == null || !Store.same(n.get("uid"), me.id)) return Req.err("0", "玩记不存在");
			Map<String, Object> node = st.find("nodes", "id", r.s("pic_id"));
			if (node == null || !Store.same(node.get("notes_id"), n.get("id"))) return Req.err("0", "图片不存在");
			n.put("cover", node.get("picpath"));
			return Req.err("1", "封面设置成功");
		});

		// ------------------------------------------------------------------ comments to me

		s.route("Trends/get_com_list", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : newestFirst(st.table("comments"))) {
				if (Store.same(c.get("uid"), me.id) || hidden(st, me.id, "comment", c.get("id"))) continue;
				if (Store.same(c.get("to_uid"), me.id) || me.id.equals(ownerOf(st, c))) rows.add(c);
			}
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> c : slice(rows, r)) {
				boolean node = "node".equals(str(c.get("kind")));
				Map<String, Object> nodeRow = node ? st.find("nodes", "id", c.get("target_id")) : null;
				Map<String, Object> note = st.find("notes", "id", node ? (nodeRow == null ? null : nodeRow.get("notes_id")) : c.get("target_id"));
				User from = st.userById(str(c.get("uid")));
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("id", c.get("id"));
				d.put("uid", me.id);
				d.put("puid", c.get("uid"));
				d.put("com_id", c.get("id"));
				d.put("aim_id", c.get("target_id"));
				d.put("ctype", node ? "2" : "1");
				d.put("ctime", c.get("ctime"));
				d.put("sizetime", sizetime(str(c.get("ctime"))));
				d.put("pre_tip", (Store.same(c.get("to_uid"), me.id) ? "回复了你：" : "评论了你：") + str(c.get("content")));
				d.put("notes_title", note == null ? "" : str(note.get("title")));
				d.put("new_tiaozhuan_id", note == null ? "" : str(note.get("id")));
				d.put("tiaozhuan_id", str(c.get("target_id")));
				d.put("puser", from == null ? null : brief(from));
				d.put("cover", coverObj(node ? (nodeRow == null ? "" : str(nodeRow.get("picpath"))) : cover(st, note)));
				Map<String, Object> comment = new LinkedHashMap<String, Object>();
				comment.put("id", c.get("id"));
				comment.put("content", c.get("content"));
				d.put("comment", comment);
				data.add(d);
			}
			readMessages(st, me.id, "comment");
			return Req.ok(data);
		});

		s.route("Trends/del_com_message", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			if (st.find("comments", "id", r.s("id")) == null) return Req.err("0", "评论不存在");
			hide(st, me.id, "comment", r.s("id"));
			return Req.err("1", "删除成功");
		});

		// ------------------------------------------------------------------ reminders

		s.route("Trends/get_notice_list", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			syncReminders(st, me);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> row : slice(newestFirst(st.where("reminders", "uid", me.id)), r)) {
				Map<String, Object> d = new LinkedHashMap<String, Object>(row);
				d.remove("src");
				d.put("is_read", Boolean.TRUE.equals(row.get("read")) ? "1" : "0");
				d.remove("read");
				d.put("sizetime", sizetime(str(row.get("ctime"))));
				User from = st.userById(str(row.get("puid")));
				d.put("puser", from == null ? null : brief(from));
				d.put("cover", coverObj(str(row.get("picpath"))));
				d.remove("picpath");
				data.add(d);
				row.put("read", Boolean.TRUE);
			}
			readMessages(st, me.id, "remind");
			return Req.ok(data);
		});

		s.route("Trends/del_notice_message", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> row = st.find("reminders", "id", r.s("id"));
			if (row == null || !Store.same(row.get("uid"), me.id)) return Req.err("0", "提醒不存在");
			st.table("reminders").remove(row);
			return Req.err("1", "删除成功");
		});

		s.route("Trends/agree_apply", r -> apply(st, r, true));
		s.route("Trends/refuse_apply", r -> apply(st, r, false));

		// ------------------------------------------------------------------ notices

		s.route("Inform/get_inform_list", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if (st.seed.has("informs")) {
				for (JsonElement e : st.seed.getAsJsonArray("informs")) {
					JsonObject o = e.getAsJsonObject();
					if (hidden(st, me.id, "inform", str(o, "id"))) continue;
					Map<String, Object> d = new LinkedHashMap<String, Object>();
					d.put("id", str(o, "id"));
					d.put("itype", str(o, "itype"));
					d.put("url", absolute(r, str(o, "url")));
					d.put("aim_type", str(o, "aim_type"));
					d.put("aim_id", str(o, "aim_id"));
					d.put("desn", str(o, "desn"));
					d.put("ctime", str(o, "ctime"));
					d.put("sizetime", sizetime(str(o, "ctime")));
					Map<String, Object> user = new LinkedHashMap<String, Object>();
					user.put("nickname", str(o, "nickname"));
					user.put("ophotourl", absolute(r, str(o, "photo")));
					user.put("lphotourl", absolute(r, str(o, "photo")));
					d.put("user", user);
					if (!str(o, "picpath").isEmpty()) {
						Map<String, Object> c = new LinkedHashMap<String, Object>();
						c.put("picpath", absolute(r, str(o, "picpath")));
						d.put("cover", c);
					}
					rows.add(d);
				}
			}
			return Req.ok(new ArrayList<Object>(slice(newestFirst(rows), r)));
		});

		s.route("Inform/del_inform", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			hide(st, me.id, "inform", r.s("id"));
			return Req.err("1", "删除成功");
		});

		// ------------------------------------------------------------------ private messages

		// one row per partner: the latest message and how many of his I have not read
		s.route("Message/get_message_group", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Map<String, Object>> latest = new LinkedHashMap<String, Map<String, Object>>();
			Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
			for (Map<String, Object> sms : newestFirst(st.table("sms"))) {
				boolean out = Store.same(sms.get("from_uid"), me.id);
				if (!out && !Store.same(sms.get("to_uid"), me.id)) continue;
				String other = str(sms.get(out ? "to_uid" : "from_uid"));
				if (!latest.containsKey(other)) latest.put(other, sms);
				if (!out && !Boolean.TRUE.equals(sms.get("read"))) {
					unread.put(other, (unread.containsKey(other) ? unread.get(other) : 0) + 1);
				}
			}
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Map<String, Object>> e : latest.entrySet()) {
				User o = st.userById(e.getKey());
				if (o == null) continue;
				Map<String, Object> g = new LinkedHashMap<String, Object>();
				g.put("id", e.getValue().get("id"));
				g.put("message", e.getValue().get("content"));
				g.put("sizetime", sizetime(str(e.getValue().get("ctime"))));
				g.put("unread_num", String.valueOf(unread.containsKey(o.id) ? unread.get(o.id) : 0));
				g.put("user", brief(o));
				groups.add(g);
			}
			return Req.ok(new ArrayList<Object>(slice(groups, r)));
		});

		// whom I can write to: those I follow, my fans and my relatives
		s.route("Message/get_call_list", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Set<String> ids = new LinkedHashSet<String>();
			for (Map<String, Object> f : newestFirst(st.where("follows", "uid", me.id))) ids.add(str(f.get("fid")));
			for (Map<String, Object> f : newestFirst(st.where("follows", "fid", me.id))) ids.add(str(f.get("uid")));
			ids.addAll(st.relativesOf(me.id));
			ids.remove(me.id);
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (String id : ids) {
				User o = st.userById(id);
				if (o != null) users.add(brief(o));
			}
			Map<String, Object> m = Req.ok();
			m.put("data", new ArrayList<Object>(page(users, r)));
			return m;
		});

		// the talk with id: the newest PAGE messages older than since_id, oldest first
		s.route("Message/get_message_list", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User o = st.userById(r.s("id"));
			List<Map<String, Object>> talk = new ArrayList<Map<String, Object>>();
			if (o != null) {
				for (Map<String, Object> sms : newestFirst(st.table("sms"))) {
					if (!between(sms, me.id, o.id)) continue;
					if (!r.s("since_id").isEmpty() && num(sms.get("id")) >= num(r.s("since_id"))) continue;
					if (talk.size() < PAGE) talk.add(sms);
					if (Store.same(sms.get("to_uid"), me.id)) sms.put("read", Boolean.TRUE);
				}
			}
			Collections.reverse(talk);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> sms : talk) data.add(chat(st, sms));
			Map<String, Object> m = Req.ok(data);
			Map<String, Object> user = o != null ? brief(o) : new LinkedHashMap<String, Object>();
			if (o == null) user.put("nickname", "系统消息");
			m.put("user", user);
			readMessages(st, me.id, "sms");
			return m;
		});

		s.route("Message/add_message", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User o = st.userById(r.s("id"));
			if (o == null) return Req.err("0", "用户不存在");
			if (o == me) return Req.err("0", "不能给自己发私信");
			String text = r.s("message");
			if (text.isEmpty()) return Req.err("0", "内容不能为空");
			Map<String, Object> sms = new LinkedHashMap<String, Object>();
			sms.put("from_uid", me.id);
			sms.put("to_uid", o.id);
			sms.put("content", text);
			st.insert("sms", sms);
			message(st, o.id, "sms");
			Map<String, Object> m = Req.err("1", "发送成功");
			m.put("data", chat(st, sms));
			return m;
		});
	}

	// ------------------------------------------------------------------ helpers

	/** suid/uid as sent ("" or "null" = the caller). */
	static User target(Store st, String id, User me) {
		if (id == null || id.isEmpty() || "null".equals(id)) return me;
		return st.userById(id);
	}

	/** has_follow of the caller to o: "1" following, "3" each other, "2" not, "" himself. */
	static String relation(Store st, String me, String o) {
		if (me.equals(o)) return "";
		if (!follows(st, me, o)) return "2";
		return follows(st, o, me) ? "3" : "1";
	}

	static String remarkOf(Store st, String uid, String fid) {
		for (Map<String, Object> x : st.where("remarks", "uid", uid)) {
			if (Store.same(x.get("fid"), fid)) return str(x.get("remark"));
		}
		return "";
	}

	/** id, nickname and the avatar under each size name the beans read. */
	static Map<String, Object> brief(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("nickname", u.nickname);
		putPhotos(m, u.photopath);
		return m;
	}

	static void putPhotos(Map<String, Object> m, String path) {
		m.put("lphotourl", path);
		m.put("mphotourl", path);
		m.put("sphotourl", path);
		m.put("ophotourl", path);
	}

	static Map<String, Object> coverObj(String path) {
		if (path == null || path.isEmpty()) return null;
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("picpath", path);
		c.put("opicpath", path);
		c.put("lpicpath", path);
		c.put("mpicpath", path);
		c.put("spicpath", path);
		return c;
	}

	/** The notes uid liked that the viewer may see, newest like first. */
	static List<Map<String, Object>> likedNotes(Store st, String uid, User viewer) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : newestFirst(st.where("likes", "uid", uid))) {
			if (!"notes".equals(str(l.get("kind")))) continue;
			Map<String, Object> n = st.find("notes", "id", l.get("target_id"));
			if (n != null && ChoiceRoutes.visible(st, n, viewer)) out.add(n);
		}
		return out;
	}

	/** uid's likes of pictures that still exist, newest first. */
	static List<Map<String, Object>> likedNodes(Store st, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : newestFirst(st.where("likes", "uid", uid))) {
			if ("node".equals(str(l.get("kind"))) && st.find("nodes", "id", l.get("target_id")) != null) out.add(l);
		}
		return out;
	}

	/** The events uid liked (EventRoutes' events), newest like first. */
	static List<Map<String, Object>> likedActivities(Store st, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : newestFirst(st.where("likes", "uid", uid))) {
			if (!"activity".equals(str(l.get("kind")))) continue;
			Map<String, Object> a = EventRoutes.activity(st, l.get("target_id"));
			if (a != null) out.add(a);
		}
		return out;
	}

	static String titleOf(Map<String, Object> scenic) {
		return scenic == null ? "" : "《" + str(scenic.get("title")) + "》";
	}

	/** A picture as choiceness.bean.detailbeen.NodeList (and PhotoList). */
	static Map<String, Object> nodeData(Store st, Map<String, Object> node, User viewer) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		String path = str(node.get("picpath"));
		d.put("id", str(node.get("id")));
		d.put("notes_id", str(node.get("notes_id")));
		d.put("picpath", path);
		d.put("lpicpath", path);
		d.put("mpicpath", path);
		d.put("spicpath", path);
		d.put("desn", str(node.get("desn")));
		d.put("like_num", String.valueOf(ChoiceRoutes.likeCount(st, "node", node.get("id"))));
		d.put("comment_num", String.valueOf(ChoiceRoutes.commentCount(st, "node", node.get("id"))));
		d.put("has_love", viewer != null && likeRow(st, viewer.id, "node", node.get("id")) != null ? "true" : "false");
		d.put("status", "1");
		d.put("fenxiang_url", "");
		return d;
	}

	/** uid's plans of a list: "1" dated or done, "2" without a date; newest first. */
	static List<Map<String, Object>> plans(Store st, String uid, String ctype) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : newestFirst(st.where("plans", "uid", uid))) {
			boolean undated = "4".equals(planStatus(p));
			if (undated == "2".equals(ctype)) out.add(p);
		}
		return out;
	}

	/** "2" done, "4" no date yet, "1" the day is ahead (or today), "3" the day has passed. */
	static String planStatus(Map<String, Object> p) {
		if ("2".equals(str(p.get("status")))) return "2";
		LocalDate day = day(str(p.get("plan_time")));
		if (day == null) return "4";
		return day.isBefore(LocalDate.now()) ? "3" : "1";
	}

	/** PlanList: id, plan_time, status, snum, tip (days to go, or how long ago), ctime, scenic. */
	static Map<String, Object> planData(Store st, Map<String, Object> p) {
		String status = planStatus(p);
		LocalDate day = day(str(p.get("plan_time")));
		String tip = "";
		if ("1".equals(status)) {
			tip = String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), day));
		} else if ("3".equals(status)) {
			tip = "已过" + ChronoUnit.DAYS.between(day, LocalDate.now()) + "天";
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("id", str(p.get("id")));
		d.put("plan_time", day == null ? "" : day.toString());
		d.put("status", status);
		d.put("snum", String.valueOf(supporters(p).size()));
		d.put("tip", tip);
		d.put("ctime", str(p.get("ctime")));
		Map<String, Object> s = scenic(st, p.get("scenic_id"));
		Map<String, Object> sc = new LinkedHashMap<String, Object>();
		sc.put("id", str(p.get("scenic_id")));
		sc.put("title", s == null ? "" : str(s.get("title")));
		sc.put("picpath", s == null ? "" : str(s.get("picpath")));
		d.put("scenic", sc);
		return d;
	}

	/** The plan's "supports" list of user ids (made on first use). */
	@SuppressWarnings("unchecked")
	static List<String> supporters(Map<String, Object> p) {
		Object s = p.get("supports");
		if (!(s instanceof List)) {
			List<String> l = new ArrayList<String>();
			if (s != null && !str(s).isEmpty()) {
				for (String x : str(s).split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
			}
			p.put("supports", l);
			return l;
		}
		return (List<String>) s;
	}

	/** yyyy-M-d (or yyyy-MM-dd[ time]) → a day, else null. */
	static LocalDate day(String s) {
		if (s == null || s.trim().isEmpty()) return null;
		String[] ymd = s.trim().split("[ T]")[0].split("-");
		if (ymd.length != 3) return null;
		try {
			return LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** "宝宝的生日还有N天" within a month of the baby's birthday, else "". */
	static String birthTip(String birth, LocalDate today) {
		LocalDate b = day(birth);
		if (b == null || b.isAfter(today)) return "";
		LocalDate next = b.withYear(today.getYear());
		if (next.isBefore(today)) next = next.plusYears(1);
		long days = ChronoUnit.DAYS.between(today, next);
		if (days == 0) return "今天是宝宝的生日";
		return days <= 30 ? "宝宝的生日还有" + days + "天" : "";
	}

	/** The owner of what a comment is about (a note or a picture). */
	static String ownerOf(Store st, Map<String, Object> c) {
		Map<String, Object> t = st.find("node".equals(str(c.get("kind"))) ? "nodes" : "notes", "id", c.get("target_id"));
		return t == null ? null : str(t.get("uid"));
	}

	/** A like or comment of the note id or one of its pictures. */
	static boolean about(Map<String, Object> x, Object noteId, List<Object> nodeIds) {
		String kind = str(x.get("kind"));
		if ("notes".equals(kind)) return Store.same(x.get("target_id"), noteId);
		if ("node".equals(kind)) {
			for (Object id : nodeIds) if (Store.same(x.get("target_id"), id)) return true;
		}
		return false;
	}

	static boolean hidden(Store st, String uid, String kind, Object id) {
		for (Map<String, Object> h : st.where("hidden", "uid", uid)) {
			if (kind.equals(h.get("kind")) && Store.same(h.get("target_id"), id)) return true;
		}
		return false;
	}

	static void hide(Store st, String uid, String kind, String id) {
		if (hidden(st, uid, kind, id)) return;
		Map<String, Object> h = new LinkedHashMap<String, Object>();
		h.put("uid", uid);
		h.put("kind", kind);
		h.put("target_id", id);
		st.insert("hidden", h);
	}

	/** An unread row of "messages" (what Index/get_trends tells of). */
	static void message(Store st, String to, String kind) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("to_uid", to);
		m.put("kind", kind);
		m.put("read", Boolean.FALSE);
		st.insert("messages", m);
	}

	static void readMessages(Store st, String uid, String kind) {
		for (Map<String, Object> m : st.where("messages", "to_uid", uid)) {
			if (kind.equals(m.get("kind"))) m.put("read", Boolean.TRUE);
		}
	}

	/** Adds a reminder unless one for src exists. */
	static void remind(Store st, String to, String from, String ctype, String desn, String tiaozhuan, String aim,
			String src) {
		if (to.equals(from) || st.find("reminders", "src", src) != null) return;
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("uid", to);
		row.put("puid", from);
		row.put("is_system", "0");
		row.put("ctype", ctype);
		row.put("desn", desn);
		row.put("tiaozhuan_id", tiaozhuan);
		row.put("aim_id", aim);
		row.put("faim_id", "");
		row.put("apply_type", "8".equals(ctype) ? "1" : "");
		row.put("is_delete", "0");
		row.put("src", src);
		st.insert("reminders", row);
		message(st, to, "remind");
	}

	/** Reminders for what others did to the user's content and account since the last look. */
	static void syncReminders(Store st, User me) {
		for (Map<String, Object> l : st.table("likes")) {
			String kind = str(l.get("kind"));
			Map<String, Object> t = "notes".equals(kind) ? st.find("notes", "id", l.get("target_id"))
					: "node".equals(kind) ? st.find("nodes", "id", l.get("target_id")) : null;
			if (t == null || !Store.same(t.get("uid"), me.id)) continue;
			boolean note = "notes".equals(kind);
			Map<String, Object> n = note ? t : st.find("notes", "id", t.get("notes_id"));
			String title = n == null ? "" : "《" + str(n.get("title")) + "》";
			int before = st.table("reminders").size();
			remind(st, me.id, str(l.get("uid")), note ? "1" : "2", (note ? "喜欢了你的玩记" : "喜欢了你的图片") + title,
					n == null ? "" : str(n.get("id")), str(l.get("target_id")), "likes:" + l.get("id"));
			if (st.table("reminders").size() > before) {
				Map<String, Object> row = st.table("reminders").get(st.table("reminders").size() - 1);
				row.put("picpath", note ? cover(st, t) : str(t.get("picpath")));
			}
		}
		for (Map<String, Object> f : st.where("follows", "fid", me.id)) {
			remind(st, me.id, str(f.get("uid")), "3", "关注了你", str(f.get("uid")), str(f.get("uid")),
					"follows:" + f.get("id"));
		}
		for (Map<String, Object> rel : st.where("relatives", "uid", me.id)) {
			String name = str(rel.get("nickname"));
			remind(st, me.id, str(rel.get("rid")), "8", "通过邀请码成为你的亲友" + (name.isEmpty() ? "" : "（" + name + "）"),
					str(rel.get("rid")), str(rel.get("id")), "relatives:" + rel.get("id"));
		}
	}

	/** agree_apply / refuse_apply of a ctype-8 reminder: refusing ends the relation. */
	static Map<String, Object> apply(Store st, Req r, boolean agree) {
		User me = r.user();
		if (me == null) return Req.needLogin();
		Map<String, Object> row = st.find("reminders", "id", r.s("id"));
		if (row == null || !Store.same(row.get("uid"), me.id) || !"8".equals(row.get("ctype"))) {
			return Req.err("0", "申请不存在");
		}
		if (!"1".equals(row.get("apply_type"))) {
			Map<String, Object> m = Req.err("0", "该申请已处理");
			m.put("apply_type", row.get("apply_type"));
			return m;
		}
		Map<String, Object> rel = st.find("relatives", "id", row.get("aim_id"));
		if (agree) {
			if (rel == null) return Req.err("0", "对方已不是你的亲友");
			row.put("apply_type", "3");
		} else {
			if (rel != null) st.table("relatives").remove(rel);
			row.put("apply_type", "2");
		}
		Map<String, Object> m = Req.err("1", agree ? "已同意" : "已拒绝");
		m.put("apply_type", row.get("apply_type"));
		return m;
	}

	/** ChatMsgEntity: id, uid (the sender), to_uid, message, ctime, sizetime, nickname, lphotourl. */
	static Map<String, Object> chat(Store st, Map<String, Object> sms) {
		User from = st.userById(str(sms.get("from_uid")));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("id", str(sms.get("id")));
		d.put("uid", str(sms.get("from_uid")));
		d.put("to_uid", str(sms.get("to_uid")));
		d.put("message", str(sms.get("content")));
		d.put("ctime", str(sms.get("ctime")));
		d.put("sizetime", sizetime(str(sms.get("ctime"))));
		d.put("nickname", from == null ? "" : from.nickname);
		d.put("lphotourl", from == null ? "" : from.photopath);
		return d;
	}

	static boolean between(Map<String, Object> sms, String a, String b) {
		return (Store.same(sms.get("from_uid"), a) && Store.same(sms.get("to_uid"), b))
				|| (Store.same(sms.get("from_uid"), b) && Store.same(sms.get("to_uid"), a));
	}

	/** "刚刚", "N分钟前", "N小时前", else "MM-dd HH:mm". */
	static String sizetime(String ctime) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ctime);
			long s = (System.currentTimeMillis() - d.getTime()) / 1000;
			if (s < 60) return "刚刚";
			if (s < 3600) return s / 60 + "分钟前";
			if (s < 86400) return s / 3600 + "小时前";
			return new SimpleDateFormat("MM-dd HH:mm").format(d);
		} catch (ParseException | RuntimeException e) {
			return ctime == null ? "" : ctime;
		}
	}

	// ------------------------------------------------------------------ lists

	/** The rows after since_id when given, else the page. */
	static <T extends Map<String, Object>> List<T> slice(List<T> rows, Req r) {
		String since = r.s("since_id");
		if (since.isEmpty()) return page(rows, r);
		List<T> out = new ArrayList<T>();
		for (T row : rows) {
			if (num(row.get("id")) < num(since) && out.size() < PAGE) out.add(row);
		}
		return out;
	}

	static boolean hasNext(List<Map<String, Object>> rows, Req r) {
		String since = r.s("since_id");
		if (since.isEmpty()) return Math.max(1, num(r.s("page"))) * PAGE < rows.size();
		int after = 0;
		for (Map<String, Object> row : rows) if (num(row.get("id")) < num(since)) after++;
		return after > PAGE;
	}
}
