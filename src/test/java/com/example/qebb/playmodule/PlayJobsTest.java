/*
 * Robolectric tests for the offers screens: the PlayActivity home with its list and picture
 * banner, an offer's detail, and one kind of offers. Tests wait on the seeded server's data, then
 * check the rows and the intents started by taps. litDots reads which banner dot is drawn with the
 * focused drawable, and pullDown fakes the touch drag that triggers a refresh. One test swaps a
 * server route for an error reply to check that the offers still show on a second launch.
 */
package com.example.qebb.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.qebb.R;
import com.example.qebb.placemodule.PlaceTestBase;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.playmodule.activity.ActiveDetailActivity;
import com.example.qebb.playmodule.activity.MotherLookActivity;
import com.example.qebb.server.Served;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offers screens: PlayActivity, an offer's detail, one kind of offers. */
public class PlayJobsTest extends PlaceTestBase {

	/** The banner dots that show the lit picture. */
	private static List<Integer> litDots(LinearLayout dots) {
		// Collects the index of each dot whose ad_item_v background was inflated from dot_focused.
		// For example, with two dots and the pager on page 1, the result is [1].
		List<Integer> lit = new ArrayList<Integer>();
		for (int i = 0; i < dots.getChildCount(); i++) {
			View dot = dots.getChildAt(i).findViewById(R.id.ad_item_v);
			if (shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.dot_focused) lit.add(i);
		}
		return lit;
	}

	/** A finger pulling the list down from its top, as a user refreshes it. */
	private static void pullDown(View list) {
		// All events share one timestamp. The finger goes down at y 10, moves from 30 to 610 in 30
		// steps of 20 px, and lifts at 610, a 600 px pull at x 50.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 610; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
	}

	@Test
	public void playHomeListsOffersAndRebuildsItsBanner() {
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.noscrollList_play);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.vb);
		// Two dots mean the banner holds two pictures. The wait covers the list, the first offer's
		// title and the banner together, since they may arrive separately.
		idleUntil(() -> l.getAdapter() != null && listShows(l, "科技馆亲子套票") && dots.getChildCount() == 2);
		// an offer row (after the list's two header rows) opens its detail
		l.performItemClick(null, 2, 0);
		assertEquals("1", nextStartedActivity(a, ActiveDetailActivity.class).getStringExtra("aim_id"));
		// the banner on its second picture lights the second dot; a refresh rebuilds it from page 0
		ViewPager pager = (ViewPager) a.findViewById(R.id.myvp);
		// false skips the smooth scroll, so the page change and its dot update happen at once.
		pager.setCurrentItem(1, false);
		assertEquals(Arrays.asList(1), litDots(dots));
		// The first dot's view is kept so that a rebuild can be detected as a different view
		// object after the refresh.
		View firstDot = dots.getChildAt(0);
		pullDown(l);
		idleUntil(() -> dots.getChildAt(0) != firstDot);
		assertEquals(Arrays.asList(0), litDots(dots));
		// The rebuilt dots must still follow the pager, not only show their first state.
		pager.setCurrentItem(1, false);
		assertEquals(Arrays.asList(1), litDots(dots));
	}

	@Test
	public void offersComeFromTheCacheWhenTheServerFails() throws Exception {
		// Storage is mounted before the first launch, whose successful response the second launch
		// is expected to fall back on.
		mountStorageAndClearPickedPhotos();
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.noscrollList_play);
		idleUntil(() -> l.getAdapter() != null && listShows(l, "科技馆亲子套票"));
		// From here on, the main offers request answers code "0" with a busy message, yet the
		// second activity must still list the offer.
		server.route("Favourable/get_main", r -> new Served("{\"code\":\"0\",\"message\":\"busy\"}".getBytes("UTF-8"), "application/json"));
		PlayActivity b = Robolectric.buildActivity(PlayActivity.class).setup().get();
		ListView m = (ListView) b.findViewById(R.id.noscrollList_play);
		idleUntil(() -> m.getAdapter() != null && listShows(m, "科技馆亲子套票"));
	}

	@Test
	public void offerDetailCallsOrOpensItsPage() {
		Intent i = new Intent(context(), ActiveDetailActivity.class).putExtra("aim_id", "1");
		ActiveDetailActivity a = Robolectric.buildActivity(ActiveDetailActivity.class, i).setup().get();
		idleUntil(() -> "科技馆亲子套票".equals(text(a, R.id.textView_active_title)));
		assertEquals("￥80", text(a, R.id.textView_active_price));
		// For offer 1 the name row dials the offer's phone number, while for offer 2 it opens a
		// web page.
		a.findViewById(R.id.relative_active_name).performClick();
		// The dial intent is read raw, since it names no app activity for nextStartedActivity to
		// match.
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals("tel:010-59041000", dial.getDataString());

		Intent j = new Intent(context(), ActiveDetailActivity.class).putExtra("aim_id", "2");
		ActiveDetailActivity b = Robolectric.buildActivity(ActiveDetailActivity.class, j).setup().get();
		idleUntil(() -> "朝阳公园风筝节".equals(text(b, R.id.textView_active_title)));
		b.findViewById(R.id.relative_active_name).performClick();
		assertEquals(server.url() + "Web/fav_activity?id=2", nextStartedActivity(b, PlaceDetailActivity.class).getStringExtra("contentValue"));
	}

	@Test
	public void offerWithoutPicturesOpens() {
		// Offer 3 has only an id and a title, with no picture fields. Showing its title proves the
		// screen handles a bare offer.
		JsonObject o = new JsonObject();
		o.addProperty("id", "3");
		o.addProperty("title", "无图优惠");
		synchronized (server.store) {
			server.store.seed.getAsJsonArray("fav_activities").add(o);
		}
		Intent i = new Intent(context(), ActiveDetailActivity.class).putExtra("aim_id", "3");
		ActiveDetailActivity a = Robolectric.buildActivity(ActiveDetailActivity.class, i).setup().get();
		idleUntil(() -> "无图优惠".equals(text(a, R.id.textView_active_title)));
	}

	@Test
	public void oneKindOfOffersWithBannerDots() {
		// A saved device location lets the second kind show distances such as 0.6km.
		saveDeviceLocation(NEAR_CHAOYANG_PARK);
		Intent i = new Intent(context(), MotherLookActivity.class).putExtra("aim_id", "1");
		MotherLookActivity a = Robolectric.buildActivity(MotherLookActivity.class, i).setup().get();
		ListView l = (ListView) a.findViewById(R.id.listview_mother);
		// aim_id picks the kind. Kind 1 is titled 妈妈看了又看 and has a two-picture banner, while kind
		// 2 lists places with distances and hides the header.
		idleUntil(() -> "妈妈看了又看".equals(text(a, R.id.tv_cancel_navigation)));
		assertTrue(listShows(l, "儿童防晒帽"));
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.vb);
		assertEquals(2, dots.getChildCount());
		// Position 1 is expected to be the first item's row, which opens its web page with id 1.
		l.performItemClick(null, 1, 0);
		assertEquals(server.url() + "Web/fav_item?id=1", nextStartedActivity(a, PlaceDetailActivity.class).getStringExtra("contentValue"));

		Intent j = new Intent(context(), MotherLookActivity.class).putExtra("aim_id", "2");
		MotherLookActivity b = Robolectric.buildActivity(MotherLookActivity.class, j).setup().get();
		ListView bl = (ListView) b.findViewById(R.id.listview_mother);
		idleUntil(() -> "周边好去处".equals(text(b, R.id.tv_cancel_navigation)));
		assertTrue(listShows(bl, "0.6km"));
		assertEquals(View.GONE, b.findViewById(R.id.relatice_header).getVisibility());
	}
}
