/*
 * Tests a place's page against seeded server data: its fields, the phone link for one or several
 * numbers, events, hot notes, info page, map and share. It also covers the wish-list button with
 * its date dialog and login redirect, paging of a place's notes grid, and the web page screen with
 * and without share and back navigation. The page fills in only after the server replies, so the
 * tests wait on shown text or adapter state before asserting.
 */
package com.example.qebb.placemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.login.loginActivity;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.placemodule.activity.PlaceInfoActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.search.CreateOldPlaceActivity;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.server.User;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

/** A place's page, its wish-list button, its notes and the web pages it opens. */
public class PlaceDetailTest extends PlaceTestBase {

	/**
	 * The page for pid is opened and the main looper idled until the title view shows the expected
	 * name. That marks the reply as applied, and every later check on the page relies on it.
	 */
	private PlayPlaceActivity place(String pid, String title) {
		Intent i = new Intent(context(), PlayPlaceActivity.class).putExtra("pid", pid);
		PlayPlaceActivity a = Robolectric.buildActivity(PlayPlaceActivity.class, i).setup().get();
		idleUntil(() -> title.equals(text(a, R.id.textVeiw_play_title)));
		return a;
	}

	@Test
	public void placePageShowsItsInfoNotesAndEvents() {
		User u = signIn("科技迷");
		note(u, "科技馆一日游", "3");
		PlayPlaceActivity a = place("3", "中国科学技术馆");
		assertEquals("北京市朝阳区北辰东路5号", text(a, R.id.textView_play_place));
		assertEquals("3-14岁", text(a, R.id.textView_play_yearold));
		assertEquals("09:30-17:00", text(a, R.id.textView_play_date));
		assertEquals("儿童科学乐园可以动手做实验。", text(a, R.id.textView_Argument_desn));
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_my2).getVisibility()); // first visit
		// one number: the dialer
		a.findViewById(R.id.textView_play_phonenum).performClick();
		// With a single number, the dial intent is started straight away with a tel: URI.
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-59041000", dial.getDataString());
		// the event held here
		android.widget.ListView events = (android.widget.ListView) a.findViewById(R.id.listview_hotActivity);
		assertTrue(listShows(events, "科技馆小小科学家实验课"));
		// Tapping row 0 opens the event's detail screen with that event's id.
		events.performItemClick(null, 0, 0);
		assertEquals("1", nextStartedActivity(a, SecPlayDetailActivity.class).getStringExtra("id"));
		// a hot note picture: the notes of the place
		a.findViewById(R.id.hot_img1).performClick();
		// A hot note picture opens the notes of the place, identified by playData_id.
		assertEquals("3", nextStartedActivity(a, PlaceInfoActivity.class).getStringExtra("playData_id"));
		// more info: the place's page
		a.findViewById(R.id.textView_Argument_more).performClick();
		assertEquals(server.url() + "Web/scenic?id=3", nextStartedActivity(a, PlaceDetailActivity.class).getStringExtra("contentValue"));
		// the map, share
		a.findViewById(R.id.imageView_place_map).performClick();
		// The map intent's URI must carry the place's coordinates as latitude,longitude.
		assertTrue(shadowOf(a).getNextStartedActivity().toUri(0).contains("39.984,116.398"));
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The share count is read before the tap and compared after, so only this tap's single
		// increment matters, whatever was shared earlier.
		int shared = share.getOpenShareCount();
		a.findViewById(R.id.registerbut_navigation1).performClick();
		assertEquals(shared + 1, share.getOpenShareCount());
		assertEquals("儿童科学乐园可以动手做实验。", share.getSharedContent());
		// the overlay shows once
		assertEquals(View.GONE, place("3", "中国科学技术馆").findViewById(R.id.image_my2).getVisibility());
	}

	@Test
	public void severalNumbersAndAnIncompletePlace() {
		PlayPlaceActivity a = place("2", "北京动物园");
		a.findViewById(R.id.textView_play_phonenum).performClick();
		// With two numbers, a dialog lists them instead of dialing.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ListView numbers = (android.widget.ListView) d.findViewById(R.id.listView_dialog);
		assertEquals(2, numbers.getAdapter().getCount());
		PlayPlaceActivity b = place("4", "奥林匹克森林公园");
		// Place 4 lacks some details, so a create link is shown. It opens the creation screen
		// prefilled with the place's name and id.
		assertEquals(View.VISIBLE, b.findViewById(R.id.textView_Argument_create).getVisibility());
		b.findViewById(R.id.textView_Argument_create).performClick();
		Intent create = nextStartedActivity(b, CreateOldPlaceActivity.class);
		assertEquals("奥林匹克森林公园", create.getStringExtra("searchStr"));
		assertEquals("4", create.getStringExtra("place_id"));
	}

	@Test
	public void wantToGoThenPickADay() {
		User u = signIn("心愿妈");
		PlayPlaceActivity a = place("5", "蓝色港湾儿童乐园");
		assertEquals("0", text(a, R.id.textView_likeGo_num));
		a.findViewById(R.id.textView_heard_flag).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A date three days ahead is picked. DatePicker months start at zero, hence
		// getMonthValue() - 1; for example, April (4) is passed as 3.
		LocalDate day = LocalDate.now().plusDays(3);
		DatePicker picker = (DatePicker) shadowOf(d).getView();
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The count moves from 0 to 1 only after the server has stored the plan. Its plan_time is
		// the day's ISO date text, as LocalDate.toString gives it.
		idleUntil(() -> "1".equals(text(a, R.id.textView_likeGo_num)));
		// The store is read under its lock so the check does not race a request still writing to
		// it.
		synchronized (server.store) {
			Map<String, Object> plan = server.store.find("plans", "uid", u.id);
			assertEquals("5", plan.get("scenic_id"));
			assertEquals(day.toString(), plan.get("plan_time"));
		}
		// now planned: a tap only says so
		a.findViewById(R.id.textView_heard_flag).performClick();
		// The second tap only shows this toast; no date dialog opens.
		assertEquals("已添加至心愿单", ShadowToast.getTextOfLatestToast());
		// the page shows the filled heart state from the server too
		PlayPlaceActivity again = place("5", "蓝色港湾儿童乐园");
		assertEquals("1", text(again, R.id.textView_likeGo_num));
	}

	@Test
	public void wantToGoSignedOutGoesToLogin() {
		PlayPlaceActivity a = place("5", "蓝色港湾儿童乐园");
		a.findViewById(R.id.textView_heard_flag).performClick();
		// Without a signed-in user, the tap starts the login screen instead of the date dialog.
		nextStartedActivity(a, loginActivity.class);
	}

	@Test
	public void placeNotesGridPages() {
		User u = signIn("晒图爸");
		String first = note(u, "第一次来", "1");
		// This makes twelve notes for place 1. The first page holds 10, so a single load-more
		// brings the other 2.
		for (int i = 0; i < 11; i++) note(u, "又来了" + i, "1");
		Intent i = new Intent(context(), PlaceInfoActivity.class).putExtra("playData_id", "1");
		PlaceInfoActivity a = Robolectric.buildActivity(PlaceInfoActivity.class, i).setup().get();
		GridView g = (GridView) a.findViewById(R.id.content_view);
		idleUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == 10);
		assertTrue(shows(g.getAdapter().getView(0, null, g), "晒图爸"));
		a.onLoadMore((com.example.qebb.views.pullable.PullToRefreshLayout) a.findViewById(R.id.refresh_view));
		idleUntil(() -> g.getAdapter().getCount() == 12);
		// Position 11 holds the first note written, so the grid lists notes newest first.
		g.performItemClick(null, 11, 0);
		assertEquals(first, nextStartedActivity(a, DetailsActivity.class).getStringExtra("since_id"));
	}

	@Test
	public void webPageLoadsWithShareWhenComplete() {
		String page = server.url() + "Web/article?id=1";
		Intent i = new Intent(context(), PlaceDetailActivity.class).putExtra("contentValue", page)
				.putExtra("title", "春季出游指南").putExtra("content", "踏青").putExtra("url", page)
				.putExtra("picpath", server.url() + "Uploads/article_1.png");
		PlaceDetailActivity a = Robolectric.buildActivity(PlaceDetailActivity.class, i).setup().get();
		WebView w = (WebView) a.findViewById(R.id.webView_about);
		// With title, content, url and picpath extras, the screen loads contentValue and shows its
		// share button.
		assertEquals(page, shadowOf(w).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.registerbut_navigation1).getVisibility());

		// The eb extra hides the share button and gives the header's cancel view its own title.
		// Cancel then goes back in the web view while it has history.
		Intent j = new Intent(context(), PlaceDetailActivity.class).putExtra("contentValue", page).putExtra("eb", 1);
		PlaceDetailActivity b = Robolectric.buildActivity(PlaceDetailActivity.class, j).setup().get();
		assertEquals(View.GONE, b.findViewById(R.id.registerbut_navigation1).getVisibility());
		WebView bw = (WebView) b.findViewById(R.id.webView_about);
		// Once the web view reports history, the cancel tap must call goBack once instead of only
		// closing the screen.
		shadowOf(bw).setCanGoBack(true);
		b.findViewById(R.id.tv_cancel_navigation).performClick();
		assertEquals(1, shadowOf(bw).getGoBackInvocations());
		assertEquals("积分商城", ((TextView) b.findViewById(R.id.tv_cancel_navigation)).getText().toString());
	}
}
