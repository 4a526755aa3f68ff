/*
 * Shows three ViewPager pages of fragments for the user id taken from the launching Intent: fans
 * on page 0, followed users on page 1 and friends on page 2. findViewById reads the extras and
 * builds the fragments, and initView then wires listeners and the adapter, so the two must run in
 * that order. PageListener slides a one-third-width underline while pages scroll and recolours the
 * tab labels when a page is selected. Selecting the friends page for the stored user's own uid
 * shows an add button and uses a local SQLite table so the image_my4 overlay appears only once.
 * onDestroy releases the database helper and cursor.
 */
package com.example.qebb.usercenter.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.login.InvitationActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.example.qebb.usercenter.bean.index.UserCenterIndexResult;
import com.example.qebb.usercenter.fragment.FansFragment;
import com.example.qebb.usercenter.fragment.FocusOnFragment;
import com.example.qebb.usercenter.fragment.FriendFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝＆关注＆朋友
 */
public class FansActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Starts as the decoded tab_line_1 resource and is widened to tabWidth when narrower; initView
	 * crops the underline image from it.
	 */
	private Bitmap bitmap;		// 位移动画图片
	/**
	 * One third of the screen width, e.g. 1080 px gives 360; stays 0 if Util throws.
	 */
	private int tabWidth;
	private Context context;
	private FragmentAdapter fragmentAdapter;
	private List<Fragment> listFragment;
	/**
	 * Passed to every fragment and compared with the stored user_id when the friends page is
	 * selected.
	 */
	private String uid;
	private UserCenterIndexResult centerIndexResult;
	
	private TextView textview_likeimg,textview_likenotes;
	private Button tv_cancel_navigation,registerbut_navigation;
	private ImageView tabLine_like;
	private ImageView rightImage;
	private ViewPager pager_like;
	private TextView textview_activity;
	private ImageView image_my4;
	/**
	 * Created lazily on the first friends-page selection for the user's own uid; until then it and
	 * cursor stay null, which onDestroy allows for.
	 */
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	private Cursor cursor;
	/**
	 * Holds column 1 of the last row read from fimally_bbqn; "next" means the overlay was already
	 * shown once.
	 */
	private String isEnter;
	private String suid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_likenotes);
		// Must be set before findViewById, which uses context for the screen width.
		context = this;
		findViewById();
		initView();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-add
		// every page each time the activity returns to the foreground.
		fragmentAdapter.notifyDataSetChanged();
	}

	@Override
	protected void findViewById() {
		try{
			// Integer division, so any remainder pixels are lost; if this throws, tabWidth stays 0
			// and initView skips the underline.
			tabWidth = Util.getScreenWidth(context)/3;
		}catch(Exception e){
			e.printStackTrace();
			showShortToast("加载有误。。");
		}

		Intent intent=getIntent();
		Bundle bun=intent.getExtras();
		// With no extras, uid and centerIndexResult stay null and the fragments are built with a
		// null uid.
		if(bun!=null)
		{
			uid=bun.getString("uid");
			centerIndexResult=(UserCenterIndexResult) bun.getSerializable("centerIndexResult");
		}
		
		// Must come after uid is read, since each fragment receives uid in its constructor.
		listFragment = addFragment();
		textview_likeimg = (TextView) findViewById(R.id.textview_likeimg);
		textview_likenotes = (TextView) findViewById(R.id.textview_likenotes);
		textview_activity=(TextView)findViewById(R.id.textview_activity);
		textview_activity.setVisibility(View.VISIBLE);
		textview_activity.setText(R.string.friend_string_s);
		
		tabLine_like = (ImageView) findViewById(R.id.tabLine_like);
		pager_like = (ViewPager) findViewById(R.id.pager_like);
		tv_cancel_navigation=(Button)findViewById(R.id.tv_cancel_navigation);
		tv_cancel_navigation.setOnClickListener(this);
		registerbut_navigation=(Button)findViewById(R.id.registerbut_navigation);
		// Both right-side buttons start hidden; rightImage is shown again only by onPageSelected
		// on page 2.
		registerbut_navigation.setVisibility(View.GONE);
		rightImage= (ImageView) findViewById(R.id.registerbut_navigation1);
		rightImage.setVisibility(View.GONE);
		tv_cancel_navigation.setText(R.string.guanzhu_fans);
		
		
		image_my4=(ImageView) findViewById(R.id.image_my4);
		// The overlay image is loaded here; onPageSelected later decides whether it stays visible.
		ImageDownLoader.showDrawableImage("drawable://2130837761", image_my4, context);
		
		textview_likeimg.setText(getResources().getString(R.string.fans_string)+"");
		textview_likenotes.setText(getResources().getString(R.string.tag_attention)+"");
	}

	/**
	 * List order fixes the page indexes used by onClick and PageListener: fans 0, followed 1,
	 * friends 2.
	 */
	private List<Fragment> addFragment(){
		List<Fragment> fragments = new ArrayList<Fragment>();
		FocusOnFragment focusOnFragment = new FocusOnFragment(uid);
		FansFragment fansFragment = new FansFragment(uid);
		FriendFragment friendFragment=new FriendFragment(uid);
		fragments.add(fansFragment);
		fragments.add(focusOnFragment);
		fragments.add(friendFragment);
		return fragments;
	}

	@Override
	protected void initView() {
		// Tapping the overlay dismisses it.
		image_my4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				image_my4.setVisibility(View.GONE);
			}
		});
		textview_likeimg.setOnClickListener(this);
		textview_likenotes.setOnClickListener(this);
		textview_activity.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),listFragment );
		pager_like.setAdapter(fragmentAdapter);
		pager_like.setOnPageChangeListener(new PageListener());
		
		// Builds the underline: if the resource is narrower than one tab it is scaled to tabWidth,
		// then an area tabWidth wide and 8 px high is cut from its top-left corner, which needs
		// the source to be at least 8 px tall.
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
		// Each tab label jumps to its page; the cancel button closes the screen with the
		// right-slide transition.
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
		case R.id.textview_activity:
			pager_like.setCurrentItem(2);
			break;
		case R.id.registerbut_navigation1:
			openActivity(InvitationActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the friends page opens these, so both checks allow for null.
		if(cursor!=null)
		{
			cursor.close();
			cursor=null;
		}
		if(mySQLiteOpenHelper!=null)
		{
			mySQLiteOpenHelper.close();
			mySQLiteOpenHelper=null;
		}
		}
	
	/**
	 * Serves the fixed fragment list by position; POSITION_NONE makes every notifyDataSetChanged
	 * rebuild all pages.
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
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}
		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public int  getItemPosition(Object object) {
			return POSITION_NONE;
		}
		/**
		 * Removes the old fragments and runs the removal at once with executePendingTransactions,
		 * so the manager holds none of them before the new list is shown.
		 */
		public void setFragments(List<Fragment> fragments) {
			if(this.listFragments != null){
				FragmentTransaction ft = fm.beginTransaction();
				for(Fragment f:this.listFragments){
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.listFragments = fragments;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Finishes with the right-slide transition when the back key is released, then still
		// passes the event to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public class PageListener implements ViewPager.OnPageChangeListener{
		/**
		 * arg0 is the left visible page and arg1 the fraction scrolled toward the next one. With
		 * tabWidth 360, arg0 1 and arg1 0.5, the line moves to 360 + 180 = 540 px. Pages past 2
		 * get no base offset.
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
		 * Resets all three labels to black_3 and hides the add button, so only the selected tab is
		 * highlighted afterwards.
		 */
		public void onPageSelected(int arg0) {
			textview_likeimg.setTextColor(getResources().getColor(R.color.black_3));
			textview_likenotes.setTextColor(getResources().getColor(R.color.black_3));
			textview_activity.setTextColor(getResources().getColor(R.color.black_3));
			rightImage.setVisibility(View.GONE);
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
				PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
				 // Defaults to "", so the add button and overlay stay hidden when no user_id is
				 // stored or it differs from uid.
				 suid=preferenceUtil.getString("user_id", "");
				if(suid.equals(uid))
				{
					rightImage.setVisibility(View.VISIBLE);
					rightImage.setImageResource(R.drawable.user_add);
					
					if(mySQLiteOpenHelper == null)
					{
						mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
					}
					// Reads every row, so isEnter ends with the last row's value; an empty table
					// leaves isEnter unchanged.
					String sql="select * from fimally_bbqn";
					cursor=mySQLiteOpenHelper.selectCursor(sql, new String[0]);
					while(cursor.moveToNext())
						{
						isEnter=cursor.getString(1);
						}
					cursor.close();
					cursor=null;
					Log.d("TAG", "isEnter  :"+isEnter);
					// On the first visit the overlay is shown and a "next" row is inserted, so
					// later selections hide it.
					if("next".equals(isEnter))
					{
						image_my4.setVisibility(View.GONE);
					}else{
						image_my4.setVisibility(View.VISIBLE);
						
						ContentValues cv=new ContentValues();
						cv.put("index_id", "next");
						mySQLiteOpenHelper.insertData(cv, "fimally_bbqn");
					}
				}else{
						rightImage.setVisibility(View.GONE);
						image_my4.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
}
