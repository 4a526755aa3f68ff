// Stand-in for the app's API server (which can't be had): one registered account.
package com.example.qebb.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An account of the stand-in server. Field names follow the app's params where it sends them
 * (sex = the parent's role: "1" dad, "2" mom; child_sex "1" boy, "2" girl; child_birth
 * yyyy-MM-dd). Route files may keep more per-user state in {@link #extra}.
 */
public class User {
	public String id;
	public String email;
	public String nickname;
	public String password;
	public String is_full = "false";
	public String sex = "";
	public String baby_name = "";
	public String child_birth = "";
	public String child_sex = "";
	public String area_id = "";
	public String province = "";
	public String area = "";
	/** 个性签名 (the app's "mark"). */
	public String sign = "";
	/** Avatar: a server path ("Uploads/3.jpg") or an absolute URL from a third-party profile. */
	public String photopath = "";
	/** Invite code for relatives and friends. */
	public String friend_code;
	/** Invite code for the spouse. */
	public String spouse_code;
	public String machine_code = "";
	public String register_type = "";
	public String ctime;
	/** Third-party binds: loginType ("1" QQ, "2" Weibo, "5" WeChat) → openId. */
	public final Map<String, String> binds = new LinkedHashMap<String, String>();
	/** Anything else a route file keeps for the user. */
	public final Map<String, Object> extra = new LinkedHashMap<String, Object>();
}
