/*
 * Tests invitations. Typing or scanning another user's friend or spouse code opens a screen
 * describing the inviter, and confirming it writes a relatives row. Inviting shows the user's own
 * code as a QR picture, which the scan screen decodes back from a gallery file or a camera shot.
 * An SMS share carries the same code. The inviter is seeded straight into the store under its
 * lock, while the invitee signs in through the base class.
 */
package com.example.qebb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.server.User;
import com.example.qebb.usercenter.MyRecordActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/** Job 9: invitations (type or scan a code, accept it; invite by QR code or share) and the screens' gaps. */
public class InvitationJobsTest extends AppTestBase {

	/**
	 * The nickname, sex 1 and baby name are what the invitation screen turns into the name and
	 * note lines checked below. friend_code and spouse_code are not set here; the tests use
	 * whatever values the store gave this user.
	 */
	private User inviter() {
		synchronized (server.store) {
			User u = server.store.newUser();
			u.nickname = "豆豆爸爸";
			u.sex = "1";
			u.baby_name = "豆豆";
			u.child_birth = "2020-01-01";
			return u;
		}
	}

	/** Types a code into the "input code" dialog and confirms it. */
	private void typeCode(View button, String code) {
		button.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.ed_nickname_dialog)).setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void typedFriendCodeShowsTheInviterAndJoiningAddsTheRelative() {
		User inviter = inviter();
		User me = signIn("amy");
		InvitationActivity a = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		typeCode(a.findViewById(R.id.linear_inviteCode), inviter.friend_code);
		Intent show = nextStartedActivity(a, ShowInvitationActivity.class);
		ShowInvitationActivity s = Robolectric.buildActivity(ShowInvitationActivity.class, show).setup().get();
		assertEquals("豆豆爸爸", ((TextView) s.findViewById(R.id.textView_nickName)).getText().toString());
		assertEquals("豆豆的爸爸", ((TextView) s.findViewById(R.id.textView_note)).getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.linear_list).getVisibility());
		((RadioButton) s.findViewById(R.id.radiobutton_aunt)).setChecked(true);
		s.findViewById(R.id.button_finish).performClick();
		idleUntil(() -> s.isFinishing());
		// The row is found by rid, the joiner, and must name the inviter as uid. relativesOf seen
		// from the inviter's side must then list the joiner.
		Map<String, Object> row = server.store.find("relatives", "rid", me.id);
		assertEquals(inviter.id, row.get("uid"));
		assertEquals("阿姨", row.get("nickname"));
		assertTrue(server.store.relativesOf(inviter.id).contains(me.id));
	}

	@Test
	public void spouseCodeTypedOnAddPersonInfoJoinsAsSpouse() {
		User inviter = inviter();
		User me = signIn("ben");
		AddPersonInfoActivity a = Robolectric.buildActivity(AddPersonInfoActivity.class).setup().get();
		typeCode(a.findViewById(R.id.button_invitecode), inviter.spouse_code);
		ShowInvitationActivity s = Robolectric.buildActivity(ShowInvitationActivity.class,
				nextStartedActivity(a, ShowInvitationActivity.class)).setup().get();
		// A spouse code shows a spouse button in place of the role choice. For an inviter with sex
		// 1 it carries the mother title, and the stored row gets spouse "1".
		TextView spouse = s.findViewById(R.id.button_father_flag);
		assertEquals(View.VISIBLE, spouse.getVisibility());
		assertEquals("妈妈", spouse.getText().toString());
		s.findViewById(R.id.button_finish).performClick();
		idleUntil(() -> s.isFinishing());
		Map<String, Object> row = server.store.find("relatives", "rid", me.id);
		assertEquals("1", row.get("spouse"));
		assertEquals("妈妈", row.get("nickname"));
	}

	@Test
	public void scannedCodeComesBackToTheInvitationScreen() {
		User inviter = inviter();
		signIn("cam");
		InvitationActivity a = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		a.findViewById(R.id.linear_scan).performClick();
		Intent scan = nextStartedActivity(a, MyRecordActivity.class);
		// receiveResult answers the scan request as if the scan screen had returned RESULT_SCAN
		// with the code under result_code. The invitation screen must then open the inviter
		// display.
		shadowOf(a).receiveResult(scan, MyRecordActivity.RESULT_SCAN, new Intent().putExtra("result_code", inviter.friend_code));
		nextStartedActivity(a, ShowInvitationActivity.class);
		// the same from the profile step's scan button
		AddPersonInfoActivity p = Robolectric.buildActivity(AddPersonInfoActivity.class).setup().get();
		p.findViewById(R.id.button_zxing).performClick();
		shadowOf(p).receiveResult(nextStartedActivity(p, MyRecordActivity.class), MyRecordActivity.RESULT_SCAN,
				new Intent().putExtra("result_code", inviter.friend_code));
		nextStartedActivity(p, ShowInvitationActivity.class);
	}

	/**
	 * Native graphics mode gives the QR bitmap real pixels, so it can be written as PNG and
	 * decoded again by the scan screen.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void invitingShowsTheOwnCodeAsQrAndSharesIt() throws Exception {
		User me = signIn("dot");
		InvitationActivity a = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		a.findViewById(R.id.linear_invite_friend).performClick();
		// The invite button opens a popup window, taken from the application's shadow. Its scan
		// entry shows a dialog holding the QR image.
		PopupWindow popup = shadowOf((android.app.Application) context()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.textView_scan_invite).performClick();
		ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.imageView_zxing);
		// The QR drawable is written once as PNG to the cache directory. Both the gallery path and
		// the camera path then read this same file.
		File picture = new File(context().getCacheDir(), "invite-qr.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			((BitmapDrawable) qr.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the picture, chosen from the gallery on the scan screen, reads as the code
		MyRecordActivity scan = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
		// The scan screen's button starts a picker for a result. Answering with the file's URI
		// must make the screen decode the code, return RESULT_SCAN with it and finish.
		scan.findViewById(R.id.registerbut_navigation).performClick();
		Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idleUntil(scan::isFinishing);
		assertEquals(MyRecordActivity.RESULT_SCAN, shadowOf(scan).getResultCode());
		assertEquals(me.friend_code, shadowOf(scan).getResultIntent().getStringExtra("result_code"));
		// the same picture taken with the camera
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capturing.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capturing);
		MyRecordActivity shot = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
		Intent capture = shadowOf(shot).getNextStartedActivityForResult().intent;
		// The shot is simulated by copying the PNG to the EXTRA_OUTPUT path the screen asked for,
		// then returning RESULT_OK with an empty intent.
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture.toPath(), new File(photo.getPath()).toPath());
		shadowOf(shot).receiveResult(capture, Activity.RESULT_OK, new Intent());
		idleUntil(shot::isFinishing);
		assertEquals(me.friend_code, shadowOf(shot).getResultIntent().getStringExtra("result_code"));

		// The popup's message entry shares straight to SMS. The shared text must end with the code
		// label followed by the user's own friend code.
		popup.getContentView().findViewById(R.id.textView_msg_invite).performClick();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals(SHARE_MEDIA.SMS, share.getDirectSharePlatform());
		assertTrue(share.getSharedContent().endsWith("邀请码：" + me.friend_code));
	}

	@Test
	public void headerButtonsCloseTheInvitationScreen() {
		// No signed-in user is needed: the header's cancel view finishes the screen without
		// waiting for any reply.
		InvitationActivity a = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		a.findViewById(R.id.tv_cancel_navigation).performClick();
		assertTrue(a.isFinishing());
	}
}
