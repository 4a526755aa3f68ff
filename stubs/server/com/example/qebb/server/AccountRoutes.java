// Stand-in for the app's API server (which can't be had): account, start-up and invite routes.
package com.example.qebb.server;

import static com.example.qebb.server.Replies.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UserOauth/{authorize, register, third_login, third_register, forget_password,
 * reset_password (the page forget_password's furl opens), set_info, get_area, logout},
 * Settings/get_version, Information/record_code, Index/{get_push_data, get_trends},
 * Invite/{get_invite_info, add_relative} and Weibo's user API (weibo/users/show).
 * <p>
 * Codes: "1" success, "4004" invalid tokens, "0" a refused request (message says why),
 * "2" e-mail or third-party account already registered, "3" nickname taken.
 */
public class AccountRoutes {

	public static void register(ApiServer s) {
		final Store st = s.store;

		// 登录: user = e-mail or nickname
		s.route("UserOauth/authorize", r -> {
			String name = r.s("user");
			String password = r.p("password");
			if (name.isEmpty() || password == null || password.isEmpty()) {
				return Req.err("0", "请输入账号和密码");
			}
			User u = name.contains("@") ? st.userByEmail(name) : st.userByNickname(name);
			if (u == null || u.password == null || !u.password.equals(password)) {
				return Req.err("0", "用户名或密码错误");
			}
			if (!r.s("machine_code").isEmpty()) u.machine_code = r.s("machine_code");
			return loginReply(st, u);
		});

		// 注册
		s.route("UserOauth/register", r -> {
			String email = r.s("email");
			String nickname = r.s("nickname");
			String password = r.p("password");
			if (email.isEmpty() || !email.contains("@")) return Req.err("0", "邮箱格式不正确");
			if (nickname.isEmpty()) return Req.err("0", "昵称不能为空");
			if (password == null || password.length() < 6) return Req.err("0", "密码不能少于6位");
			if (st.userByEmail(email) != null) return Req.err("2", "该邮箱已被注册");
			if (st.userByNickname(nickname) != null) return Req.err("3", "该昵称已被使用");
			User u = st.newUser();
			u.email = email;
			u.nickname = nickname;
			u.password = password;
			u.machine_code = r.s("machine_code");
			u.register_type = r.s("register_type");
			return loginReply(st, u);
		});

		// 第三方注册 (loginType 1 QQ, 2 Weibo, 5 WeChat); an account already bound answers "2"
		s.route("UserOauth/third_register", r -> {
			String openId = r.s("openId");
			String type = r.s("loginType");
			if (openId.isEmpty() || type.isEmpty() || r.s("accessToken").isEmpty()) {
				return Req.err("0", "授权信息不完整");
			}
			if (st.userByBind(type, openId) != null) return Req.err("2", "该账号已注册");
			User u = st.newUser();
			String nickname = r.s("nickname");
			if (nickname.isEmpty()) nickname = "用户" + u.id;
			if (st.userByNickname(nickname) != null) nickname = nickname + u.id;
			u.nickname = nickname;
			u.binds.put(type, openId);
			u.photopath = r.s("photo");
			if ("1".equals(r.s("sex")) || "2".equals(r.s("sex"))) u.sex = r.s("sex");
			String[] place = r.s("address").split("\\s+");
			if (place.length > 0 && !"null".equals(place[0])) u.province = place[0];
			if (place.length > 1 && !"null".equals(place[1])) u.area = place[1];
			u.machine_code = r.s("machine_code");
			u.register_type = r.s("register_type");
			u.extra.put("callback_data", r.s("callback_data"));
			return loginReply(st, u);
		});

		// 第三方登录
		s.route("UserOauth/third_login", r -> {
			User u = st.userByBind(r.s("loginType"), r.s("openId"));
			if (u == null || r.s("accessToken").isEmpty()) return Req.err("0", "该账号尚未注册");
			if (!r.s("machine_code").isEmpty()) u.machine_code = r.s("machine_code");
			return loginReply(st, u);
		});

		// 忘记密码: furl opens a page where the new password is set
		s.route("UserOauth/forget_password", r -> {
			String email = r.s("email");
			Map<String, Object> m;
			User u = st.userByEmail(email);
			if (email.isEmpty()) {
				m = Req.err("0", "请输入邮箱");
				m.put("furl", "");
			} else if (u == null) {
				m = Req.err("0", "该邮箱未注册");
				m.put("furl", "");
			} else {
				String key = st.hex(12);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("key", key);
				row.put("uid", u.id);
				st.insert("password_resets", row);
				m = Req.err("1", "请在打开的页面设置新密码");
				m.put("furl", r.server.url() + "UserOauth/reset_password?key=" + key);
			}
			return m;
		});

		s.route("UserOauth/reset_password", r -> {
			Map<String, Object> row = st.find("password_resets", "key", r.s("key"));
			User u = row == null ? null : st.userById(String.valueOf(row.get("uid")));
			if (u == null) return webPage("找回密码", "链接已失效，请重新找回密码。");
			String password = r.p("password");
			if ("POST".equals(r.method) && password != null && password.length() >= 6) {
				u.password = password;
				st.table("password_resets").remove(row);
				return webPage("找回密码", "密码已修改，请用新密码登录。");
			}
			String note = "POST".equals(r.method) ? "<p>密码不能少于6位</p>" : "";
			return webPage("找回密码", note + "<form method=\"post\" action=\"reset_password\">"
					+ "<input type=\"hidden\" name=\"key\" value=\"" + esc(r.s("key")) + "\"/>"
					+ "<p>" + esc(u.email) + "</p>"
					+ "<input type=\"password\" name=\"password\" placeholder=\"新密码\"/>"
					+ "<input type=\"submit\" value=\"确定\"/></form>");
		});

		// 完善资料
		s.route("UserOauth/set_info", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			String[] need = { "area_id", "sex", "child_birth", "child_sex", "baby_name" };
			for (String n : need) {
				if (r.s(n).isEmpty()) return Req.err("0", "请完善信息");
			}
			String nickname = r.s("nickname");
			if (!nickname.isEmpty() && !nickname.equals(u.nickname)) {
				if (st.userByNickname(nickname) != null) return Req.err("3", "该昵称已被使用");
			}
			if (!setArea(st, u, r.s("area_id"))) return Req.err("0", "地区不存在");
			if (!nickname.isEmpty()) u.nickname = nickname;
			u.sex = r.s("sex");
			u.child_birth = r.s("child_birth");
			u.child_sex = r.s("child_sex");
			u.baby_name = r.s("baby_name");
			u.is_full = "true";
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("is_full", u.is_full);
			data.put("spouse_code", u.spouse_code);
			data.put("friend_code", u.friend_code);
			return Req.ok(data);
		});

		// 省市: data = [{id, pName, subarea: [{id, cName}]}]
		s.route("UserOauth/get_area", r -> {
			if (r.user() == null) return Req.needLogin();
			return Req.ok(st.seed.has("areas") ? st.seed.getAsJsonArray("areas") : new JsonArray());
		});

		s.route("UserOauth/logout", r -> {
			if (r.user() == null) return Req.needLogin();
			st.dropToken(r.p("oauth_token"));
			return Req.err("1", "退出成功");
		});

		// 版本: the seed's release; url is absolute
		s.route("Settings/get_version", r -> {
			Map<String, Object> m = Req.ok();
			if (st.seed.has("version")) {
				JsonObject v = st.seed.getAsJsonObject("version");
				m.put("version", str(v, "version"));
				m.put("version_code", v.has("version_code") ? v.get("version_code").getAsInt() : 0);
				m.put("Compulsory", str(v, "Compulsory"));
				m.put("update_info", str(v, "update_info"));
				m.put("url", absolute(r, str(v, "url")));
			}
			return m;
		});

		// 设备号
		s.route("Information/record_code", r -> {
			String code = r.s("machine_code");
			if (code.isEmpty()) return Req.err("0", "machine_code为空");
			Map<String, Object> row = st.find("devices", "machine_code", code);
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				row.put("machine_code", code);
				st.insert("devices", row);
			}
			row.put("last_time", Store.now());
			return Req.ok();
		});

		// 启动页广告: url (absolute), picpath, ctype, title, desn, tid beside code
		s.route("Index/get_push_data", r -> {
			Map<String, Object> m = Req.ok();
			JsonObject p = st.seed.has("push_data") ? st.seed.getAsJsonObject("push_data") : new JsonObject();
			m.put("url", absolute(r, str(p, "url")));
			m.put("picpath", str(p, "img"));
			m.put("ctype", str(p, "ctype"));
			m.put("title", str(p, "title"));
			m.put("desn", str(p, "desn"));
			m.put("tid", str(p, "tid"));
			return m;
		});

		// 是否有新动态: an unread row of "messages" addressed to the user (reminders of new likes,
		// fans and relatives are written first)
		s.route("Index/get_trends", r -> {
			User u = r.user();
			if (u == null && !r.s("oauth_token").isEmpty()) return Req.needLogin();
			if (u != null) CentreRoutes.syncReminders(st, u);
			boolean tips = false;
			for (Map<String, Object> row : u == null ? new ArrayList<Map<String, Object>>() : st.where("messages", "to_uid", u.id)) {
				if (!Boolean.TRUE.equals(row.get("read"))) {
					tips = true;
					break;
				}
			}
			Map<String, Object> m = Req.ok();
			m.put("show_tips", tips);
			return m;
		});

		// 邀请码 → the inviter (tokens are optional: AddPersonInfoActivity sends none)
		s.route("Invite/get_invite_info", r -> {
			User me = null;
			if (r.has("oauth_token") || r.has("oauth_token_secret")) {
				me = r.user();
				if (me == null) return Req.needLogin();
			}
			String code = r.s("invite_code");
			User u = st.userByCode(code);
			if (u == null) return Req.err("0", "邀请码不存在");
			if (me == u) return Req.err("0", "不能使用自己的邀请码");
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("id", u.id);
			info.put("sex", u.sex);
			info.put("baby_name", u.baby_name);
			info.put("nickname", u.nickname);
			info.put("photopath", u.photopath);
			info.put("remarks", remarks(u));
			info.put("spouse", code.equalsIgnoreCase(u.spouse_code) ? "1" : "2");
			info.put("birth_age", birthAge(u.child_birth, LocalDate.now()));
			Map<String, Object> m = Req.ok();
			m.put("invite_user_info", info);
			return m;
		});

		// 加为亲友: the caller joins the inviter (uid) as spouse ("1") or relative ("2")
		s.route("Invite/add_relative", r -> {
			User me = r.user();
			if (me == null) return Req.needLogin();
			User inviter = st.userById(r.s("uid"));
			if (inviter == null) return Req.err("0", "邀请人不存在");
			if (inviter == me) return Req.err("0", "不能添加自己");
			if (st.relativesOf(me.id).contains(inviter.id)) return Req.err("0", "你们已经是亲友了");
			String spouse = "1".equals(r.s("spouse")) ? "1" : "2";
			if ("1".equals(spouse)) {
				for (Map<String, Object> row : st.table("relatives")) {
					boolean mine = Store.same(row.get("uid"), inviter.id) || Store.same(row.get("rid"), inviter.id);
					if (mine && "1".equals(row.get("spouse"))) return Req.err("0", "对方已有配偶");
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("uid", inviter.id);
			row.put("rid", me.id);
			row.put("nickname", r.s("nickname"));
			row.put("to_nickname", r.s("to_nickname"));
			row.put("spouse", spouse);
			st.insert("relatives", row);
			return Req.err("1", "添加成功");
		});

		// Weibo's user API (users/show): the seed's weibo_users, checked by uid + access_token
		s.route("weibo/users/show", r -> {
			JsonObject found = null;
			if (st.seed.has("weibo_users")) {
				for (JsonElement e : st.seed.getAsJsonArray("weibo_users")) {
					JsonObject w = e.getAsJsonObject();
					// Only uid is matched here; Weibo's users/show also accepts screen_name in
					// place of uid, but this stub answers a call carrying only screen_name with
					// error 20003.
					if (r.s("uid").equals(str(w, "id"))) found = w;
				}
			}
			if (found == null) return weiboError(20003, "User does not exists!");
			// A seed user without an access_token answers whatever token is sent, unlike Weibo's
			// users/show, which refuses a call that lacks a valid access_token.
			if (found.has("access_token") && !str(found, "access_token").equals(r.s("access_token"))) {
				return weiboError(21332, "invalid_access_token");
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> e : found.entrySet()) {
				if (!"access_token".equals(e.getKey())) m.put(e.getKey(), e.getValue());
			}
			m.put("idstr", str(found, "id"));
			m.put("profile_image_url", absolute(r, str(found, "profile_image_url")));
			return m;
		});
	}

	/** LoginResult / nUser: tokens (a new pair), is_full, uid, friend_code, spouse_code, nickname. */
	private static Map<String, Object> loginReply(Store st, User u) {
		String[] t = st.issueToken(u);
		Map<String, Object> m = Req.err("1", "成功");
		m.put("oauth_token", t[0]);
		m.put("oauth_token_secret", t[1]);
		m.put("is_full", u.is_full);
		m.put("uid", u.id);
		m.put("user_id", u.id);
		m.put("friend_code", u.friend_code);
		m.put("spouse_code", u.spouse_code);
		m.put("nickname", u.nickname);
		return m;
	}

	/**
	 * area_id is a city id, a province id or (when no city was picked) a province name; sets
	 * area_id, province and area (the city's name) from the seed's areas. False if none matches.
	 */
	static boolean setArea(Store st, User u, String areaId) {
		if (!st.seed.has("areas")) return false;
		JsonObject province = null;
		for (JsonElement pe : st.seed.getAsJsonArray("areas")) {
			JsonObject p = pe.getAsJsonObject();
			if (p.has("subarea")) {
				for (JsonElement ce : p.getAsJsonArray("subarea")) {
					JsonObject c = ce.getAsJsonObject();
					if (areaId.equals(str(c, "id"))) {
						u.area_id = areaId;
						u.province = str(p, "pName");
						u.area = str(c, "cName");
						return true;
					}
				}
			}
			if (province == null && (areaId.equals(str(p, "id")) || areaId.equals(str(p, "pName")))) {
				province = p;
			}
		}
		if (province == null) return false;
		u.area_id = str(province, "id");
		u.province = str(province, "pName");
		u.area = "";
		return true;
	}

	/** What the inviter is to the baby, e.g. "豆豆的爸爸" ("" while the profile lacks it). */
	static String remarks(User u) {
		if (u.baby_name == null || u.baby_name.isEmpty()) return "";
		if ("1".equals(u.sex)) return u.baby_name + "的爸爸";
		if ("2".equals(u.sex)) return u.baby_name + "的妈妈";
		return "";
	}

	/** The baby's age on a day, from yyyy-MM-dd or yyyy-M-d: "2岁3个月", "5个月", "12天"; "" if unknown. */
	static String birthAge(String birth, LocalDate today) {
		if (birth == null) return "";
		String[] ymd = birth.trim().split("-");
		if (ymd.length != 3) return "";
		LocalDate born;
		try {
			born = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		} catch (RuntimeException e) {
			return "";
		}
		if (born.isAfter(today)) return "";
		Period p = Period.between(born, today);
		if (p.getYears() > 0) return p.getYears() + "岁" + (p.getMonths() > 0 ? p.getMonths() + "个月" : "");
		if (p.getMonths() > 0) return p.getMonths() + "个月";
		return p.getDays() + "天";
	}

	private static Served weiboError(int code, String error) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error", error);
		m.put("error_code", code);
		m.put("request", "/2/users/show.json");
		return new Served(new com.google.gson.Gson().toJson(m).getBytes(java.nio.charset.StandardCharsets.UTF_8),
				"application/json; charset=utf-8", 400);
	}
}
