/*
 * Checks that the preference helper keeps its default store and a named store apart, and that the
 * token saver writes the keys the login checks read.
 */
package com.example.qebb.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

	@Test
	public void defaultAndNamedStoresStayApart() {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceUtil tokens = PreferenceUtil.getInstance(ctx);
		PreferenceUtil position = PreferenceUtil.getInstance(ctx, "position_my");
		tokens.saveString("oauth_token", "t1");
		position.saveString("location", "121.47,31.23");
		// asking for the default store again must not switch the named one's file, nor the other way
		assertEquals("", PreferenceUtil.getInstance(ctx).getString("location", ""));
		assertEquals("", position.getString("oauth_token", ""));
		assertEquals("t1", tokens.getString("oauth_token", ""));
		// The named store is read back through a fresh instance and the overload that takes a
		// context.
		assertEquals("121.47,31.23", PreferenceUtil.getInstance(ctx, "position_my").getString(ctx, "location", ""));
	}

	@Test
	public void savedTokenIsWhatTheLoginGateReads() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Arguments go in as token, secret, is_full, user id, friend code, spouse code: the third
		// is is_full and the fourth the user id.
		JsonUtils.svaeToken(ctx, "tok", "sec", "false", "42", "F1", "S1");
		PreferenceUtil prefs = PreferenceUtil.getInstance(ctx);
		assertEquals("tok", prefs.getString("oauth_token", ""));
		assertEquals("sec", prefs.getString("oauth_token_secret", ""));
		assertEquals("42", prefs.getString("user_id", ""));
		assertEquals("false", prefs.getString("is_full", ""));
		assertEquals("F1", prefs.getString("friend_code", ""));
		assertEquals("S1", prefs.getString("spouse_code", ""));
	}
}
