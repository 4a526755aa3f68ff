/*
 * Tests social sign-in from the login screen. The first tap on the QQ, Weibo or WeChat button
 * creates a store user bound under login type 1, 2 or 5. It then opens profile completion with the
 * flag third and saves the user id. Once that user's profile is complete, a second tap logs the
 * same user in instead of registering again.
 */
package com.example.qebb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.server.User;
import com.example.qebb.tools.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 5: QQ, Weibo and WeChat sign-in through the stand-ins → third_register, else third_login. */
public class ThirdLoginJobsTest extends AppTestBase {

	/** Taps a sign-in button of a new account and returns the profile completion it opens. */
	private Intent signInWith(int button) {
		// Each call builds a new login screen, and the tap's outcome is seen only through the
		// activity it starts.
		loginActivity a = Robolectric.buildActivity(loginActivity.class).setup().get();
		a.findViewById(button).performClick();
		return nextStartedActivity(a, CompleteInfoActivity.class);
	}

	private void assertRegistered(Intent next, String loginType, String openId, String nickname) {
		assertEquals("third", next.getStringExtra("flag"));
		// The user is looked up by login type and open id, so a null here means no binding was
		// stored.
		User u = server.store.userByBind(loginType, openId);
		assertNotNull(u);
		assertEquals(nickname, u.nickname);
		assertEquals(u.id, PreferenceUtil.getInstance(context()).getString("user_id", ""));
	}

	@Test
	public void qqRegistersTheAccount() {
		assertRegistered(signInWith(R.id.imageView_qq), "1", "standin-qq-openid", "QQ用户");
	}

	@Test
	public void weiboRegistersWithTheWeiboProfile() {
		assertRegistered(signInWith(R.id.imageView_wb), "2", "2000000001", "豆豆妈妈");
	}

	@Test
	public void wechatRegistersTheAccount() {
		Intent next = signInWith(R.id.imageView_wx);
		// The WeChat open id is not fixed, so it is read from the first user in the store. That
		// user's first binding must be under type 5.
		User u = server.store.users.values().iterator().next();
		assertEquals("5", u.binds.keySet().iterator().next());
		assertRegistered(next, "5", u.binds.get("5"), "微信用户");
	}

	@Test
	public void aBoundAccountFallsBackToThirdLogin() {
		signInWith(R.id.imageView_qq);
		User u = server.store.userByBind("1", "standin-qq-openid");
		// With the profile marked complete, the second tap must finish the login screen with the
		// success toast instead of opening profile completion.
		u.is_full = "true";
		loginActivity a = Robolectric.buildActivity(loginActivity.class).setup().get();
		a.findViewById(R.id.imageView_qq).performClick();
		idleUntil(() -> a.isFinishing());
		assertEquals(a.getString(R.string.login_nomal_success), ShadowToast.getTextOfLatestToast());
		// There is still one user, so the second tap reused the bound account, and the saved token
		// pair must resolve to that same object.
		assertEquals(1, server.store.users.size());
		assertTrue(server.store.userForToken(PreferenceUtil.getInstance(a).getString("oauth_token", ""),
				PreferenceUtil.getInstance(a).getString("oauth_token_secret", "")) == u);
	}
}
