/*
 * Tests of the account binding screen. Binds live in each server User's binds map keyed by
 * platform type, here "1" for QQ, "2" for Weibo and "5" for WeChat, and a button's icon is
 * choice_3_2 when bound and choice_3 when not. One test binds and unbinds in turn; the other drops
 * the token, so the screen goes to login and leaves its buttons without click listeners.
 */
package com.example.qebb.usercenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.login.loginActivity;
import com.example.qebb.server.User;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.settings.activity.AccountBindingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Binding and unbinding QQ, Weibo and WeChat on the account binding screen. */
public class AccountBindingJobsTest extends AppTestBase {

	/**
	 * Reads the resource id the view's drawable was created from, so icon state can be compared
	 * with R.drawable ids.
	 */
	private static int icon(AccountBindingActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the binds map while holding the store's lock, the same lock the tests use when they
	 * write to it.
	 */
	private boolean bound(User u, String type) {
		synchronized (server.store) {
			return u.binds.containsKey(type);
		}
	}

	/** Also the gap: a tap on a button just bound unbinds it. */
	@Test
	public void bindThenUnbind() {
		User me = signIn("果果爸");
		synchronized (server.store) {
			// Weibo is bound before the screen opens, so its icon must start as bound while QQ
			// starts unbound.
			me.binds.put("2", "2000000001");
		}
		AccountBindingActivity a = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
		idleUntil(() -> icon(a, R.id.button_setting_weibo) == R.drawable.choice_3_2);
		assertEquals(R.drawable.choice_3, icon(a, R.id.button_setting_qq));

		a.findViewById(R.id.button_setting_qq).performClick();
		idleUntil(() -> bound(me, "1") && icon(a, R.id.button_setting_qq) == R.drawable.choice_3_2);
		a.findViewById(R.id.button_setting_wechat).performClick();
		idleUntil(() -> bound(me, "5") && icon(a, R.id.button_setting_wechat) == R.drawable.choice_3_2);

		// A second tap on a bound button unbinds it: QQ was bound just above, and Weibo was bound
		// from the start.
		a.findViewById(R.id.button_setting_qq).performClick();
		idleUntil(() -> !bound(me, "1") && icon(a, R.id.button_setting_qq) == R.drawable.choice_3);
		a.findViewById(R.id.button_setting_weibo).performClick();
		idleUntil(() -> !bound(me, "2") && icon(a, R.id.button_setting_weibo) == R.drawable.choice_3);
		// WeChat was not tapped again, so its bind must survive the other unbinds.
		synchronized (server.store) {
			assertTrue(me.binds.containsKey("5"));
		}
	}

	@Test
	public void expiredTokenGoesToLogin() {
		signIn("果果妈");
		// Dropping the saved token on the server makes the screen's first request fail. That must
		// start loginActivity and leave the QQ button with no click listener.
		server.store.dropToken(PreferenceUtil.getInstance(context()).getString("oauth_token", ""));
		AccountBindingActivity a = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
		nextStartedActivity(a, loginActivity.class);
		assertFalse(a.findViewById(R.id.button_setting_qq).hasOnClickListeners());
	}
}
