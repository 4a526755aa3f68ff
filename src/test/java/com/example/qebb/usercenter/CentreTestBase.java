package com.example.qebb.usercenter;

import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.qebb.AppTestBase;
import com.example.qebb.server.User;

/** What other users did, put in the store as their own screens would, and view look-ups. */
public abstract class CentreTestBase extends AppTestBase {

	protected User user(String nickname) {
		synchronized (server.store) {
			User u = server.store.newUser();
			u.nickname = nickname;
			u.is_full = "true";
			return u;
		}
	}

	protected Map<String, Object> row(String table, Object... kv) {
		synchronized (server.store) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
			return server.store.insert(table, r);
		}
	}

	protected String note(User u, String title) {
		String id = String.valueOf(row("notes", "uid", u.id, "title", title, "desn", title, "is_public", "1").get("id"));
		row("nodes", "notes_id", id, "uid", u.id, "picpath", "Uploads/scenic_1.png", "desn", "");
		return id;
	}

	protected int rows(String table, String key, Object value) {
		synchronized (server.store) {
			return server.store.where(table, key, value).size();
		}
	}

	/** True when a shown TextView of the tree holds text. */
	protected static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
		}
		return false;
	}

	protected static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}
}
