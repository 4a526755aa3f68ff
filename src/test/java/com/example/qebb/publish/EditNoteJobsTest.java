/*
 * One Robolectric test of editing a published note from start to end. It seeds a note with two
 * photos and a companion, then opens UpdateNotesActivity through the context menu of parent-child
 * time. Photos are edited through PhotoActivity and the shared Bimp lists, the title and
 * companions are changed, and the note is published. The test then checks the server's rows and
 * the device's upload queue and photo list file. The store is locked while relative and node write
 * to it, and emptySelection resets the shared photo state around each test.
 */
package com.example.qebb.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.PhotoList;
import com.example.qebb.publish.activity.PhotoActivity;
import com.example.qebb.server.User;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.usercenter.activity.ParentChildTimeActivity;
import com.example.qebb.usercenter.activity.UpdateNotesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Job 6: edit a published note (UpdateNotesActivity, opened from parent-child time with cover_data). */
public class EditNoteJobsTest extends AppTestBase {

	/**
	 * Running before and after each test keeps Bimp's static selections from leaking into other
	 * tests.
	 */
	@Before
	@After
	public void emptySelection() {
		mountStorageAndClearPickedPhotos();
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
			// Dad is already a companion, so the companion dialog must open with him checked.
			note.put("rids", Arrays.asList(dad.id));
			server.store.insert("notes", note);
			// Each node call refreshes the note's pic_num and cover. After a and b, pic_num is "2"
			// and the cover is b's path.
			first = node(note, "a");
			second = node(note, "b");
		}
		UpdateNotesActivity a = Robolectric.buildActivity(UpdateNotesActivity.class, editFromParentChildTime("春游")).setup().get();
		String firstUrl = BaseApplication.getApiUrl() + first.get("picpath");
		String secondUrl = BaseApplication.getApiUrl() + second.get("picpath");
		// The editor loads the note's photos into Bimp.drr as full URLs, in node order.
		assertEquals(Arrays.asList(firstUrl, secondUrl), Bimp.drr);

		// delete the first photo in the photo viewer, caption the second, add a new one
		PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(context(), PhotoActivity.class).putExtra("ID", 0)).setup().get();
		// PhotoActivity opened at ID 0 shows the first photo. Its top-right button opens a popup
		// whose item 0 deletes that photo.
		viewer.findViewById(R.id.registerbut_navigation).performClick();
		((ListView) shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_edit_imageview)).performItemClick(null, 0, 0);
		// The caption and the new local photo go straight into Bimp's shared state, which the edit
		// screen reads when it publishes.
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
		// Cell 0 is dad, checked because the note's rids held his id.
		assertTrue(((com.example.qebb.publish.adapter.FriendParentAdapter) grid.getAdapter()).getHashMap().get(0));
		// Tap 0 unchecks dad and tap 1 checks grandma, so rids should end up holding grandma
		// alone.
		PublishJobsTest.tap(grid, 0);
		PublishJobsTest.tap(grid, 1);
		friends.dismiss();

		a.findViewById(R.id.button_fb).performClick();
		idleUntil(() -> a.isFinishing());
		String id = String.valueOf(note.get("id"));
		synchronized (server.store) {
			assertEquals("春游记", note.get("title"));
			assertEquals(Arrays.asList(grandma.id), note.get("rids"));
			// Only the second node remains for the note, and it now carries the caption typed into
			// Bimp.desn.
			assertEquals(Arrays.asList(second), server.store.where("nodes", "notes_id", id));
			assertEquals("小鸭子", second.get("desn"));
			// The seeded status was "2". After the edit it reads "1" while the new photo is still
			// to be uploaded.
			assertEquals("1", note.get("status"));
		}
		// the new photo waits for upload: the note is queued and its photo list holds only it as unsent
		assertTrue(new MySQLiteOpenHelper(context()).selectNotes().contains(id));
		List<String> unsent = new ArrayList<String>();
		for (PhotoList p : PublishJobsTest.readPhotos(id)) {
			// A photo whose note_id is null or empty has not been sent yet. Only the added path
			// should be such a photo.
			if (p.getNote_id() == null || p.getNote_id().isEmpty()) unsent.add(p.getLpicpath());
		}
		assertEquals(Arrays.asList(added), unsent);
	}

	private User relative(User of, String name) {
		// A new user tied to `of` by a relatives row with spouse "2". Callers hold the store lock.
		User r = server.store.newUser();
		r.nickname = name;
		row("relatives", "uid", of.id, "rid", r.id, "nickname", name, "spouse", "2");
		return r;
	}

	private Map<String, Object> node(Map<String, Object> note, String name) {
		// saveFile stores three bytes under a name built from `name` and returns the path used as
		// picpath.
		Map<String, Object> n = row("nodes", "notes_id", String.valueOf(note.get("id")), "uid", note.get("uid"),
				"picpath", server.store.saveFile(new byte[] { 1, 2, 3 }, name + ".jpg"), "desn", "");
		// pic_num is recounted from the note's nodes on every call, so it always matches the
		// number of nodes added.
		note.put("pic_num", String.valueOf(server.store.where("nodes", "notes_id", note.get("id")).size()));
		note.put("cover", n.get("picpath"));
		return n;
	}

	/** The edit screen as parent-child time opens it: the note's 修改玩记 menu item, with the note as cover_data. */
	private Intent editFromParentChildTime(String title) {
		ParentChildTimeActivity list = Robolectric.buildActivity(ParentChildTimeActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.choice_xListView);
		idleUntil(() -> listShows(rows, title));
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		// Position 1 is expected to be the seeded note's row. The menu is built on it as a long
		// press would build it.
		list.onCreateContextMenu(menu, rows, new AdapterView.AdapterContextMenuInfo(null, 1, 0));
		assertEquals("修改玩记", menu.getItem(0).getTitle().toString());
		list.onContextItemSelected(menu.getItem(0));
		return nextStartedActivity(list, UpdateNotesActivity.class);
	}
}
