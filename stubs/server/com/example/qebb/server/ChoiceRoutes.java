// Stand-in for the app's API server (which can't be had): the 精选 area's routes.
package com.example.qebb.server;

import static com.example.qebb.server.Replies.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The 精选 tab and the note pages: Choice/{get_choice_index, get_notes_list, get_user_list,
 * get_zt_more}, Topic/{topic_detail, share}, Notes/{get_notes_list, notes_detail, get_lover_list,
 * share}, Scenic/get_follow_notes, Follower/get_relative_notes, Notesmotion/{notes_like,
 * notes_comment}, NodeMotion/{node_like, note_comment, node_comment}. Also the note row
 * ({@link #noteData}) and the visibility rule ({@link #visible}) every list of notes uses.
 * <p>
 * Notes, their pictures, likes, comments and follows come from the shared tables ("notes",
 * "nodes", "likes", "comments", "follows"); banners ("choice_pics") and topics ("topics") from
 * the seed. Picked notes are the public notes with the most likes; experts are the users with the
 * most public notes.
 * <p>
 * Codes: "1" success, "4004" invalid tokens, "0" a refused request, "2029" no more rows,
 * "4031" the user follows nobody (recommended users in push_data), "4036" no search result.
 */
class ChoiceRoutes {
	static final int PAGE = 10;

	static void register(ApiServer s) {
		final Store st = s.store;

		// 精选首页: banners and the first rows of topics, picked notes and experts
		s.route("Choice/get_choice_index", r -> {
			User me = r.user();
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			Map<String, Object> m = Req.ok();
			List<Map<String, Object>> pics = seedList(st, "choice_pics");
			for (Map<String, Object> p : pics) {
				p.put("url", absolute(r, str(p.get("url"))));
				p.put("fenxiang_url", absolute(r, str(p.get("fenxiang_url"))));
			}
			m.put("choice_pics", pics);
			m.put("choice_zhuanti", first(topicRows(st, r), 3));
			m.put("choice_notes", first(pickedNotes(st, me), 4));
			m.put("choice_user", first(experts(st, me), 3));
			return m;
		});

		// 有趣笔记 (no tokens): picked notes by page
		s.route("Choice/get_notes_list", r -> {
			Map<String, Object> m = Req.ok();
			List<Map<String, Object>> rows = page(pickedNotes(st, r.user()), r);
			m.put("choice_notes", rows);
			m.put("has_next", hasNext(pickedNotes(st, r.user()), r));
			return m;
		});

		// 推荐达人: experts by page
		s.route("Choice/get_user_list", r -> {
			User me = r.user();
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			List<Map<String, Object>> all = experts(st, me);
			Map<String, Object> m = Req.ok();
			m.put("choice_user", page(all, r));
			m.put("has_next", hasNext(all, r));
			return m;
		});

		// 精选专题 (no tokens): topics by sorts, since_id = the last row's sorts
		s.route("Choice/get_zt_more", r -> {
			List<Map<String, Object>> all = topicRows(st, r);
			if (!r.s("since_id").isEmpty()) {
				int since = num(r.s("since_id"));
				List<Map<String, Object>> older = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : all) {
					if (num(t.get("sorts")) < since) older.add(t);
				}
				all = older;
			}
			Map<String, Object> m = Req.ok();
			m.put("choice_zhuanti", first(all, PAGE));
			m.put("has_next", all.size() > PAGE);
			return m;
		});

		// 专题详情: ctype "1" places (sublist of SubList, push_list of other topics), else notes
		s.route("Topic/topic_detail", r -> {
			User me = r.user();
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			Map<String, Object> t = seedRow(st, "topics", r.s("id"));
			if (t == null) return Req.err("0", "专题不存在");
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "id", "title", "subtitle", "desn", "ctype", "sorts" }) {
				data.put(k, str(t.get(k)));
			}
			String pic = str(t.get("picpath"));
			data.put("pic", pic);
			data.put("opicpath", pic);
			data.put("lpicpath", pic);
			data.put("mpicpath", pic);
			data.put("spicpath", pic);
			data.put("fenxiang_url", r.server.url() + "Topic/share?id=" + str(t.get("id")));
			data.put("scan_num", String.valueOf(bump(st, t)));
			Map<String, Object> m = Req.ok();
			List<Map<String, Object>> sub = new ArrayList<Map<String, Object>>();
			if ("1".equals(str(t.get("ctype")))) {
				for (Object o : list(t.get("places"))) {
					sub.add(placeRow(st, me, asMap(o)));
				}
				List<Map<String, Object>> push = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> other : topicRows(st, r)) {
					if (!Store.same(other.get("id"), t.get("id"))) push.add(other);
				}
				m.put("push_list", first(push, 3));
			} else {
				for (Map<String, Object> n : visibleNotes(st, me)) {
					if (Store.same(n.get("cid"), t.get("cid"))) sub.add(noteData(r.server, st, n, me));
				}
			}
			data.put("sublist", sub);
			m.put("data", data);
			return m;
		});

		s.route("Topic/share", r -> {
			Map<String, Object> t = seedRow(st, "topics", r.s("id"));
			if (t == null) return new Served("no topic".getBytes("UTF-8"), "text/plain; charset=utf-8", 404);
			return webPage(str(t.get("title")), "<h1>" + esc(str(t.get("title"))) + "</h1><p>" + esc(str(t.get("desn"))) + "</p>");
		});

		// 最新玩记: every note the user may see, newest first
		s.route("Notes/get_notes_list", r -> {
			User me = r.user();
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			return notesPage(r.server, st, me, visibleNotes(st, me), r.s("since_id"), "1");
		});

		// 关注的人的玩记; nobody followed → 4031 with recommended users
		s.route("Scenic/get_follow_notes", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			List<String> followed = new ArrayList<String>();
			for (Map<String, Object> f : st.where("follows", "uid", me.id)) {
				followed.add(str(f.get("fid")));
			}
			if (followed.isEmpty()) {
				Map<String, Object> m = Req.err("4031", "您还没有关注任何人");
				m.put("data", new ArrayList<Object>());
				m.put("push_data", first(experts(st, me), PAGE));
				m.put("has_next", false);
				return m;
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : visibleNotes(st, me)) {
				if (followed.contains(str(n.get("uid")))) rows.add(n);
			}
			return notesPage(r.server, st, me, rows, r.s("since_id"), "1");
		});

		// 亲友的玩记
		s.route("Follower/get_relative_notes", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			List<String> rel = st.relativesOf(me.id);
			if (rel.isEmpty()) {
				Map<String, Object> m = Req.err("4031", "您还没有亲友");
				m.put("data", new ArrayList<Object>());
				m.put("push_data", new ArrayList<Object>());
				m.put("has_next", false);
				return m;
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : visibleNotes(st, me)) {
				if (rel.contains(str(n.get("uid")))) rows.add(n);
			}
			return notesPage(r.server, st, me, rows, r.s("since_id"), "1");
		});

		// 玩记详情: ReturnInfo.data = {notes, user, love_user, nodelist, comment_list, total, ...}
		s.route("Notes/notes_detail", r -> {
			User me = r.user();
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			Map<String, Object> n = st.find("notes", "id", r.s("since_id"));
			if (n == null || !visible(st, n, me)) return Req.err("0", "该玩记不存在");
			User author = st.userById(str(n.get("uid")));
			Map<String, Object> notes = new LinkedHashMap<String, Object>();
			notes.put("id", str(n.get("id")));
			notes.put("uid", str(n.get("uid")));
			notes.put("title", str(n.get("title")));
			notes.put("desn", str(n.get("desn")));
			notes.put("cover", str(n.get("cover")));
			notes.put("ctime", str(n.get("ctime")));
			notes.put("play_time", str(n.get("play_time")));
			notes.put("like_num", String.valueOf(likeCount(st, "notes", n.get("id"))));
			notes.put("comment_num", String.valueOf(commentCount(st, "notes", n.get("id"))));
			notes.put("pic_num", String.valueOf(st.where("nodes", "notes_id", n.get("id")).size()));
			notes.put("has_love", String.valueOf(liked(st, me, "notes", n.get("id"))));
			notes.put("permit_type", permitType(n));
			notes.put("fenxiang_url", shareUrl(r.server, n));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("notes", notes);
			data.put("user", userObj(st, author, me));
			List<Map<String, Object>> lovers = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : newestFirst(likesOf(st, "notes", n.get("id")))) {
				User u = st.userById(str(l.get("uid")));
				if (u == null) continue;
				Map<String, Object> lu = new LinkedHashMap<String, Object>();
				lu.put("id", u.id);
				lu.put("nickname", u.nickname);
				lu.put("sphotourl", u.photopath);
				lovers.add(lu);
			}
			data.put("love_user", lovers);
			List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> node : byIdAsc(st.where("nodes", "notes_id", n.get("id")))) {
				nodes.add(nodeObj(st, node, me, shareUrl(r.server, n)));
			}
			data.put("nodelist", nodes);
			List<Map<String, Object>> comments = commentsOf(st, "notes", n.get("id"));
			data.put("comment_list", first(commentRows(st, comments), 2));
			data.put("total", String.valueOf(comments.size()));
			if (!str(n.get("cid")).isEmpty()) {
				Map<String, Object> cate = new LinkedHashMap<String, Object>();
				cate.put("id", str(n.get("cid")));
				cate.put("cname", str(n.get("cname")));
				data.put("cate_data", cate);
			}
			Map<String, Object> scenic = scenicObj(st, n);
			if (scenic != null) data.put("scenic", scenic);
			data.put("has_scenic_permit", scenic != null && scenicPermit(st, n));
			data.put("sizetime", str(n.get("play_time")).isEmpty() ? str(n.get("ctime")) : str(n.get("play_time")));
			return Req.ok(data);
		});

		s.route("Notes/share", r -> {
			Map<String, Object> n = st.find("notes", "id", r.s("id"));
			if (n == null || !"1".equals(permitType(n))) {
				return new Served("no note".getBytes("UTF-8"), "text/plain; charset=utf-8", 404);
			}
			return webPage(str(n.get("title")), "<h1>" + esc(str(n.get("title"))) + "</h1><p>" + esc(str(n.get("desn"))) + "</p>");
		});

		// 赞过的人: since_id = the last row's since_id (the like's id)
		s.route("Notes/get_lover_list", r -> {
			User me = r.user();
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			Map<String, Object> n = st.find("notes", "id", r.s("notes_id"));
			if (n == null) return Req.err("0", "该玩记不存在");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			int since = r.s("since_id").isEmpty() ? Integer.MAX_VALUE : num(r.s("since_id"));
			for (Map<String, Object> l : newestFirst(likesOf(st, "notes", n.get("id")))) {
				User u = st.userById(str(l.get("uid")));
				if (u == null || num(l.get("id")) >= since) continue;
				Map<String, Object> z = expertRow(st, u, me);
				z.put("since_id", str(l.get("id")));
				rows.add(z);
			}
			Map<String, Object> m = Req.ok(first(rows, PAGE));
			m.put("is_search", "1");
			return m;
		});

		// 赞/取消赞玩记: like_status "2" liked, "1" not
		s.route("Notesmotion/notes_like", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> n = st.find("notes", "id", r.s("notes_id"));
			if (n == null) return Req.err("0", "该玩记不存在");
			boolean now = toggleLike(st, me, "notes", n.get("id"));
			int num = likeCount(st, "notes", n.get("id"));
			n.put("like_num", String.valueOf(num));
			Map<String, Object> m = Req.err("1", now ? "点赞成功" : "已取消点赞");
			m.put("like_status", now ? "2" : "1");
			m.put("like_num", String.valueOf(num));
			return m;
		});

		// 赞/取消赞图片
		s.route("NodeMotion/node_like", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			Map<String, Object> node = st.find("nodes", "id", r.s("id"));
			if (node == null) return Req.err("0", "该图片不存在");
			boolean now = toggleLike(st, me, "node", node.get("id"));
			int num = likeCount(st, "node", node.get("id"));
			node.put("like_num", String.valueOf(num));
			Map<String, Object> m = Req.err("1", now ? "点赞成功" : "已取消点赞");
			m.put("like_status", now ? "2" : "1");
			m.put("like_num", String.valueOf(num));
			return m;
		});

		// 玩记的评论: newest first, since_id = the last comment's id
		s.route("NodeMotion/note_comment", r -> {
			User me = r.user();
			if (me == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			Map<String, Object> n = st.find("notes", "id", r.s("id"));
			if (n == null) return Req.err("0", "该玩记不存在");
			return commentReply(st, "notes", n.get("id"), str(n.get("desn")), str(n.get("id")), r.s("since_id"));
		});

		// 图片的评论 (no tokens)
		s.route("NodeMotion/node_comment", r -> {
			Map<String, Object> node = st.find("nodes", "id", r.s("id"));
			if (node == null) return Req.err("0", "该图片不存在");
			return commentReply(st, "node", node.get("id"), str(node.get("desn")), str(node.get("notes_id")),
					r.s("since_id"));
		});

		// 发表评论或回复 (to_uid): ctype "1" a note, "2" a picture; commentList = the new comment
		s.route("Notesmotion/notes_comment", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			String kind = "2".equals(r.s("ctype")) ? "node" : "notes";
			Map<String, Object> target = st.find(kind.equals("node") ? "nodes" : "notes", "id", r.s("notes_id"));
			if (target == null) return Req.err("0", "评论的内容不存在");
			String desn = r.s("desn");
			if (desn.isEmpty()) return Req.err("0", "评论内容不能为空");
			String toUid = r.s("to_uid");
			if (!toUid.isEmpty() && st.userById(toUid) == null) return Req.err("0", "回复的用户不存在");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("uid", me.id);
			row.put("kind", kind);
			row.put("target_id", str(target.get("id")));
			row.put("content", desn);
			row.put("to_uid", toUid);
			st.insert("comments", row);
			target.put("comment_num", String.valueOf(commentCount(st, kind, target.get("id"))));
			// lights the new-activity tip of the owner and of the one replied to (Trends/get_com_list reads it)
			String owner = str(target.get("uid"));
			if (!owner.equals(me.id)) CentreRoutes.message(st, owner, "comment");
			if (!toUid.isEmpty() && !toUid.equals(me.id) && !toUid.equals(owner)) CentreRoutes.message(st, toUid, "comment");
			Map<String, Object> m = Req.err("1", "评论成功");
			m.put("commentList", commentRow(st, row));
			m.put("forward_id", kind.equals("node") ? str(target.get("notes_id")) : str(target.get("id")));
			return m;
		});
	}

	// ------------------------------------------------------------------ notes

	/** Notes the viewer may see (is_public "1" or empty: all; "2": the author's relatives; own always), newest first. */
	static List<Map<String, Object>> visibleNotes(Store st, User me) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : st.table("notes")) {
			if (visible(st, n, me)) out.add(n);
		}
		return newestFirst(out);
	}

	static boolean visible(Store st, Map<String, Object> n, User me) {
		String p = str(n.get("is_public"));
		if (me != null && Store.same(n.get("uid"), me.id)) return true;
		if (p.isEmpty() || "1".equals(p)) return true;
		return "2".equals(p) && me != null && st.relativesOf(me.id).contains(str(n.get("uid")));
	}

	/** The app's permit_type: "3" relatives only, "4" the author only, "1" everyone. */
	static String permitType(Map<String, Object> n) {
		String p = str(n.get("is_public"));
		return "2".equals(p) ? "3" : "3".equals(p) ? "4" : "1";
	}

	/** A NoteList page: notes older than since_id (a note id), PAGE at most; "2029" when a later page is empty. */
	static Map<String, Object> notesPage(ApiServer server, Store st, User me, List<Map<String, Object>> notes, String sinceId, String code) {
		List<Map<String, Object>> rest = new ArrayList<Map<String, Object>>();
		int since = sinceId.isEmpty() ? Integer.MAX_VALUE : num(sinceId);
		for (Map<String, Object> n : notes) {
			if (num(n.get("id")) < since) rest.add(n);
		}
		if (!sinceId.isEmpty() && rest.isEmpty()) {
			Map<String, Object> m = Req.err("2029", "没有更多数据");
			m.put("data", new ArrayList<Object>());
			m.put("has_next", false);
			return m;
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : first(rest, PAGE)) {
			data.add(noteData(server, st, n, me));
		}
		Map<String, Object> m = Req.err(code, "成功");
		m.put("data", data);
		m.put("has_next", rest.size() > PAGE);
		return m;
	}

	/** A note row as the app's choiceness Data bean reads it. */
	static Map<String, Object> noteData(ApiServer server, Store st, Map<String, Object> n, User me) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		User author = st.userById(str(n.get("uid")));
		d.put("id", str(n.get("id")));
		d.put("notes_id", str(n.get("id")));
		d.put("uid", str(n.get("uid")));
		d.put("nickname", author == null ? "" : author.nickname);
		d.put("sphotourl", author == null ? "" : author.photopath);
		d.put("remarks", author == null ? "" : AccountRoutes.remarks(author));
		d.put("has_follow", author != null && me != null && follows(st, me.id, author.id) ? "1" : "0");
		d.put("has_love", String.valueOf(liked(st, me, "notes", n.get("id"))));
		d.put("permit_type", permitType(n));
		d.put("status", str(n.get("status")).isEmpty() ? "2" : str(n.get("status")));
		d.put("title", str(n.get("title")));
		d.put("desn", str(n.get("desn")));
		d.put("pic_num", String.valueOf(st.where("nodes", "notes_id", n.get("id")).size()));
		d.put("like_num", String.valueOf(likeCount(st, "notes", n.get("id"))));
		d.put("comment_num", String.valueOf(commentCount(st, "notes", n.get("id"))));
		d.put("cover", cover(st, n));
		d.put("cname", str(n.get("cname")));
		d.put("fenxiang_url", shareUrl(server, n));
		d.put("ctime", str(n.get("ctime")));
		Map<String, Object> scenic = scenicObj(st, n);
		d.put("has_scenic_permit", scenic != null && scenicPermit(st, n));
		// always there: the edit screen reads the place of every own note
		if (scenic == null) {
			scenic = new LinkedHashMap<String, Object>();
			scenic.put("id", "");
			scenic.put("title", "");
		}
		d.put("scenic", scenic);
		Map<String, Object> vonote = new LinkedHashMap<String, Object>();
		vonote.put("id", str(n.get("id")));
		vonote.put("cid", str(n.get("cid")));
		d.put("vonote", vonote);
		// the note's pictures as PhotoList (note_id = the picture's id: it is on the server)
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> node : byIdAsc(st.where("nodes", "notes_id", n.get("id")))) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			String pic = str(node.get("picpath"));
			p.put("id", str(node.get("id")));
			p.put("picpath", pic);
			p.put("opicpath", pic);
			p.put("lpicpath", pic);
			p.put("spicpath", pic);
			p.put("desn", str(node.get("desn")));
			p.put("note_id", str(node.get("id")));
			photos.add(p);
		}
		d.put("photoList", photos);
		// the relatives who came along ("rids": a list, or "3,5")
		List<String> rids = new ArrayList<String>();
		Object r = n.get("rids");
		if (r instanceof List) {
			for (Object x : (List<?>) r) rids.add(str(x));
		} else {
			for (String x : str(r).split(",")) if (!x.trim().isEmpty()) rids.add(x.trim());
		}
		d.put("follow_ids", rids);
		return d;
	}

	static String shareUrl(ApiServer server, Map<String, Object> n) {
		return server.url() + "Notes/share?id=" + str(n.get("id"));
	}

	/** {id, title} of the note's place: the "scenics" table, else the seed's "scenics", else the note's scenic_title. */
	static Map<String, Object> scenicObj(Store st, Map<String, Object> n) {
		String id = str(n.get("scenic_id"));
		if (id.isEmpty()) return null;
		Map<String, Object> s = scenic(st, id);
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", id);
		o.put("title", s != null ? str(s.get("title")) : str(n.get("scenic_title")));
		return o;
	}

	/** A picture of a note as NodeList reads it. */
	static Map<String, Object> nodeObj(Store st, Map<String, Object> node, User me, String shareUrl) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		String pic = str(node.get("picpath"));
		o.put("id", str(node.get("id")));
		o.put("notes_id", str(node.get("notes_id")));
		o.put("lpicpath", pic);
		o.put("mpicpath", pic);
		o.put("spicpath", pic);
		o.put("desn", str(node.get("desn")));
		o.put("like_num", String.valueOf(likeCount(st, "node", node.get("id"))));
		o.put("has_love", String.valueOf(liked(st, me, "node", node.get("id"))));
		o.put("comment_num", String.valueOf(commentCount(st, "node", node.get("id"))));
		o.put("status", "2");
		o.put("fenxiang_url", shareUrl);
		return o;
	}

	// ------------------------------------------------------------------ picked rows (ZtObj)

	/** Public notes with the most likes first, as ZtObj rows of stype 2. */
	static List<Map<String, Object>> pickedNotes(Store st, User me) {
		List<Map<String, Object>> pub = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : newestFirst(new ArrayList<Map<String, Object>>(st.table("notes")))) {
			String p = str(n.get("is_public"));
			if (p.isEmpty() || "1".equals(p)) pub.add(n);
		}
		final Map<Object, Integer> likes = new LinkedHashMap<Object, Integer>();
		for (Map<String, Object> n : pub) likes.put(n.get("id"), likeCount(st, "notes", n.get("id")));
		Collections.sort(pub, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return likes.get(b.get("id")) - likes.get(a.get("id"));
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : pub) {
			User author = st.userById(str(n.get("uid")));
			Map<String, Object> z = new LinkedHashMap<String, Object>();
			z.put("id", str(n.get("id")));
			z.put("stype", 2);
			z.put("title", str(n.get("title")));
			z.put("desn", str(n.get("desn")));
			z.put("picpath", cover(st, n));
			z.put("lpicpath", cover(st, n));
			Map<String, Object> note = new LinkedHashMap<String, Object>();
			note.put("id", str(n.get("id")));
			note.put("comment_num", String.valueOf(commentCount(st, "notes", n.get("id"))));
			note.put("like_num", String.valueOf(likes.get(n.get("id"))));
			note.put("pic_num", String.valueOf(st.where("nodes", "notes_id", n.get("id")).size()));
			z.put("note", note);
			z.put("user", userObj(st, author, me));
			out.add(z);
		}
		return out;
	}

	/** Users with public notes, the most notes first (not the viewer), as ZtObj rows of stype 3. */
	static List<Map<String, Object>> experts(Store st, User me) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> n : st.table("notes")) {
			String p = str(n.get("is_public"));
			if (!p.isEmpty() && !"1".equals(p)) continue;
			String uid = str(n.get("uid"));
			if (me != null && uid.equals(me.id)) continue;
			if (st.userById(uid) == null) continue;
			count.put(uid, count.containsKey(uid) ? count.get(uid) + 1 : 1);
		}
		List<String> ids = new ArrayList<String>(count.keySet());
		Collections.sort(ids, new Comparator<String>() {
			public int compare(String a, String b) {
				int c = count.get(b) - count.get(a);
				return c != 0 ? c : num(a) - num(b);
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			out.add(expertRow(st, st.userById(id), me));
		}
		return out;
	}

	/** A user as a ZtObj row: user, desn (signature), title, follow_status, piclist of note covers. */
	static Map<String, Object> expertRow(Store st, User u, User me) {
		Map<String, Object> z = new LinkedHashMap<String, Object>();
		z.put("id", u.id);
		z.put("stype", 3);
		z.put("user", userObj(st, u, me));
		z.put("title", AccountRoutes.remarks(u));
		z.put("desn", u.sign);
		z.put("follow_status", me != null && follows(st, me.id, u.id) ? "1" : "0");
		List<String> pics = new ArrayList<String>();
		for (Map<String, Object> n : newestFirst(st.where("notes", "uid", u.id))) {
			String p = str(n.get("is_public"));
			if (!p.isEmpty() && !"1".equals(p)) continue;
			String c = cover(st, n);
			if (!c.isEmpty() && pics.size() < 4) pics.add(c);
		}
		z.put("piclist", pics);
		return z;
	}

	/** The seed's topics as ZtObj rows of stype 1, highest sorts first. */
	static List<Map<String, Object>> topicRows(Store st, Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : seedList(st, "topics")) {
			Map<String, Object> z = new LinkedHashMap<String, Object>();
			z.put("id", str(t.get("id")));
			z.put("stype", 1);
			z.put("atype", str(t.get("atype")).isEmpty() ? "1" : str(t.get("atype")));
			Map<String, Object> topic = new LinkedHashMap<String, Object>();
			topic.put("id", str(t.get("id")));
			topic.put("ctype", str(t.get("ctype")));
			z.put("topic", topic);
			z.put("title", str(t.get("title")));
			z.put("desn", str(t.get("desn")));
			z.put("url", absolute(r, str(t.get("url"))));
			z.put("fenxiang_url", absolute(r, str(t.get("url")).isEmpty() ? "Topic/share?id=" + str(t.get("id")) : str(t.get("url"))));
			z.put("picpath", str(t.get("picpath")));
			z.put("lpicpath", str(t.get("picpath")));
			z.put("sorts", str(t.get("sorts")));
			out.add(z);
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return num(b.get("sorts")) - num(a.get("sorts"));
			}
		});
		return out;
	}

	/** A place of a place topic: title, desn, scenic, pics of notes there, their last comments. */
	static Map<String, Object> placeRow(Store st, User me, Map<String, Object> p) {
		String sid = str(p.get("scenic_id"));
		Map<String, Object> s = scenic(st, sid);
		Map<String, Object> scenic = new LinkedHashMap<String, Object>();
		scenic.put("id", sid);
		scenic.put("title", s != null ? str(s.get("title")) : str(p.get("title")));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("title", str(p.get("title")).isEmpty() ? scenic.get("title") : str(p.get("title")));
		row.put("desn", str(p.get("desn")));
		row.put("scenic", scenic);
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : visibleNotes(st, me)) {
			if (!Store.same(n.get("scenic_id"), sid)) continue;
			for (Map<String, Object> node : byIdAsc(st.where("nodes", "notes_id", n.get("id")))) {
				if (pics.size() >= 4) break;
				Map<String, Object> pic = new LinkedHashMap<String, Object>();
				pic.put("picpath", str(node.get("picpath")));
				pic.put("desn", str(node.get("desn")));
				pics.add(pic);
			}
			for (Map<String, Object> c : commentsOf(st, "notes", n.get("id"))) {
				User u = st.userById(str(c.get("uid")));
				if (u == null || comments.size() >= 2) continue;
				Map<String, Object> dc = new LinkedHashMap<String, Object>();
				dc.put("uid", u.id);
				dc.put("nickname", u.nickname);
				dc.put("desn", str(c.get("content")));
				comments.add(dc);
			}
		}
		row.put("pics", pics);
		row.put("comment", comments);
		return row;
	}

	// ------------------------------------------------------------------ users, likes, comments

	static Map<String, Object> userObj(Store st, User u, User me) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		if (u == null) return o;
		o.put("id", u.id);
		o.put("nickname", u.nickname);
		o.put("sphotourl", u.photopath);
		o.put("lphotourl", u.photopath);
		o.put("ophotourl", u.photopath);
		o.put("has_follow", me != null && follows(st, me.id, u.id) ? "1" : "0");
		return o;
	}

	static List<Map<String, Object>> likesOf(Store st, String kind, Object id) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : st.where("likes", "kind", kind)) {
			if (Store.same(l.get("target_id"), id)) out.add(l);
		}
		return out;
	}

	static int likeCount(Store st, String kind, Object id) {
		return likesOf(st, kind, id).size();
	}

	static boolean liked(Store st, User me, String kind, Object id) {
		if (me == null) return false;
		for (Map<String, Object> l : likesOf(st, kind, id)) {
			if (Store.same(l.get("uid"), me.id)) return true;
		}
		return false;
	}

	/** Likes or unlikes; answers whether the user now likes it. */
	static boolean toggleLike(Store st, User me, String kind, Object id) {
		for (Map<String, Object> l : likesOf(st, kind, id)) {
			if (Store.same(l.get("uid"), me.id)) {
				st.table("likes").remove(l);
				return false;
			}
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("uid", me.id);
		row.put("kind", kind);
		row.put("target_id", str(id));
		st.insert("likes", row);
		return true;
	}

	/** Comments on a target, newest first. */
	static List<Map<String, Object>> commentsOf(Store st, String kind, Object id) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : st.where("comments", "kind", kind)) {
			if (Store.same(c.get("target_id"), id)) out.add(c);
		}
		return newestFirst(out);
	}

	static int commentCount(Store st, String kind, Object id) {
		return commentsOf(st, kind, id).size();
	}

	/** A comment as CommentList reads it: id, uid, desn, times, user, puser (the one replied to). */
	static Map<String, Object> commentRow(Store st, Map<String, Object> c) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		User u = st.userById(str(c.get("uid")));
		o.put("id", str(c.get("id")));
		o.put("uid", str(c.get("uid")));
		o.put("desn", str(c.get("content")));
		o.put("times", str(c.get("ctime")));
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		if (u != null) {
			user.put("id", u.id);
			user.put("nickname", u.nickname);
			user.put("sphotourl", u.photopath);
		}
		o.put("user", user);
		User to = st.userById(str(c.get("to_uid")));
		if (to != null) {
			Map<String, Object> pu = new LinkedHashMap<String, Object>();
			pu.put("id", to.id);
			pu.put("nickname", to.nickname);
			pu.put("sphotourl", to.photopath);
			o.put("puser", pu);
		}
		return o;
	}

	static List<Map<String, Object>> commentRows(Store st, List<Map<String, Object>> comments) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : comments) out.add(commentRow(st, c));
		return out;
	}

	/** CommentResult: data {comment_list (older than since_id), desn}, forward_id (the note). */
	static Map<String, Object> commentReply(Store st, String kind, Object id, String desn, String forwardId, String sinceId) {
		int since = sinceId.isEmpty() ? Integer.MAX_VALUE : num(sinceId);
		List<Map<String, Object>> rest = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : commentsOf(st, kind, id)) {
			if (num(c.get("id")) < since) rest.add(c);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("comment_list", commentRows(st, first(rest, PAGE)));
		data.put("desn", desn);
		Map<String, Object> m = Req.ok(data);
		m.put("forward_id", forwardId);
		return m;
	}

	// ------------------------------------------------------------------ helpers

	static <T> List<T> first(List<T> l, int n) {
		return new ArrayList<T>(l.subList(0, Math.min(n, l.size())));
	}

	static boolean hasNext(List<Map<String, Object>> all, Req r) {
		int p = Math.max(1, num(r.s("page").isEmpty() ? "1" : r.s("page")));
		return all.size() > p * PAGE;
	}

	static List<Map<String, Object>> byIdAsc(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = newestFirst(rows);
		Collections.reverse(out);
		return out;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> asMap(Object o) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (!(o instanceof Map)) return out;
		for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
			Object v = e.getValue();
			out.put(e.getKey(), v instanceof Double ? str(v) : v);
		}
		return out;
	}

	static List<?> list(Object o) {
		return o instanceof List ? (List<?>) o : new ArrayList<Object>();
	}

	/** Counts a view of a seed topic (kept per server in the "topic_views" table); answers the views so far. */
	static int bump(Store st, Map<String, Object> t) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("topic_id", str(t.get("id")));
		st.insert("topic_views", row);
		return st.where("topic_views", "topic_id", str(t.get("id"))).size();
	}

	/** The place may be opened once it is checked (scenics' ischeck not "0"). */
	static boolean scenicPermit(Store st, Map<String, Object> n) {
		Map<String, Object> s = scenic(st, str(n.get("scenic_id")));
		return !str(n.get("scenic_id")).isEmpty() && (s == null || !"0".equals(str(s.get("ischeck"))));
	}
}
