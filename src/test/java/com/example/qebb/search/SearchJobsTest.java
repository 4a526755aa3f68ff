/*
 * Robolectric tests that drive the search screens and the two place forms against the in-process
 * test server, checking both the views and the rows stored in server.store. The before-method runs
 * ahead of every test, so each test starts signed in with a saved device location and address.
 * Each test seeds rows under the store's monitor, builds an activity, and polls with idleUntil
 * until the asynchronous loads appear before it asserts. The static helpers list, adapter and find
 * walk the view tree under the pager to find a tab's ListView by its adapter class, unwrapping
 * header adapters so counts cover data rows only. Navigation is checked by reading the next queued
 * Intent and, where the flow goes on, building the target activity from that Intent.
 */
package com.example.qebb.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.choiceness.adapter.ChoiceAdapter;
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.placemodule.adapter.AmbitusAdapter;
import com.example.qebb.publish.ShowImageActivity;
import com.example.qebb.server.PublishRoutes;
import com.example.qebb.server.User;
import com.example.qebb.tools.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 7 (search) and job 8 (create a place, complete a place). */
public class SearchJobsTest extends AppTestBase {
	/**
	 * The signed-in user from setup; its id is the owner of the notes the tests seed.
	 */
	private User mom;

	@Before
	public void signedIn() {
		// The sign-in and both saved values are read back by later tests:
		// createPlaceThenStartANote expects this location string as pos_num, and
		// completeAnExistingPlace expects this address as pos.
		mom = signIn("妈妈");
		saveDeviceLocation("116.47,39.94");
		PreferenceUtil.getInstance(context(), "position_my").saveString("address", "北京市朝阳区");
	}

	/** The search page shows the areas that hold places and the categories; a keyword opens the results. */
	@Test
	public void searchIndexShowsHotAreasAndCategories() {
		SearchIndexActivity a = Robolectric.buildActivity(SearchIndexActivity.class).setup().get();
		GridView areas = (GridView) a.findViewById(R.id.hot_place);
		GridView cates = (GridView) a.findViewById(R.id.hot_jingdian);
		// Polls until the area grid holds at least one item; the category count is read with no
		// wait of its own and compared with the size of the seed's cates array.
		idleUntil(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
		assertEquals(server.store.seed.getAsJsonArray("cates").size(), cates.getAdapter().getCount());
		// the first area (朝阳区) lists its places, not those of other areas
		areas.performItemClick(null, 0, 0);
		// Robolectric queues started activities instead of launching them, so the result screen is
		// built from the queued Intent and the chosen area reaches it only through that Intent's
		// extras.
		Intent byArea = nextStartedActivity(a, SearchResultActivity.class);
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, byArea).setup().get();
		// Waits for a place in the chosen area to show; the next line checks that a place outside
		// that area is absent, which shows the results are filtered by area.
		idleUntil(() -> listShows(list(r, AmbitusAdapter.class), "奥林匹克森林公园"));
		assertFalse(listShows(list(r, AmbitusAdapter.class), "北京动物园"));

		((EditText) a.findViewById(R.id.ed_search_info)).setText("公园");
		// Clicking the search text sends the typed keyword as searchStr, the same extra the other
		// tests use to open the results directly.
		a.findViewById(R.id.textView_search).performClick();
		Intent byWord = nextStartedActivity(a, SearchResultActivity.class);
		assertEquals("公园", byWord.getStringExtra("searchStr"));
	}

	/** Results: notes, places and users that match the keyword, each in its tab. */
	@Test
	public void resultsListNotesPlacesAndUsers() {
		// One public note whose title contains the keyword, so the notes tab must count exactly 1.
		row("notes", "uid", mom.id, "title", "公园野餐", "is_public", "1", "status", "2");
		User fan;
		// The user is created and renamed under the store's monitor, as every store access in this
		// file is, so the nickname is set before any search reads it.
		synchronized (server.store) {
			fan = server.store.newUser();
			fan.nickname = "公园达人";
		}
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(context(), SearchResultActivity.class).putExtra("searchStr", "公园")).setup().get();
		// list returns null until a ListView with that adapter class sits under the pager, so both
		// tabs must exist before anything is counted.
		idleUntil(() -> list(a, ChoiceAdapter.class) != null && list(a, AmbitusAdapter.class) != null);
		assertEquals(1, adapter(list(a, ChoiceAdapter.class)).getCount());
		assertTrue(listShows(list(a, AmbitusAdapter.class), "朝阳公园"));
		assertFalse(listShows(list(a, AmbitusAdapter.class), "北京动物园"));

		// text3 switches to the users tab, and that tab's list is only waited for after the click.
		a.findViewById(R.id.text3).performClick();
		idleUntil(() -> list(a, DRAdapter.class) != null);
		assertEquals(1, adapter(list(a, DRAdapter.class)).getCount());
		// The single user row must be the new user, matched by id through the adapter's item type.
		assertEquals(fan.id, ((com.example.qebb.choiceness.bean.recomment.ZtObj) adapter(list(a, DRAdapter.class)).getItem(0)).getId());
	}

	/** Rotating the results keeps each tab's search: keyword, area and category survive the re-creation. */
	@Test
	public void rotatedResultsKeepTheSearch() {
		// Two notes and two users, of which only one of each matches the keyword, so a count of 1
		// after re-creation shows the keyword was kept and the lists were not left unfiltered.
		row("notes", "uid", mom.id, "title", "公园野餐", "is_public", "1", "status", "2");
		row("notes", "uid", mom.id, "title", "看熊猫", "is_public", "1", "status", "2");
		synchronized (server.store) {
			server.store.newUser().nickname = "公园达人";
			server.store.newUser().nickname = "小明";
		}
		ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(context(), SearchResultActivity.class).putExtra("searchStr", "公园")).setup();
		// The users tab is opened before re-creation so that its search must also be restored.
		c.get().findViewById(R.id.text3).performClick();
		idleUntil(() -> list(c.get(), AmbitusAdapter.class) != null && list(c.get(), DRAdapter.class) != null);
		// recreate tears the activity down and builds a new one from saved state; the new instance
		// is read from the controller.
		SearchResultActivity a = c.recreate().get();
		idleUntil(() -> list(a, ChoiceAdapter.class) != null && list(a, AmbitusAdapter.class) != null);
		assertEquals(1, adapter(list(a, ChoiceAdapter.class)).getCount());
		assertTrue(listShows(list(a, AmbitusAdapter.class), "朝阳公园"));
		assertFalse(listShows(list(a, AmbitusAdapter.class), "北京动物园"));
		idleUntil(() -> list(a, DRAdapter.class) != null);
		assertEquals(1, adapter(list(a, DRAdapter.class)).getCount());
	}

	/** No place matches: the prompt shows and "create this place" opens the form with the keyword. */
	@Test
	public void noPlaceFoundOffersToCreateIt() {
		// A keyword that matches no seeded place, so the places tab must show the empty prompt.
		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(context(), SearchResultActivity.class).putExtra("searchStr", "火星乐园")).setup().get();
		List<View> prompts = new ArrayList<View>();
		// The list is cleared and refilled on each poll, since the pager can hold several views
		// with the prompt id; only the last one found must be visible.
		idleUntil(() -> {
			prompts.clear();
			find(a.findViewById(R.id.pager), R.id.relative_search_prompt, prompts);
			return !prompts.isEmpty() && prompts.get(prompts.size() - 1).getVisibility() == View.VISIBLE;
		});
		List<View> buttons = new ArrayList<View>();
		find(a.findViewById(R.id.pager), R.id.button_create_playarea, buttons);
		// Several pages can carry a button with this id, so only the ones actually shown are
		// clicked.
		for (View b : buttons) {
			if (b.isShown()) b.performClick();
		}
		// The form receives the unmatched keyword as searchStr.
		Intent create = nextStartedActivity(a, CreatePlayPlaceActivity.class);
		assertEquals("火星乐园", create.getStringExtra("searchStr"));
	}

	/** Job 8: create a place (then the say page starts a note), and complete an existing one. */
	@Test
	public void createPlaceThenStartANote() {
		CreatePlayPlaceActivity a = Robolectric.buildActivity(CreatePlayPlaceActivity.class,
				new Intent(context(), CreatePlayPlaceActivity.class).putExtra("searchStr", "火星乐园")).setup().get();
		assertEquals("火星乐园", ((EditText) a.findViewById(R.id.edittext_message_title)).getText().toString());
		Button type = (Button) a.findViewById(R.id.spinner_types);
		// The type list in the dialog loads asynchronously. Each poll clicks the button, and if
		// the list has no adapter yet it dismisses that dialog so the next poll opens a new one.
		// Once the list has an adapter, position 1 is picked, which must set the label checked
		// below and store cid 2.
		idleUntil(() -> {
			type.performClick();
			ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_dialog);
			boolean ready = l.getAdapter() != null;
			if (ready) l.performItemClick(null, 1, 1);
			else ShadowDialog.getLatestDialog().dismiss();
			return ready;
		});
		assertEquals("亲子乐园", type.getText().toString());
		((EditText) a.findViewById(R.id.editText_desc)).setText("孩子们都喜欢");
		((EditText) a.findViewById(R.id.edittext_message_area)).setText("朝阳区星火路1号");
		// Submitting must lead on to the say page; the saved row is then looked up by its title.
		a.findViewById(R.id.registerbut_navigation).performClick();
		nextStartedActivity(a, SayActivity.class);
		Map<String, Object> row;
		synchronized (server.store) {
			row = server.store.find("scenics", "title", "火星乐园");
		}
		assertEquals("2", row.get("cid"));
		assertEquals("朝阳区星火路1号", row.get("pos"));
		// pos_num comes from the location saved in setup, not from anything typed on the form.
		assertEquals("116.47,39.94", row.get("pos_num"));

		// The say page is built fresh rather than from the started Intent; its btn_wj button must
		// open the image screen.
		SayActivity say = Robolectric.buildActivity(SayActivity.class).setup().get();
		say.findViewById(R.id.btn_wj).performClick();
		nextStartedActivity(say, ShowImageActivity.class);
	}

	@Test
	public void completeAnExistingPlace() {
		Map<String, Object> place;
		synchronized (server.store) {
			// The first scenic row from the store; the asserts below read this same map after
			// submitting, so they only pass if the store updated this map object.
			place = PublishRoutes.scenics(server.store).get(0);
		}
		// Age, opening time and description arrive as extras; only the phone is typed into the
		// form.
		Intent i = new Intent(context(), CreateOldPlaceActivity.class).putExtra("searchStr", (String) place.get("title"))
				.putExtra("place_id", (String) place.get("id")).putExtra("ageStr", "3-6岁")
				.putExtra("timeStr", "9:00-17:00").putExtra("desnStr", "很大的公园");
		CreateOldPlaceActivity a = Robolectric.buildActivity(CreateOldPlaceActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.edittext_message_phone)).setText("010-12345678");
		a.findViewById(R.id.registerbut_navigation).performClick();
		nextStartedActivity(a, SayActivity.class);
		synchronized (server.store) {
			assertEquals("010-12345678", place.get("phone"));
			assertEquals("3-6岁", place.get("fit_age"));
			assertEquals("9:00-17:00", place.get("open_time"));
			// pos is the address saved in setup; no extra carries it.
			assertEquals("北京市朝阳区", place.get("pos"));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The first list under the pager whose adapter is of the class. */
	static ListView list(Activity a, Class<?> type) {
		// Gathers every ListView under the pager (id 0), parents before children, and returns the
		// first whose unwrapped adapter is of the class, or null when none is, which the callers
		// poll for.
		List<View> lists = new ArrayList<View>();
		find(a.findViewById(R.id.pager), 0, lists);
		for (View v : lists) {
			// isInstance is false for a null adapter, so lists that are not filled yet are
			// skipped.
			if (type.isInstance(adapter((ListView) v))) return (ListView) v;
		}
		return null;
	}

	/** The list's adapter, a header list's unwrapped. */
	static ListAdapter adapter(ListView list) {
		ListAdapter ad = list.getAdapter();
		// A HeaderViewListAdapter also counts header and footer rows, so the wrapped adapter is
		// returned and counts and items cover the data alone.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** Views under root with the id (0: every ListView). */
	static void find(View root, int id, List<View> out) {
		// Each root is tested before its children; id 0 switches the test from matching the view's
		// id to being a ListView.
		if (id == 0 ? root instanceof ListView : root.getId() == id) out.add(root);
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			// Recurses into every child, so views nested inside the pager's pages are found too.
			for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), id, out);
		}
	}
}
