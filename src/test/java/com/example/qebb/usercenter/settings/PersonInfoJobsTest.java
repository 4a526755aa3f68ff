/*
 * Tests of the personal info screen and its edit screens. One test loads a seeded profile and
 * changes it through child screens started for a result, through choice, date and area dialogs,
 * and through an avatar pick, crop and upload. Pressing back must then save every change to the
 * server user. A second test checks that the nickname screen refuses blank names and special
 * characters.
 */
package com.example.qebb.usercenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.example.qebb.AppTestBase;
import com.example.qebb.R;
import com.example.qebb.server.User;
import com.example.qebb.usercenter.settings.activity.BabyNameActivity;
import com.example.qebb.usercenter.settings.activity.NickNameActivity;
import com.example.qebb.usercenter.settings.activity.PersonInfoActivity;
import com.example.qebb.usercenter.settings.activity.SignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal info screen and its edit screens (nickname, sign, baby name). */
public class PersonInfoJobsTest extends AppTestBase {

	/** Taps a row that opens an edit screen, types there, saves, and hands the result back. */
	private void edit(PersonInfoActivity a, int row, Class<? extends Activity> cls, int editId, String value) {
		// The child screen does not run by itself in the test, so it is built from the captured
		// intent, and its result code and intent are handed back through receiveResult.
		a.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		Activity e = Robolectric.buildActivity(cls, started.intent).setup().get();
		((EditText) e.findViewById(editId)).setText(value);
		e.findViewById(R.id.registerbut_navigation).performClick();
		// Save must finish the edit screen; only then is its result ready to hand back.
		assertTrue(e.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	/**
	 * Depth-first search through the view tree that returns the first view of the given class, or
	 * null when none is found. It is used to reach the DatePicker inside the date dialog.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void profileIsLoadedEditedAndSavedOnBack() {
		User me = signIn("小米妈");
		// The profile is seeded under the store's lock before the screen loads it.
		synchronized (server.store) {
			me.sex = "2";
			me.baby_name = "小米";
			me.child_sex = "2";
			me.child_birth = "2021-03-04";
			me.area_id = "101";
			me.province = "北京市";
			me.area = "东城区";
		}
		PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		idleUntil(() -> "小米妈".equals(text(a, R.id.textView_nickname)));
		// The account row shows the nickname plus "@mail.example". Sex "2" must read "妈妈",
		// child_sex "2" must read "小公主", and province and area are joined by one space.
		assertEquals("小米妈@mail.example", text(a, R.id.textView_account));
		assertEquals("妈妈", text(a, R.id.textView_fimally_role));
		assertEquals("小公主", text(a, R.id.textView_baby_sex));
		assertEquals("北京市 东城区", text(a, R.id.textView_person_area));

		edit(a, R.id.relative_include_personInfo_nickname, NickNameActivity.class, R.id.editText_nickName, "小米爸");
		edit(a, R.id.relative_include_personInfo_sign, SignActivity.class, R.id.editText_sign, "带娃看世界");
		// The baby name screen uses the same editText_nickName id as the nickname screen.
		edit(a, R.id.relative_include_personInfo_babyname, BabyNameActivity.class, R.id.editText_nickName, "米粒");
		assertEquals("小米爸", text(a, R.id.textView_nickname));
		assertEquals("米粒", text(a, R.id.textView_baby_name));

		a.findViewById(R.id.relative_include_personInfo_famillyRole).performClick();
		// Item 0 is chosen in both the family-role and the sex dialogs; the save must later store
		// "1" for both sex and child_sex.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		a.findViewById(R.id.relative_include_personInfo_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		a.findViewById(R.id.relative_include_personInfo_birth).performClick();
		AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months start at zero, so updateDate(2020, 4, 6) means 6 May 2020. The screen
		// must show "2020-5-6", and the saved value must be "2020-05-06".
		find(dateDialog.getWindow().getDecorView(), DatePicker.class).updateDate(2020, 4, 6);
		dateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2020-5-6", text(a, R.id.textView_baby_birth));

		a.findViewById(R.id.relative_include_personInfo_area).performClick();
		// The area dialog is filled from the server, so the test waits until its first item is
		// "北京市".
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& "北京市".equals(ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0)));
		// Two clicks on item 1: the first picks the province "上海市", the second picks "浦东新区" in the
		// dialog that follows, and the save must store area_id "202".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("上海市 浦东新区", text(a, R.id.textView_person_area));

		// avatar: gallery, crop, upload
		a.findViewById(R.id.relative_include_personInfo_headPortrait).performClick();
		// Item 1 of the avatar dialog is the gallery. The picked image URI must make the screen
		// start the crop action, and the crop's bitmap in "data" is then uploaded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The file count is taken before the crop result, so the upload shows up as exactly one
		// new stored file.
		int files = server.store.files.size();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		idleUntil(() -> server.store.files.size() == files + 1);
		settle(300);

		// Back is sent as a down and an up event. The screen must then finish with the toast
		// "保存成功".
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleUntil(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		synchronized (server.store) {
			assertEquals("小米爸", me.nickname);
			assertEquals("带娃看世界", me.sign);
			assertEquals("米粒", me.baby_name);
			assertEquals("1", me.sex);
			assertEquals("1", me.child_sex);
			assertEquals("2020-05-06", me.child_birth);
			assertEquals("202", me.area_id);
			// photopath must name a file that is in the store, and a failure message shows the
			// path.
			assertTrue(me.photopath, server.store.files.containsKey(me.photopath));
		}
	}

	@Test
	public void nickNameRefusesEmptyAndSpecialCharacters() {
		Intent i = new Intent(context(), NickNameActivity.class).putExtra("signInfo", "小米妈");
		NickNameActivity a = Robolectric.buildActivity(NickNameActivity.class, i).setup().get();
		EditText name = (EditText) a.findViewById(R.id.editText_nickName);
		// A name of only spaces counts as empty.
		name.setText("   ");
		a.findViewById(R.id.registerbut_navigation).performClick();
		assertEquals("用户名不能为空···", ShadowToast.getTextOfLatestToast());
		// "*" counts as a special character; after both refusals the screen must still be open.
		name.setText("小米*妈妈");
		a.findViewById(R.id.registerbut_navigation).performClick();
		assertEquals("昵称中不能含有特殊字符···", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
