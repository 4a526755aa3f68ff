/*
 * Shows a user's liked notes, photos and activities on three ViewPager pages, with a count next to
 * each tab label. The counts come first from the UserCenterIndexResult in the launching Intent and
 * are replaced when the fragments report new values through the three Liked*Interface setters.
 * findViewById reads the extras and builds the fragments before initView wires the adapter and
 * listeners. The adapter hides and shows fragments instead of detaching them, and PageListener
 * moves a one-third-width underline and highlights the selected label.
 */
package com.example.qebb.usercenter.activity;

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
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.tools.Util;
import com.example.qebb.usercenter.bean.index.UserCenterIndexResult;
import com.example.qebb.usercenter.fragment.LikeActiveFragment;
import com.example.qebb.usercenter.fragment.LikeImageFragment;
import com.example.qebb.usercenter.fragment.LikeNotesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的笔记、照片和活动
 *
 */
public class LikeNotesActivity extends BaseActivity implements View.OnClickListener,LikeNotesFragment.LikedNotesInterface,LikeImageFragment.LikedImageInterface,LikeActiveFragment.LikedActivityInterface{
	
	private Bitmap bitmap;		// 位移动画图片
	/**
	 * One third of the screen width, e.g. 720 px gives 240; stays 0 if Util throws, and then no
	 * underline is drawn.
	 */
	private int tabWidth;
	private Context context;
	private FragmentAdapter fragmentAdapter;
	private List<Fragment> listFragment;
	private String uid;
	private UserCenterIndexResult centerIndexResult;
	
	private TextView textview_likeimg,textview_likenotes;
	private Button tv_cancel_navigation,registerbut_navigation;
	private ImageView tabLine_like;
	private ViewPager pager_like;
	private TextView textview_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_likenotes);
		context = this;
		// context must be set first because findViewById uses it for the screen width.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		try{
			tabWidth = Util.getScreenWidth(context)/3;
		}catch(Exception e){
			e.printStackTrace();
			showShortToast("加载有误。。");
		}

		Intent intent=getIntent();
		Bundle bun=intent.getExtras();
		if(bun!=null)
		{
			uid=bun.getString("uid");
			centerIndexResult=(UserCenterIndexResult) bun.getSerializable("centerIndexResult");
		}
		
		// Runs after uid is read because every fragment is built with uid.
		listFragment = addFragment();
		textview_likeimg = (TextView) findViewById(R.id.textview_likeimg);
		textview_likenotes = (TextView) findViewById(R.id.textview_likenotes);
		textview_activity=(TextView)findViewById(R.id.textview_activity);
		textview_activity.setVisibility(View.VISIBLE);
		tabLine_like = (ImageView) findViewById(R.id.tabLine_like);
		pager_like = (ViewPager) findViewById(R.id.pager_like);
		tv_cancel_navigation=(Button)findViewById(R.id.tv_cancel_navigation);
		registerbut_navigation=(Button)findViewById(R.id.registerbut_navigation);
		registerbut_navigation.setVisibility(View.GONE);
		tv_cancel_navigation.setText(R.string.liked);
		
		// Without the serialized result the labels show only their names until a fragment reports
		// a count.
		if(null != centerIndexResult){
			textview_likeimg.setText(getResources().getString(R.string.note_string)+" "+centerIndexResult.getNote_likes_nums());
			textview_likenotes.setText(getResources().getString(R.string.photo_string)+" "+centerIndexResult.getImage_likes_nums());
			textview_activity.setText(getResources().getString(R.string.activity_string)+" "+centerIndexResult.getActivity_likes_nums());
		}else{
			textview_likeimg.setText(getResources().getString(R.string.note_string)+"");
			textview_likenotes.setText(getResources().getString(R.string.photo_string)+"");
			textview_activity.setText(getResources().getString(R.string.activity_string)+"");
		}
		
	}

	/**
	 * List order fixes page indexes: notes 0, photos 1, activities 2. Note that textview_likeimg
	 * labels the notes page and textview_likenotes the photos page.
	 */
	private List<Fragment> addFragment(){
		List<Fragment> fragments = new ArrayList<Fragment>();
		LikeImageFragment likeImageFragment = new LikeImageFragment(uid,this);
		LikeNotesFragment likeNotesFragment = new LikeNotesFragment(uid,this,mController);
		LikeActiveFragment activeFragment=new LikeActiveFragment(uid,this);
		fragments.add(likeNotesFragment);
		fragments.add(likeImageFragment);
		fragments.add(activeFragment);
		return fragments;
	}

	@Override
	protected void initView() {
		textview_likeimg.setOnClickListener(this);
		textview_likenotes.setOnClickListener(this);
		tv_cancel_navigation.setOnClickListener(this);
		textview_activity.setOnClickListener(this);
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),listFragment );
		pager_like.setAdapter(fragmentAdapter);
		pager_like.setOnPageChangeListener(new PageListener());
		
		// Widens the underline resource to one tab if it is narrower, then cuts a tabWidth by 8 px
		// strip from its top-left corner, which needs the resource to be at least 8 px tall.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_line_1);
		Log.d("TAG", "tab_line :" + bitmap.getWidth());
		Log.d("TAG", "tabWidth :" + tabWidth);
		int bitmapWidth = bitmap.getWidth();
		if(tabWidth > bitmapWidth){
			bitmap = Bitmap.createScaledBitmap(bitmap, tabWidth,
					bitmap.getHeight(), true);
		}
		if(tabWidth > 0){
			Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, tabWidth, 8);
			tabLine_like.setImageBitmap(b);
		}else{
			Log.e("TAG", "width < 0");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each label selects its page; cancel closes the screen with the right-slide transition.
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
		case R.id.textview_activity:
			pager_like.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Keeps all three fragments attached: pages leaving the pager are hidden and shown again on
	 * return, so their views are kept.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter{
		private List<Fragment> listFragments ;
		private FragmentManager fm ;
		public FragmentAdapter(FragmentManager fm ,List<Fragment> listFragment) {
			super(fm);
			listFragments = listFragment ;
			this.fm = fm ;
		}
		@Override
		public int getCount() {
			return listFragments.size();
		}

		/**
		 * The superclass attaches or reuses the fragment; showing it undoes an earlier hide from
		 * destroyItem. commitAllowingStateLoss lets this run even after state is saved.
		 */
		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fm.beginTransaction().show(fragment).commitAllowingStateLoss();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment fragment = listFragments.get(position);
			fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
		}

		/**
		 * Makes every notifyDataSetChanged treat all pages as changed and instantiate them again.
		 */
		@Override
		public int  getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public class PageListener implements ViewPager.OnPageChangeListener{
		/**
		 * arg0 is the left visible page and arg1 the fraction scrolled, e.g. with tabWidth 240,
		 * arg0 0 and arg1 0.25 the line sits at 60 px.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Matrix matrix = new Matrix();
			switch (arg0) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(tabWidth, 0);
				break;
			case 2:
				matrix.setTranslate(tabWidth*2, 0);
				break;
			default:
				break;
			}
			float totalOffset = tabWidth * arg1;
			matrix.postTranslate(totalOffset, 0);
			tabLine_like.setImageMatrix(matrix);
		}

		public void onPageScrollStateChanged(int arg0) {
		}
		/**
		 * All labels go back to black_3 before the selected one is highlighted.
		 */
		public void onPageSelected(int arg0) {
			textview_likeimg.setTextColor(getResources().getColor(R.color.black_3));
			textview_likenotes.setTextColor(getResources().getColor(R.color.black_3));
			textview_activity.setTextColor(getResources().getColor(R.color.black_3));
			switch (arg0) {
			case 0:
				textview_likeimg.setTextColor(getResources()
						.getColor(R.color.title_layout_bg));
				break;
			case 1:
				textview_likenotes.setTextColor(getResources().getColor(
						R.color.title_layout_bg));
				break;
			case 2:
				textview_activity.setTextColor(getResources()
						.getColor(R.color.title_layout_bg));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Called by the notes fragment; the label becomes the localized name, a space and the count.
	 */
	@Override
	public void setLikedNotes(String likedNotes) {
		textview_likeimg.setText(getResources().getString(R.string.note_string)+" "+likedNotes);
	}

	@Override
	public void setLikeImage(String imgNum) {
		textview_likenotes.setText(getResources().getString(R.string.photo_string)+" "+imgNum);
	}
	
	@Override
	public void setLikeActivity(String activityNum) {
		textview_activity.setText(getResources().getString(R.string.activity_string)+" "+activityNum);
	}
	
	
	}
