/*
 * Tests the event detail screen against seeded events picked by id. open starts the screen with
 * the id in its Bundle and waits until the title matches. clickAndNext and clickAndDial click a
 * view and return the queued Intent, either one checked against a target screen or the raw dialer
 * Intent. The tests cover the shown fields and the related list, the collect toggle checked
 * against likes rows, the publisher link, the redirect to login, and how the main button changes
 * with the kind of event: picker, plain form, web page, phone only, or ended.
 */
package com.example.qebb.secplaymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.qebb.R;
import com.example.qebb.login.loginActivity;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.secplaymodule.activity.SecSelectActivity;
import com.example.qebb.secplaymodule.activity.SignOldActivity;
import com.example.qebb.server.User;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.List;

/** One event (SecPlayDetailActivity): what it shows, collect, dial, place, publisher, the main button. */
public class EventDetailTest extends EventsTestBase {

	/**
	 * Only the title is waited for; the tests read the other fields straight after, relying on
	 * them being set by the same load.
	 */
	private SecPlayDetailActivity open(String id, String title) {
		Bundle b = new Bundle();
		b.putString("id", id);
		SecPlayDetailActivity d = start(SecPlayDetailActivity.class, b);
		idleUntil(() -> title.equals(text(d, R.id.textView_secdetail_title)));
		return d;
	}

	/** Clicks the view and returns the screen it opened, of the class. */
	private Intent clickAndNext(SecPlayDetailActivity d, int id, Class<?> screen) {
		d.findViewById(id).performClick();
		return nextStartedActivity(d, screen);
	}

	/** Clicks the view and returns the dialer intent it sent. */
	private static Intent clickAndDial(SecPlayDetailActivity d, int id) {
		d.findViewById(id).performClick();
		// Reads the next started Intent without checking a target class, since the dial Intent
		// names no activity.
		return shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void detailShowsTheEventAndItsRelatedEvents() {
		signIn("乐乐妈");
		SecPlayDetailActivity d = open("1", "科技馆小小科学家实验课");
		assertEquals("2027-05-01 至 2027-05-02", text(d, R.id.textView_sec_time));
		assertEquals("中国科学技术馆", text(d, R.id.textView_sec_place));
		assertEquals("80", text(d, R.id.textView_secs_price));
		assertEquals("010-59041000", text(d, R.id.textView_secDetail_numPhone));
		assertEquals("5-10岁亲子家庭", text(d, R.id.textView_sec_object));
		// Only the trailing m is checked, not the number before it.
		assertTrue(text(d, R.id.imageView_place_map).endsWith("m"));
		assertEquals("我要报名", text(d, R.id.textView_active_name));
		ListView related = (ListView) d.findViewById(R.id.listview_hotActivity);
		// Exactly one related event must load into the list.
		idleUntil(() -> related.getAdapter() != null && related.getAdapter().getCount() == 1);
		// the place row opens the place, the phone row dials
		Intent place = clickAndNext(d, R.id.relative_map, PlayPlaceActivity.class);
		// The place screen receives the event's place id as pid.
		assertEquals("3", place.getStringExtra("pid"));
		Intent dial = clickAndDial(d, R.id.linear_call_phone);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-59041000", dial.getData().toString());
	}

	@Test
	public void collectTogglesTheEventsLike() {
		User u = signIn("乐乐妈");
		SecPlayDetailActivity d = open("1", "科技馆小小科学家实验课");
		ImageView heart = (ImageView) d.findViewById(R.id.registerbut_navigation1);
		heart.performClick();
		// The heart is checked by the drawable resource it was created from; each click flips
		// between the two resources and adds or removes this user's single likes row.
		idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.activity_27);
		assertEquals(1, countRows("likes", "uid", u.id));
		heart.performClick();
		idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.activity_28);
		assertEquals(0, countRows("likes", "uid", u.id));
	}

	@Test
	public void publisherOpensTheirUserCentre() {
		signIn("乐乐妈");
		User host;
		// Makes a new user the publisher of event 2 by setting uid in the seed JSON before the
		// screen opens, so the detail loads that user's nickname.
		synchronized (server.store) {
			host = server.store.newUser();
			host.nickname = "户外老张";
			for (JsonElement e : server.store.seed.getAsJsonArray("activities")) {
				if ("2".equals(e.getAsJsonObject().get("id").getAsString())) e.getAsJsonObject().addProperty("uid", host.id);
			}
		}
		SecPlayDetailActivity d = open("2", "奥森公园亲子徒步");
		assertEquals("户外老张", text(d, R.id.textView_sec_man));
		Intent user = clickAndNext(d, R.id.linear_user, OtherUserCenterActivity.class);
		// The user centre receives the publisher's id as uid.
		assertEquals(host.id, user.getStringExtra("uid"));
	}

	@Test
	public void signUpWhenSignedOutGoesToLogin() {
		// No sign-in in this test, so the main button must lead to login.
		SecPlayDetailActivity d = open("1", "科技馆小小科学家实验课");
		clickAndNext(d, R.id.textView_active_name, loginActivity.class);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mainButtonFollowsTheKindOfEvent() {
		signIn("乐乐妈");
		// dates and ticket types: the picker
		Intent pick = clickAndNext(open("1", "科技馆小小科学家实验课"), R.id.textView_active_name, SecSelectActivity.class);
		// Event 1 has two dates and two ticket types, and the picker receives both lists along
		// with the event id.
		assertEquals("1", pick.getStringExtra("aid"));
		assertEquals(2, ((List<Object>) pick.getSerializableExtra("time_list")).size());
		assertEquals(2, ((List<Object>) pick.getSerializableExtra("price_list")).size());
		// neither: the plain form
		Intent old = clickAndNext(open("3", "朝阳公园风筝手作"), R.id.textView_active_name, SignOldActivity.class);
		// The plain form is given person_num from the event.
		assertEquals("15", old.getStringExtra("person_num"));
		// atype 2: the partner's page
		Intent page = clickAndNext(open("4", "动物园夜游"), R.id.textView_active_name, PlaceDetailActivity.class);
		// The page address is the server's base url plus the event's page path.
		assertEquals(server.url() + "Pages/summer_outing.html", page.getStringExtra("contentValue"));
		// atype 3: by phone only
		SecPlayDetailActivity phone = open("5", "蓝色港湾绘本剧场");
		// For a phone-only event the main button is hidden and a separate phone view dials.
		assertEquals(View.GONE, phone.findViewById(R.id.textView_active_name).getVisibility());
		assertEquals("tel:010-59056666", clickAndDial(phone, R.id.textView_active_phone).getData().toString());
		// ended
		SecPlayDetailActivity ended = open("6", "冬季冰雪嘉年华");
		assertEquals("活动已结束", text(ended, R.id.textView_active_name));
		// An ended event keeps the button but disables it and changes its text.
		assertFalse(ended.findViewById(R.id.textView_active_name).isEnabled());
	}
}
