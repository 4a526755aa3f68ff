package com.example.qebb.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.publish.activity.PhotoActivity;
import com.example.qebb.server.User;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.activity.UpdateNotesActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Job 6: edit a published note (UpdateNotesActivity, opened from parent-child time with cover_data). */
public class EditNoteJobsTest extends AppTestBase {

	@Before
	@After
	public void emptySelection() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Bimp.drr.clear();
		Bimp.desn.clear();
		Bimp.delList.clear();
		Bimp.photodel.clear();
	}

	@Test
	public void editNoteSendsChangesDeletionsAndNewPhotos() throws Exception {
		User mom = signIn("妈妈");
		User dad, grandma;
		Map<String, Object> note = new LinkedHashMap<String, Object>();
		Map<String, Object> first, second;
		synchronized (server.store) {
			dad = relative(mom, "爸爸");
			grandma = relative(mom, "奶奶");
			note.put("uid", mom.id);
			note.put("title", "春游");
			note.put("desn", "第一次");
			note.put("play_time", "2026-04-05");
			note.put("cid", "1");
			note.put("permit_type", "1");
			note.put("is_public", "1");
			note.put("status", "2");
			note.put("rids", Arrays.asList(dad.id));
			server.store.insert("notes", note);
			first = node(note, "a");
			second = node(note, "b");
		}
		Data data = myNote(String.valueOf(note.get("id")));
		UpdateNotesActivity a = Robolectric.buildActivity(UpdateNotesActivity.class,
				new Intent(context(), UpdateNotesActivity.class).putExtra("cover_data", data)).setup().get();
		String firstUrl = BaseApplication.getApiUrl() + first.get("picpath");
		String secondUrl = BaseApplication.getApiUrl() + second.get("picpath");
		assertEquals(Arrays.asList(firstUrl, secondUrl), Bimp.drr);

		// delete the first photo in the photo viewer, caption the second, add a new one
		PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(context(), PhotoActivity.class).putExtra("ID", 0)).setup().get();
		viewer.findViewById(R.id.registerbut_navigation).performClick();
		((ListView) shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_edit_imageview)).performItemClick(null, 0, 0);
		Bimp.desn.put(secondUrl, "小鸭子");
		String added = PublishJobsTest.photo("new.png");
		Bimp.drr.add(added);
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) a.findViewById(R.id.edittext_message_title)).setText("春游记");
		// companions: dad is shown checked; uncheck him, check grandma, close with X
		a.findViewById(R.id.linear_friendparent).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog friends = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) friends.findViewById(R.id.gridView_playmethodParent);
		assertTrue(((com.example.qebb.publish.adapter.FriendParentAdapter) grid.getAdapter()).getHashMap().get(0));
		PublishJobsTest.tap(grid, 0);
		PublishJobsTest.tap(grid, 1);
		friends.dismiss();

		a.findViewById(R.id.button_fb).performClick();
		idleUntil(() -> a.isFinishing());
		String id = String.valueOf(note.get("id"));
		synchronized (server.store) {
			assertEquals("春游记", note.get("title"));
			assertEquals(Arrays.asList(grandma.id), note.get("rids"));
			assertEquals(Arrays.asList(second), server.store.where("nodes", "notes_id", id));
			assertEquals("小鸭子", second.get("desn"));
			assertEquals("1", note.get("status"));
		}
		// the new photo waits for upload; its list holds only it as unsent
		assertTrue(new MySQLiteOpenHelper(context()).selectNotes().contains(id));
	}

	private User relative(User of, String name) {
		User r = server.store.newUser();
		r.nickname = name;
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("uid", of.id);
		row.put("rid", r.id);
		row.put("nickname", name);
		row.put("spouse", "2");
		server.store.insert("relatives", row);
		return r;
	}

	private Map<String, Object> node(Map<String, Object> note, String name) {
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("notes_id", String.valueOf(note.get("id")));
		n.put("uid", note.get("uid"));
		n.put("picpath", server.store.saveFile(new byte[] { 1, 2, 3 }, name + ".jpg"));
		n.put("desn", "");
		server.store.insert("nodes", n);
		note.put("pic_num", String.valueOf(server.store.where("nodes", "notes_id", note.get("id")).size()));
		note.put("cover", n.get("picpath"));
		return n;
	}

	/** The note as the server lists it (its search of the user's notes). */
	private Data myNote(String id) throws Exception {
		PreferenceUtil p = PreferenceUtil.getInstance(context());
		String url = server.url() + "Search/search_notes?oauth_token=" + p.getString("oauth_token", "")
				+ "&oauth_token_secret=" + p.getString("oauth_token_secret", "") + "&keywords="
				+ URLEncoder.encode("春游", "UTF-8");
		try (InputStream in = new URL(url).openStream()) {
			NoteList list = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), NoteList.class);
			for (Data d : list.getData()) {
				if (id.equals(d.getId())) return d;
			}
		}
		throw new AssertionError("note not listed");
	}
}
