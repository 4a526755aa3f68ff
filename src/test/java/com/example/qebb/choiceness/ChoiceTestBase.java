package com.example.qebb.choiceness;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.server.User;

import java.util.LinkedHashMap;
import java.util.Map;

/** Notes, pictures and comments put in the store as publishing and commenting would. */
public abstract class ChoiceTestBase extends AppTestBase {

	protected String note(User u, String title, String cid, String scenicId) {
		synchronized (server.store) {
			Map<String, Object> n = new LinkedHashMap<String, Object>();
			n.put("uid", u.id);
			n.put("title", title);
			n.put("desn", title + "的描述");
			n.put("cid", cid);
			n.put("cname", "公园户外");
			n.put("scenic_id", scenicId);
			n.put("is_public", "1");
			return String.valueOf(server.store.insert("notes", n).get("id"));
		}
	}

	protected String node(String notesId, User u, String desn) {
		synchronized (server.store) {
			Map<String, Object> n = new LinkedHashMap<String, Object>();
			n.put("notes_id", notesId);
			n.put("uid", u.id);
			n.put("picpath", "Uploads/choice/topic1.png");
			n.put("desn", desn);
			return String.valueOf(server.store.insert("nodes", n).get("id"));
		}
	}

	protected void comment(User u, String kind, String targetId, String content) {
		synchronized (server.store) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("uid", u.id);
			c.put("kind", kind);
			c.put("target_id", targetId);
			c.put("content", content);
			c.put("to_uid", "");
			server.store.insert("comments", c);
		}
	}

	protected void follow(User u, User f) {
		synchronized (server.store) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("uid", u.id);
			c.put("fid", f.id);
			server.store.insert("follows", c);
		}
	}

	protected int rows(String table, String key, Object value) {
		synchronized (server.store) {
			return server.store.where(table, key, value).size();
		}
	}

	/** The list of the pager's page i (ChoicenessParentActivity). */
	protected ListView pageList(ViewPager pager, int i) {
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
		View v = f.getView();
		return v == null ? null : (ListView) v.findViewById(R.id.choice_xListView);
	}

	/** Whether a row of the list's adapter shows the text (the rows are made by the adapter). */
	protected static boolean shows(ListView list, String text) {
		if (list == null) return false;
		ListAdapter a = list.getAdapter();
		if (a == null) return false;
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (row != null && contains(row, text)) return true;
		}
		return false;
	}

	protected static boolean contains(View v, String text) {
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return true;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (contains(g.getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** The position in the list whose row shows the text, or -1. */
	protected static int positionOf(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (row != null && contains(row, text)) return i;
		}
		return -1;
	}
}
