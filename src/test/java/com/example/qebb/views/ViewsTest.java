/*
 * Robolectric tests that drive the app's custom views with synthetic touches and the paused main
 * looper: a PullToRefreshLayout wrapping a PullableListView, the XListView load-more footer, and
 * the PhotoViewAttacher single-tap callback. Each test builds its views in the activity created by
 * setUp, makes them the content view, idles the looper, and only then sends touches or clicks. It
 * then checks listener counts, view state and positions.
 */
package com.example.qebb.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.publish.view.PhotoView;
import com.example.qebb.publish.view.PhotoViewAttacher;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.example.qebb.views.xlistview.XListView;
import com.example.qebb.views.xlistview.XListViewFooter;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so later setContentView
		// calls attach views to a running window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void idle(long millis) {
		// Advances the paused main looper's clock and runs every task due within millis, including
		// delayed ones such as post-finish animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void send(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; x is fixed at 50 and meta state is 0, so only y
		// varies.
		MotionEvent ev = MotionEvent.obtain(t, t, action, 50, y, 0);
		v.dispatchTouchEvent(ev);
		// The event goes back to the pool after dispatch and must not be touched again.
		ev.recycle();
	}

	/** A finger drag from fromY to toY in small steps. */
	private static void drag(View v, float fromY, float toY) {
		send(v, MotionEvent.ACTION_DOWN, fromY);
		// For 50 to 400 the MOVEs go 70, 90, …, 390 (17 of them; 410 fails y <= 400), then UP
		// lands exactly on 400; 400 to 50 mirrors this with 380 down to 60.
		float step = toY > fromY ? 20 : -20;
		for (float y = fromY + step; toY > fromY ? y <= toY : y >= toY; y += step) {
			send(v, MotionEvent.ACTION_MOVE, y);
		}
		send(v, MotionEvent.ACTION_UP, toY);
	}

	// ---- PullToRefreshLayout: header, PullableListView, footer ----

	private PullToRefreshLayout pullLayout;
	private PullableListView pullList;
	/**
	 * Slot 0 counts onRefresh and slot 1 counts onLoadMore; JUnit makes a new test instance per
	 * method, so the counts start at zero in each test.
	 */
	private final int[] refreshCalls = new int[2];

	private void buildPullLayout() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		pullLayout = new PullToRefreshLayout(activity);
		pullLayout.addView(inflater.inflate(R.layout.refresh_head, pullLayout, false));
		pullList = new PullableListView(activity);
		pullList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		pullLayout.addView(pullList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pullLayout.addView(inflater.inflate(R.layout.load_more, pullLayout, false));
		pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout l) {
				refreshCalls[0]++;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout l) {
				refreshCalls[1]++;
			}
		});
		activity.setContentView(pullLayout);
		// Lets the layout pass run so the list and header have sizes before any drag.
		idle(100);
	}

	@Test
	public void pullDownPastHeaderRefreshesAndFinishReturnsToRest() {
		buildPullLayout();
		// A 350 px downward drag starting inside the list.
		drag(pullLayout, 50, 400);
		assertEquals(1, refreshCalls[0]);
		assertEquals(PullToRefreshLayout.REFRESHING, pullLayout.getState());

		pullLayout.refreshFinish(0);
		// 3000 ms covers the delayed return after refreshFinish(0); the list top back at 0 shows
		// the header is hidden again.
		idle(3000);
		assertEquals(PullToRefreshLayout.INIT, pullLayout.getState());
		assertEquals(0, pullList.getTop());
	}

	@Test
	public void pullUpAtEndLoadsMore() {
		buildPullLayout();
		// The list holds only three rows, so it is already at its end and an upward drag triggers
		// load-more, never refresh.
		drag(pullLayout, 400, 50);
		assertEquals(0, refreshCalls[0]);
		assertEquals(1, refreshCalls[1]);
		assertEquals(PullToRefreshLayout.LOADING, pullLayout.getState());

		pullLayout.loadmoreFinish(0);
		idle(3000);
		assertEquals(PullToRefreshLayout.INIT, pullLayout.getState());
		assertEquals(0, pullList.getTop());
	}

	// ---- XListView ----

	@Test
	public void xListViewFooterLoadsMoreUntilStopped() {
		XListView list = new XListView(activity);
		final int[] loads = new int[1];
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads[0]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b")));
		activity.setContentView(list);
		idle(100);
		// own header row + 2 rows + footer
		assertEquals(4, list.getCount());

		// The footer is looked up among the laid-out children, so this needs the earlier idle; the
		// loop keeps the last match.
		XListViewFooter footer = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof XListViewFooter) {
				footer = (XListViewFooter) list.getChildAt(i);
			}
		}
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);

		// performClick runs the click listener synchronously, so counts are checked without
		// idling.
		footer.performClick();
		assertEquals(1, loads[0]);
		assertEquals(activity.getString(R.string.loading), hint.getText().toString());
		// a second click while loading asks for nothing more
		footer.performClick();
		assertEquals(1, loads[0]);

		// Resets the footer's hint and hides its progress bar, which re-enables load-more on the
		// next click.
		list.stopLoadMore();
		assertEquals(activity.getString(R.string.xlistview_footer_hint_normal), hint.getText().toString());
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		footer.performClick();
		assertEquals(2, loads[0]);
	}

	// ---- PhotoViewAttacher single tap ----

	@Test
	public void singleTapTogglesAndReports() {
		PhotoView photoView = new PhotoView(activity);
		photoView.setImageDrawable(new ColorDrawable(Color.RED));
		activity.setContentView(photoView);
		idle(100);
		final List<Boolean> reports = new ArrayList<Boolean>();
		// Registered through the class, not through this photoView instance.
		PhotoViewAttacher.setListCallback(new PhotoViewAttacher.SingleClick() {
			@Override
			public void onListener(boolean isClick) {
				reports.add(isClick);
			}
		});

		send(photoView, MotionEvent.ACTION_DOWN, 50);
		send(photoView, MotionEvent.ACTION_UP, 50);
		// A DOWN and UP at one point form a tap; the one-second idle lets any delayed tap
		// confirmation run before reports is read.
		idle(1000);
		assertEquals(Arrays.asList(true), reports);

		send(photoView, MotionEvent.ACTION_DOWN, 50);
		send(photoView, MotionEvent.ACTION_UP, 50);
		idle(1000);
		// The second tap reports false, so the callback alternates between true and false on
		// successive taps.
		assertEquals(Arrays.asList(true, false), reports);
	}
}
