/*
 * Drives the account screens under Robolectric against the server: login with a complete or
 * incomplete profile, empty-field checks, registration with its agreement page, the password reset
 * page, profile completion through chained choice dialogs, and the second login screen. Accounts
 * are made straight in the server's store while holding its lock. Each test then fills a screen's
 * fields and clicks, and checks the activity started next, toasts, saved preferences and the
 * stored user record.
 */
package com.example.qebb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.server.User;
import com.example.qebb.tools.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Jobs 4, 6, 7, 8 and 10: login, register, forgotten password, profile completion, the 黄鹂 login. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * The email is the nickname plus a fixed domain, so tests log in with that address. The
	 * store's lock is held while the user is created and filled in, so no concurrent reader of the
	 * store sees it half set.
	 */
	private User account(String nickname, String isFull) {
		synchronized (server.store) {
			User u = server.store.newUser();
			u.email = nickname + "@mail.example";
			u.nickname = nickname;
			u.password = "secret1";
			u.is_full = isFull;
			return u;
		}
	}

	/**
	 * The screen is built and fully set up, both fields are filled and login is tapped. The reply
	 * is not awaited here, so callers wait for its effects themselves.
	 */
	private loginActivity login(String user, String password) {
		loginActivity a = Robolectric.buildActivity(loginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.ed_username_login1)).setText(user);
		((TextView) a.findViewById(R.id.ed_password_login1)).setText(password);
		a.findViewById(R.id.bt_login).performClick();
		return a;
	}

	@Test
	public void loginWithAnIncompleteProfileStoresTokensAndOpensCompleteInfo() {
		// is_full "false" is what sends this login to profile completion with the flag nomal
		// rather than closing the screen.
		User u = account("ann", "false");
		loginActivity a = login("ann@mail.example", "secret1");
		Intent next = nextStartedActivity(a, CompleteInfoActivity.class);
		assertEquals("nomal", next.getStringExtra("flag"));
		PreferenceUtil prefs = PreferenceUtil.getInstance(a);
		// The saved token pair must resolve in the store to this very User object, not merely an
		// equal one.
		assertSame(u, server.store.userForToken(prefs.getString("oauth_token", ""), prefs.getString("oauth_token_secret", "")));
		assertEquals(u.id, prefs.getString("user_id", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		account("bob", "true");
		login("bob", "secret9");
		// The failed login answers asynchronously, so the test idles until the server's message
		// appears as a toast. No user_id may be saved afterwards.
		idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", PreferenceUtil.getInstance(context()).getString("user_id", ""));
	}

	@Test
	public void emptyAccountIsRefusedByTheScreen() {
		loginActivity a = login("", "secret1");
		// The screen refuses the empty email before any request is made, so a short settle is
		// enough and no activity is started.
		settle(300);
		assertEquals("邮箱不能为空！！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void registerOpensCompleteInfoAndRemembersTheEmail() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((TextView) a.findViewById(R.id.ed_emailOrphone_register)).setText("dan@mail.example");
		((TextView) a.findViewById(R.id.ed_username_register)).setText("dan");
		((TextView) a.findViewById(R.id.ed_password_register)).setText("secret1");
		a.findViewById(R.id.bt_register).performClick();
		Intent next = nextStartedActivity(a, CompleteInfoActivity.class);
		assertEquals("nomal", next.getStringExtra("flag"));
		User u = server.store.userByEmail("dan@mail.example");
		assertEquals("dan", u.nickname);
		// After registering, the tokens travel to the next screen as extras, whereas login keeps
		// them in preferences.
		assertSame(u, server.store.userForToken(next.getStringExtra("oauth_token"), next.getStringExtra("oauth_token_secret")));
		// The email is remembered in a separate preferences file named userName.
		assertEquals("dan@mail.example", PreferenceUtil.getInstance(a, "userName").getString("userName", ""));

		// A second register screen checks the agreement link. It opens the web page screen, and
		// that screen's contentValue URL is really fetched and must answer 200 with the agreement
		// text.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		again.findViewById(R.id.linear_user_argument).performClick();
		Intent agreement = nextStartedActivity(again, PlaceDetailActivity.class);
		HttpURLConnection page = (HttpURLConnection) new URL(agreement.getStringExtra("contentValue")).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("用户协议"));
	}

	@Test
	public void forgottenPasswordOpensTheResetPageAndResetShowsTheEmail() {
		account("eve", "true");
		FindPassWordActivity a = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		((TextView) a.findViewById(R.id.ed_emailOrphone_findpass)).setText("eve@mail.example");
		a.findViewById(R.id.bt_forgetpass).performClick();
		Intent page = nextStartedActivity(a, PlaceDetailActivity.class);
		// The reset page comes from the server, so its URL starts with server.url(). The key after
		// it varies and is not checked.
		assertTrue(page.getStringExtra("contentValue").startsWith(server.url() + "UserOauth/reset_password?key="));
		assertTrue(page.getBooleanExtra("is_forword", false));

		// The reset screen is started directly with the address under the extra key eamil and must
		// show it back.
		Intent reset = new Intent(context(), ResetPassActivity.class).putExtra("eamil", "eve@mail.example");
		ResetPassActivity r = Robolectric.buildActivity(ResetPassActivity.class, reset).setup().get();
		assertEquals("eve@mail.example", ((TextView) r.findViewById(R.id.tv_email_reset)).getText().toString());
	}

	/** Picks item i of the latest single-choice dialog. */
	private void pick(int i) {
		// The item is clicked on the newest alert dialog, then the main looper is drained. That
		// lets the click's handler, which may open the next dialog, run before the next pick looks
		// for the latest dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void completingTheProfileSendsAreaRoleBabyAndSavesTheCodes() {
		User u = account("fay", "false");
		String[] token = server.store.issueToken(u);
		Intent intent = new Intent(context(), CompleteInfoActivity.class).putExtra("flag", "nomal")
				.putExtra("oauth_token", token[0]).putExtra("oauth_token_secret", token[1]);
		CompleteInfoActivity a = Robolectric.buildActivity(CompleteInfoActivity.class, intent).setup().get();
		// Settling first lets the area list arrive before the address dialog, which is built from
		// it, is opened.
		settle(800); // UserOauth/get_area
		// The address takes two dialogs in a row, province then city. Items 2 and 0 give the shown
		// text and area_id 301 checked after submitting.
		a.findViewById(R.id.re_address_complete1).performClick();
		pick(2); // 广东省 → the city dialog
		pick(0); // 广州市
		assertEquals("广东省 广州市", ((TextView) a.findViewById(R.id.tv_address_complete1)).getText().toString());
		a.findViewById(R.id.re_actor_complete1).performClick();
		pick(1); // 妈妈
		a.findViewById(R.id.re_sex_complete1).performClick();
		pick(1); // 小公主
		a.findViewById(R.id.baby_name).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.ed_nickname_dialog)).setText("豆豆");
		// Confirming the name dialog and then idling lets its handler store the name before the
		// form is submitted.
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_com).performClick();
		// The screen finishes only once the submission is accepted. After that the store's user
		// holds the picked codes: the mother role gives sex 2, and the second gender choice gives
		// child_sex 2.
		idleUntil(() -> a.isFinishing());
		assertEquals("true", u.is_full);
		assertEquals("301", u.area_id);
		assertEquals("2", u.sex);
		assertEquals("2", u.child_sex);
		assertEquals("豆豆", u.baby_name);
		// The spouse code the server gave the user must also be saved in the default preferences.
		assertEquals(u.spouse_code, PreferenceUtil.getInstance(a).getString("spouse_code", ""));
	}

	@Test
	public void huangliLoginSendsItsRequest() {
		// This test only checks the header title and that tapping login raises a showing dialog;
		// the request's reply is not examined.
		HuangliLoginActivity a = Robolectric.buildActivity(HuangliLoginActivity.class).setup().get();
		assertEquals("两个黄鹂账号登录", ((TextView) a.findViewById(R.id.tv_cancel_include)).getText().toString());
		((TextView) a.findViewById(R.id.ed_username_hllogin)).setText("gus");
		((TextView) a.findViewById(R.id.ed_password_hllogin)).setText("secret1");
		a.findViewById(R.id.bt_login_hllogin).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
