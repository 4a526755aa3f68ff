/*
 * Tests the signed-in user's list of sign-ups and a single sign-up's detail: only that user's rows
 * are listed, unpaid ones can be deleted by long press or paid from the detail, and an empty list
 * shows its picture. Sign-ups are put straight into the store with enter() before the list is
 * opened.
 */
package com.example.qebb.secplaymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.example.qebb.R;
import com.example.qebb.secplaymodule.activity.OrderDetailActivity;
import com.example.qebb.secplaymodule.activity.SignListActivity;
import com.example.qebb.secplaymodule.bean.sign.EnterList;
import com.example.qebb.server.User;

import org.junit.Test;

import java.util.Map;

/** My sign-ups (SignListActivity, opened without extras as the sign-up screens do) and one sign-up (OrderDetailActivity). */
public class SignListTest extends EventsTestBase {

	private SignListActivity a;
	private ListView list;

	private void open(int rows) {
		a = start(SignListActivity.class, null);
		list = (ListView) a.findViewById(R.id.choice_xListView);
		idleUntil(() -> count(list) == rows);
	}

	/**
	 * Reads the i-th sign-up from the wrapped adapter, skipping the header.
	 */
	private EnterList row(int i) {
		return (EnterList) rows(list).getItem(i);
	}

	@Test
	public void listsTheSignedInUsersSignUps() {
		User me = signIn("乐乐妈");
		User other;
		synchronized (server.store) {
			other = server.store.newUser();
		}
		enter(me.id, "1", "11", "2", "160.00", "1");
		enter(me.id, "2", "31", "1", "0", "1");
		enter(other.id, "1", "11", "1", "80.00", "1");
		// The other user's sign-up is left out, so two rows remain; the one entered later is
		// listed first.
		open(2);
		assertEquals("奥森公园亲子徒步", row(0).getAct_data().getTitle());
		View unpaid = rows(list).getView(1, null, list);
		assertEquals("科技馆小小科学家实验课", ((TextView) unpaid.findViewById(R.id.textView_signlist_title)).getText().toString());
		// Status "1" is unpaid, which shows the row's pay button.
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.bt_pay).getVisibility());
	}

	@Test
	public void longPressDeletesAnUnpaidSignUp() {
		User me = signIn("乐乐妈");
		enter(me.id, "1", "11", "2", "160.00", "1");
		open(1);
		// The context menu is built and its callbacks called directly, with menu info position 1
		// standing for the first sign-up after the list header.
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 1, 0));
		assertEquals(2, menu.size());
		a.onContextItemSelected(menu.getItem(0)); // 删除
		idleUntil(() -> "删除成功".equals(toast()));
		// The list and the store both end up empty after the delete.
		assertEquals(0, count(list));
		assertEquals(0, countRows("enters", "uid", me.id));
	}

	@Test
	public void noSignUpShowsTheEmptyPicture() {
		signIn("乐乐妈");
		a = start(SignListActivity.class, null);
		idleUntil(() -> a.findViewById(R.id.textView_ts).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anUnpaidSignUpIsPaidFromItsDetail() {
		User me = signIn("乐乐妈");
		Map<String, Object> e = enter(me.id, "1", "11", "2", "160.00", "1");
		open(1);
		// Position 1 is the only sign-up, after the header.
		list.performItemClick(null, 1, 0);
		OrderDetailActivity d = follow(OrderDetailActivity.class, nextStartedActivity(a, OrderDetailActivity.class));
		assertEquals("科技馆小小科学家实验课", text(d, R.id.textView_signlist_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.bt_pay).getVisibility());
		// Primes the payment stub with status 9000, which the app treats as a successful payment.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		d.findViewById(R.id.bt_pay).performClick();
		idleUntil(() -> "支付成功".equals(toast()));
		assertTrue(d.isFinishing());
		// The trade number sent to payment is the sign-up's sid.
		assertTrue(PayTask.getLastPayInfo().contains("out_trade_no=\"" + e.get("sid") + "\""));
	}
}
