package com.example.qebb.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.PhotoList;
import com.example.qebb.publish.activity.LocationPlaceActivity;
import com.example.qebb.publish.activity.PhotoActivity;
import com.example.qebb.publish.activity.SendMessageActivity;
import com.example.qebb.publish.activity.ShowPhotoActivity;
import com.example.qebb.publish.been.ImageItem;
import com.example.qebb.publish.service.UpLoadingIntentService;
import com.example.qebb.server.PublishRoutes;
import com.example.qebb.server.User;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.usercenter.activity.ParentChildTimeActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Publish jobs: pick a photo, compose and publish, view a photo, upload the photos. */
public class PublishJobsTest extends AppTestBase {

	@Before
	@After
	public void emptySelection() {
		mountStorageAndClearPickedPhotos();
	}

	/** A small PNG file on the device. */
	static String photo(String name) throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "qebb-photos");
		dir.mkdirs();
		File f = new File(dir, name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getAbsolutePath();
	}

	/** Job 1: confirming a camera photo adds its path once, and only when the picture shows. */
	@Test
	public void confirmPhotoAddsItOnceAndOpensTheEditor() throws Exception {
		String path = photo("camera.png");
		Intent i = new Intent(context(), ShowPhotoActivity.class).putExtra("newPath", path).putExtra("flag", 0);
		// created only: the picture loads off the main thread and is shown once the main looper runs
		ActivityController<ShowPhotoActivity> c = Robolectric.buildActivity(ShowPhotoActivity.class, i).create();
		ShowPhotoActivity a = c.get();
		ImageView image = (ImageView) a.findViewById(R.id.imageview_show);
		Button ok = (Button) a.findViewById(R.id.registerbut_navigation);
		assertNull(image.getDrawable());
		ok.performClick();
		assertTrue(Bimp.drr.isEmpty());
		c.start().resume().visible();
		idleUntil(() -> image.getDrawable() != null);
		ok.performClick();
		assertEquals(Arrays.asList(path), Bimp.drr);
		nextStartedActivity(a, SendMessageActivity.class);
	}

	/** Job 1: the picker lists the device's photos newest first; both picked go to the editor. */
	@Test
	public void pickPhotosNewestFirstAndOpenTheEditor() throws Exception {
		mediaStore();
		String older = photo("older.png");
		String newer = photo("newer.png");
		onDevice(older, 1000);
		onDevice(newer, 2000);
		ShowImageActivity a = Robolectric.buildActivity(ShowImageActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview_child);
		assertEquals(3, grid.getAdapter().getCount()); // the camera tile, then the photos
		assertEquals(newer, ((ImageItem) grid.getAdapter().getItem(1)).imagePath);
		assertEquals(older, ((ImageItem) grid.getAdapter().getItem(2)).imagePath);
		tap(grid, 1);
		tap(grid, 2);
		Button ok = (Button) a.findViewById(R.id.registerbut_navigation);
		assertEquals("完成(2/20)", ok.getText().toString());
		ok.performClick();
		assertEquals(Arrays.asList(newer, older), Bimp.drr);
		nextStartedActivity(a, SendMessageActivity.class);
		assertTrue(a.isFinishing());
	}

	/** Rule of job 1: with 20 photos in the note already, a further pick is refused. */
	@Test
	public void pickerRefusesThe21stPhoto() throws Exception {
		mediaStore();
		String path = photo("one-more.png");
		onDevice(path, 1000);
		for (int n = 0; n < 20; n++) {
			Bimp.drr.add(photo("full" + n + ".png"));
		}
		ShowImageActivity a = Robolectric.buildActivity(ShowImageActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview_child);
		tap(grid, 1);
		assertEquals("最多只能选择20张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.child_checkbox)).isChecked());
		a.findViewById(R.id.registerbut_navigation).performClick();
		assertEquals(20, Bimp.drr.size());
		assertFalse(Bimp.drr.contains(path));
	}

	/** Job 2: compose a note with a photo, companions, theme, visibility and place, and publish it. */
	@Test
	public void publishNoteSendsWhatTheFormShows() throws Exception {
		User mom = signIn("妈妈");
		User dad, grandma;
		Map<String, Object> park;
		synchronized (server.store) {
			dad = server.store.newUser();
			dad.nickname = "爸爸";
			grandma = server.store.newUser();
			grandma.nickname = "奶奶";
			for (User r : new User[] { dad, grandma }) {
				row("relatives", "uid", mom.id, "rid", r.id, "nickname", r.nickname, "spouse", "2");
			}
			PublishRoutes.scenics(server.store);
			park = row("scenics", "title", "朝阳公园");
		}
		String path = photo("note1.png");
		Bimp.drr.add(path);
		Bimp.desn.put(path, "放风筝");
		SendMessageActivity a = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edittext_message_title)).setText("公园一日");
		((EditText) a.findViewById(R.id.editText_desc)).setText("天气很好");

		// companions: check both, uncheck dad, leave by Back (no X)
		a.findViewById(R.id.linear_friendparent).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog friends = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) friends.findViewById(R.id.gridView_friendParent);
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, 0);
		tap(grid, 1);
		tap(grid, 0);
		friends.dismiss();

		// theme
		a.findViewById(R.id.linear_playmethod).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != friends && ShadowDialog.getLatestDialog().isShowing());
		Dialog themes = ShadowDialog.getLatestDialog();
		tap((GridView) themes.findViewById(R.id.gridView_playmethodParent), 2);
		themes.dismiss();

		// visibility: friends
		a.findViewById(R.id.linear_publicor).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView_friend).performClick();
		assertEquals(a.getString(R.string.friend_string), ((TextView) a.findViewById(R.id.textView_publicor)).getText().toString());

		// place from the picker
		a.findViewById(R.id.button_positions).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LocationPlaceActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("result", "朝阳公园").putExtra("id", String.valueOf(park.get("id"))));

		a.findViewById(R.id.button_fb).performClick();
		idleUntil(() -> a.isFinishing());
		Map<String, Object> note;
		synchronized (server.store) {
			note = server.store.find("notes", "uid", mom.id);
		}
		assertEquals("公园一日", note.get("title"));
		assertEquals("天气很好", note.get("desn"));
		assertEquals(Arrays.asList(grandma.id), note.get("rids"));
		assertEquals("3", note.get("cid"));
		assertEquals("3", note.get("permit_type"));
		assertEquals("朝阳公园", note.get("scenic_title"));
		nextStartedActivity(a, ParentChildTimeActivity.class);
		// the photo list is on disk and the note is queued before the upload can start
		String id = String.valueOf(note.get("id"));
		List<PhotoList> photos = readPhotos(id);
		assertEquals(path, photos.get(0).getLpicpath());
		assertEquals("放风筝", photos.get(0).getDesn());
		assertTrue(new MySQLiteOpenHelper(context()).selectNotes().contains(id));
	}

	/** Rule of job 2: a publish with a login the server no longer knows sends the user to log in, keeping the form. */
	@Test
	public void publishWithExpiredLoginOpensLogin() throws Exception {
		signIn("妈妈");
		server.store.dropToken(com.example.qebb.tools.PreferenceUtil.getInstance(context()).getString("oauth_token", ""));
		Bimp.drr.add(photo("late.png"));
		SendMessageActivity a = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edittext_message_title)).setText("迟到的玩记");
		a.findViewById(R.id.button_fb).performClick();
		nextStartedActivity(a, com.example.qebb.login.loginActivity.class);
		assertFalse(a.isFinishing());
		synchronized (server.store) {
			assertTrue(server.store.table("notes").isEmpty());
		}
	}

	/** Rule of job 2: Back asks before leaving the editor, and Back on that question closes it and keeps the form. */
	@Test
	public void backOnTheExitQuestionKeepsTheEditor() {
		SendMessageActivity a = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
		back(a.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		back(ask.getWindow().getDecorView());
		assertFalse(ask.isShowing());
		assertFalse(a.isFinishing());
	}

	private static void back(View window) {
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Job 3: a tap hides and shows the bars; a server photo gets a caption and is deleted (and so listed for the server to drop). */
	@Test
	public void photoViewerEditsCaptionAndDeletesServerPhoto() throws Exception {
		String local = photo("local.png");
		String remote;
		synchronized (server.store) {
			remote = BaseApplication.getApiUrl() + server.store.saveFile(Files.readAllBytes(new File(local).toPath()), "1.png");
		}
		Bimp.drr.add(remote);
		Bimp.drr.add(local);
		Intent i = new Intent(context(), PhotoActivity.class).putExtra("ID", 0);
		PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, i).setup().get();

		// a tap on the photo hides the top and bottom bars, a second shows them again
		View page = ((ViewGroup) a.findViewById(R.id.imageview_viewpager)).getChildAt(0);
		idleUntil(() -> ((ImageView) page).getDrawable() != null);
		View bars = a.findViewById(R.id.hind_part);
		singleTap(page);
		assertEquals(View.GONE, bars.getVisibility());
		singleTap(page);
		assertEquals(View.VISIBLE, bars.getVisibility());

		a.findViewById(R.id.textview_edit_story).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editText_dialog_talking)).setText("第一站");
		clickPositive(edit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第一站", Bimp.desn.get(remote));
		assertEquals("第一站", ((TextView) a.findViewById(R.id.textview_edit_story)).getText().toString());

		a.findViewById(R.id.registerbut_navigation).performClick();
		ListView menu = (ListView) shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_edit_imageview);
		assertEquals("删除", menu.getAdapter().getItem(0));
		menu.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList(local), Bimp.drr);
		assertEquals(Arrays.asList(remote), Bimp.delList);
		assertTrue(a.isFinishing());
	}

	/**
	 * Job 4: the upload service sends every pending photo of every queued note as add_node, and
	 * cleans up each note (row and both files) once all of its photos are on the server.
	 */
	@Test
	public void uploadSendsPendingPhotosOfEachNote() throws Exception {
		User mom = signIn("妈妈");
		String a = pendingNote(mom, photo("a1.png"), photo("a2.png"));
		String b = pendingNote(mom, photo("b1.png"));
		runUpload();
		idleUntil(() -> new MySQLiteOpenHelper(context()).selectNotes().isEmpty());
		synchronized (server.store) {
			assertEquals(2, server.store.where("nodes", "notes_id", a).size());
			assertEquals(1, server.store.where("nodes", "notes_id", b).size());
			assertEquals("2", server.store.find("notes", "id", a).get("pic_num"));
			String pic = (String) server.store.where("nodes", "notes_id", b).get(0).get("picpath");
			assertTrue(server.store.files.containsKey(pic));
		}
		for (String id : new String[] { a, b }) {
			assertFalse(new File(FileUtils.PHOTO_DIR_FB_IMGINFO, id + "img_json.txt").exists());
			assertFalse(new File(FileUtils.PHOTO_DIR_FB, id + "fb_json.txt").exists());
		}
	}

	/** Rule of job 4: a photo that fails keeps its note queued, and a later run sends it. */
	@Test
	public void failedPhotoKeepsTheNoteQueued() throws Exception {
		User mom = signIn("妈妈");
		String missing = new File(System.getProperty("java.io.tmpdir"), "qebb-photos/none.png").getAbsolutePath();
		new File(missing).delete();
		String id = pendingNote(mom, missing, photo("c2.png"));
		runUpload();
		idleUntil(() -> {
			synchronized (server.store) {
				return server.store.where("nodes", "notes_id", id).size() == 1;
			}
		});
		settle(300);
		assertTrue(new MySQLiteOpenHelper(context()).selectNotes().contains(id));
		List<PhotoList> photos = readPhotos(id);
		assertEquals("", photos.get(0).getNote_id());
		assertFalse(photos.get(1).getNote_id().isEmpty());

		photo("none.png");
		runUpload();
		idleUntil(() -> !new MySQLiteOpenHelper(context()).selectNotes().contains(id));
		synchronized (server.store) {
			assertEquals(2, server.store.where("nodes", "notes_id", id).size());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** A photo in the device's media store, modified at the given time (seconds). */
	private void onDevice(String path, long modified) {
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.Media.DATA, path);
		cv.put(MediaStore.Images.Media.DATE_ADDED, modified);
		cv.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
	}

	/** The device's media store: one table of images, queried as the system's provider is. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("images", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("images", values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return "vnd.android.cursor.dir/image";
		}
	}

	/** The device's photos can be read: the media store is there and the app may read it. */
	private void mediaStore() {
		shadowOf((android.app.Application) context()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A single tap with the finger, then the wait by which it can no longer become a double tap. */
	static void singleTap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
	}

	/** A note published on the server whose photos wait on the device, as SendMessageActivity leaves it. */
	private String pendingNote(User u, String... paths) throws Exception {
		String id = String.valueOf(row("notes", "uid", u.id, "title", "待上传", "status", "1").get("id"));
		List<PhotoList> list = new ArrayList<PhotoList>();
		for (String p : paths) {
			list.add(new PhotoList("", p, p, p, p, "", ""));
		}
		SDcardRW.initSDcardRW().writeFile(new Gson().toJson(list), FileUtils.PHOTO_DIR_FB_IMGINFO, "/" + id + "img_json.txt");
		SDcardRW.initSDcardRW().writeFile("{}", FileUtils.PHOTO_DIR_FB, "/" + id + "fb_json.txt");
		ContentValues cv = new ContentValues();
		cv.put("uid", id);
		new MySQLiteOpenHelper(context()).insertData(cv, "bbqn_user");
		return id;
	}

	/** Starts the upload service the way PollingUtils' alarm does (user chose "publish now"). */
	private void runUpload() {
		String[] t = { com.example.qebb.tools.PreferenceUtil.getInstance(context()).getString("oauth_token", ""),
				com.example.qebb.tools.PreferenceUtil.getInstance(context()).getString("oauth_token_secret", "") };
		Intent i = new Intent(context(), UpLoadingIntentService.class).setAction("com.bbqn.intentservice")
				.putExtra("isUp", true).putExtra("oauth_token", t[0]).putExtra("oauth_token_secret", t[1]);
		UpLoadingIntentService s = Robolectric.buildService(UpLoadingIntentService.class, i).create().get();
		s.onStartCommand(i, 0, 1);
	}

	static List<PhotoList> readPhotos(String id) throws Exception {
		String json = SDcardRW.initSDcardRW().readFile(new File(FileUtils.PHOTO_DIR_FB_IMGINFO, id + "img_json.txt"));
		return new Gson().fromJson(json, new TypeToken<List<PhotoList>>() {
		}.getType());
	}

	/** A tap on a grid cell, with the cell view its adapter makes (the listeners read its holder). */
	static void tap(AdapterView<?> grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
	}

	static void clickPositive(Dialog d) {
		if (d instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			return;
		}
		throw new AssertionError("not an AlertDialog: " + d);
	}
}
