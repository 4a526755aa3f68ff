/*
 * Tests ChoicenessParentActivity's three-page ViewPager. Its tab texts switch pages, and the first
 * page lists topics, notes and experts and opens a topic. A first-page response that can't be
 * parsed shows a retry text. The second page lists the newest notes with a like button, and the
 * third shows notes of followed users. open() builds a fresh activity for each test, and lists are
 * read per page through pageList.
 */
package com.example.qebb.choiceness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.ZDetailActivity;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.server.Served;
import com.example.qebb.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The 精选 tab: its three pages and their lists. */
public class ChoiceTabsTest extends ChoiceTestBase {

	private ChoicenessParentActivity open() {
		return Robolectric.buildActivity(ChoicenessParentActivity.class).setup().get();
	}

	@Test
	public void tabsSwitchPages() {
		signIn("妈妈");
		ChoicenessParentActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// text2 moves the pager to page 1 after a short settle, and text1 brings it back to page 0
		// at once.
		a.findViewById(R.id.text2).performClick();
		settle(100);
		assertEquals(1, pager.getCurrentItem());
		a.findViewById(R.id.text1).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void indexShowsTopicsNotesExpertsAndOpensATopic() {
		User me = signIn("妈妈");
		User other = signIn("爸爸");
		note(other, "公园野餐", "3", "1");
		// The viewer is a third account, distinct from the note's author.
		signIn("妈妈2");
		ChoicenessParentActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		idleUntil(() -> listShows(pageList(pager, 0), "公园野餐"));
		ListView list = pageList(pager, 0);
		assertTrue(listShows(list, "爸爸"));
		// the banner row maps to no item
		list.performItemClick(null, 1, 0);
		// The topic's row is found by scanning the adapter for a ZtObj with the seeded title and
		// stype 1, because its position depends on what the index returned. That topic opens with
		// id "1".
		int pos = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof ZtObj && "周末亲子好去处".equals(((ZtObj) o).getTitle()) && ((ZtObj) o).getStype() == 1) pos = i;
		}
		list.performItemClick(null, pos, 0);
		Intent next = nextStartedActivity(a, ZDetailActivity.class);
		assertEquals("1", next.getStringExtra("id"));
	}

	@Test
	public void unparsableIndexOffersRetry() {
		signIn("妈妈");
		// Answering the index request with an HTML body makes parsing fail, so the first page's
		// loading text must turn into loadfail_click.
		server.route("Choice/get_choice_index", r -> new Served("<html>busy</html>".getBytes("UTF-8"), "text/html"));
		ChoicenessParentActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		TextView loading = (TextView) pager.getChildAt(0).findViewById(R.id.textView_loading);
		idleUntil(() -> a.getString(R.string.loadfail_click).contentEquals(loading.getText()));
	}

	@Test
	public void newestListsNotesAndLikesOne() {
		User other = signIn("爸爸");
		String id = note(other, "海边玩沙", "3", "");
		User me = signIn("妈妈");
		ChoicenessParentActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Selecting page 1 is what makes the newest list load.
		pager.setCurrentItem(1);
		idleUntil(() -> listShows(pageList(pager, 1), "海边玩沙"));
		ListView list = pageList(pager, 1);
		int pos = positionOf(list, "海边玩沙");
		// The row is built from the adapter, so its like button can be clicked whether or not the
		// list has been laid out.
		android.view.View row = list.getAdapter().getView(pos, null, list);
		row.findViewById(R.id.linear_detail_like).performClick();
		idleUntil(() -> countRows("likes", "target_id", id) == 1);
		// Clicking the same position opens DetailsActivity with the note id as since_id.
		list.performItemClick(null, pos, 0);
		Intent next = nextStartedActivity(a, DetailsActivity.class);
		assertEquals(id, next.getStringExtra("since_id"));
	}

	@Test
	public void thirdTabStraightFromFirstShowsFollowedNotes() {
		User other = signIn("爸爸");
		note(other, "动物园一日", "3", "2");
		User me = signIn("妈妈");
		// Following the author makes the note appear on the third page, which is opened straight
		// from the first with text3.
		follow(me, other);
		ChoicenessParentActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		a.findViewById(R.id.text3).performClick();
		idleUntil(() -> listShows(pageList(pager, 2), "动物园一日"));
	}
}
