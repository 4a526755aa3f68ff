/*
 * Checks the month-calendar date picker: a date's cell sets the date row, caps the person count at
 * the places left and prices the total, and the pay button passes ticket, price option and count
 * on. The picker is reached from an event's detail, with the started intent redirected to
 * SelectActivity and the calendar popup stepped to the month that holds the test dates.
 */
package com.example.qebb.secplaymodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.secplaymodule.activity.SecSelectActivity;
import com.example.qebb.secplaymodule.activity.SelectActivity;
import com.example.qebb.secplaymodule.activity.SignUpActivity;
import com.example.qebb.tools.KCalendar;

import org.junit.Test;

/** The month-calendar picker (SelectActivity), started with the extras the detail's sign-up button gives. */
public class SelectActivityTest extends EventsTestBase {

	/**
	 * Depth-first search for the first TextView whose whole text equals the given string, looking
	 * inside nested groups before later siblings; returns null if none matches, so a caller's
	 * performClick then throws.
	 */
	private static TextView cell(ViewGroup v, String text) {
		for (int i = 0; i < v.getChildCount(); i++) {
			View c = v.getChildAt(i);
			if (c instanceof ViewGroup) {
				TextView t = cell((ViewGroup) c, text);
				if (t != null) return t;
			} else if (c instanceof TextView && text.equals(((TextView) c).getText().toString())) {
				return (TextView) c;
			}
		}
		return null;
	}

	/** The picker opened from event 1's detail, its calendar shown on May 2027. */
	private SelectActivity pickerOnMay2027() {
		Bundle b = new Bundle();
		b.putString("id", "1");
		SecPlayDetailActivity d = start(SecPlayDetailActivity.class, b);
		idleUntil(() -> text(d, R.id.textView_secdetail_title).length() > 0);
		d.findViewById(R.id.textView_active_name).performClick();
		// The detail starts SecSelectActivity; reusing its intent for SelectActivity keeps the
		// same extras.
		Intent pick = nextStartedActivity(d, SecSelectActivity.class);
		pick.setClass(context(), SelectActivity.class);
		SelectActivity s = follow(SelectActivity.class, pick);
		s.findViewById(R.id.relative_date).performClick();
		// Clicking the date row opens the calendar as a popup window, so it is read from the
		// application's latest popup rather than the activity's views.
		PopupWindow pop = shadowOf((Application) context()).getLatestPopupWindow();
		KCalendar cal = calendar();
		// Turns year and month into one month count so a single compare picks the direction: a
		// shown month Y*12+3 below the target's Y*12+5 steps forward twice. The 60-click cap stops
		// a calendar that never reaches the month from looping without end.
		for (int i = 0; i < 60 && !(cal.getCalendarYear() == 2027 && cal.getCalendarMonth() == 5); i++) {
			pop.getContentView().findViewById(cal.getCalendarYear() * 12 + cal.getCalendarMonth() < 2027 * 12 + 5
					? R.id.popupwindow_calendar_next_month : R.id.popupwindow_calendar_last_month).performClick();
		}
		return s;
	}

	/**
	 * Must be called after the date row has opened the popup, since it reads the latest popup
	 * window.
	 */
	private KCalendar calendar() {
		return (KCalendar) shadowOf((Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupwindow_calendar);
	}

	@Test
	public void calendarDatePicksTheSlotAndItsLimit() {
		signIn("乐乐妈");
		SelectActivity s = pickerOnMay2027();
		KCalendar cal = calendar();
		cell(cal, "2\n80").performClick(); // 2027-05-02: 2 places, 一大一小 ￥80
		// the chosen date shows on the date row
		assertEquals("2027-05-02", ((TextView) ((ViewGroup) s.findViewById(R.id.relative_date)).getChildAt(0)).getText().toString());
		((EditText) s.findViewById(R.id.edittext_person_num)).setText("4");
		// Typing 4 is cut down to the date's two places, and the total is 2 × 80 = 160.0.
		assertEquals("2", text(s, R.id.edittext_person_num));
		assertEquals("￥160.0", text(s, R.id.textView_price_all));
		s.findViewById(R.id.rippleView_pay).performClick();
		Intent go = nextStartedActivity(s, SignUpActivity.class);
		// tid and pid come from the chosen date slot and its price option.
		assertEquals("12", go.getStringExtra("tid"));
		assertEquals("21", go.getStringExtra("pid"));
		assertEquals("2", go.getStringExtra("num"));
	}

	@Test
	public void aFullyBookedDateTakesNoCount() {
		enter("9", "1", "12", "2", "160", "2"); // 2027-05-02 taken by someone else
		signIn("乐乐妈");
		SelectActivity s = pickerOnMay2027();
		cell(calendar(), "2\n80").performClick();
		((EditText) s.findViewById(R.id.edittext_person_num)).setText("3");
		// The other user's two-person sign-up leaves zero places, so a typed 3 becomes 0.
		assertEquals("0", text(s, R.id.edittext_person_num));
	}
}
