/*
 * Tests the list screens of the choice section against the in-process server: topics, a topic's
 * notes, picked notes, experts and following, a play method's notes with its empty-result prompt,
 * and two fragments placed in a host by hand. Notes are seeded through the ChoiceTestBase helpers
 * while signed in as the author. The tests then usually sign in as another user and poll with
 * idleUntil until the list shows the expected text. A failed request is produced by stopping the
 * server.
 */
package com.example.qebb.choiceness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.qebb.R;
import com.example.qebb.choiceness.activity.DdrActivity;
import com.example.qebb.choiceness.activity.SortNotesActivity;
import com.example.qebb.choiceness.activity.WnotesActivity;
import com.example.qebb.choiceness.activity.ZDetailActivity;
import com.example.qebb.choiceness.activity.ZDetailNotesActivity;
import com.example.qebb.choiceness.activity.ZprojectActivity;
import com.example.qebb.choiceness.fragment.RecommendFragment;
import com.example.qebb.choiceness.fragment.RelativeFragment;
import com.example.qebb.server.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Topics, picked notes, experts, a play method's notes and the fragments nothing hosts yet. */
public class ChoiceListsTest extends ChoiceTestBase {

	@Test
	public void topicsListOpensPlaceTopicWithItsPlaces() {
		signIn("妈妈");
		ZprojectActivity z = Robolectric.buildActivity(ZprojectActivity.class).setup().get();
		ListView list = (ListView) z.findViewById(R.id.choice_xListView);
		// At least four rows must be loaded before the click. Position 1 is then a topic whose
		// detail screen lists its places.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
		// performItemClick with a null view still reaches the list's item listener, which opens
		// that row's topic.
		list.performItemClick(null, 1, 0);
		Intent open = nextStartedActivity(z, ZDetailActivity.class);
		ZDetailActivity a = Robolectric.buildActivity(ZDetailActivity.class, open).setup().get();
		ListView places = (ListView) a.findViewById(R.id.noScrollListView_zt_detail);
		idleUntil(() -> listShows(places, "朝阳公园"));
	}

	@Test
	public void notesTopicListsNotesOfItsPlayMethod() {
		User author = signIn("爸爸");
		// The two notes are seeded with the third argument set to 3 and 4. Topic 2 should list the
		// first and not the second, which proves the filter.
		note(author, "草地打滚", "3", "");
		note(author, "博物馆看恐龙", "4", "");
		signIn("妈妈");
		Intent i = new Intent(context(), ZDetailNotesActivity.class).putExtra("id", "2");
		ZDetailNotesActivity a = Robolectric.buildActivity(ZDetailNotesActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.noScrollListView_zt_detail);
		idleUntil(() -> listShows(list, "草地打滚"));
		// The absence is checked only after the first title appears, so the list has loaded by
		// then.
		assertFalse(listShows(list, "博物馆看恐龙"));
	}

	@Test
	public void pickedNotesAreListed() {
		User author = signIn("爸爸");
		note(author, "草地打滚", "3", "");
		WnotesActivity a = Robolectric.buildActivity(WnotesActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.choice_xListView);
		idleUntil(() -> listShows(list, "草地打滚"));
	}

	@Test
	public void expertsAreListedAndFollowed() {
		User author = signIn("爸爸");
		note(author, "草地打滚", "3", "");
		User me = signIn("妈妈");
		DdrActivity a = Robolectric.buildActivity(DdrActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.choice_xListView);
		idleUntil(() -> listShows(list, "爸爸"));
		int pos = positionOf(list, "爸爸");
		// The row is taken from the list if that many children are laid out, otherwise it is built
		// from the adapter. Either way its follow button is the one clicked.
		View row = list.getChildCount() > pos ? list.getChildAt(pos) : list.getAdapter().getView(pos, null, list);
		row.findViewById(R.id.textview_collect_dr).performClick();
		// The follow is confirmed by exactly one follows row for the current user.
		idleUntil(() -> countRows("follows", "uid", me.id) == 1);
	}

	@Test
	public void expertsFailureEndsTheLoading() {
		signIn("妈妈");
		// With the server stopped, the first load fails. Its loading dialog must close and the
		// network_not_well toast must appear.
		server.stop();
		DdrActivity a = Robolectric.buildActivity(DdrActivity.class).setup().get();
		// the first-load dialog closes on the failure
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.network_not_well), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playMethodNotesAndNoResultPrompt() {
		User author = signIn("爸爸");
		note(author, "草地打滚", "3", "");
		signIn("妈妈");
		// cid 3 matches the seeded note. cid 9 matches nothing, which must reveal
		// linear_search_prompt instead of an empty list.
		Intent i = new Intent(context(), SortNotesActivity.class).putExtra("cid", "3").putExtra("cate_name", "公园户外");
		SortNotesActivity a = Robolectric.buildActivity(SortNotesActivity.class, i).setup().get();
		idleUntil(() -> listShows((ListView) a.findViewById(R.id.xlistview_ambitus), "草地打滚"));
		Intent none = new Intent(context(), SortNotesActivity.class).putExtra("cid", "9").putExtra("cate_name", "走进艺术");
		SortNotesActivity b = Robolectric.buildActivity(SortNotesActivity.class, none).setup().get();
		idleUntil(() -> b.findViewById(R.id.linear_search_prompt).getVisibility() == View.VISIBLE);
	}

	@Test
	public void recommendAndRelativeFragmentsWorkWhenHosted() {
		User author = signIn("爸爸");
		note(author, "草地打滚", "3", "");
		User me = signIn("妈妈");
		// A relatives row links the current user to the author, giving RelativeFragment that
		// author's note to list.
		row("relatives", "uid", me.id, "rid", author.id, "nickname", "爸爸", "spouse", "1");
		// The activity serves only as a host. Each fragment goes into android.R.id.content through
		// its own transaction, and the recommend fragment is removed first, so one list is on
		// screen at a time.
		ChoicenessParentActivity host = Robolectric.buildActivity(ChoicenessParentActivity.class).setup().get();
		RecommendFragment rec = RecommendFragment.newInstance(0);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rec).commit();
		// The fragment's view exists only after the transaction runs on the main looper, so
		// getView is checked for null before its list is read.
		idleUntil(() -> rec.getView() != null && listShows((ListView) rec.getView().findViewById(R.id.noscrollList_wj), "草地打滚"));
		host.getSupportFragmentManager().beginTransaction().remove(rec).commit();
		RelativeFragment rel = RelativeFragment.newInstance(3, null);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rel).commit();
		idleUntil(() -> rel.getView() != null && listShows((ListView) rel.getView().findViewById(R.id.choice_xListView), "草地打滚"));
		// its first display asks twice (created, then resumed); no progress dialog is left up
		settle(500);
		// After half a second both requests have had time to finish, and every dialog ever shown
		// must now be closed.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
	}
}
