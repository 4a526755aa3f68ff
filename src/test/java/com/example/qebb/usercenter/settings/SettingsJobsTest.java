/*
 * Tests of the settings screen. Each one builds it with score_url pointing at the in-process
 * server, for a user signed in before every test. They cover the Wi-Fi and push switches, the
 * score, rating, share and sub-screen links, clearing the cache, feedback, the about page, the
 * update download and its install intent, and logout with both a valid and a dropped token.
 * Dialogs are confirmed through clickPositive, which clicks OK on the latest alert dialog and then
 * runs the main looper's queue.
 */
package com.example.qebb.usercenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qebb.AppTestBase;
import com.example.qebb.HomeActivity;
import com.example.qebb.R;
import com.example.qebb.login.loginActivity;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.server.User;
import com.example.qebb.service.DownloadService;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.settings.activity.AccountBindingActivity;
import com.example.qebb.usercenter.settings.activity.PersonInfoActivity;
import com.example.qebb.usercenter.settings.activity.PersonSetingActivity;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen (PersonSetingActivity), opened from home's settings button with score_url. */
public class SettingsJobsTest extends AppTestBase {
	/**
	 * Both fields are set fresh before every test by signedIn.
	 */
	private User me;
	private String scoreUrl;

	@Before
	public void signedIn() {
		me = signIn("豆豆妈");
		// The same UserCenter/score suffix the own centre saves as score_url.
		scoreUrl = server.url() + "UserCenter/score";
	}

	/**
	 * Returns the controller after setup, so a test can drive the screen's lifecycle further
	 * before using it.
	 */
	private ActivityController<PersonSetingActivity> controller() {
		Intent i = new Intent(context(), PersonSetingActivity.class).putExtra("score_url", scoreUrl);
		return Robolectric.buildActivity(PersonSetingActivity.class, i).setup();
	}

	private static void clickPositive() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the OK click posted, so the assertions see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchesScoreRateShareAndScreens() {
		PersonSetingActivity a = controller().get();
		PreferenceUtil prefs = PreferenceUtil.getInstance(a);
		a.findViewById(R.id.button_setting_switchwifi).performClick();
		// The Wi-Fi switch click must store true under "check".
		assertTrue(prefs.getBoolean("check", false));
		CheckBox pushOff = (CheckBox) a.findViewById(R.id.button_setting_system_say);
		// A checked box means push is off, so it is checked exactly when PushAgent is disabled.
		assertEquals(!PushAgent.getInstance(a).isEnabled(), pushOff.isChecked());
		for (int i = 0; i < 2; i++) {
			pushOff.performClick();
			// Two clicks turn push off and back on. Each time, "tuisong" must equal the box and
			// the agent must be its opposite; the default given is the negation, so a missing key
			// fails.
			assertEquals(pushOff.isChecked(), prefs.getBoolean("tuisong", !pushOff.isChecked()));
			assertEquals(!pushOff.isChecked(), PushAgent.getInstance(a).isEnabled());
		}

		a.findViewById(R.id.relative_my_core).performClick();
		Intent score = nextStartedActivity(a, PlaceDetailActivity.class);
		// The score page gets the token and secret appended as query parameters, and eb must be 1.
		assertEquals(scoreUrl + "?oauth_token=" + prefs.getString("oauth_token", "") + "&oauth_token_secret="
				+ prefs.getString("oauth_token_secret", ""), score.getStringExtra("contentValue"));
		assertEquals(1, score.getIntExtra("eb", 0));

		a.findViewById(R.id.relative_good_comment).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		// Rating opens a market URI for the app's own package.
		assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());

		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The share count is read before the click, so exactly one opened share with the app's
		// share text is checked.
		int shared = share.getOpenShareCount();
		a.findViewById(R.id.relative_shareapp).performClick();
		assertEquals(shared + 1, share.getOpenShareCount());
		assertEquals(a.getString(R.string.appshare_desn), share.getSharedContent());

		a.findViewById(R.id.relative_person_info).performClick();
		nextStartedActivity(a, PersonInfoActivity.class);
		a.findViewById(R.id.relative_count).performClick();
		nextStartedActivity(a, AccountBindingActivity.class);
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		PersonSetingActivity a = controller().get();
		// A 4096-byte file placed in the cache dir must be gone after confirming, and the size
		// label must read "0B".
		File junk = new File(a.getCacheDir(), "junk.bin");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[4096]);
		}
		a.findViewById(R.id.relative_clear_cache).performClick();
		clickPositive();
		assertFalse(junk.exists());
		assertEquals("0B", ((TextView) a.findViewById(R.id.textView_setting_cache_size)).getText().toString());
	}

	@Test
	public void feedbackIsSentAndTooShortIsRefused() {
		PersonSetingActivity a = controller().get();
		a.findViewById(R.id.relative_tickling).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText_dialog_talking)).setText("太短了");
		clickPositive();
		assertEquals("反馈内容在 8 ~ 300字之间", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.relative_tickling).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText_dialog_talking)).setText("希望能多一些适合两岁宝宝的活动");
		clickPositive();
		idleUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store) {
			assertEquals(1, server.store.table("feedback").size());
			assertEquals(me.id, server.store.table("feedback").get(0).get("uid"));
			assertEquals("希望能多一些适合两岁宝宝的活动", server.store.table("feedback").get(0).get("content"));
		}
	}

	@Test
	public void aboutOpensTheServedPage() {
		PersonSetingActivity a = controller().get();
		a.findViewById(R.id.relative_above).performClick();
		Intent about = nextStartedActivity(a, PlaceDetailActivity.class);
		assertEquals(server.url() + "Pages/about_us.html", about.getStringExtra("contentValue"));
		// The about page is the server's Pages/about_us.html, and the "about" extra must be "1".
		assertEquals("1", about.getStringExtra("about"));
	}

	/** Also the gap: after the screen was left and shown again, OK still starts the download. */
	@Test
	public void updateDownloadsThePackageAfterTheScreenWasLeft() throws Exception {
		synchronized (server.store) {
			// version_code 2 is written into the server's seed data so that the check finds a
			// newer version to offer.
			server.store.seed.getAsJsonObject("version").addProperty("version_code", 2);
		}
		// Binding to DownloadService is answered by a real instance built here, so the download
		// actually runs.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf((Application) context()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), DownloadService.class), service.onBind(null));
		ActivityController<PersonSetingActivity> c = controller();
		// The full leave-and-return cycle runs before the update row is tapped.
		c.pause().stop().restart().start().resume();
		PersonSetingActivity a = c.get();
		a.findViewById(R.id.relative_versions).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		clickPositive();
		assertEquals(DownloadService.class.getName(),
				shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());
		idleUntil(a::isFinishing);
		// The package is saved as qebb_update.apk in the service's external files dir, and its
		// length must equal the stored package's bytes.
		File apk = new File(service.getExternalFilesDir(null), "qebb_update.apk");
		assertEquals(server.store.files.get("Download/qebb_1.0.apk").data.length, apk.length());
		// the installer gets the package as content the app lends it, not as a file path
		Intent install = shadowOf((Application) context()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// The read-grant flag must be set, and reading through the content resolver must return
		// the whole file.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (java.io.InputStream in = context().getContentResolver().openInputStream(install.getData())) {
			assertEquals(apk.length(), in.readAllBytes().length);
		}
	}

	@Test
	public void logoutForgetsTheUserAndGoesHome() {
		// A user_info row is inserted so that logout can be checked to delete it. Token and secret
		// are read before logout, so the server can then be checked to no longer map them to a
		// user.
		MySQLiteOpenHelper db = new MySQLiteOpenHelper(context());
		ContentValues cv = new ContentValues();
		cv.put("user_nickname", me.nickname);
		db.insertData(cv, "user_info");
		PreferenceUtil prefs = PreferenceUtil.getInstance(context());
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		PersonSetingActivity a = controller().get();
		a.findViewById(R.id.button_exitLogin).performClick();
		clickPositive();
		nextStartedActivity(a, HomeActivity.class);
		assertTrue(a.isFinishing());
		assertEquals("", prefs.getString("oauth_token", ""));
		assertEquals("", prefs.getString("user_id", ""));
		assertNull(server.store.userForToken(token, secret));
		try (Cursor cur = db.selectCursor("select * from user_info", new String[0])) {
			assertEquals(0, cur.getCount());
		}
	}

	@Test
	public void logoutWithAnExpiredTokenGoesToLogin() {
		PreferenceUtil prefs = PreferenceUtil.getInstance(context());
		// With the token dropped on the server, logout must still clear the local token, and it
		// must go to login instead of home.
		server.store.dropToken(prefs.getString("oauth_token", ""));
		PersonSetingActivity a = controller().get();
		a.findViewById(R.id.button_exitLogin).performClick();
		clickPositive();
		nextStartedActivity(a, loginActivity.class);
		assertEquals("", prefs.getString("oauth_token", ""));
	}
}
