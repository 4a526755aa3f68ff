/*
 * Exercises WelComeActivity, the splash, in its start-up paths. With a cached ad it counts down
 * and can be skipped or tapped. Without an ad on a first start it shows the four guide pages. Once
 * that first visit is recorded, a later start without an ad goes straight to home. cacheAd
 * prepares the ad through preferences and a local picture, so no network round trip is needed. A
 * final test calls the app's default uncaught-exception handler directly.
 */
package com.example.qebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.qebb.choiceness.activity.ZDetailActivity;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1: the splash (cached ad, countdown, skip, ad target) and the first-start guide. */
public class SplashJobsTest extends AppTestBase {

	/** What HomeActivity caches from /Index/get_push_data: the prefs index_* and the picture file. */
	private void cacheAd(String ctype, String tid) throws Exception {
		// index_url points at the test server, while index_ctype and index_tid choose what a tap
		// on the ad opens.
		PreferenceUtil p = PreferenceUtil.getInstance(context());
		p.saveString("index_url", server.url() + "Pages/summer_outing.html");
		p.saveString("index_img", "Uploads/index_ad.png");
		p.saveString("index_ctype", ctype);
		p.saveString("index_tid", tid);
		FileUtils.PHOTO_DIR_INDEX.mkdirs();
		// The picture file name is index_img with its slash replaced by an underscore, so
		// "Uploads/index_ad.png" becomes "Uploads_index_ad.png". The two values must stay in step
		// for the splash to find the picture.
		try (FileOutputStream out = new FileOutputStream(new File(FileUtils.PHOTO_DIR_INDEX, "Uploads_index_ad.png"))) {
			Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void cachedAdCountsDownAndSkipOpensHome() throws Exception {
		// ctype "6" with tid "1" is the cached ad whose countdown and skip are tested here.
		cacheAd("6", "1");
		WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		TextView time = splash.findViewById(R.id.textView_time);
		// Seeing "4" proves the countdown has ticked and is running before skip is pressed.
		idleUntil(() -> "4".equals(time.getText().toString()));
		// While an ad is shown, the index view stays hidden.
		assertEquals(View.GONE, splash.findViewById(R.id.index).getVisibility());
		splash.findViewById(R.id.button_jump).performClick();
		nextStartedActivity(splash, HomeActivity.class);
		assertTrue(splash.isFinishing());
		// After skip, 1.5 seconds pass with no further started activity, so the countdown did not
		// also start home when it would have run out.
		settle(1500);
		assertNull("the countdown stops after skip", shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void tapOnAdOpensHomeThenItsTarget() throws Exception {
		// ctype "3" with tid "7" makes the ad lead to a topic detail. The tap starts home and
		// ZDetailActivity, and the target carries "7" as its id extra.
		cacheAd("3", "7");
		WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		// The ad view only gets its click listener once the ad is in place, so the tap waits for
		// that.
		idleUntil(() -> splash.findViewById(R.id.index_page).hasOnClickListeners());
		splash.findViewById(R.id.index_page).performClick();
		Intent target = nextStartedActivity(splash, ZDetailActivity.class); // the latest first
		assertEquals("7", target.getStringExtra("id"));
		nextStartedActivity(splash, HomeActivity.class);
	}

	@Test
	public void firstStartShowsGuideOnceAndItsLastPageRecordsTheVisit() {
		WelComeActivity first = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		ViewPager pager = first.findViewById(R.id.viewpager);
		idleUntil(() -> pager.getAdapter() != null);
		assertEquals(4, pager.getAdapter().getCount());
		// Item 3 is the last of the four pages.
		pager.setCurrentItem(3, false);
		settle(100);
		// Only the last page's view has a click listener, so clicking every child that has one
		// clicks that page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
		}
		nextStartedActivity(first, HomeActivity.class);
		// The visit is stored in enter_bbqn. Column 1 of the first row holds "firthEnter".
		android.database.Cursor c = new MySQLiteOpenHelper(context()).selectCursor("select * from enter_bbqn", new String[] {});
		assertTrue(c.moveToNext());
		assertEquals("firthEnter", c.getString(1));
		c.close();

		// the next start (still no ad) goes straight to home
		WelComeActivity second = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		// With the first visit recorded and no ad, the splash finishes by itself. Its guide
		// adapter is never set, so the guide was skipped.
		idleUntil(() -> second.isFinishing());
		nextStartedActivity(second, HomeActivity.class);
		assertFalse(((ViewPager) second.findViewById(R.id.viewpager)).getAdapter() != null);
	}

	/** The app's handler for an uncaught error ends the process, also when no storage is mounted to log it on. */
	@Test
	public void uncaughtErrorEndsTheProcessWithoutStorage() {
		// With external storage unmounted, the handler has nowhere to write its log and must still
		// kill the process.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
