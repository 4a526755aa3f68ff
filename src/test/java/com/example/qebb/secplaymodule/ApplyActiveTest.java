/*
 * Tests the form for applying to host an event: fill types the contact name, phone and description
 * and submits, and each test checks the outcome both on screen and in the server's applies rows. A
 * valid submission stores one row and shows a dialog whose finish button closes the form, and the
 * next time the form opens the name and phone are already filled in. A phone that fails the check
 * raises a toast, clears only the phone field and stores nothing.
 */
package com.example.qebb.secplaymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.example.qebb.R;
import com.example.qebb.secplaymodule.activity.ApplyActiveActivity;
import com.example.qebb.server.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Applying to host an event (ApplyActiveActivity). */
public class ApplyActiveTest extends EventsTestBase {

	/**
	 * Starts the form with no extras, fills all three fields and submits; the callers then poll
	 * for the result.
	 */
	private ApplyActiveActivity fill(String name, String phone, String desn) {
		ApplyActiveActivity a = start(ApplyActiveActivity.class, null);
		((EditText) a.findViewById(R.id.edittext_contactName)).setText(name);
		((EditText) a.findViewById(R.id.edittext_contactPhone)).setText(phone);
		((EditText) a.findViewById(R.id.edittext_activity_content)).setText(desn);
		a.findViewById(R.id.relative_submit_apply).performClick();
		return a;
	}

	@Test
	public void applicationIsSentAndTheContactRemembered() {
		User u = signIn("乐乐妈");
		ApplyActiveActivity a = fill("王芳", "13800138000", "周末想办一场绘本共读");
		// Waits for a dialog that contains the finish button.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_finish) != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		synchronized (server.store) {
			List<Map<String, Object>> rows = server.store.where("applies", "uid", u.id);
			assertEquals(1, rows.size());
			assertEquals("周末想办一场绘本共读", rows.get(0).get("desn"));
		}
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.button_finish).performClick();
		// The finish button must close the form.
		assertTrue(a.isFinishing());
		// the next visit starts with the name and phone filled in
		ApplyActiveActivity again = start(ApplyActiveActivity.class, null);
		assertEquals("王芳", ((EditText) again.findViewById(R.id.edittext_contactName)).getText().toString());
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.edittext_contactPhone)).getText().toString());
	}

	@Test
	public void aWrongPhoneIsClearedAndNothingIsSent() {
		User u = signIn("乐乐妈");
		// A five-digit phone must fail the check.
		ApplyActiveActivity a = fill("王芳", "12345", "周末想办一场绘本共读");
		// Polls for the exact toast text.
		idleUntil(() -> "请填写正确的联系电话".equals(toast()));
		assertEquals("", ((EditText) a.findViewById(R.id.edittext_contactPhone)).getText().toString());
		assertEquals("王芳", ((EditText) a.findViewById(R.id.edittext_contactName)).getText().toString());
		assertFalse(a.isFinishing());
		synchronized (server.store) {
			// No applies row for this user shows that nothing was sent.
			assertTrue(server.store.where("applies", "uid", u.id).isEmpty());
		}
	}
}
