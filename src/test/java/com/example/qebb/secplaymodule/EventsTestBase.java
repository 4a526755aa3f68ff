package com.example.qebb.secplaymodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.qebb.AppTestBase;
import com.example.qebb.tools.PreferenceUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Shared steps of the events area's tests: the device's location, starting screens, reading lists. */
public abstract class EventsTestBase extends AppTestBase {

	@Before
	public void placeDevice() {
		// 设备位置 (HomeActivity stores it as "lng,lat"): near the Bird's Nest in Beijing
		PreferenceUtil.getInstance(context(), "position_my").saveString("location", "116.397,39.993");
	}

	protected <T extends Activity> T start(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(context(), screen);
		if (extras != null) intent.putExtras(extras);
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		return a;
	}

	/** The intent of the screen the activity opened last (null when none). */
	protected Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the screen an intent names, as the app would. */
	protected <T extends Activity> T follow(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected static int count(ListView list) {
		ListAdapter a = rows(list);
		return a == null ? 0 : a.getCount();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A sign-up row as Newactivity/activity_enter writes it. */
	protected Map<String, Object> enter(String uid, String aid, String tid, String num, String sprice, String status) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("uid", uid);
		row.put("aid", aid);
		row.put("pid", "");
		row.put("tid", tid);
		row.put("uname", "王芳");
		row.put("phone", "13800138000");
		row.put("desn", "");
		row.put("enter_num", num);
		row.put("sprice", sprice);
		row.put("stime", "2027-05-01");
		row.put("status", status);
		synchronized (server.store) {
			server.store.insert("enters", row);
			row.put("sid", "20270101" + row.get("id"));
		}
		return row;
	}
}
