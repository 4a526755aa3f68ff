/*
 * Exercises the user-centre lists: fans and follows with a relatives tab, liked notes and events,
 * a wish list with support counts, and renaming a relative. Each test builds users and rows in the
 * store, signs one user in, opens a screen for a given uid and waits until its lists show the
 * expected text before clicking. Later tests refresh fragments after store changes and recreate
 * screens, checking that lists and tab counts still belong to the uid passed in, not to the
 * signed-in user.
 */
package com.example.qebb.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.server.Store;
import com.example.qebb.server.User;
import com.example.qebb.usercenter.activity.FamilyListActivity;
import com.example.qebb.usercenter.activity.FansActivity;
import com.example.qebb.usercenter.activity.LikeNotesActivity;
import com.example.qebb.usercenter.activity.WantGoListActivity;
import com.example.qebb.usercenter.fragment.LikeActiveFragment;
import com.example.qebb.usercenter.fragment.LikeImageFragment;

/** Jobs 2-5: fans and follows, likes, the wish list, relatives. */
public class ListsJobsTest extends CentreTestBase {

	@Test
	public void fansListFollowsBack() {
		User me = signIn("小明爸爸");
		User fan = user("豆豆妈妈");
		row("follows", "uid", fan.id, "fid", me.id);
		Intent i = new Intent(context(), FansActivity.class).putExtra("uid", me.id);
		FansActivity a = Robolectric.buildActivity(FansActivity.class, i).setup().get();
		idleUntil(() -> shows(a, "豆豆妈妈"));
		ListView list = (ListView) a.findViewById(R.id.choice_xListView);
		// The first row after the headers is the fan; its follow button makes me follow back,
		// giving one follows row with my uid.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.textView_focuson_collect).performClick();
		idleUntil(() -> countRows("follows", "uid", me.id) == 1);
		// the third tab lists the relatives
		User aunt = user("豆豆姑姑");
		row("relatives", "uid", me.id, "rid", aunt.id, "nickname", "姑姑", "to_nickname", "", "spouse", "2");
		// The third tab lists relatives, which are added after the screen opened, so the tab loads
		// them when switched to.
		a.findViewById(R.id.textview_activity).performClick();
		idleUntil(() -> shows(a, "豆豆姑姑"));
	}

	@Test
	public void likedNotesListedWithCountInTab() {
		User me = signIn("小明爸爸");
		String noteId = note(user("豆豆妈妈"), "周末去公园");
		// A like of kind notes puts the note in the liked-notes list.
		row("likes", "uid", me.id, "kind", "notes", "target_id", noteId);
		Intent i = new Intent(context(), LikeNotesActivity.class).putExtra("uid", me.id);
		LikeNotesActivity a = Robolectric.buildActivity(LikeNotesActivity.class, i).setup().get();
		idleUntil(() -> shows(a, "周末去公园"));
		// The notes tab label carries the liked count.
		assertEquals("玩记 1", ((TextView) a.findViewById(R.id.textview_likeimg)).getText().toString());
	}

	@Test
	public void anotherUserSupportsAWishAndItsTipShowsInTheDateBadge() {
		User owner = user("豆豆妈妈");
		// The plan date is five days from today, which the date badge shows as the days left.
		row("plans", "uid", owner.id, "scenic_id", "1", "plan_time", java.time.LocalDate.now().plusDays(5).toString());
		// Signed in after the owner is made, so the viewer differs from the wish list's owner.
		User me = signIn("小明爸爸");
		Intent i = new Intent(context(), WantGoListActivity.class).putExtra("uid", owner.id);
		WantGoListActivity a = Robolectric.buildActivity(WantGoListActivity.class, i).setup().get();
		idleUntil(() -> shows(a, "朝阳公园"));
		assertEquals("5", ((TextView) a.findViewById(R.id.textView_distance_date)).getText().toString());
		TextView count = (TextView) a.findViewById(R.id.textView_planPersonNum);
		assertEquals("0", count.getText().toString());
		// Tapping the count supports the wish as the signed-in user, raising it from 0 to 1 and
		// adding that user's id to the plan's supports list.
		count.performClick();
		idleUntil(() -> "1".contentEquals(((TextView) a.findViewById(R.id.textView_planPersonNum)).getText()));
		synchronized (server.store) {
			assertTrue(((java.util.List<?>) server.store.table("plans").get(0).get("supports")).contains(me.id));
		}
	}

	@Test
	public void relativeRenamedFromTheList() {
		User me = signIn("小明爸爸");
		User aunt = user("豆豆姑姑");
		row("relatives", "uid", me.id, "rid", aunt.id, "nickname", "姑姑", "to_nickname", "", "spouse", "2");
		Intent i = new Intent(context(), FamilyListActivity.class).putExtra("uid", me.id);
		FamilyListActivity a = Robolectric.buildActivity(FamilyListActivity.class, i).setup().get();
		idleUntil(() -> shows(a, "豆豆姑姑"));
		ListView list = (ListView) a.findViewById(R.id.familyListView);
		// Clicking the first row opens a rename dialog with a nickname field.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.ed_nickname_dialog)).setText("大姑");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shows(a, "大姑"));
		synchronized (server.store) {
			// The new name is kept as a remark keyed by the relative's id and owned by the
			// signed-in user.
			assertEquals("大姑", server.store.find("remarks", "fid", aunt.id).get("remark"));
			assertTrue(Store.same(server.store.find("remarks", "fid", aunt.id).get("uid"), me.id));
		}
	}

	@Test
	public void noRelativesShowsTheEmptyPictureUnderTheFirstVisitGuide() {
		User me = signIn("小明爸爸");
		Intent i = new Intent(context(), FamilyListActivity.class).putExtra("uid", me.id);
		FamilyListActivity a = Robolectric.buildActivity(FamilyListActivity.class, i).setup().get();
		ImageView empty = a.findViewById(R.id.textView_ts);
		ImageView guide = a.findViewById(R.id.image_my4);
		// Waits until the empty picture is shown and both images have drawables.
		idleUntil(() -> empty.getVisibility() == View.VISIBLE && empty.getDrawable() != null && guide.getDrawable() != null);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Tapping the guide hides it.
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
	}

	@Test
	public void likedEventsReloadWithTheTokens() {
		User me = signIn("小明爸爸");
		// The event row carries has_collect 1, and a likes row of kind activity makes it one of my
		// liked events.
		java.util.Map<String, Object> act = row("activities", "title", "亲子烘焙课", "status", "1", "has_collect", "1");
		row("likes", "uid", me.id, "kind", "activity", "target_id", act.get("id"));
		Intent i = new Intent(context(), LikeNotesActivity.class).putExtra("uid", me.id);
		LikeNotesActivity a = Robolectric.buildActivity(LikeNotesActivity.class, i).setup().get();
		a.findViewById(R.id.textview_activity).performClick();
		idleUntil(() -> shows(a, "亲子烘焙课"));
		assertEquals("活动 1", ((TextView) a.findViewById(R.id.textview_activity)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_like);
		// The fragment on show is taken from the pager's current item, so the refresh runs on the
		// events tab.
		LikeActiveFragment frag = (LikeActiveFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		synchronized (server.store) {
			act.put("title", "亲子烘焙课（已满）");
		}
		// After the title changes in the store, a refresh reloads and shows the new title.
		frag.onRefresh();
		idleUntil(() -> shows(a, "（已满）"));
	}

	/** After a refresh that finds no liked photos or events, a later refresh that finds some shows them again. */
	@Test
	public void likesEmptiedThenLikedAgainShowAfterRefresh() {
		User me = signIn("小明爸爸");
		String noteId = note(user("豆豆妈妈"), "周末去公园");
		Object nodeId;
		synchronized (server.store) {
			nodeId = server.store.find("nodes", "notes_id", noteId).get("id");
		}
		java.util.Map<String, Object> act = row("activities", "title", "亲子烘焙课", "status", "1", "has_collect", "1");
		// One liked photo, a node of the note, and one liked event, so the photos tab reads 图片 1.
		java.util.Map<String, Object> photo = row("likes", "uid", me.id, "kind", "node", "target_id", nodeId);
		java.util.Map<String, Object> event = row("likes", "uid", me.id, "kind", "activity", "target_id", act.get("id"));
		LikeNotesActivity a = Robolectric.buildActivity(LikeNotesActivity.class,
				new Intent(context(), LikeNotesActivity.class).putExtra("uid", me.id)).setup().get();
		a.findViewById(R.id.textview_activity).performClick();
		idleUntil(() -> shows(a, "亲子烘焙课") && "图片 1".equals(text(a, R.id.textview_likenotes)));
		FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager_like)).getAdapter();
		// Tabs 1 and 2 of the pager are the photos and events fragments.
		LikeImageFragment photos = (LikeImageFragment) tabs.getItem(1);
		LikeActiveFragment events = (LikeActiveFragment) tabs.getItem(2);
		android.widget.GridView grid = (android.widget.GridView) photos.getView().findViewById(R.id.gridview_likeImage);
		synchronized (server.store) {
			server.store.table("likes").remove(photo);
			server.store.table("likes").remove(event);
		}
		// Refreshing with both likes removed leaves the photo grid without an adapter and the
		// event gone.
		photos.onRefresh(null);
		events.onRefresh();
		idleUntil(() -> grid.getAdapter() == null && !shows(a, "亲子烘焙课"));
		// Re-adding the same two likes and refreshing again must bring back one photo and the
		// event.
		row("likes", "uid", me.id, "kind", "node", "target_id", nodeId);
		row("likes", "uid", me.id, "kind", "activity", "target_id", act.get("id"));
		photos.onRefresh(null);
		events.onRefresh();
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && shows(a, "亲子烘焙课"));
	}

	/** Rotating another user's fans, likes and wish list keeps them hers, and the tabs get her counts again. */
	@Test
	public void rotatedListsStayThoseOfTheUserShown() {
		User mom = user("豆豆妈妈");
		User me = signIn("小明爸爸");
		row("follows", "uid", user("豆豆姑姑").id, "fid", mom.id);
		row("relatives", "uid", mom.id, "rid", user("豆豆外婆").id, "nickname", "外婆", "to_nickname", "", "spouse", "2");
		row("likes", "uid", mom.id, "kind", "notes", "target_id", note(me, "周末去公园"));
		java.util.Map<String, Object> act = row("activities", "title", "亲子烘焙课", "status", "1", "has_collect", "1");
		row("likes", "uid", mom.id, "kind", "activity", "target_id", act.get("id"));
		row("plans", "uid", mom.id, "scenic_id", "1", "plan_time", java.time.LocalDate.now().plusDays(5).toString());
		// A second plan with an empty date, so the wish list holds two scenic spots.
		row("plans", "uid", mom.id, "scenic_id", "2", "plan_time", "");

		ActivityController<FansActivity> fans = Robolectric.buildActivity(FansActivity.class,
				new Intent(context(), FansActivity.class).putExtra("uid", mom.id)).setup();
		fans.get().findViewById(R.id.textview_activity).performClick();
		// The relatives tab is chosen before recreating, so the recreated screen must still load
		// the shown user's relatives and fans.
		idleUntil(() -> listsShow(fans.get(), "豆豆外婆"));
		// recreate rebuilds the activity as a rotation would; the lists are checked on the new
		// instance it returns.
		FansActivity f = fans.recreate().get();
		idleUntil(() -> listsShow(f, "豆豆外婆") && listsShow(f, "豆豆姑姑"));

		ActivityController<LikeNotesActivity> likes = Robolectric.buildActivity(LikeNotesActivity.class,
				new Intent(context(), LikeNotesActivity.class).putExtra("uid", mom.id)).setup();
		likes.get().findViewById(R.id.textview_activity).performClick();
		idleUntil(() -> listsShow(likes.get(), "亲子烘焙课"));
		LikeNotesActivity l = likes.recreate().get();
		idleUntil(() -> listsShow(l, "亲子烘焙课") && listsShow(l, "周末去公园"));
		// Tab labels are counted again after recreation: one liked event, one liked note.
		assertEquals("活动 1", text(l, R.id.textview_activity));
		assertEquals("玩记 1", text(l, R.id.textview_likeimg));

		ActivityController<WantGoListActivity> plans = Robolectric.buildActivity(WantGoListActivity.class,
				new Intent(context(), WantGoListActivity.class).putExtra("uid", mom.id)).setup();
		idleUntil(() -> listsShow(plans.get(), "朝阳公园"));
		WantGoListActivity w = plans.recreate().get();
		// Both plans show after recreation, the dated one and the undated one.
		idleUntil(() -> listsShow(w, "朝阳公园") && listsShow(w, "北京动物园"));
	}

	/** Whether a row of any list on the screen, laid out or not, shows the text. */
	private static boolean listsShow(android.app.Activity a, String text) {
		return listsShow(a.getWindow().getDecorView(), text);
	}

	private static boolean listsShow(View v, String text) {
		// Depth-first over the view tree, stopping at the first list view whose rows show the
		// text.
		if (v instanceof ListView && listShows((ListView) v, text)) return true;
		// The loop runs only for view groups; other views fall through to false.
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (listsShow(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}
}
