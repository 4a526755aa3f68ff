// Stand-in for the QQ SDK's user-info call (UserInfo): answers, on the main looper, the signed-in
// stand-in account's profile as a JSON object (ret 0, nickname, gender 男/女, province, city, figureurl*),
// read from System properties qebb.sso.nickname, qebb.sso.gender, qebb.sso.province, qebb.sso.city,
// qebb.sso.avatar. Without a valid token it answers onError.
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (token == null || !token.isSessionValid()) {
					listener.onError(new UiError(-1, "not signed in", null));
					return;
				}
				String avatar = System.getProperty("qebb.sso.avatar", "");
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("msg", "");
					response.put("nickname", System.getProperty("qebb.sso.nickname", "QQ用户"));
					response.put("gender", System.getProperty("qebb.sso.gender", "男"));
					response.put("province", System.getProperty("qebb.sso.province", "上海"));
					response.put("city", System.getProperty("qebb.sso.city", "黄浦"));
					response.put("figureurl", avatar);
					response.put("figureurl_1", avatar);
					response.put("figureurl_2", avatar);
					response.put("figureurl_qq_1", avatar);
					response.put("figureurl_qq_2", avatar);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				listener.onComplete(response);
			}
		});
	}
}
