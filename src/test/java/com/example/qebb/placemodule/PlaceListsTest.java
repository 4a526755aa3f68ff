/*
 * Robolectric tests for the place lists: same-age notes, knowledge articles, nearby places, one
 * category, and the "more" lists. Each test seeds the in-process server's store and then starts an
 * activity through start. It waits through list until real rows have loaded, then checks which
 * titles show and which intent a row tap starts. The store is locked whenever a test changes a
 * user or adds rows that a running request could read. signInAgain refreshes the saved login after
 * a test edits the signed-in user's profile.
 */
package com.example.qebb.placemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.qebb.R;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.placemodule.activity.AblePlayActivity;
import com.example.qebb.placemodule.activity.AgePlayActivity;
import com.example.qebb.placemodule.activity.AmbitusActivity;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.placemodule.activity.PlaceMoreActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.placemodule.activity.ScenicMoreActivity;
import com.example.qebb.placemodule.activity.SortPlaceActivity;
import com.example.qebb.search.CreatePlayPlaceActivity;
import com.example.qebb.server.User;
import com.example.qebb.views.pullable.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/** Same age, articles, nearby and category lists, the "more" lists. */
public class PlaceListsTest extends PlaceTestBase {

	/**
	 * setup() runs the activity through create, start, resume and visible. A null intent becomes a
	 * plain explicit intent for the class, so tests that need no extras pass null.
	 */
	private <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i == null ? new Intent(context(), c) : i).setup().get();
	}

	private ListView list(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		// The count must exceed headers plus footers, so at least one data row has arrived. For
		// example, with one header and one footer, the wait ends once the count reaches 3.
		idleUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount());
		return l;
	}

	@Test
	public void agePlayListsNotesOfChildrenOfTheSameAge() {
		// Three users sign in one after another, so the login saved on the device is no longer
		// me's until signInAgain runs below.
		User me = signIn("乐乐妈");
		User same = signIn("同龄爸");
		User older = signIn("大童妈");
		// A child born three years and two months ago gives the "3岁2个月" header asserted below. The
		// seven-year-old's note must be left out of the list.
		String birth = java.time.LocalDate.now().minusYears(3).minusMonths(2).toString();
		synchronized (server.store) {
			me.child_birth = birth;
			same.child_birth = birth;
			older.child_birth = java.time.LocalDate.now().minusYears(7).toString();
		}
		// The note id is kept so the tap below can be checked against the since_id extra.
		String sameNote = note(same, "三岁去动物园", "2");
		note(older, "七岁去爬山", "4");
		// Sign in again after the profile change, so the app asks for the list as me with my
		// child's birth date.
		signInAgain(me);
		AgePlayActivity a = start(AgePlayActivity.class, null);
		ListView l = list(a, R.id.choice_xListView);
		assertEquals("3岁2个月", text(a, R.id.textView_say));
		assertTrue(listShows(l, "三岁去动物园"));
		assertFalse(listShows(l, "七岁去爬山"));
		// Position 1 is expected to be the same-age note's row.
		l.performItemClick(null, 1, 0);
		assertEquals(sameNote, nextStartedActivity(a, DetailsActivity.class).getStringExtra("since_id"));
	}

	@Test
	public void knowledgeArticlesOpenTheirPage() {
		// what = 1 picks the article list. Only the zoo article is expected, not the park game.
		Intent i = new Intent(context(), AblePlayActivity.class).putExtra("what", 1);
		AblePlayActivity a = start(AblePlayActivity.class, i);
		ListView l = list(a, R.id.familyListView);
		assertTrue(listShows(l, "宝宝第一次去动物园"));
		assertFalse(listShows(l, "公园里的寻宝游戏"));
		l.performItemClick(null, 0, 0);
		Intent next = nextStartedActivity(a, PlaceDetailActivity.class);
		// The detail page gets a URL built from the server root plus the article id, and wandi is
		// 10.
		assertEquals(server.url() + "Web/article?id=2", next.getStringExtra("contentValue"));
		assertEquals(10, next.getIntExtra("wandi", 0));
	}

	@Test
	public void nearbyPlacesAndOneCategory() {
		saveDeviceLocation(NEAR_CHAOYANG_PARK);
		signIn("周边妈");
		AmbitusActivity a = start(AmbitusActivity.class, null);
		ListView l = list(a, R.id.xlistview_ambitus);
		assertTrue(listShows(l, "蓝色港湾儿童乐园"));
		assertFalse(listShows(l, "北京动物园")); // 12 km away
		// 朝阳公园's category chip
		View row = l.getAdapter().getView(1, null, l);
		assertTrue(shows(row, "朝阳公园"));
		row.findViewById(R.id.linear_top_price).performClick();
		Intent sort = nextStartedActivity(a, SortPlaceActivity.class);
		// The same intent is then used to start SortPlaceActivity, so cid 1 selects the category
		// shown in its title bar.
		assertEquals("1", sort.getStringExtra("cid"));

		SortPlaceActivity s = start(SortPlaceActivity.class, sort);
		ListView sl = list(s, R.id.xlistview_ambitus);
		assertEquals("户外踏青", text(s, R.id.tv_cancel_navigation));
		assertTrue(listShows(sl, "奥林匹克森林公园"));
		assertFalse(listShows(sl, "蓝色港湾儿童乐园"));
		sl.performItemClick(null, 0, 0);
		assertEquals("1", nextStartedActivity(s, PlayPlaceActivity.class).getStringExtra("pid"));
		// a refresh starts paging again from page 1: the next load-more shows page 2's rows
		synchronized (server.store) {
			// Ten extra category-1 places at longitudes 116.51 up to 116.60, one every 0.01
			// degrees, give a known order by distance. After a refresh the list ends at 郊野公园8, so
			// 郊野公园9 and 郊野公园10 only arrive with the next load-more.
			for (int n = 1; n <= 10; n++) {
				row("scenics", "title", "郊野公园" + n, "cid", "1", "lng", String.valueOf(116.5 + n / 100.0), "lat", "40.0");
			}
		}
		PullToRefreshLayout ptrl = (PullToRefreshLayout) s.findViewById(R.id.refresh_view);
		// The refresh and load-more callbacks are called directly, with the activity's own
		// PullToRefreshLayout.
		s.onRefresh(ptrl);
		idleUntil(() -> listShows(sl, "郊野公园8"));
		assertFalse(listShows(sl, "郊野公园9"));
		s.onLoadMore(ptrl);
		idleUntil(() -> listShows(sl, "郊野公园10"));
		s.onRefresh(ptrl);
		// 郊野公园10 vanishing shows that the refresh replaced the list with page 1. The load-more
		// after it must then fetch page 2 again, not page 3.
		idleUntil(() -> !listShows(sl, "郊野公园10"));
		s.onLoadMore(ptrl);
		idleUntil(() -> listShows(sl, "郊野公园10"));
	}

	@Test
	public void nearbyLoadMoreAfterAnEmptyFirstPage() {
		// A point with no seed places nearby, so the first page comes back empty.
		saveDeviceLocation("117.2,39.1");
		AmbitusActivity a = start(AmbitusActivity.class, null);
		// The loading dialog closing marks the end of the first, empty request.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Eleven places at exactly the device point are added only after that request, so just the
		// load-more can bring them.
		for (int n = 1; n <= 11; n++) row("scenics", "title", "新玩地" + n, "cid", "1", "lng", "117.2", "lat", "39.1");
		a.onLoadMore((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
		assertTrue(listShows(list(a, R.id.xlistview_ambitus), "新玩地"));
	}

	@Test
	public void emptyCategoryOffersToCreateThePlace() {
		saveDeviceLocation(NEAR_CHAOYANG_PARK);
		signIn("空分类妈");
		// Category 5 has no places near the device, which brings up the search prompt instead of
		// rows.
		Intent i = new Intent(context(), SortPlaceActivity.class).putExtra("cid", "5").putExtra("cate_name", "宝宝成长");
		SortPlaceActivity s = start(SortPlaceActivity.class, i);
		idleUntil(() -> s.findViewById(R.id.relative_search_prompt).getVisibility() == View.VISIBLE);
		assertTrue(text(s, R.id.say_1).startsWith("没有找到这个地点"));
		s.findViewById(R.id.button_create_playarea).performClick();
		// No search text was typed, so the create screen receives an empty searchStr.
		assertEquals("", nextStartedActivity(s, CreatePlayPlaceActivity.class).getStringExtra("searchStr"));
	}

	@Test
	public void morePlacesAndMoreDiscoveries() {
		saveDeviceLocation(NEAR_CHAOYANG_PARK);
		// No one is signed in here. The featured list is read with the device location alone.
		PlaceMoreActivity m = start(PlaceMoreActivity.class, null);
		ListView ml = list(m, R.id.listview_placemore);
		assertTrue(listShows(ml, "中国科学技术馆"));
		assertFalse(listShows(ml, "蓝色港湾儿童乐园")); // not featured

		User u = signIn("发现者");
		// The added place always gets id 90, which the tap below expects as pid.
		place(u, "胡同里的游乐场");
		ScenicMoreActivity s = start(ScenicMoreActivity.class, null);
		ListView sl = list(s, R.id.listview_scince);
		// The user's new place is row 0, ahead of the seed places.
		assertTrue(shows(sl.getAdapter().getView(0, null, sl), "胡同里的游乐场"));
		assertTrue(listShows(sl, "蓝色港湾儿童乐园"));
		sl.performItemClick(null, 0, 0);
		assertEquals("90", nextStartedActivity(s, PlayPlaceActivity.class).getStringExtra("pid"));
	}

	/** Tokens for a user whose profile the test changed after signIn. */
	private void signInAgain(User u) {
		// A fresh token pair for u is saved with the user's id and codes, as a login would save
		// it, so later requests carry u's changed profile.
		String[] token = server.store.issueToken(u);
		com.example.qebb.tools.JsonUtils.svaeToken(context(), token[0], token[1], "true", u.id, u.friend_code, u.spouse_code);
	}
}
