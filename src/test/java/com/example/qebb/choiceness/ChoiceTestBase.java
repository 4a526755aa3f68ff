/*
 * Helpers that seed the server's store with notes, their picture nodes, comments and follows, and
 * that find rows in the lists shown by a pager's pages. Each seeding helper passes its
 * column/value pairs to row. The note and node helpers return the new row's id as text, so a test
 * can link a node, or a comment's target, to it.
 */
package com.example.qebb.choiceness;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.server.User;

/** Notes, pictures and comments put in the store as publishing and commenting would. */
public abstract class ChoiceTestBase extends AppTestBase {

	/**
	 * The description is the title plus a fixed suffix, and the category name is fixed. is_public
	 * is always "1"; only the user, title, cid and scenicId vary.
	 */
	protected String note(User u, String title, String cid, String scenicId) {
		return String.valueOf(row("notes", "uid", u.id, "title", title, "desn", title + "的描述", "cid", cid,
				"cname", "公园户外", "scenic_id", scenicId, "is_public", "1").get("id"));
	}

	/**
	 * Every node gets the same picture path, so only notes_id, uid and desn differ between nodes.
	 */
	protected String node(String notesId, User u, String desn) {
		return String.valueOf(row("nodes", "notes_id", notesId, "uid", u.id, "picpath", "Uploads/choice/topic1.png",
				"desn", desn).get("id"));
	}

	protected void comment(User u, String kind, String targetId, String content) {
		row("comments", "uid", u.id, "kind", kind, "target_id", targetId, "content", content, "to_uid", "");
	}

	protected void follow(User u, User f) {
		row("follows", "uid", u.id, "fid", f.id);
	}

	/** The list of the pager's page i (ChoicenessParentActivity). */
	protected ListView pageList(ViewPager pager, int i) {
		// A page whose fragment has no view yet gives null rather than a list, so callers must be
		// ready to wait or retry.
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
		View v = f.getView();
		return v == null ? null : (ListView) v.findViewById(R.id.choice_xListView);
	}

	/** The position in the list whose row shows the text, or -1. */
	protected static int positionOf(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		// A null adapter ends the loop at once and gives -1. Each row is built fresh without a
		// recycled view. The first matching position wins, so duplicate texts give the lower
		// index.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (row != null && shows(row, text)) return i;
		}
		return -1;
	}
}
