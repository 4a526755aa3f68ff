/*
 * Shows search results as three swipeable pages, each a fragment built once from the intent's
 * "searchStr", "area_id" and "cid" extras. A FragmentPagerAdapter subclass hides and shows those
 * fragments rather than detaching them. Three tab labels switch pages on click. PageListener
 * slides a one-tab-wide indicator image and highlights the selected label, with tabWidth shared
 * between the bitmap setup and the scroll maths.
 */
package com.example.qebb.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.search.fragment.PlayAreaFragment;
import com.example.qebb.search.fragment.PlayFriendFragment;
import com.example.qebb.search.fragment.PlayRememberFragment;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;

	private Button leftButton, rightButton;

	private LinearLayout linear_topshow;

	private List<Fragment> listFragment;

	private FragmentAdapter fragmentAdapter;

	private ViewPager pager;

	private TextView text1, text2, text3;

	private PreferenceUtil preferenceUtil;

	/**
	 * Static, so all instances share it. It holds a third of the screen width (for example 1080 /
	 * 3 = 360) and stays 0 if the first measurement throws.
	 */
	private static int tabWidth;
	private ImageView tabLine;

	private Bitmap bitmap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_chionce_parent);
		context = this;
		findViewById();
		initView();
	}

	protected void findViewById() {
		preferenceUtil = PreferenceUtil.getInstance(context);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		linear_topshow = (LinearLayout) findViewById(R.id.linear_topshow);
		linear_topshow.setVisibility(View.VISIBLE);
		try{
			tabWidth = Util.getScreenWidth(context) / 3;
		}catch(Exception e){
			showShortToast("加载有误。。");
		}
		Intent intent = getIntent();
		// getExtras must be non-null here. The shown callers each set exactly one key, so the
		// other two arrive as null.
		Bundle bun = intent.getExtras();
		String searchStr = bun.getString("searchStr");
		String area_id = bun.getString("area_id");
		String cid = bun.getString("cid");
		listFragment = addFragment(searchStr, area_id, cid);
	}

	protected void initView() {
		leftButton.setText(R.string.search_result);
		rightButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(this);
		text1 = (TextView) findViewById(R.id.text1);
		text1.setOnClickListener(this);
		text2 = (TextView) findViewById(R.id.text2);
		text2.setOnClickListener(this);
		text3 = (TextView) findViewById(R.id.text3);
		text3.setOnClickListener(this);
		// 游标
		tabLine = (ImageView) findViewById(R.id.tabLine);
		text1.setText(R.string.note_string);
		text2.setText(R.string.play_area);
		text3.setText(R.string.play_friend);
		pager = (ViewPager) findViewById(R.id.pager);
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				listFragment);
		pager.setAdapter(fragmentAdapter);
		pager.setOnPageChangeListener(new PageListener());
		// The indicator bitmap is widened to tabWidth when narrower, keeping its height, so the
		// crop below fits. The crop takes tabWidth by 8 pixels from the top-left, which requires
		// the source to be at least 8 pixels high.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_line_1);
		Log.d("TAG", "tab_line :" + bitmap.getWidth());
		Log.d("TAG", "tabWidth :" + tabWidth);
		int bitmapWidth = bitmap.getWidth();
		if (tabWidth > bitmapWidth) {
			int width = tabWidth;
			bitmap = Bitmap.createScaledBitmap(bitmap, width,
					bitmap.getHeight(), true);
		}
		// When tabWidth is 0 the indicator image is never set.
		if (tabWidth > 0) {
			Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, tabWidth, 8);
			tabLine.setImageBitmap(b);
		} else {
			Log.e("TAG", "width < 0");
		}
	}

	@Override
	public void onClick(View view) {
		// text1 to text3 map to pages 0 to 2, matching the order of addFragment.
		switch (view.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.text1:
			pager.setCurrentItem(0);
			break;
		case R.id.text2:
			pager.setCurrentItem(1);
			break;
		case R.id.text3:
			pager.setCurrentItem(2);
			break;
		}

	}

	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
		if (paramInt == 4) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(paramInt, paramKeyEvent);
	}

	/**
	 * List order fixes the page indexes: 0 rememberFragment, 1 areaFragment, 2 friendFragment. The
	 * last one receives only searchStr.
	 */
	private List<Fragment> addFragment(String searchStr, String area_id,
			String cid) {
		List<Fragment> listFragment = new ArrayList<Fragment>();
		PlayRememberFragment rememberFragment = new PlayRememberFragment(searchStr,
				area_id, cid, mController);
		PlayAreaFragment areaFragment = new PlayAreaFragment(searchStr, area_id,
				cid);

		PlayFriendFragment friendFragment = new PlayFriendFragment(searchStr);

		listFragment.add(rememberFragment);
		listFragment.add(areaFragment);
		listFragment.add(friendFragment);
		return listFragment;
	}

	public class FragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> listFragments;

		private FragmentManager fm;

		public FragmentAdapter(FragmentManager fragmentmanager,
				List<Fragment> list) {
			super(fragmentmanager);
			this.listFragments = list;
			fm = fragmentmanager;
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		/**
		 * Showing after super.instantiateItem undoes the hide done in destroyItem when the page
		 * comes back into range.
		 */
		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			fm.beginTransaction().show(fragment).commitAllowingStateLoss();
			return fragment;
		}

		/**
		 * Hides the fragment instead of calling the superclass, so it stays in the manager with
		 * its view. commitAllowingStateLoss lets this run even after state is saved.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment fragment = listFragments.get(position);
			fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
		}

		/**
		 * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int arg0) {
			return this.listFragments.get(arg0);
		};

	}

	public class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		/**
		 * The indicator starts at the current page's tab and moves by tabWidth times the swipe
		 * fraction. For example, at position 1 with offset 0.5 and tabWidth 360, it sits at 360 +
		 * 180 = 540.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			Matrix matrix = new Matrix();
			switch (position) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(tabWidth, 0);
				break;
			case 2:
				matrix.setTranslate(tabWidth * 2, 0);
				break;
			default:
				break;
			}
			float t = tabWidth * positionOffset;
			matrix.postTranslate(t, 0);
			tabLine.setImageMatrix(matrix);
		}

		/**
		 * All labels are reset to black before the selected one is coloured, so only one label is
		 * highlighted at a time.
		 */
		@Override
		public void onPageSelected(int position) {
			text1.setTextColor(getResources().getColor(R.color.black));
			text2.setTextColor(getResources().getColor(R.color.black));
			text3.setTextColor(getResources().getColor(R.color.black));
			switch (position) {
			case 0:
				text1.setTextColor(getResources().getColor(
						R.color.title_layout_bg));
				break;
			case 1:
				text2.setTextColor(getResources().getColor(
						R.color.title_layout_bg));
				break;
			case 2:
				text3.setTextColor(getResources().getColor(
						R.color.title_layout_bg));
				break;
			}
		}

	}
}
