package com.example.qebb.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.qebb.R;
import com.example.qebb.placemodule.PlaceTestBase;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.playmodule.activity.ActiveDetailActivity;
import com.example.qebb.playmodule.activity.MotherLookActivity;
import com.example.qebb.server.Served;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** The offers screens: PlayActivity, an offer's detail, one kind of offers. */
public class PlayJobsTest extends PlaceTestBase {

	private static Intent started(Activity a, Class<?> c) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	private static int field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	@Test
	public void playHomeListsOffersAndRebuildsItsBanner() throws Exception {
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.noscrollList_play);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.vb);
		idleUntil(() -> l.getAdapter() != null && shows(l.getAdapter(), l, "科技馆亲子套票") && dots.getChildCount() == 2);
		// an offer row (after the list's two header rows) opens its detail
		l.performItemClick(null, 2, 0);
		assertEquals("1", started(a, ActiveDetailActivity.class).getStringExtra("aim_id"));
		// the banner on its second picture, then a refresh rebuilds it from page 0
		ViewPager pager = (ViewPager) a.findViewById(R.id.myvp);
		pager.setCurrentItem(1, false);
		assertEquals(1, field(a, "oldIndex"));
		View firstDot = dots.getChildAt(0);
		a.onRefresh();
		idleUntil(() -> dots.getChildAt(0) != firstDot);
		assertEquals(0, field(a, "oldIndex"));
		pager.setCurrentItem(1, false);
		assertEquals(1, field(a, "oldIndex"));
	}

	@Test
	public void offersComeFromTheCacheWhenTheServerFails() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.noscrollList_play);
		idleUntil(() -> l.getAdapter() != null && shows(l.getAdapter(), l, "科技馆亲子套票"));
		server.route("Favourable/get_main", r -> new Served("{\"code\":\"0\",\"message\":\"busy\"}".getBytes("UTF-8"), "application/json"));
		PlayActivity b = Robolectric.buildActivity(PlayActivity.class).setup().get();
		ListView m = (ListView) b.findViewById(R.id.noscrollList_play);
		idleUntil(() -> m.getAdapter() != null && shows(m.getAdapter(), m, "科技馆亲子套票"));
	}

	@Test
	public void offerDetailCallsOrOpensItsPage() {
		Intent i = new Intent(context(), ActiveDetailActivity.class).putExtra("aim_id", "1");
		ActiveDetailActivity a = Robolectric.buildActivity(ActiveDetailActivity.class, i).setup().get();
		idleUntil(() -> "科技馆亲子套票".equals(text(a, R.id.textView_active_title)));
		assertEquals("￥80", text(a, R.id.textView_active_price));
		a.findViewById(R.id.relative_active_name).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals("tel:010-59041000", dial.getDataString());

		Intent j = new Intent(context(), ActiveDetailActivity.class).putExtra("aim_id", "2");
		ActiveDetailActivity b = Robolectric.buildActivity(ActiveDetailActivity.class, j).setup().get();
		idleUntil(() -> "朝阳公园风筝节".equals(text(b, R.id.textView_active_title)));
		b.findViewById(R.id.relative_active_name).performClick();
		assertEquals(server.url() + "Web/fav_activity?id=2", started(b, PlaceDetailActivity.class).getStringExtra("contentValue"));
	}

	@Test
	public void oneKindOfOffersWithBannerDots() {
		locate();
		Intent i = new Intent(context(), MotherLookActivity.class).putExtra("aim_id", "1");
		MotherLookActivity a = Robolectric.buildActivity(MotherLookActivity.class, i).setup().get();
		ListView l = (ListView) a.findViewById(R.id.listview_mother);
		idleUntil(() -> "妈妈看了又看".equals(text(a, R.id.tv_cancel_navigation)));
		assertTrue(shows(l.getAdapter(), l, "儿童防晒帽"));
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.vb);
		assertEquals(2, dots.getChildCount());
		l.performItemClick(null, 1, 0);
		assertEquals(server.url() + "Web/fav_item?id=1", started(a, PlaceDetailActivity.class).getStringExtra("contentValue"));

		Intent j = new Intent(context(), MotherLookActivity.class).putExtra("aim_id", "2");
		MotherLookActivity b = Robolectric.buildActivity(MotherLookActivity.class, j).setup().get();
		ListView bl = (ListView) b.findViewById(R.id.listview_mother);
		idleUntil(() -> "周边好去处".equals(text(b, R.id.tv_cancel_navigation)));
		assertTrue(shows(bl.getAdapter(), bl, "0.6km"));
		assertEquals(View.GONE, b.findViewById(R.id.relatice_header).getVisibility());
	}
}
