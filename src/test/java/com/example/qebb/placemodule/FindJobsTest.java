package com.example.qebb.placemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.qebb.R;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.placemodule.activity.AgePlayActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.server.User;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.usercenter.OtherUserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The 发现 tab (FindActivity) and the screens its shortcuts open. */
public class FindJobsTest extends PlaceTestBase {

	@Test
	public void findTabShowsBannerFeaturedAndLatestPlaces() throws Exception {
		saveDeviceLocation(NEAR_CHAOYANG_PARK);
		User u = signIn("豆豆妈");
		String noteId = note(u, "草地野餐", "1");
		place(u, "社区小花园");
		FindActivity a = Robolectric.buildActivity(FindActivity.class).setup().get();
		ListView choice = (ListView) a.findViewById(R.id.noscrollList_choice);
		ListView latest = (ListView) a.findViewById(R.id.noScrolllistview_scince);
		idleUntil(() -> latest.getAdapter() != null && choice.getAdapter() != null);
		assertTrue(listShows(choice, "朝阳公园"));
		assertTrue(listShows(latest, "由  豆豆妈 创建"));
		// the banner: one dot a picture
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.vb)).getChildCount());
		// the reply is cached for the next start
		assertTrue(SDcardRW.initSDcardRW().readDate("play_list.txt", a).contains("社区小花园"));

		// a featured place's thumbnail opens its note
		choice.getAdapter().getView(1, null, choice).findViewById(R.id.imageView_one).performClick();
		Intent next = nextStartedActivity(a, DetailsActivity.class);
		assertEquals(noteId, next.getStringExtra("since_id"));
		// one without notes has no thumbnail to open
		choice.getAdapter().getView(2, null, choice).findViewById(R.id.imageView_one).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// the creator of a new place opens their page
		latest.getAdapter().getView(0, null, latest).findViewById(R.id.textView_from_user).performClick();
		next = nextStartedActivity(a, OtherUserCenterActivity.class);
		assertEquals(u.id, next.getStringExtra("uid"));
		// a seed place has no creator: its creator line does nothing
		latest.getAdapter().getView(1, null, latest).findViewById(R.id.textView_from_user).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// a row opens the place
		latest.performItemClick(latest.getChildAt(0), 0, 0);
		next = nextStartedActivity(a, PlayPlaceActivity.class);
		assertEquals("90", next.getStringExtra("pid"));
		// same age, signed in: the screen itself, not the login
		a.findViewById(R.id.relative_ageplay).performClick();
		nextStartedActivity(a, AgePlayActivity.class);
	}
}
