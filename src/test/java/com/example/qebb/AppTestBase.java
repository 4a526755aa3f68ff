package com.example.qebb;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.qebb.server.ApiServer;
import com.example.qebb.server.User;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.JsonUtils;
import com.example.qebb.tools.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh stand-in API server (on the same port all run long) that the app's address settings point at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;

	@Before
	public void startServer() {
		// one port for the whole run: classes that keep an address in a static field (Sinas) stay pointed at it
		String port = System.getProperty("qebb.test.port");
		server = port == null ? ApiServer.start() : ApiServer.start(Integer.parseInt(port));
		System.setProperty("qebb.test.port", String.valueOf(server.port()));
		System.setProperty("qebb.api", server.url());
		System.setProperty("qebb.web", server.url() + "web/");
		System.setProperty("qebb.weibo", server.url() + "weibo/users/show");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (the server's reply was handled), for at most 10 s. */
	protected void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Runs the main looper for a while, letting requests in flight finish. */
	protected void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A registered user with a complete profile, signed in on the device (the tokens the login screen stores). */
	protected User signIn(String nickname) {
		User u;
		synchronized (server.store) {
			u = server.store.newUser();
			u.email = nickname + "@mail.example";
			u.nickname = nickname;
			u.password = "secret1";
			u.is_full = "true";
		}
		String[] token = server.store.issueToken(u);
		JsonUtils.svaeToken(context(), token[0], token[1], "true", u.id, u.friend_code, u.spouse_code);
		return u;
	}

	/** Waits until the activity has started another screen, checks that it is of the class, and returns its intent. */
	protected Intent nextStartedActivity(Activity a, Class<?> screen) {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Whether a visible TextView of the tree holds the text. */
	protected static boolean shows(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return true;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
		}
		return false;
	}

	protected static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** Whether a row that the list's adapter makes (its headers and footers aside) shows the text. */
	protected static boolean listShows(AdapterView<?> list, String text) {
		Adapter a = list == null ? null : list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItemViewType(i) >= 0 && shows(a.getView(i, null, list), text)) return true;
		}
		return false;
	}

	protected static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	/** Inserts a row of keys and values into a table of the server's store, as another user's screens would. */
	protected Map<String, Object> row(String table, Object... keysAndValues) {
		synchronized (server.store) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			for (int i = 0; i < keysAndValues.length; i += 2) r.put((String) keysAndValues[i], keysAndValues[i + 1]);
			return server.store.insert(table, r);
		}
	}

	protected int countRows(String table, String key, Object value) {
		synchronized (server.store) {
			return server.store.where(table, key, value).size();
		}
	}

	/** Saves the device's position ("lng,lat") as HomeActivity's locator stores it. */
	protected void saveDeviceLocation(String lngLat) {
		PreferenceUtil.getInstance(context(), "position_my").saveString("location", lngLat);
	}

	/** A device with its storage card in (the app keeps notes waiting for upload there) and no photos picked yet. */
	protected static void mountStorageAndClearPickedPhotos() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bimp.drr.clear();
		Bimp.desn.clear();
		Bimp.delList.clear();
		Bimp.photodel.clear();
	}
}
