/*
 * Runs the launch screen. It shows a bundled splash image, then one of two things: a cached
 * advertisement with a countdown, or, when no advertisement is stored, a first-run check that
 * leads either to a swipeable guide or straight to the home screen. Control moves between a worker
 * thread and two main-thread Handlers: handler either leaves the screen (SUCCESS) or builds the
 * guide (SUCCESS_SHOW), and mHandler ticks the countdown. viewRunnable must run before the guide
 * is built, because it creates the views list and the database helper that setAdapterView uses.
 */
package com.example.qebb;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.ZDetailActivity;
import com.example.qebb.choiceness.activity.ZDetailNotesActivity;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.playmodule.activity.ActiveDetailActivity;
import com.example.qebb.playmodule.activity.MotherLookActivity;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.example.qebb.tools.ViewPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class WelComeActivity extends BaseActivity {
	/**
	 * 展示图片
	 */
	private static final int SUCCESS_SHOW = 3;
	/**
	 * 展示结束
	 */
	private static final int SUCCESS = 7;

	/** ViewPager */
	private ViewPager viewPager;
	/** 引导图片资源 */
	private static final int[] imgs = { R.drawable.stuffing_002,
			R.drawable.stuffing_003, R.drawable.stuffing_004,
			R.drawable.stuffing_005 };
	/** 滑动图片集合 */
	private List<View> views;
	/** ViewPager适配器 */
	@SuppressWarnings("rawtypes")
	private ViewPagerAdapter adapter;
	/** 引导界面显示图片 */
	private ImageView index;
	/** 开机首页广告显示图片 */
	private ImageView index_page;
	/** 控件布局 */
	private LinearLayout lin;
	/** 数据库帮助类 */
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	/** 游标 */
	private Cursor cursor;
	/** 是否是首次进入 */
	private String isEnter = "";
	/** 上下文 */
	private Context context;
	/** 跳过按钮 */
	private Button button_jump;
	/** 跳过显示时间 */
	private TextView textView_time;
	/** 数据持久化存储 */
	private PreferenceUtil preferenceUtil;
	/**
	 * 显示的时间
	 */
	private int countdown = 6;

	/**
	 * Created as a field, so it is bound to the main looper. viewRunnable sends its result here
	 * from a worker thread, which keeps all view changes on the main thread.
	 */
	@SuppressLint("NewApi")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SUCCESS:
				// 展示结束后
				if (viewPager != null) {
					viewPager.setVisibility(View.GONE);
				}
				openActivity(HomeActivity.class);

				transitionLeft();
				WelComeActivity.this.finish();

				break;
			case SUCCESS_SHOW:// 初步工作完以后，开始展示引导页面
				// Wrapped so that a failed folder delete still lets the guide appear.
				try {
					// 删除sdcard中的bbqn目录
					Util.deleteFolder(FileUtils.SYSTEM_PATH + "/bbqn");

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Hides the splash image so that the pager built next can be seen.
				index.setVisibility(View.GONE);
				// 设置引导页面
				setAdapterView();
				break;
			}
		};
	};

	/**
	 * Drives the skip countdown with messages whose what is 1. Each tick lowers countdown by one
	 * and schedules the next tick one second later.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				countdown = countdown - 1;

				// Trace: countdown starts at 6. The first tick comes 100 ms after the fade and
				// shows 5, then 4, 3, 2 and 1 follow a second apart, and the next tick gives 0,
				// which sends SUCCESS. A skip sets countdown to 10000, so the next tick gives
				// 9999. That fails both tests and returns without rescheduling, and any tick
				// already queued ends the same way.
				if (countdown >= 1 && countdown < 7) {

					textView_time.setText(String.valueOf(countdown));
					Message message = mHandler.obtainMessage(1);

					mHandler.sendMessageDelayed(message, 1000);
				} else if (countdown <= 1000) {
					// 倒计时结束，进入首页
					handler.sendEmptyMessage(SUCCESS);
				} else {
					// 已点击跳过
					return;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 判断是否首次进入
	 */
	private Runnable viewRunnable = new Runnable() {
		// Runs on a worker thread started by getIndexImage. The one-second sleep adds to the
		// two-second delay already waited there.
		@Override
		public void run() {
			mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Created here because setAdapterView adds its pages to this list.
			views = new ArrayList<View>();
			String sql = "select * from enter_bbqn";
			cursor = mySQLiteOpenHelper.selectCursor(sql, new String[] {});
			// Keeps column 1 of the last row. An empty table leaves isEnter as "", so the guide is
			// shown. Repeated rows are harmless because only the last one counts.
			while (cursor.moveToNext()) {
				isEnter = cursor.getString(1);
			}
			cursor.close();
			cursor = null;

			if ("firthEnter".equals(isEnter)) {// 已进入过
				handler.sendEmptyMessage(SUCCESS);// 展示结束
			} else {
				handler.sendEmptyMessage(SUCCESS_SHOW);// 开始展示图片
			}
		}
	};

	/**
	 * 设置引导界面
	 */
	private void setAdapterView() {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Builds one page per entry in imgs, which gives four pages.
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new ImageView(context);
			iv.setBackgroundResource(imgs[i]);
			iv.setLayoutParams(mParams);
			views.add(iv);
		}

		adapter = new ViewPagerAdapter(views, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		// Only the last page reacts to a tap. Storing "firthEnter" makes later starts take the
		// SUCCESS branch in viewRunnable and skip the guide.
		views.get(views.size() - 1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ContentValues cv = new ContentValues();
						cv.put("index_id", "firthEnter");
						mySQLiteOpenHelper.insertData(cv, "enter_bbqn");
						openActivity(HomeActivity.class);
						finish();
					}
				});
	}

	/**
	 * Kept as fields so that onDestroy can close the stream and recycle the bitmap.
	 */
	private InputStream inputStream;
	private Bitmap indexBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_welcome);

		findViewById();
		initView();
	}

	/**
	 * 获取启动页数据
	 */
	private void getIndexImage() {
		preferenceUtil = PreferenceUtil.getInstance(context);

		String url = preferenceUtil.getString("index_url", "");// URL
		String img = preferenceUtil.getString("index_img", "");// IMG
		// If the cached image name or the target URL is empty (always so on the first start), no
		// ad is shown: after 2 seconds the first-run check shows the guide on the first start and
		// otherwise opens the home screen.
		if ("".equals(img) || "".equals(url)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(viewRunnable).start();

				}
			}, 2000);
			return;
		}
		// The image is looked up as a single flat file name in PHOTO_DIR_INDEX, with each "/" in
		// the stored name turned into "_".
		img = img.replace("/", "_");
		String imageUrl = ImageDownloader.Scheme.FILE
				.wrap(FileUtils.PHOTO_DIR_INDEX + "/" + img);

		File myCaptureFile = new File(FileUtils.PHOTO_DIR_INDEX + "/" + img);
		// 加载本地图片
		ImageLoader.getInstance().displayImage(imageUrl, index_page,
				ImageDownLoader.initImageloader(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						// If the cached advertisement cannot load, this path goes to the home
						// screen after two seconds and does not run the first-run check.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								index_page.setVisibility(View.GONE);
								handler.sendEmptyMessage(SUCCESS);
							}
						}, 2000);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Once the advertisement has loaded, waits one second and then fades out
						// the splash view index. The countdown and tap handlers start only when
						// the fade ends.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {

								final Animation animation = AnimationUtils
										.loadAnimation(context,
												R.anim.my_alpha_action);
								index.startAnimation(animation);

								animation
										.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation arg0) {
											}

											@Override
											public void onAnimationRepeat(
													Animation arg0) {
											}

											@Override
											public void onAnimationEnd(
													Animation arg0) {
												index.setVisibility(View.GONE);

												// The message is obtained from handler but sent
												// through mHandler, which becomes its target, so it
												// arrives as the first countdown tick.
												Message message = handler
														.obtainMessage(1);

												mHandler.sendMessageDelayed(
														message, 100);

												// These listeners are attached only after the fade,
												// so taps made earlier are not handled by them.
												button_jump
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View arg0) {
																// Any value above 1001 makes the next tick fall into
																// the returning branch, which stops the countdown
																// before this screen closes.
																countdown = 10000;

																mHandler.sendEmptyMessage(1);

																openActivity(HomeActivity.class);
																finish();
																transitionLeft();
															}
														});

												index_page
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View arg0) {
																// Tapping the advertisement opens home and then the
																// content screen chosen by startIntentActivity,
																// which also finishes this screen.
																countdown = 10000;
																mHandler.sendEmptyMessage(1);
																openActivity(HomeActivity.class);
																startIntentActivity();
															}
														});
											}
										});

							}
						}, 1000);
					}
				});
	}

	@Override
	protected void findViewById() {
		lin = (LinearLayout) findViewById(R.id.lin);
		index_page = (ImageView) findViewById(R.id.index_page);
		button_jump = (Button) findViewById(R.id.button_jump);
		textView_time = (TextView) findViewById(R.id.textView_time);
		// Shows the starting value 6 before the first tick arrives.
		textView_time.setText(countdown + "");

		Util.createShortCut(this, R.drawable.icon_logo, R.string.app_name);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		index = (ImageView) findViewById(R.id.index);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory used by the
		// full-screen splash bitmap.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		inputStream = this.getResources().openRawResource(
				R.drawable.stuffing_001);
		// The stream stays open after decoding and is closed in onDestroy.
		indexBitmap = BitmapFactory.decodeStream(inputStream, null, opt);

		// 使用BitmapDrawable设置图片.
		BitmapDrawable bd = new BitmapDrawable(this.getResources(), indexBitmap);
		index.setImageDrawable(bd);
	}

	@Override
	protected void initView() {
		getIndexImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TAG", "destroy");
		try {
			// Recycles the splash bitmap and clears the field, so it is released once when the
			// screen is destroyed.
			if (indexBitmap != null) {
				indexBitmap.recycle();
				indexBitmap = null;
			}

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Maps the stored content type "1" to "8" to a detail screen, passing the stored id under the
	 * key each screen is given here (since_id, pid, id or aim_id). Any other type opens nothing
	 * more, but this screen is still finished.
	 */
	private void startIntentActivity() {
		try {
			String dtype = preferenceUtil.getString("index_ctype", "");// 类型
			String tid = preferenceUtil.getString("index_tid", "");// ID
			String url_share = preferenceUtil.getString("index_url", "");// 分享URL
			String url = preferenceUtil.getString("index_url", "");// 点击图片跳转URL
			String title = preferenceUtil.getString("index_title", "");// 标题
			String desn = preferenceUtil.getString("index_desn", "");// 内容
			String index_img = preferenceUtil.getString("index_img", "");// img

			Bundle bun = new Bundle();
			Log.e("TAG", "dtype  :" + dtype);
			if ("1".equals(dtype)) { // 早教文章
				bun.putString("since_id", "" + tid);
				openActivity(DetailsActivity.class, bun);
			} else if ("2".equals(dtype)) { // 妈妈爱逛
				bun.putString("pid", "" + tid);
				openActivity(PlayPlaceActivity.class, bun);
			} else if ("3".equals(dtype)) { // 精选文章
				bun.putString("id", "" + tid);
				openActivity(ZDetailActivity.class, bun);
			} else if ("4".equals(dtype)) { // 妈妈秀
				bun.putString("aim_id", "" + tid);
				openActivity(MotherLookActivity.class, bun);
			} else if ("5".equals(dtype)) {// 宝宝纳趴
				bun.putString("aim_id", "" + tid);
				openActivity(ActiveDetailActivity.class, bun);
			} else if ("6".equals(dtype)) {// 亲子游
				// Type 6 sends text fields instead of an id. Both contentValue and url carry the
				// value stored under index_url.
				bun.putString("contentValue", url);
				bun.putString("title", title);
				bun.putString("content", desn);
				bun.putString("url", url_share);
				bun.putString("picpath",
						new BaseApplication().getImageUri(index_img));
				openActivity(PlaceDetailActivity.class, bun);
			}else if ("7".equals(dtype)) {// 说说
				bun.putString("id", "" + tid);
				openActivity(ZDetailNotesActivity.class, bun);
			}else if ("8".equals(dtype)) {// 亲子方案
				bun.putString("id", tid);
				openActivity(SecPlayDetailActivity.class, bun);
			}
			finish();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so the activity's default key-up
		// handling, including turning Back into onBackPressed, does not run on this screen.
		return false;
	}

}
