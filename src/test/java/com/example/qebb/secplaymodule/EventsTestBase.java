package com.example.qebb.secplaymodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.qebb.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Shared steps of the events area's tests: the device's location, starting screens, reading lists. */
public abstract class EventsTestBase extends AppTestBase {

	@Before
	public void placeDevice() {
		saveDeviceLocation("116.397,39.993"); // near the Bird's Nest in Beijing
	}

	protected <T extends Activity> T start(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(context(), screen);
		if (extras != null) intent.putExtras(extras);
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		return a;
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
		synchronized (server.store) {
			Map<String, Object> row = row("enters", "uid", uid, "aid", aid, "pid", "", "tid", tid, "uname", "王芳",
					"phone", "13800138000", "desn", "", "enter_num", num, "sprice", sprice, "stime", "2027-05-01",
					"status", status);
			row.put("sid", "20270101" + row.get("id"));
			return row;
		}
	}
}
