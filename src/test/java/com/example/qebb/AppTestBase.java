package com.example.qebb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.qebb.server.ApiServer;
import com.example.qebb.server.User;
import com.example.qebb.tools.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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
}
