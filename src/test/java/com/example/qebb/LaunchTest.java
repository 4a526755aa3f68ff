package com.example.qebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, "Start"): launches the manifest's launcher activity with the stand-in
 * server, goes from the splash (and, on this first start, the guide) to the home screen and its tabs,
 * prints the texts each screen shows and saves a PNG of each under target/launch/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchTest extends AppTestBase {
	static final File SHOTS = new File("target/launch");

	@Test
	public void launcherGoesFromSplashToHome() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull("the manifest names a launcher activity", launch);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(WelComeActivity.class, launcher);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		show(splash, "1-splash");

		// no ad cached on the first start: the first-run check shows the guide pages
		idleUntil(() -> splash.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE
				&& ((ViewPager) splash.findViewById(R.id.viewpager)).getAdapter() != null);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		show(splash, "2-guide");
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick(); // the last page
		}

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		settle(1000);
		show(home, "3-home");
		// Robolectric's TabHost keeps the tabs' intents but embeds no content: each tab's screen is
		// started alone from the intent its tab holds
		int n = 4;
		for (int radio : new int[] { R.id.tag_select, R.id.tag_found, R.id.tag_payment }) {
			home.findViewById(radio).performClick();
			Intent tab = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			Activity content = Robolectric.buildActivity(
					Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
			settle(2000);
			show(content, (n++) + "-" + home.getTabHost().getCurrentTabTag());
		}
		// signed out, the user tab opens the login screen
		home.findViewById(R.id.tag_center).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(com.example.qebb.login.loginActivity.class.getName(), login.getComponent().getClassName());
		show(Robolectric.buildActivity(com.example.qebb.login.loginActivity.class, login).setup().get(), n + "-login");
	}

	/** Prints the texts the screen shows and saves it as target/launch/&lt;name&gt;.png. */
	static void show(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		printTexts(decor);
		SHOTS.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(SHOTS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file.getPath());
	}

	private static void printTexts(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) System.out.println("   " + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
		}
	}
}
