/*
 * Robolectric tests for choosing the place of a note. The list picker shows places near the saved
 * device position and can create a new place through AddLocationPlaceActivity, while the map
 * picker lists places around a given point. Before each test, the seed places plus one near and
 * one far place are written to the server store and counted. The tests then follow each result
 * intent back to the screen that asked for it.
 */
package com.example.qebb.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.publish.activity.AddLocationPlaceActivity;
import com.example.qebb.publish.activity.AddPlayPlaceActivity;
import com.example.qebb.publish.activity.LocationPlaceActivity;
import com.example.qebb.server.PublishRoutes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** Job 5: pick a place near the user for a note, or add a new one. */
public class PlacePickJobsTest extends AppTestBase {
	/**
	 * near and far are kept so that ids can be compared, and places is the row count after
	 * seeding, used to check how many places are listed.
	 */
	private Map<String, Object> near, far;
	private int places;

	@Before
	public void places() {
		signIn("妈妈");
		// The device position equals near's pos_num, so that place is at zero distance.
		saveDeviceLocation("116.47,39.94");
		synchronized (server.store) {
			PublishRoutes.scenics(server.store);
			far = place("十渡", "115.6,39.64");
			near = place("小区花园", "116.47,39.94");
			places = server.store.table("scenics").size();
		}
	}

	private Map<String, Object> place(String title, String pos) {
		return row("scenics", "title", title, "pos_num", pos, "province", "北京市", "district", "朝阳区");
	}

	/** The picker lists nearby places nearest first; a new place is added with its address and type and picked. */
	@Test
	public void pickerAddsANewPlaceAndReturnsIt() {
		LocationPlaceActivity picker = Robolectric.buildActivity(LocationPlaceActivity.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.place_xListView);
		// More than one data row means the list has loaded past a single entry.
		idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 1);
		// the far place is left out
		assertEquals(places - 1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first row after the headers is the zero-distance place.
		assertEquals("小区花园", ((com.example.qebb.publish.been.LocationInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());

		((EditText) picker.findViewById(R.id.add_place)).setText("奥森北园");
		// The add button starts the form for a result and passes the typed text as the new place's
		// title.
		picker.findViewById(R.id.al_add_place_button).performClick();
		ShadowActivity.IntentForResult add = shadowOf(picker).getNextStartedActivityForResult();
		AddLocationPlaceActivity form = Robolectric.buildActivity(AddLocationPlaceActivity.class, add.intent).setup().get();
		assertEquals("奥森北园", ((EditText) form.findViewById(R.id.edit_title)).getText().toString());
		((EditText) form.findViewById(R.id.edit_address)).setText("朝阳区科荟路33号");
		((Spinner) form.findViewById(R.id.spinner_types)).setSelection(2);
		form.findViewById(R.id.registerbut_navigation).performClick();
		idleUntil(() -> form.isFinishing());

		Map<String, Object> row;
		synchronized (server.store) {
			row = server.store.find("scenics", "title", "奥森北园");
		}
		assertEquals("朝阳区科荟路33号", row.get("pos"));
		assertEquals("公园户外", row.get("cname"));
		// The new place's pos_num comes from the device position, not from the typed address.
		assertEquals("116.47,39.94", row.get("pos_num"));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Intent result = shadowOf(form).getResultIntent();
		assertEquals(String.valueOf(row.get("id")), result.getStringExtra("id"));

		// Handing the form's result back makes the picker finish with the new place's name.
		shadowOf(picker).receiveResult(add.intent, Activity.RESULT_OK, result);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("奥森北园", shadowOf(picker).getResultIntent().getStringExtra("result"));
	}

	/** The map picker lists places around the given point; a tap on the first row picks that place. */
	@Test
	public void mapPickerReturnsTheTappedPlace() {
		// The point given is exactly near's position.
		Intent i = new Intent(context(), AddPlayPlaceActivity.class).putExtra("longitude", 116.47).putExtra("latitude", 39.94);
		AddPlayPlaceActivity a = Robolectric.buildActivity(AddPlayPlaceActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.add_place_xListView);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 0 is expected to be the nearest place, and its id travels back with its name.
		list.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("小区花园", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals(String.valueOf(near.get("id")), shadowOf(a).getResultIntent().getStringExtra("id"));
	}
}
