package com.example.qebb.placemodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.example.qebb.AppTestBase;
import com.example.qebb.server.User;
import com.example.qebb.tools.PreferenceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** The device's stored position, and notes and places put in the store as publishing would. */
public abstract class PlaceTestBase extends AppTestBase {
	/** Near 朝阳公园 and 蓝色港湾 (seed places 1 and 5), as HomeActivity's locator stores it. */
	protected void locate() {
		PreferenceUtil.getInstance(context(), "position_my").saveString("location", "116.47,39.945");
	}

	/** A public note with a cover at a place. */
	protected String note(User u, String title, String scenicId) {
		synchronized (server.store) {
			Map<String, Object> n = new LinkedHashMap<String, Object>();
			n.put("uid", u.id);
			n.put("title", title);
			n.put("desn", title);
			n.put("scenic_id", scenicId);
			n.put("is_public", "1");
			n.put("cover", "Uploads/scenic_1.png");
			n.put("like_num", "0");
			n.put("comment_num", "0");
			return String.valueOf(server.store.insert("notes", n).get("id"));
		}
	}

	/** A place added by a user (as Search/add_scenic stores it). */
	protected String place(User u, String title) {
		synchronized (server.store) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", "90");
			row.put("uid", u.id);
			row.put("title", title);
			row.put("pos", "北京市朝阳区");
			row.put("lng", "116.47");
			row.put("lat", "39.95");
			row.put("cid", "2");
			row.put("groom_reason", "新发现");
			server.store.insert("scenics", row);
			return "90";
		}
	}

	/** Whether any row the adapter makes shows the text. */
	protected static boolean shows(Adapter a, ViewGroup parent, String text) {
		if (a == null) return false;
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItemViewType(i) < 0) continue;
			if (has(a.getView(i, null, parent), text)) return true;
		}
		return false;
	}

	protected static boolean has(View v, String text) {
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (has(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	protected static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}
}
