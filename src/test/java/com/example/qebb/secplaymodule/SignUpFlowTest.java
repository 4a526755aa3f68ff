/*
 * Follows an event from its detail through sign-up: date, ticket and count on the picker, contact
 * on the form, then payment or a straight finish, checking what lands in the store's enters table.
 * Helpers chain the screens: signUpFrom opens the detail and returns the intent its main button
 * starts, fill follows it through the picker to a filled form, and submit also presses the form's
 * button. Payment outcomes come from the stubbed payment task: left unset it ends cancelled,
 * primed with 9000 it succeeds.
 */
package com.example.qebb.secplaymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.example.qebb.R;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.secplaymodule.activity.SecSelectActivity;
import com.example.qebb.secplaymodule.activity.SignListActivity;
import com.example.qebb.secplaymodule.activity.SignOldActivity;
import com.example.qebb.secplaymodule.activity.SignUpActivity;
import com.example.qebb.server.User;
import com.example.qebb.wxapi.WXPayEntryActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Signing up: date and ticket (SecSelectActivity), contact and payment (SignUpActivity), the plain form (SignOldActivity). */
public class SignUpFlowTest extends EventsTestBase {

	/** The intent the detail's main button opens for an event: the screen of the class. */
	private Intent signUpFrom(String id, String title, Class<?> screen) {
		Bundle b = new Bundle();
		b.putString("id", id);
		SecPlayDetailActivity d = start(SecPlayDetailActivity.class, b);
		// Waits for the title so the button is pressed only after the event has loaded; the screen
		// class says which sign-up screen the event leads to.
		idleUntil(() -> title.equals(text(d, R.id.textView_secdetail_title)));
		d.findViewById(R.id.textView_active_name).performClick();
		return nextStartedActivity(d, screen);
	}

	/** Picks date and ticket on the picker, goes on, fills the contact and submits. */
	private SignUpActivity submit(Intent pick, int date, int ticket, String count, String phone) {
		SignUpActivity u = fill(pick, date, ticket, count, phone);
		// The form's main row submits the sign-up.
		u.findViewById(R.id.relative_active_name).performClick();
		return u;
	}

	/** Picks date and ticket on the picker, goes on and fills the contact. */
	private SignUpActivity fill(Intent pick, int date, int ticket, String count, String phone) {
		// date and ticket are grid positions, not ids; the count is typed after both are picked.
		SecSelectActivity s = follow(SecSelectActivity.class, pick);
		((GridView) s.findViewById(R.id.grid_date)).performItemClick(null, date, 0);
		((GridView) s.findViewById(R.id.grid_select)).performItemClick(null, ticket, 0);
		((EditText) s.findViewById(R.id.edittext_person_num)).setText(count);
		s.findViewById(R.id.rippleView_pay).performClick();
		// Contact fields are filled but nothing is sent, so a caller can still change the payment
		// method before submitting.
		SignUpActivity u = follow(SignUpActivity.class, nextStartedActivity(s, SignUpActivity.class));
		((EditText) u.findViewById(R.id.edittext_contactName)).setText("王芳");
		((EditText) u.findViewById(R.id.edittext_contactPhone)).setText(phone);
		((EditText) u.findViewById(R.id.edittext_desn)).setText("带两个孩子");
		return u;
	}

	private List<Map<String, Object>> entersOf(User u) {
		synchronized (server.store) {
			return server.store.where("enters", "uid", u.id);
		}
	}

	@Test
	public void pickerClampsTheCountToTheDateAndPricesTheTicket() {
		signIn("乐乐妈");
		SecSelectActivity s = follow(SecSelectActivity.class, signUpFrom("1", "科技馆小小科学家实验课", SecSelectActivity.class));
		assertEquals("￥80", text(s, R.id.textView_price_a));
		// Before a date is picked the limit shows 10; picking the second date lowers it to that
		// date's 2 places.
		assertEquals("10", text(s, R.id.textView_amount));
		((GridView) s.findViewById(R.id.grid_date)).performItemClick(null, 1, 0); // 2027-05-02, 2 places
		assertEquals("2", text(s, R.id.textView_amount));
		((GridView) s.findViewById(R.id.grid_select)).performItemClick(null, 1, 0); // 两大一小 ￥120
		((EditText) s.findViewById(R.id.edittext_person_num)).setText("5");
		// Typing 5 is clamped to 2, and the total is 2 × 120 = 240.0, which is also passed on as
		// the price extra.
		assertEquals("2", text(s, R.id.edittext_person_num));
		assertEquals("￥240.0", text(s, R.id.textView_price_all));
		s.findViewById(R.id.rippleView_pay).performClick();
		Intent go = nextStartedActivity(s, SignUpActivity.class);
		assertEquals("12", go.getStringExtra("tid"));
		assertEquals("22", go.getStringExtra("pid"));
		assertEquals("2", go.getStringExtra("num"));
		assertEquals("￥240.0", go.getStringExtra("price"));
	}

	@Test
	public void aDateWithOnePlaceLeftLowersTheCountToOne() {
		enter("9", "1", "12", "1", "80", "2"); // 2027-05-02: one of its two places taken
		signIn("乐乐妈");
		SecSelectActivity s = follow(SecSelectActivity.class, signUpFrom("1", "科技馆小小科学家实验课", SecSelectActivity.class));
		((EditText) s.findViewById(R.id.edittext_person_num)).setText("3");
		((GridView) s.findViewById(R.id.grid_date)).performItemClick(null, 1, 0);
		assertEquals("1", text(s, R.id.edittext_person_num));
		assertEquals("￥80.0", text(s, R.id.textView_price_all));
	}

	@Test
	public void paidSignUpLeftUnpaidStaysUnpaid() {
		User me = signIn("乐乐妈");
		// With no result primed the payment ends cancelled, yet the sign-up is still stored.
		SignUpActivity u = submit(signUpFrom("1", "科技馆小小科学家实验课", SecSelectActivity.class), 0, 0, "3", "13800138000");
		idleUntil(() -> "支付已取消".equals(toast()));
		assertTrue(u.isFinishing());
		List<Map<String, Object>> rows = entersOf(me);
		assertEquals(1, rows.size());
		// Three tickets at 80 give 240.00, kept with status 1, unpaid.
		assertEquals("240.00", rows.get(0).get("sprice"));
		assertEquals("3", rows.get(0).get("enter_num"));
		assertEquals("1", rows.get(0).get("status"));
		assertTrue(PayTask.getLastPayInfo().contains("out_trade_no=\"" + rows.get(0).get("sid") + "\""));
	}

	@Test
	public void weChatPaymentLeftUnpaidShowsItsAnswerThenMySignUps() {
		User me = signIn("乐乐妈");
		SignUpActivity u = fill(signUpFrom("1", "科技馆小小科学家实验课", SecSelectActivity.class), 0, 0, "1", "13800138000");
		((RadioButton) u.findViewById(R.id.radioButton_wechat)).setChecked(true);
		// With WeChat chosen, submitting opens the WeChat result screen instead of the in-app
		// payment.
		u.findViewById(R.id.relative_active_name).performClick();
		WXPayEntryActivity w = follow(WXPayEntryActivity.class, nextStartedActivity(u, WXPayEntryActivity.class));
		assertEquals("支付已取消", text(w, R.id.textView_ispay));
		// The result screen passes error code -2, a cancelled payment, on to the sign-up list.
		assertEquals("-2", nextStartedActivity(w, SignListActivity.class).getStringExtra("errCode"));
		assertEquals("1", entersOf(me).get(0).get("status"));
	}

	@Test
	public void paidSignUpPaidGoesToMySignUps() {
		signIn("乐乐妈");
		// Primed before submitting so the payment the submit starts succeeds.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		SignUpActivity u = submit(signUpFrom("1", "科技馆小小科学家实验课", SecSelectActivity.class), 0, 1, "1", "13800138000");
		idleUntil(() -> "支付成功".equals(toast()));
		nextStartedActivity(u, SignListActivity.class);
	}

	@Test
	public void freeSignUpGoesStraightToMySignUps() {
		User me = signIn("乐乐妈");
		// Event 2 costs nothing, so no payment step runs and the list opens at once, with a stored
		// price of 0.
		SignUpActivity u = submit(signUpFrom("2", "奥森公园亲子徒步", SecSelectActivity.class), 0, 0, "2", "13800138000");
		nextStartedActivity(u, SignListActivity.class);
		assertEquals("0", entersOf(me).get(0).get("sprice"));
	}

	@Test
	public void anErrorReplyIsShownAndClearsTheFieldItNames() {
		User me = signIn("乐乐妈");
		// A four-digit phone number is refused by the server, and its error message is toasted.
		SignUpActivity u = submit(signUpFrom("1", "科技馆小小科学家实验课", SecSelectActivity.class), 0, 0, "1", "1380");
		idleUntil(() -> "请填写正确的手机号码".equals(toast()));
		// Only the field the error names is cleared; the name stays, the form stays open and
		// nothing is stored.
		assertEquals("", ((EditText) u.findViewById(R.id.edittext_contactPhone)).getText().toString());
		assertEquals("王芳", ((EditText) u.findViewById(R.id.edittext_contactName)).getText().toString());
		assertFalse(u.isFinishing());
		assertTrue(entersOf(me).isEmpty());
	}

	@Test
	public void plainFormSignsUpForAnEventWithoutDates() {
		User me = signIn("乐乐妈");
		// Event 3 has no dates, so the detail leads to the plain form instead of the picker.
		SignOldActivity o = follow(SignOldActivity.class, signUpFrom("3", "朝阳公园风筝手作", SignOldActivity.class));
		((EditText) o.findViewById(R.id.edittext_contactName)).setText("王芳");
		((EditText) o.findViewById(R.id.edittext_contactPhone)).setText("13800138000");
		// One tap on add raises the count to two, stored with a total of 90.00.
		o.findViewById(R.id.button_add).performClick();
		o.findViewById(R.id.button_ok).performClick();
		nextStartedActivity(o, SignListActivity.class);
		assertEquals("90.00", entersOf(me).get(0).get("sprice"));
		assertEquals("2", entersOf(me).get(0).get("enter_num"));
	}
}
