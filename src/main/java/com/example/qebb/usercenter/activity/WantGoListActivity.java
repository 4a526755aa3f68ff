/*
 * Shows a two-page pager of plan lists, one fragment per page, with two tab labels and an
 * underline that slides with the pages. onCreate calls findViewById first. That method reads uid
 * and a serialized index result from the intent extras, builds both fragments with this activity
 * as their callback, binds the views and fills the labels. initView then sets up the pager, the
 * listeners and the underline bitmap. Both callbacks, setData and setAfterDatas, end by rewriting
 * the label text with counts. tabWidth, half the screen width, is shared by the underline crop and
 * the scroll offset in PageListener.
 */
package com.example.qebb.usercenter.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.tools.Util;
import com.example.qebb.usercenter.bean.index.UserCenterIndexResult;
import com.example.qebb.usercenter.fragment.PlanAfterFragment;
import com.example.qebb.usercenter.fragment.PlanAgoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 心愿单：已定时间的计划（PlanAfterFragment）和未定时间的计划（PlanAgoFragment）
 */
public class WantGoListActivity extends BaseActivity implements View.OnClickListener,
		PlanAfterFragment.YetPlans, PlanAgoFragment.AfterPlans {

	private Context context;
	/**
	 * Half the screen width in pixels. It stays 0 if getScreenWidth throws, and then initView
	 * skips the underline bitmap and onPageScrolled always translates by 0.
	 */
	private int tabWidth;
	private String uid;
	private UserCenterIndexResult centerIndexResult;
	private List<Fragment> listFragment;

	private Button tv_cancel_navigation, registerbut_navigation;
	/** 标签：已定时间 / 未定时间 */
	private TextView textview_likeimg, textview_likenotes;
	private ImageView tabLine_like;
	private ViewPager pager_like;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_go_list);
		context = this;
		// findViewById must run before initView, because initView uses the views and listFragment
		// that it assigns.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// A failure here is only logged, so the screen still opens without a sized underline.
		try {
			tabWidth = Util.getScreenWidth(context) / 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle bun = getIntent().getExtras();
		// Without extras, uid stays null and is passed as null to both fragments, and the labels
		// fall back to plain titles below.
		if (bun != null) {
			uid = bun.getString("uid");
			centerIndexResult = (UserCenterIndexResult) bun.getSerializable("centerIndexResult");
		}
		listFragment = new ArrayList<Fragment>();
		// Page order matters: index 0 is PlanAfterFragment and index 1 is PlanAgoFragment, and
		// onClick and onPageSelected both assume this order.
		listFragment.add(new PlanAfterFragment(uid, this));
		listFragment.add(new PlanAgoFragment(uid, this));

		textview_likeimg = (TextView) findViewById(R.id.textview_likeimg);
		textview_likenotes = (TextView) findViewById(R.id.textview_likenotes);
		tabLine_like = (ImageView) findViewById(R.id.tabLine_like);
		pager_like = (ViewPager) findViewById(R.id.pager_like);
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
		registerbut_navigation.setVisibility(View.GONE);
		tv_cancel_navigation.setText(R.string.want_go);

		// The counts come from the passed index result when there is one; otherwise the labels
		// show their titles without a number.
		if (centerIndexResult != null) {
			setData(centerIndexResult.getYet_plans(), centerIndexResult.getNotime_plans());
		} else {
			textview_likeimg.setText(getResources().getString(R.string.plan_after));
			textview_likenotes.setText(getResources().getString(R.string.plan_ago));
		}
	}

	@Override
	protected void initView() {
		tv_cancel_navigation.setOnClickListener(this);
		textview_likeimg.setOnClickListener(this);
		textview_likenotes.setOnClickListener(this);
		pager_like.setAdapter(new FragmentAdapter(getSupportFragmentManager(), listFragment));
		pager_like.setOnPageChangeListener(new PageListener());
		// Only the first label is colored here, to match page 0, which is shown first;
		// PageListener recolors both labels on later page changes.
		textview_likeimg.setTextColor(getResources().getColor(R.color.title_layout_bg));

		// Example: with a 1080 px screen, tabWidth is 540. A 200x10 bitmap is stretched to 540x10
		// and then cropped to 540x8. A bitmap already wider than 540 is not scaled, and only its
		// left 540 px are kept.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_line_1);
		if (bitmap != null && tabWidth > 0) {
			if (tabWidth > bitmap.getWidth()) {
				bitmap = Bitmap.createScaledBitmap(bitmap, tabWidth, bitmap.getHeight(), true);
			}
			// The crop width always fits, because a narrower bitmap was widened to tabWidth just
			// above. The height is capped at 8 px.
			tabLine_like.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, tabWidth,
					Math.min(8, bitmap.getHeight())));
		}
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen with the right-side transition; each label jumps the
		// pager to its page.
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.textview_likeimg:
			pager_like.setCurrentItem(0);
			break;
		case R.id.textview_likenotes:
			pager_like.setCurrentItem(1);
			break;
		}
	}

	/** PlanAfterFragment：已定时间和未定时间的计划数 */
	@Override
	public void setData(String yetPlans, String noTimePlans) {
		// A null count shows as "0", so the label reads like the title, a space, then the number,
		// for example the plan_after text followed by " 3".
		textview_likeimg.setText(getResources().getString(R.string.plan_after) + " " + count(yetPlans));
		textview_likenotes.setText(getResources().getString(R.string.plan_ago) + " " + count(noTimePlans));
	}

	/** PlanAgoFragment：notpend 未定时间的计划数，pend 已定时间的计划数 */
	@Override
	public void setAfterDatas(String notpend, String pend) {
		// The arguments are swapped on purpose: this callback gets the not-pending count first,
		// while setData takes the timed (pend) count first.
		setData(pend, notpend);
	}

	/**
	 * Replaces null with "0" and passes any other string through unchanged, including an empty
	 * one.
	 */
	private String count(String num) {
		return num == null ? "0" : num;
	}

	/**
	 * Serves fixed fragments from the shared list. Pages that leave the window are hidden instead
	 * of detached, so each fragment keeps its view and state, and it is shown again when the page
	 * returns.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> listFragments;
		private FragmentManager fm;

		public FragmentAdapter(FragmentManager fm, List<Fragment> listFragment) {
			super(fm);
			this.listFragments = listFragment;
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// commitAllowingStateLoss does not throw if the activity state was already saved, but
			// this show may then be lost on restore.
			fm.beginTransaction().show(fragment).commitAllowingStateLoss();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// super.destroyItem is not called, so the fragment stays attached and is only hidden.
			fm.beginTransaction().hide(listFragments.get(position)).commitAllowingStateLoss();
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}
	}

	public class PageListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			Matrix matrix = new Matrix();
			// The line moves one tabWidth per page. Example: with tabWidth 540, position 0 and
			// offset 0.5 gives 270 px, and position 1 with offset 0 gives 540 px.
			matrix.setTranslate(tabWidth * position + tabWidth * offset, 0);
			tabLine_like.setImageMatrix(matrix);
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageSelected(int position) {
			// The selected tab takes title_layout_bg and the other takes black_3; positions 0 and
			// 1 match the label order.
			textview_likeimg.setTextColor(getResources().getColor(
					position == 0 ? R.color.title_layout_bg : R.color.black_3));
			textview_likenotes.setTextColor(getResources().getColor(
					position == 1 ? R.color.title_layout_bg : R.color.black_3));
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up with the same exit as the back button. super.onKeyUp is still
		// called after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
}
