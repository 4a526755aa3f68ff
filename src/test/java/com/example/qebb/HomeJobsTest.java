/*
 * Drives HomeActivity under Robolectric against the app's in-process server and checks what the
 * home screen does: switching tabs and keeping the choice across a restart, opening screens from
 * header and tab buttons, the work started at launch, the forced-update dialog, the back key and a
 * scanned invite code. Every test builds the screen through home(), which returns only after the
 * first-run check has settled, so later clicks don't race it. Server data is read and changed only
 * inside synchronized (server.store). The tests then poll with idleUntil until views or
 * preferences reflect the responses.
 */
package com.example.qebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.qebb.bean.InviteUserInfo;
import com.example.qebb.login.CompleteInfoActivity;
import com.example.qebb.login.ShowInvitationActivity;
import com.example.qebb.login.loginActivity;
import com.example.qebb.publish.ShowImageActivity;
import com.example.qebb.search.SearchIndexActivity;
import com.example.qebb.server.User;
import com.example.qebb.service.DownloadService;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.MyRecordActivity;
import com.example.qebb.usercenter.settings.activity.PersonSetingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the home screen's tabs, header buttons, start-up work and the scanned invite code. */
public class HomeJobsTest extends AppTestBase {

	/** Starts home the way the splash does and waits for its first-run check to end. */
	private ActivityController<HomeActivity> home() {
		// setup() runs create, start, resume and makes the activity visible, so its start-up
		// requests are already under way when this returns.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		ImageView overlay = c.get().findViewById(R.id.image_my3);
		// Once the first-run check ends, the overlay is either hidden or given a click listener.
		// Waiting for either state means the test continues after that check, whatever its
		// outcome.
		idleUntil(() -> overlay.getVisibility() == View.GONE || overlay.hasOnClickListeners());
		return c;
	}

	@Test
	public void tabsSwitchAndComeBackAndHeaderButtonsOpenTheirScreens() {
		ActivityController<HomeActivity> c = home();
		HomeActivity h = c.get();
		h.findViewById(R.id.tag_found).performClick();
		assertEquals("tab02", h.getTabHost().getCurrentTabTag());
		// The full pause-stop-restart-resume cycle must leave tab02 selected. The preference
		// index_page then records 1 for that tab.
		c.pause().stop().restart().start().resume();
		assertEquals("tab02", h.getTabHost().getCurrentTabTag());
		assertEquals(1, PreferenceUtil.getInstance(h).getInt("index_page", 0));

		h.findViewById(R.id.registerbut_navigation).performClick();
		// nextStartedActivity takes the next started intent and checks it targets the named
		// screen, so each header or tab button is matched to exactly one screen.
		nextStartedActivity(h, SearchIndexActivity.class);
		h.findViewById(R.id.tag_plus).performClick();
		nextStartedActivity(h, ShowImageActivity.class);
		// score_url has to be saved before the settings button is clicked, because the click
		// forwards it as the score_url extra checked below.
		PreferenceUtil.getInstance(h).saveString("score_url", server.url() + "Score/index");
		h.findViewById(R.id.registerbut_navigation_set).performClick();
		Intent settings = nextStartedActivity(h, PersonSetingActivity.class);
		assertEquals(server.url() + "Score/index", settings.getStringExtra("score_url"));
	}

	@Test
	public void userTabSendsSignedOutToLoginAndIncompleteToCompleteInfo() {
		HomeActivity h = home().get();
		h.findViewById(R.id.tag_center).performClick();
		// Signed out, the user tab starts the login screen and the tab host stays on tab01 instead
		// of switching.
		nextStartedActivity(h, loginActivity.class);
		assertEquals("tab01", h.getTabHost().getCurrentTabTag());

		signIn("ann");
		// Setting is_full to "false" marks the signed-in profile as incomplete. The user tab then
		// goes to CompleteInfoActivity with flag "nomal" instead of showing the user screen.
		PreferenceUtil.getInstance(h).saveString("is_full", "false");
		// tag_select is clicked first, so the tag_center click that follows is a change of tab.
		h.findViewById(R.id.tag_select).performClick();
		h.findViewById(R.id.tag_center).performClick();
		Intent complete = nextStartedActivity(h, CompleteInfoActivity.class);
		assertEquals("nomal", complete.getStringExtra("flag"));
	}

	@Test
	public void startUpRecordsDeviceCachesAdShowsTrendsDotAndSavesLocation() {
		User u = signIn("bob");
		// An unread message row addressed to the signed-in user is what the trends dot
		// (get_trends) is waiting for below.
		row("messages", "to_uid", u.id);
		HomeActivity h = home().get();
		idleUntil(() -> h.findViewById(R.id.get_trends).getVisibility() == View.VISIBLE);
		PreferenceUtil position = PreferenceUtil.getInstance(h, "position_my");
		// The location is saved some time after start-up, so the test polls for a non-empty value
		// before comparing the coordinates and the address.
		idleUntil(() -> !"".equals(position.getString("location", "")));
		assertEquals("116.3975,39.9087", position.getString("location", ""));
		assertEquals("北京市东城区天安门广场", position.getString("address", ""));
		PreferenceUtil prefs = PreferenceUtil.getInstance(h);
		// The ad data is cached on its own schedule. Once index_img matches, index_ctype is
		// expected to hold "6" as well.
		idleUntil(() -> "Uploads/index_ad.png".equals(prefs.getString("index_img", "")));
		assertEquals("6", prefs.getString("index_ctype", ""));
		// A devices row keyed by the app's device token shows that start-up registered the device.
		synchronized (server.store) {
			assertNotNull(server.store.find("devices", "machine_code", "standin-device-token-com.example.qebb"));
		}
	}

	@Test
	public void forcedUpdateCannotBeCancelledAndStartsTheDownload() {
		synchronized (server.store) {
			// Raising version_code to 2 and setting Compulsory to "2" makes the start-up version
			// check see a newer release that must be installed.
			server.store.seed.getAsJsonObject("version").addProperty("version_code", 2);
			server.store.seed.getAsJsonObject("version").addProperty("Compulsory", "2");
		}
		// The download service is created directly and registered with the shadow application, so
		// binding to DownloadService hands back this service's binder.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf((android.app.Application) context()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), DownloadService.class), service.onBind(new Intent()));
		HomeActivity h = home().get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The forced-update dialog must not be cancelable, so back or a tap outside can't dismiss
		// it.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button before the started
		// service is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(DownloadService.class.getName(),
				shadowOf(h.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backOnceAsksForASecondPress() {
		HomeActivity h = home().get();
		// One back key-down should only show the exit_app toast and leave the activity running.
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(h.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(h.isFinishing());
	}

	@Test
	public void scannedInviteCodeOpensTheInvitation() {
		User inviter;
		synchronized (server.store) {
			// newUser creates the inviter directly in the store and gives it the spouse_code that
			// the scan result carries below.
			inviter = server.store.newUser();
			inviter.nickname = "豆豆爸爸";
			inviter.sex = "1";
			inviter.baby_name = "豆豆";
		}
		signIn("cat");
		HomeActivity h = home().get();
		// Request code 10 with RESULT_SCAN imitates the scanner returning the inviter's code under
		// result_code. Home looks the code up, opens ShowInvitationActivity with the inviter's
		// details and shows a success toast.
		h.onActivityResult(10, MyRecordActivity.RESULT_SCAN, new Intent().putExtra("result_code", inviter.spouse_code));
		Intent show = nextStartedActivity(h, ShowInvitationActivity.class);
		InviteUserInfo info = (InviteUserInfo) show.getSerializableExtra("returnInfo");
		assertEquals("豆豆爸爸", info.getNickname());
		assertEquals("1", info.getSpouse());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
	}
}
