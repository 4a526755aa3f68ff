/*
 * Drives the events tab and a hot topic's event list through Robolectric against the server's
 * store, asserting on the adapters behind the list views. Each test opens a screen and waits for
 * the list to reach an expected number of events. It then clicks rows, popups or buttons and
 * checks the next started activity or the store. Indexes read through rows() skip list headers,
 * while clicks use list positions, so a click position is the event index plus the header
 * positions before it.
 */
package com.example.qebb.secplaymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.login.loginActivity;
import com.example.qebb.secplaymodule.activity.ApplyActiveActivity;
import com.example.qebb.secplaymodule.activity.HotActiveActivity;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.secplaymodule.bean.SecActivityList;
import com.example.qebb.server.User;
import com.example.qebb.tools.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

/** The 活动 tab (SecPlayActivity) and a hot topic's list (HotActiveActivity). */
public class EventListTest extends EventsTestBase {

	private SecPlayActivity a;
	private ListView list;

	/**
	 * Waits on the unwrapped adapter's count, so rows is the number of events without headers, and
	 * the wait ends only once exactly that many are loaded.
	 */
	private void open(int rows) {
		a = start(SecPlayActivity.class, null);
		list = (ListView) a.findViewById(R.id.choice_xListView);
		idleUntil(() -> count(list) == rows);
	}

	/**
	 * Index i counts events from zero in the wrapped adapter, not list positions.
	 */
	private String title(int i) {
		return ((SecActivityList) rows(list).getItem(i)).getTitle();
	}

	@Test
	public void listShowsEventsAndHotTopicsAndOpensThem() {
		signIn("乐乐妈");
		open(6);
		View row = rows(list).getView(0, null, list);
		assertEquals("科技馆小小科学家实验课", ((TextView) row.findViewById(R.id.textView_sec_title)).getText().toString());
		assertEquals("中国科学技术馆", ((TextView) row.findViewById(R.id.textView_sec_place)).getText().toString());
		assertEquals("￥80起", ((TextView) row.findViewById(R.id.textView_price_header)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.textView_sec_distance)).getText().toString().endsWith("m"));
		// the list's own header is position 0, the hot topics 1, events from 2
		ListView hot = (ListView) list.getAdapter().getView(1, null, list).findViewById(R.id.grid_HotActivity);
		assertEquals(2, hot.getAdapter().getCount());
		hot.performItemClick(null, 0, 0);
		Intent topic = nextStartedActivity(a, HotActiveActivity.class);
		assertEquals("1", topic.getStringExtra("qid"));
		// Position 3 is event index 1: header 0, hot topics 1, first event 2, second event 3,
		// which is why the detail id is compared with getItem(1).
		list.performItemClick(null, 3, 0);
		Intent detail = nextStartedActivity(a, SecPlayDetailActivity.class);
		assertEquals(((SecActivityList) rows(list).getItem(1)).getId(), detail.getStringExtra("id"));
		// The tab's sign-up button opens the apply screen.
		a.findViewById(R.id.register_e_signup).performClick();
		nextStartedActivity(a, ApplyActiveActivity.class);
	}

	@Test
	public void sortAndCategoryPopupsFilterTheList() {
		open(6);
		ListView pop = (ListView) a.findViewById(R.id.listview_popwindow);
		// The price popup and the sort popup share the one popup list view, so later its adapter
		// is swapped rather than a new list shown.
		a.findViewById(R.id.linear_popPrice).performClick();
		assertEquals(4, pop.getAdapter().getCount());
		pop.performItemClick(null, 2, 0); // 价格最低
		idleUntil(() -> "奥森公园亲子徒步".equals(title(0)));
		assertEquals("价格最低", ((TextView) a.findViewById(R.id.textView_popPrice)).getText().toString());
		a.findViewById(R.id.linear_popsort).performClick();
		// Waits for the swap to the category adapter, since reading the count first could still
		// see the four price options.
		idleUntil(() -> pop.getAdapter() instanceof SecPlayActivity.SortAdapter);
		assertEquals(4, pop.getAdapter().getCount());
		pop.performItemClick(null, 1, 0); // 科学探索, the price order kept
		// Six events drop to the two in the chosen category.
		idleUntil(() -> count(list) == 2);
		assertEquals("动物园夜游", title(0));
		assertEquals("科技馆小小科学家实验课", title(1));
		assertEquals("科学探索", ((TextView) a.findViewById(R.id.textView_popsort)).getText().toString());
		// Picking from either popup hides the popup layout.
		assertEquals(View.GONE, a.findViewById(R.id.linear_pop).getVisibility());
	}

	@Test
	public void likeFromTheRowIsKeptAcrossRefresh() {
		User u = signIn("乐乐妈");
		open(6);
		View row = rows(list).getView(0, null, list);
		row.findViewById(R.id.relative_sec_like).performClick();
		// The like updates the row's own item to has_collect "true" and writes one likes row for
		// the user.
		idleUntil(() -> "true".equals(((SecActivityList) rows(list).getItem(0)).getHas_collect()));
		assertEquals(1, countRows("likes", "uid", u.id));
		// a refresh still sends the user's tokens, so the server still reports the like
		SecActivityList before = (SecActivityList) rows(list).getItem(0);
		a.onRefresh();
		// Compares by identity: a refresh builds new item objects, so the wait ends only once
		// reloaded data replaces the old row.
		idleUntil(() -> rows(list).getItem(0) != before);
		assertEquals("true", ((SecActivityList) rows(list).getItem(0)).getHas_collect());
	}

	@Test
	public void comingBackToTheTabReloadsPageOne() {
		// Built through a controller rather than start() so the test can later pause and resume
		// the same activity.
		ActivityController<SecPlayActivity> c = Robolectric.buildActivity(SecPlayActivity.class).setup();
		a = c.get();
		list = (ListView) a.findViewById(R.id.choice_xListView);
		idleUntil(() -> count(list) == 6);
		// Store edits are made while holding its lock, as the other store accesses here are.
		synchronized (server.store) {
			// Adds eight copies of event 3 with ids 7 to 14 and new titles, taking the store from
			// six events to fourteen.
			for (int i = 7; i <= 14; i++) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(server.store.find("activities", "id", "3"));
				copy.put("id", String.valueOf(i));
				copy.put("title", "手作课 " + i);
				server.store.table("activities").add(copy);
			}
		}
		a.onRefresh();
		// Page one holds ten: ten of the fourteen show after refresh, and loading more adds the
		// last four.
		idleUntil(() -> count(list) == 10);
		a.onLoadMore();
		idleUntil(() -> count(list) == 14);
		c.pause().resume(); // the home screen switches tabs and back
		// Resuming drops the loaded second page and reloads page one, back to ten rows with the
		// first event on top.
		idleUntil(() -> count(list) == 10);
		assertEquals("科技馆小小科学家实验课", title(0));
	}

	@Test
	public void likeWithAnExpiredLoginOpensLogin() {
		signIn("乐乐妈");
		open(6);
		synchronized (server.store) {
			// Removes the saved token on the server side only; the app still sends it, so the like
			// request finds no valid login and the app opens the login screen.
			server.store.dropToken(PreferenceUtil.getInstance(context()).getString("oauth_token", ""));
		}
		rows(list).getView(0, null, list).findViewById(R.id.relative_sec_like).performClick();
		nextStartedActivity(a, loginActivity.class);
	}

	@Test
	public void hotTopicListsItsEvents() {
		signIn("乐乐妈");
		Bundle b = new Bundle();
		b.putString("qid", "1");
		b.putString("cname", "五一亲子季");
		// The topic id and name arrive as extras, the id being the qid the hot-topics row click
		// passes.
		HotActiveActivity h = start(HotActiveActivity.class, b);
		ListView hl = (ListView) h.findViewById(R.id.hot_xListView);
		idleUntil(() -> count(hl) == 2);
		// The topic name becomes the navigation button's text.
		assertEquals("五一亲子季", ((Button) h.findViewById(R.id.tv_cancel_navigation)).getText().toString());
		// Position 2 maps to event index 1, since this list has one header position before its
		// events.
		hl.performItemClick(null, 2, 0);
		Intent d = nextStartedActivity(h, SecPlayDetailActivity.class);
		assertEquals(((SecActivityList) rows(hl).getItem(1)).getId(), d.getStringExtra("id"));
		assertFalse(((SecActivityList) rows(hl).getItem(1)).getTitle().isEmpty());
	}
}
