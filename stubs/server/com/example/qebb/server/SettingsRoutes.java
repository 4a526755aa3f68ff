// Stand-in for the app's API server (which can't be had): the settings area's routes.
package com.example.qebb.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings/{get_uinfo, set_info, feedback, about_us, get_bind_status, bind_third_user,
 * cancel_bind} and File/uploadImg. (Settings/get_version, UserOauth/get_area and
 * UserOauth/logout are in AccountRoutes.)
 * <p>
 * The profile, the avatar and the binds live on the {@link User}. Feedback goes to the table
 * "feedback" (uid, content). The about page and the user agreement are the seed's "about_us"
 * and "agreement" {path, html}, each served at its path (the agreement's is under "web/", where the
 * tests' qebb.web points). Bind types: "1" QQ, "2" Weibo, "5" WeChat. An account made through a third-party
 * sign-in has no password: its one bind is how it logs in, so that bind is named in is_cancel
 * and cannot be cancelled.
 */
class SettingsRoutes {
	static void register(ApiServer s) {
		final Store st = s.store;

		for (String page : new String[] {"about_us", "agreement"}) {
			if (!st.seed.has(page)) continue;
			JsonObject a = st.seed.getAsJsonObject(page);
			String path = ApiServer.normalise(a.get("path").getAsString());
			st.files.put(path, Served.html(a.get("html").getAsString()));
		}

		// 个人资料
		s.route("Settings/get_uinfo", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("area_id", u.area_id == null || u.area_id.isEmpty() ? "0" : u.area_id);
			info.put("photo_url", u.photopath);
			info.put("photo", u.photopath);
			info.put("nickname", u.nickname);
			info.put("mark", u.sign);
			info.put("sex", u.sex);
			info.put("area", u.area);
			info.put("province", u.province);
			info.put("child_birth", u.child_birth);
			info.put("child_sex", u.child_sex);
			info.put("baby_name", u.baby_name);
			info.put("email", u.email == null ? "" : u.email);
			Map<String, Object> m = Req.ok();
			m.put("uinfo", info);
			return m;
		});

		// 上传头像: message = the stored picture's path (sent back later as set_info's photo)
		s.route("File/uploadImg", r -> {
			if (r.user() == null) return Req.needLogin();
			byte[] data = r.files.get("file");
			if (data == null || data.length == 0) return Req.err("0", "请选择图片");
			return Req.err("1", st.saveFile(data, r.fileNames.get("file")));
		});

		// 保存资料
		s.route("Settings/set_info", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			String nickname = r.s("nickname");
			if (nickname.isEmpty()) return Req.err("0", "昵称不能为空");
			User other = st.userByNickname(nickname);
			if (other != null && other != u) return Req.err("3", "该昵称已被使用");
			String photo = r.s("photo");
			if (!photo.isEmpty() && !photo.startsWith("http") && !st.files.containsKey(ApiServer.normalise(photo))) {
				return Req.err("0", "头像不存在");
			}
			String birth = r.s("child_birth");
			if (!birth.isEmpty()) {
				LocalDate day = CentreRoutes.day(birth);
				if (day == null || day.isAfter(LocalDate.now())) return Req.err("0", "宝宝生日不正确");
				birth = day.toString();
			}
			String areaId = r.s("area_id");
			if (!areaId.isEmpty() && !"0".equals(areaId) && !AccountRoutes.setArea(st, u, areaId)) {
				return Req.err("0", "地区不存在");
			}
			u.nickname = nickname;
			if (!photo.isEmpty()) u.photopath = photo;
			u.sign = r.s("mark");
			u.baby_name = r.s("baby_name");
			if ("1".equals(r.s("sex")) || "2".equals(r.s("sex"))) u.sex = r.s("sex");
			if ("1".equals(r.s("child_sex")) || "2".equals(r.s("child_sex"))) u.child_sex = r.s("child_sex");
			u.child_birth = birth;
			return Req.err("1", "保存成功");
		});

		// 意见反馈
		s.route("Settings/feedback", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			String content = r.s("back_message");
			if (content.length() < 8 || content.length() > 300) return Req.err("0", "反馈内容在 8 ~ 300字之间");
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("uid", u.id);
			row.put("content", content);
			st.insert("feedback", row);
			return Req.err("1", "感谢您的反馈");
		});

		// 关于我们: the address of the seed's page
		s.route("Settings/about_us", r -> {
			if (r.user() == null) return Req.needLogin();
			if (!st.seed.has("about_us")) return Req.err("0", "暂无内容");
			Map<String, Object> m = Req.ok();
			m.put("aboutus_url", r.server.url() + ApiServer.normalise(st.seed.getAsJsonObject("about_us")
					.get("path").getAsString()));
			return m;
		});

		// 绑定状态
		s.route("Settings/get_bind_status", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			Map<String, Object> m = Req.ok();
			m.put("qq_status", String.valueOf(u.binds.containsKey("1")));
			m.put("sina_status", String.valueOf(u.binds.containsKey("2")));
			m.put("weixin_status", String.valueOf(u.binds.containsKey("5")));
			m.put("is_cancel", loginBind(u));
			return m;
		});

		// 绑定第三方账号
		s.route("Settings/bind_third_user", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			String type = r.s("bindType");
			String openId = r.s("openId");
			if (!"1".equals(type) && !"2".equals(type) && !"5".equals(type)) return Req.err("0", "绑定类型不正确");
			if (openId.isEmpty() || "null".equals(openId) || r.s("accessToken").isEmpty()) {
				return Req.err("0", "授权信息不完整");
			}
			User owner = st.userByBind(type, openId);
			if (owner != null && owner != u) return Req.err("0", "该账号已绑定其他用户");
			u.binds.put(type, openId);
			u.extra.put("callback_data_" + type, r.s("callback_data"));
			return Req.err("1", "绑定成功");
		});

		// 解除绑定
		s.route("Settings/cancel_bind", r -> {
			User u = r.user();
			if (u == null) return Req.needLogin();
			String type = r.s("bindType");
			if (!u.binds.containsKey(type)) return Req.err("0", "尚未绑定该账号");
			if (type.equals(loginBind(u))) return Req.err("0", "该账号用于登录，不能解除绑定");
			u.binds.remove(type);
			u.extra.remove("callback_data_" + type);
			return Req.err("1", "解除绑定成功");
		});
	}

	/** The bind an account without a password logs in with ("0" when it has a password). */
	static String loginBind(User u) {
		if (u.password != null && !u.password.isEmpty()) return "0";
		return u.binds.isEmpty() ? "0" : u.binds.keySet().iterator().next();
	}
}
