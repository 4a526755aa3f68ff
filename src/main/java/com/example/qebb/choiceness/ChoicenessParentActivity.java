/*
 * Hosts three fragment pages in a ViewPager under a row of three text tabs, with an image line
 * under the tabs that slides to mark the current page. onCreate calls findViewById before
 * initView. findViewById works out the tab width and builds the fragment list, and initView then
 * uses both for the adapter and the indicator bitmap. The indicator is moved by an image Matrix
 * translated by multiples of tabWidth, both while swiping in PageListener and again in onResume.
 * Tapping a tab only changes the pager item, and the pager's listener callbacks then move the line
 * and recolor the labels. FragmentAdapter shows and hides fragments instead of detaching them.
 */
package com.example.qebb.choiceness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.choiceness.fragment.AttentionFragment;
import com.example.qebb.choiceness.fragment.NewestFragment;
import com.example.qebb.choiceness.fragment.SpecialFragment;
import com.example.qebb.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessParentActivity extends BaseActivity implements View.OnClickListener {

	private TextView text1, text2 ,text3;
	private ViewPager pager;
	private ImageView tabLine;
	private FragmentAdapter fragmentAdapter;
	private List<Fragment> listFragment;
	private Context mContext;
	/**
	 * Static, so every instance of this activity shares one value; it is recomputed in
	 * findViewById and again in onResume.
	 */
	private static  int tabWidth;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_chionce_parent);
		 mContext = this;
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		try {

			// One third of the screen width because there are three tabs; for example, a 1080 px
			// wide screen gives 360. If this throws, tabWidth keeps its previous value, which is 0
			// on a first launch, and initView then skips setting the indicator bitmap.
			tabWidth = Util.getScreenWidth(mContext) / 3;
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("加载有误。。");
		}
		// The list must exist before initView passes it to the adapter, which is why onCreate
		// calls this method first.
		listFragment = addFragment();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			tabWidth = Util.getScreenWidth(mContext) / 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Puts the indicator back under the current page after resuming; for example, page 2 with
		// tabWidth 360 translates it by 720 px.
		if(pager != null) {
			int currPager = pager.getCurrentItem();
			Matrix matrix = new Matrix();
	        switch (currPager) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(tabWidth, 0);
				break;
			case 2:
				matrix.setTranslate(2 * tabWidth, 0);
				break;
			default:
				break;
			}
	        tabLine.setImageMatrix(matrix);
		}
	}
	
	@Override
	protected void initView() {
		text1 = (TextView) findViewById(R.id.text1);
		text1.setOnClickListener(this);
		text2 = (TextView) findViewById(R.id.text2);
		text2.setOnClickListener(this);
		text3 = (TextView) findViewById(R.id.text3);
		text3.setOnClickListener(this);
		tabLine = (ImageView) findViewById(R.id.tabLine);
		pager = (ViewPager) findViewById(R.id.pager);
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment) ;
		pager.setAdapter(fragmentAdapter);
		pager.setAddStatesFromChildren(true);
		pager.setOnPageChangeListener(new PageListener());
		// The line image is widened to tabWidth only when it is narrower. The crop below then
		// takes the first tabWidth pixels and 7 rows, so a wider source is trimmed and the source
		// must be at least 7 px tall for createBitmap to accept the bounds.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_line_1);
		int width =  bitmap.getWidth();
		if(this.tabWidth > width) {
			bitmap = Bitmap.createScaledBitmap(bitmap, this.tabWidth, bitmap.getHeight(), true);
		}
		if (this.tabWidth > 0) {
			Bitmap tabBitmap = Bitmap.createBitmap(bitmap, 0, 0, this.tabWidth, 7);
			tabLine.setImageBitmap(tabBitmap);
		} else {
			Log.e("TAG", "width < 0");
		}
		
	}
	@Override
	public void onClick(View v) {
		// Each label maps to a page index, and the pager's listener then moves the line and
		// recolors the labels.
		switch (v.getId()) {
		case R.id.text1:
			pager.setCurrentItem(0);;
			break;
		case R.id.text2:
			pager.setCurrentItem(1);
			break;
		case R.id.text3:
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * List order is page order: index 0 is the special page, 1 the newest page and 2 the attention
	 * page, matching text1 to text3; the last two also receive their index and mController.
	 */
	private List<Fragment> addFragment() {
		List<Fragment> listFr = new ArrayList<Fragment>();
		SpecialFragment reFragment = SpecialFragment.newInstance();
		NewestFragment newFragment = 	NewestFragment.newInstance(1,mController);
		AttentionFragment attFragment = AttentionFragment.newInstance(2,mController);
		
		listFr.add(reFragment);
		listFr.add(newFragment);
		listFr.add(attFragment);
		

		return listFr;
	}

	public class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int curpage, float arg1, int offsetpix) {
			Matrix matrix = new Matrix();
			 switch (curpage) {
			case 0: // text1
				matrix.setTranslate(0, 0);
				break;
			case 1: // text2
				matrix.setTranslate(tabWidth, 0);
				break;
				
			case 2: // text3
				matrix.setTranslate(2 * tabWidth, 0);
				break;
			default:
				break;
			}
			 // Offset is the page's base position plus the swipe fraction; for example, curpage 0,
			 // arg1 0.5 and tabWidth 360 give 180 px, halfway between the first and second tabs.
			 matrix.postTranslate(arg1 * tabWidth, 0);
			 ChoicenessParentActivity.this.tabLine.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int curpage) {
			// All three labels are reset first so that only the selected one keeps the highlight
			// color.
			text1.setTextColor(getResources().getColor(R.color.black));
			text2.setTextColor(getResources().getColor(R.color.black));
			text3.setTextColor(getResources().getColor(R.color.black));

			switch (curpage) {
			case 0:
				text1.setTextColor(getResources().getColor(R.color.title_layout_bg));
				break;
			case 1:
				text2.setTextColor(getResources().getColor(R.color.title_layout_bg));
				break;
			case 2:
				text3.setTextColor(getResources().getColor(R.color.title_layout_bg));
				break;
			default:
				break;
			}
		}
	}

	
	
	public class FragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> listFragments;
		public FragmentManager fm;

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		public FragmentAdapter(FragmentManager fm, List<Fragment> al) {
			super(fm);
			this.fm = fm;
			// 将传递的Fragments保存在Fragment List中
			listFragments = al;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns the prebuilt instance from the list and replaces its arguments with the
			// position as a string under "id".
			Fragment fragment = listFragments.get(arg0);
			Bundle args = new Bundle();
			args.putString("id", arg0 + "");
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			// super reuses a fragment already in the manager or falls back to getItem; showing it
			// here pairs with destroyItem, which hides it. commitAllowingStateLoss lets the commit
			// run even after state has been saved.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fm.beginTransaction().show(fragment).commitAllowingStateLoss();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// super is not called, so a page leaving the pager's range stays attached and is only
			// hidden.
			Fragment fragment = listFragments.get(position);
			fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
		}

		@Override
		public int getItemPosition(Object object) {
			// 在notifyDataSetChanged时更新整个ViewPager,
			// 这样ViewPager中的childView会重新走函数,
			// 如:FragmentView.onCreatView().
			return POSITION_NONE;
		}

		public void setFragments(List<Fragment> fragments) {

			// 先清除原容器中的Fragment
			if (listFragments != null) {
				// Old fragments are removed and the commit is executed at once, so that
				// notifyDataSetChanged, with every item reported as POSITION_NONE, rebuilds pages
				// from the new list without finding the old ones still in the manager.
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : listFragments) {

					ft.remove(f);

				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
			// 为容器赋新值.
			listFragments = fragments;
			notifyDataSetChanged();
		}

	}


	
}
