package com.example.qebb.usercenter;

import com.example.qebb.AppTestBase;
import com.example.qebb.server.User;

/** Other users and their notes, put in the store as their own screens would. */
public abstract class CentreTestBase extends AppTestBase {

	protected User user(String nickname) {
		synchronized (server.store) {
			User u = server.store.newUser();
			u.nickname = nickname;
			u.is_full = "true";
			return u;
		}
	}

	protected String note(User u, String title) {
		String id = String.valueOf(row("notes", "uid", u.id, "title", title, "desn", title, "is_public", "1").get("id"));
		row("nodes", "notes_id", id, "uid", u.id, "picpath", "Uploads/scenic_1.png", "desn", "");
		return id;
	}
}
