/*
 * Shows the detail screen for one place whose id arrives as the "pid" extra. onCreate binds views,
 * starts a loading animation and requests the place data. The response is parsed on a worker
 * thread and passed to the main-thread handler, whose GET_DATA branch calls setData to fill the
 * header, related activities, note thumbnails and wish-list state. The handler hides the loading
 * overlay 500 ms later. Wish-list taps branch on playData's is_want flag: state "2" POSTs to
 * create a plan and then opens the date picker, state "1" opens the picker for the existing
 * plan_id, and state "3" only shows a toast; the flag is updated locally as the steps succeed.
 * Click paths that read playData either check it for null or catch exceptions, because it stays
 * null until the first response arrives.
 */
package com.example.qebb.placemodule.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.bean.BaseInfoSeries;
import com.example.qebb.placemodule.bean.NotesList;
import com.example.qebb.placemodule.bean.PlayData;
import com.example.qebb.placemodule.bean.PlayDetailData;
import com.example.qebb.placemodule.bean.playplace.AddResult;
import com.example.qebb.search.CreateOldPlaceActivity;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.secplaymodule.adapter.RelatedActivityAdapter;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.NoScrollListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Lint's HandlerLeak warning is suppressed for the anonymous Handler subclass below. Because the
 * activity implements OnClickListener, most taps go through the single switch in onClick; the
 * bottom bar, the list items and the thumbnails get their own listeners.
 */
@SuppressLint("HandlerLeak")
public class PlayPlaceActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Full parsed response. The parsing thread writes it, and GET_DATA writes it again from
	 * msg.obj. List item clicks read its activity_list by position.
	 */
	private PlayDetailData playDetailData;
	/**
	 * The response's data payload, null until setData runs. The wish-list flow changes its is_want
	 * and plan_id locally, so the next tap takes the next step without a reload.
	 */
	private PlayData playData;
	/**
	 * Sub-object holding age range, opening time, phone and recommendation reason. setData reads
	 * it from playData.
	 */
	private BaseInfoSeries baseInfoSeries;
	private Context context;
	/**
	 * First holds the launching intent read in initView. The map case in onClick later overwrites
	 * it.
	 */
	private Intent intent;
	
	//中部所需
	private ImageView imageView_loading;
	/**
	 * Loading overlay, hidden by message 55.
	 */
	private LinearLayout linear_load;
	private NoScrollListView listview_hotActivity;
	/**
	 * Created the first time a non-empty activity list arrives. Later loads reuse it by swapping
	 * the list and notifying.
	 */
	private RelatedActivityAdapter activityAdapter;
	private LinearLayout linear_oddactivity;
	//底层所需
	private TextView textView_likeGo_num;
	//头部所需
	private TextView textVeiw_play_title,textView_play_place,textView_play_yearold,textView_play_date,textView_play_phonenum;
	private TextView textView_Argument_desn,textView_Argument_more;
	private ImageView imageView_place_map;
	/**
	 * Place id taken from the "pid" extra. It is sent as scenic_id both when loading and when
	 * adding the place to the wish list.
	 */
	private String pid;
	//背景图片
	private ImageView imageview_play_background;
	/**
	 * Full image URL built from picpath. It is reused as the share image.
	 */
	private String imgPath;
	//热门宝宝
	private LinearLayout linear_hot_play;
	private ImageView hot_img1,hot_img2,hot_img3;
	private TextView textView_hot_more;
	private TextView textView_Argument_create;
	private Button tv_cancel_navigation;
	private Button registerbut_navigation;
	private ImageView rightImageView;
	/**
	 * Progress dialog shared by wantGoByNet and planHeardList. Each request assigns it, and its
	 * callbacks dismiss it and set it to null. showDateDialog declares a local dialog that shadows
	 * this field.
	 */
	private Dialog dialog;
	/**
	 * Last parsed result of the set_scenic_plan request.
	 */
	private AddResult addResult;
	//电话
	private RelativeLayout relative_photo;
	private LinearLayout linear_bottom;
	private TextView textView_heard_flag;
	//动画
	private Animation anim;
	
	/**
	 * Codes posted by the parsing thread. They must stay distinct from the literal 55 that every
	 * branch ends up sending.
	 */
	private final int GET_DATA=1;
	private final int OTHER_MESSAGE=2;
	private final int NOT_DATA=3;
	/**
	 * Message 55 hides the loading overlay.
	 */
	private Handler handler=new Handler(){
		// Runs on the main thread because the Handler is created while the activity is
		// constructed. Every branch ends by sending 55, so the overlay goes away whether loading
		// succeeds, returns an error code or cannot be parsed.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA:
				// Takes the data from the message object and only binds it when it is non-null.
				playDetailData=(PlayDetailData) msg.obj;
				if (playDetailData!=null) {
					setData();
				}
				//动画延迟
				final Timer timer=new Timer();
				TimerTask task=new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(55);
						timer.cancel();
					}
				};
				timer.schedule(task, 500);
				break;
			case OTHER_MESSAGE:
				// Shows the server's message for a non-"1" code. Appending "" turns a null message
				// into the text "null" instead of throwing.
				showShortToast(playDetailData.getMessage()+"");
				handler.sendEmptyMessage(55);
				break;
				
			case NOT_DATA:
				handler.sendEmptyMessage(55);
				
				break;
				
				//加载动画延迟
			case 55:
				// anim is null if view lookup threw before the animation was loaded.
				if (anim!=null) {
					anim.cancel();
				}
				imageView_loading.clearAnimation();
				linear_load.setVisibility(View.GONE);
				break;
			}
		}




	};

	
	
	/**
	 * Fills every section from playDetailData. The GET_DATA branch only calls it when that object
	 * is non-null.
	 */
	private void setData() {
		playData=playDetailData.getData();
		baseInfoSeries=playData!=null?playData.getBase_info_series():null;
			if (playData!=null) {
				// An ischeck of "1" shows the create link and "2" shows the more link. Any other
				// value leaves both links as the layout defines them.
				if ("1".equals(playData.getIscheck())) {
					textView_Argument_more.setVisibility(View.GONE);
					textView_Argument_create.setVisibility(View.VISIBLE);
				}else if ("2".equals(playData.getIscheck())) {
					textView_Argument_create.setVisibility(View.GONE);
					textView_Argument_more.setVisibility(View.VISIBLE);
				}
				//标题
				tv_cancel_navigation.setText(playData.getTitle()+"");
				//获取所有所需的数据
				textVeiw_play_title.setText(playData.getTitle());
				
				textView_play_place.setText(playData.getPos());
				
				textView_play_yearold.setText(baseInfoSeries.getFit_age());
				
				textView_play_date.setText(baseInfoSeries.getOpen_time());
				
				// The phone row appears only when a non-empty phone string exists.
				if (baseInfoSeries.getPhone()!=null&&!"".equals(baseInfoSeries.getPhone())) {
					relative_photo.setVisibility(View.VISIBLE);
					textView_play_phonenum.setText(baseInfoSeries.getPhone()+"");
				}else {
					relative_photo.setVisibility(View.GONE);
				}
				String wantNum = playData.getWant_num();
				// A null or empty want_num is shown as "0".
				if ("".equals(wantNum)||wantNum==null) {
					wantNum="0";
				}
				textView_likeGo_num.setText(wantNum);
				// States "1" (plan without a date) and "3" (plan with a date) both get the filled
				// heart. Every other value, including "2", gets the outline.
				if ("1".equals(playData.getIs_want())) {
					setDrawableLeft(R.drawable.like_h_2);
				}else if ("3".equals(playData.getIs_want())) {//已添加至心愿单
					setDrawableLeft(R.drawable.like_h_2);
				}else {
					setDrawableLeft(R.drawable.like_2);
				}
				//推荐理由
				try {
					textView_Argument_desn.setText(baseInfoSeries.getGroom_reason());
				} catch (Exception e) {
				}
				
				
				
				//相关活动
				if (playDetailData.getActivity_list()!=null&&playDetailData.getActivity_list().size()>0) {
					linear_oddactivity.setVisibility(View.VISIBLE);
					if (activityAdapter!=null) {
						activityAdapter.setActivity_list(playDetailData.getActivity_list());
						activityAdapter.notifyDataSetChanged();
					}else {
						activityAdapter=new RelatedActivityAdapter(playDetailData.getActivity_list(),context);
						listview_hotActivity.setAdapter(activityAdapter);
					}
				}else {
					linear_oddactivity.setVisibility(View.GONE);
				}
				//获取地方所拍图片的路径
				imgPath = new BaseApplication().getImageUri(playData.getPicpath());
				ImageDownLoader.displayImageView(imgPath, imageview_play_background, 
						null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
				List<NotesList> notesList=playData.getNotes_list();
				//分享所需的数据
				shareUmeng(playData.getTitle(), playData.getFenxiang_url(), imgPath, baseInfoSeries.getGroom_reason(), 1);
				
				//热门宝贝列表
				if (notesList!=null) {
					linear_hot_play.setVisibility(View.VISIBLE);
					if (notesList.size()>0) {
						hot_img1.setVisibility(View.VISIBLE);
						String imgPath1 =  new BaseApplication().getImageUri(notesList.get(0).getPicpath());
						ImageDownLoader.displayImageView(imgPath1, hot_img1, 
								null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
					}else {
						hot_img1.setVisibility(View.GONE);
					}
					if (notesList.size()>1) {
						hot_img2.setVisibility(View.VISIBLE);
						String imgPath2 =  new BaseApplication().getImageUri(notesList.get(1).getPicpath());
						ImageDownLoader.displayImageView(imgPath2, hot_img2, 
								null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);	
					}else {
						hot_img2.setVisibility(View.GONE);
					}
					
					if (notesList.size()>2) {
						hot_img3.setVisibility(View.VISIBLE);
						String imgPath3 =  new BaseApplication().getImageUri(notesList.get(2).getPicpath());
						ImageDownLoader.displayImageView(imgPath3, hot_img3, 
								null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
					}else {
						hot_img3.setVisibility(View.GONE);
					}
					// All three thumbnails and the more link open PlaceInfoActivity with the place
					// id, not a note id. playData is read when the tap happens.
					hot_img1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle bun=new Bundle();
							bun.putString("playData_id", playData.getId());
							openActivity(PlaceInfoActivity.class, bun);
							transitionLeft();
						}
					});
					hot_img2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle bun=new Bundle();
							bun.putString("playData_id", playData.getId());
							openActivity(PlaceInfoActivity.class, bun);
							transitionLeft();
						}
					});
					hot_img3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle bun=new Bundle();
							bun.putString("playData_id", playData.getId());
							openActivity(PlaceInfoActivity.class, bun);
							transitionLeft();
						}
					});
					textView_hot_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle bun=new Bundle();
							bun.putString("playData_id", playData.getId());
							openActivity(PlaceInfoActivity.class, bun);
							transitionLeft();
						}
					});
				}else {
					linear_hot_play.setVisibility(View.GONE);
				}
			}else {
				Log.e("PlayPlaceActivity", "playData is null");
			}
	}

	
	
	/**
	 * Swaps the heart icon on the left of the wish-list flag and clears the other three compound
	 * drawables.
	 */
	private void setDrawableLeft(int drawable_icon) {
		Drawable drawable= getResources().getDrawable(drawable_icon);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView_heard_flag.setCompoundDrawables(drawable, null, null, null);
	}


	//全角括号和感叹号换成半角,同时去掉引号
		public String StringFilter(String str) throws PatternSyntaxException {   
			 // Converts full-width parentheses and exclamation marks to ASCII, strips the 『』
			 // brackets and trims. For example, " （A）！『B』 " becomes "(A)!B".
			 String _str = str.replaceAll("）", ")");   
			 _str =   _str.replace("（","(");
			 _str =   _str.replaceAll("！","!");
			 String reg="[『』]";
			 Pattern p   = Pattern.compile(reg);
			 _str=p.matcher(_str).replaceAll("");
			 return _str.trim();
		 }
	
	/**
	 * findViewById must run before initView, because initView registers listeners on the views it
	 * looks up and starts the request whose reply binds them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playplace);
		context=this;
		findViewById();
		initView();
	}

	
	/**
	 * One-time guide overlay that is tapped away.
	 */
	private ImageView image_my2;
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	private Cursor cursor;
	private String isEnter;
	@Override
	protected void findViewById() {
		try {
			image_my2 = (ImageView) findViewById(R.id.image_my2);
			ImageDownLoader.showDrawableImage("drawable://2130837759", image_my2, context);
			mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
			// Reads every row of place_bbqn and keeps column 1 of the last row. On a first visit
			// the table is empty and isEnter stays null, so the overlay shows and a "next" row is
			// inserted. Later visits find "next" and hide it.
			String sql="select * from place_bbqn";
			cursor = mySQLiteOpenHelper.selectCursor(sql, new String[0]);
			// The cursor is kept in a field and closed in onStop.
			while (cursor.moveToNext()) {
				isEnter=cursor.getString(1);
			}
			if ("next".equals(isEnter)) {
				image_my2.setVisibility(View.GONE);
			}else {
				image_my2.setVisibility(View.VISIBLE);
				ContentValues cv=new ContentValues();
				cv.put("index_id", "next");
				mySQLiteOpenHelper.insertData(cv, "place_bbqn");
			}
			image_my2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					image_my2.setVisibility(View.GONE);
				}
			});
			
			linear_load = (LinearLayout) findViewById(R.id.linear_load);
			listview_hotActivity = (NoScrollListView) findViewById(R.id.listview_hotActivity);
			
			linear_oddactivity = (LinearLayout) findViewById(R.id.linear_oddactivity);
			imageView_loading = (ImageView) findViewById(R.id.imageView_loading);
			//****************动画*******************************************
			anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
			//使用ImageView显示动画
			LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
			anim.setInterpolator(lin);
			imageView_loading.startAnimation(anim);  
			//***************动画*******************************************
			//尾部
			linear_bottom = (LinearLayout) findViewById(R.id.linear_bottom);
			textView_Argument_create = (TextView) findViewById(R.id.textView_Argument_create);
			
			//头部
			//获取所有所需的控件
			imageView_place_map = (ImageView) findViewById(R.id.imageView_place_map);
			imageview_play_background = (ImageView) findViewById(R.id.imageview_play_background);
			textVeiw_play_title = (TextView) findViewById(R.id.textVeiw_play_title);
			textView_play_place = (TextView) findViewById(R.id.textView_play_place);
			textView_play_yearold = (TextView) findViewById(R.id.textView_play_yearold);
			textView_play_date = (TextView) findViewById(R.id.textView_play_date);
			textView_play_phonenum = (TextView) findViewById(R.id.textView_play_phonenum);
			textView_Argument_desn = (TextView) findViewById(R.id.textView_Argument_desn);
			textView_Argument_more = (TextView) findViewById(R.id.textView_Argument_more);
			textView_heard_flag = (TextView) findViewById(R.id.textView_heard_flag);
			textView_likeGo_num = (TextView) findViewById(R.id.textView_likeGo_num);
			relative_photo = (RelativeLayout) findViewById(R.id.relative_photo);
			//热门宝宝
			textView_hot_more = (TextView) findViewById(R.id.textView_hot_more);
			linear_hot_play = (LinearLayout) findViewById(R.id.linear_hot_play);
			hot_img1 = (ImageView) findViewById(R.id.hot_img1);
			hot_img2 = (ImageView) findViewById(R.id.hot_img2);
			hot_img3 = (ImageView) findViewById(R.id.hot_img3);
			//标题
			tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
			// The navigation button shows the loading text until setData sets the title.
			tv_cancel_navigation.setText(R.string.loading_point);
			registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
			// The text variant of the right button is hidden. The image variant with the share
			// icon takes its place.
			registerbut_navigation.setVisibility(View.GONE);
			rightImageView = (ImageView) findViewById(R.id.registerbut_navigation1);
			rightImageView.setImageResource(R.drawable.icon_16);
			rightImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Reads pid, starts the load and registers the tap listeners.
	 */
	@Override
	protected void initView() {
		try {
			intent = getIntent();
			// A missing extras bundle is caught and leaves pid null.
			pid = intent.getExtras().getString("pid");
		} catch (Exception e) {
			
		}
		getDataByNet(pid);
		linear_bottom.setOnClickListener(this);
		textView_Argument_more.setOnClickListener(this);
		tv_cancel_navigation.setOnClickListener(this);
		textView_play_phonenum.setOnClickListener(this);
		imageView_place_map.setOnClickListener(this);
		
		rightImageView.setOnClickListener(this);
		textView_heard_flag.setOnClickListener(this);
		textView_Argument_create.setOnClickListener(this);
		
		
		// Replaces the activity listener registered above. The bottom bar runs the same
		// three-state wish-list logic as textView_heard_flag but ignores exceptions without
		// logging.
		linear_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// "1" means a plan exists without a date, so the picker reopens for plan_id.
					// "2" means the place is not on the list yet, so a plan is created. "3" means
					// it is already scheduled.
					if ("1".equals(playData.getIs_want())) {//加入心愿单
						showDateDialog(playData.getPlan_id());
					}else if ("2".equals(playData.getIs_want())) {//添加心愿单
						wantGoByNet(pid);
					}else if ("3".equals(playData.getIs_want())) {
						showShortToast("已添加至心愿单");
					}
				} catch (Exception e) {
				}
				
			}
		});
		
		listview_hotActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// Reuses this activity's own launching intent and retargets its class. Its
					// existing extras, such as "pid", travel along with the new "id".
					Intent intent = getIntent();
					intent.setClass(context, SecPlayDetailActivity.class);
					// The click position indexes directly into activity_list.
					intent.putExtra("id", playDetailData.getActivity_list().get(arg2).getId());
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * POSTs the token pair and scenic_id to set_scenic_plan. Code "1" fills the heart, stores the
	 * returned plan id and opens the date picker. Code "4004" opens the login screen. Other codes
	 * show the server message, and an unparseable reply shows a fixed toast.
	 */
	private void wantGoByNet(String id) {
		//进度提示
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		// Tokens default to empty strings when none are stored.
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("scenic_id",id);
		RequstClient.post(new BaseApplication().getUri("/Scenic/set_scenic_plan"), param, new LoadCacheResponseLoginouthandler(this, 
				new LoadDatahandler() {
			public void onStart() {
				super.onStart();
			};
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				// Dismissing and clearing the shared field comes first, so planHeardList can later
				// assign its own progress dialog to it.
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
					dialog=null;
				}
				//返回数据
				addResult = parseAddPlace(data);
				if (addResult!=null) {
					if ("1".equals(addResult.getCode())) {
						setDrawableLeft(R.drawable.like_h_2);
						
						String addResult_id=addResult.getData();
						// Storing the plan id means that after the picker's negative button sets
						// state "1", a later tap reopens the picker for this plan instead of
						// creating another.
						playData.setPlan_id(addResult_id);
						//添加成功之后的日期选择
						showDateDialog(addResult.getData());
					}else if ("4004".equals(addResult.getCode())) {
						//进入登录模块
						openActivity(loginActivity.class);
						transitionLeft();
					}else {
						showShortToast(addResult.getMessage()+"");
					}
				}else {
					showShortToast("结果不能解析 !!");
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				if (dialog!=null&&dialog.isShowing()) {
					dialog.dismiss();
					dialog=null;
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}

	
	//日期选择对话框
	private void showDateDialog(final String heardListId) {
		//创建View
		final DatePicker view=(DatePicker) getLayoutInflater().inflate(R.layout.date, null);
		
		//限制时间
		Calendar cal=Calendar.getInstance();
		// Resets hour, minute and second, so the minimum selectable date is today and today stays
		// pickable.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
		long time=cal.getTimeInMillis();  //返回毫秒数
		view.setMinDate(time);
		
		// The positive button builds "year-month-day" without zero padding. For example, month
		// index 2 and day 5 give the parts 3 and 5.
		final android.app.Dialog dialog=MyDialog.initDialog(context, "哪天想去", view, "加到心愿单", "暂不计划", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String date=view.getYear()+"-"+(view.getMonth()+1)+"-"+view.getDayOfMonth();
				//心愿单接口
				planHeardList(date,heardListId);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Declining a date moves the state to "1", so the next tap goes straight to the
				// picker for the stored plan.
				playData.setIs_want("1");
				
			}
		});
		
		// Shows the dialog only if it is not already showing.
		if (!dialog.isShowing()) {
			dialog.show();
			
		}
		
	}
	/**
	 * 心愿单 接口工具访问
	 * @param date
	 * @param heardListId
	 */
	private void planHeardList(final String date, String heardListId) {
		//进度提示
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("plan_time", date);
		param.put("plan_id", heardListId);
		
		RequstClient.get(new BaseApplication().getUri("/Scenic/set_plan_time"), 
				param, 
				new LoadCacheResponseLoginouthandler(this,
						new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						// Parses the reply before dismissing the progress dialog. A null result
						// skips the rest of the handling.
						AddResult addresult = parseAddPlace(data);
						if (dialog!=null&&dialog.isShowing()) {
							dialog.dismiss();
							dialog=null;
						}
						if (addresult!=null) {
							if ("4004".equals(addresult.getCode())) {
								openActivity(loginActivity.class);
								transitionLeft();
							}else if ("1".equals(addresult.getCode())) {
								try {
									// Counts from playData's want_num, not from the displayed
									// text. For example, "12" shows 13. A null or non-numeric
									// value throws and leaves the text unchanged.
									int num = Integer.parseInt(playData.getWant_num().trim());
									textView_likeGo_num.setText((num+1)+"");
								} catch (Exception e) {
								}
								
								// State "3" makes later wish-list taps only show the toast.
								playData.setIs_want("3");
								showShortToast(addresult.getMessage()+"");
								
							}else {
								showShortToast(addresult.getMessage()+"");
							}
						}
						
					};
					
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// On network failure the user gets a toast and the progress dialog closes.
						showShortToast(R.string.network_not_well);
						if (dialog!=null&&dialog.isShowing()) {
							dialog.dismiss();
							dialog=null;
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	//用于解析“AddResult”类的，这个类是人增加失败或者成功之后所对应的类
	private AddResult parseAddPlace(String result) {
		// Returns null when the JSON is malformed. Gson also returns null for empty input.
		AddResult addResult = null;
		try {
			Gson gson = new Gson();
			addResult = gson.fromJson(result, AddResult.class);
		} catch (Exception e) {
			Log.e("PlayPlaceActivity", "result is not parse");
		}
		return addResult;
	}
	
	
	/**
	 * GETs get_scenic with the tokens and the place id. Success hands the raw string to the
	 * parsing thread. Failure shows a toast and sends 55 directly, so the overlay still hides.
	 */
	private void getDataByNet(String id) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// Concatenating with "" turns the id into a string before it is sent.
		param.put("scenic_id", ""+id);
		RequstClient.get(new BaseApplication().getUri("/Scenic/get_scenic"), param, new LoadCacheResponseLoginouthandler(this, 
				new LoadDatahandler() {
					public void onStart() {
						super.onStart();
					};
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						parseNetDataOrHandler(data);
					}
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShortToast(R.string.network_not_well);
						handler.sendEmptyMessage(55);
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	//子线程解析数据,结果交给handler
	private void parseNetDataOrHandler(final String getResult) {
		// Gson runs on a plain thread. Results reach the UI only through handler messages GET_DATA
		// (code "1"), OTHER_MESSAGE (any other code) or NOT_DATA (unparseable).
		new Thread(new Runnable() {
			public void run() {
				// This thread writes the field. The main thread then reads the same object from
				// the message.
				playDetailData = parseData(getResult);
				if (playDetailData!=null) {
					if ("1".equals(playDetailData.getCode())) {
						Message msg = handler.obtainMessage(GET_DATA, playDetailData);
						handler.sendMessage(msg);
					}else {
						Message msg = handler.obtainMessage(OTHER_MESSAGE, playDetailData);
						handler.sendMessage(msg);
					}
				}else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();	
	}
	
	/**
	 * 数据解析
	 * @param getResult
	 * @return
	 */
	private PlayDetailData parseData(String getResult) {
		// Returns null when the reply cannot be parsed, which leads to NOT_DATA.
		PlayDetailData playDetailData = null;
		try {
			Gson gson = new Gson();
			playDetailData = gson.fromJson(getResult, PlayDetailData.class);
		} catch (Exception e) {
			Log.e("PlayPlaceActivity", "数据不能解析");
		}
		return playDetailData;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key finishes the screen with the right-slide transition, and the
		// event is still passed to super.
		if (keyCode == event.KEYCODE_BACK) {
			this.finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		// One bundle is created per tap. Only the detail and create cases fill it.
		Bundle bun = new Bundle();
		switch (arg0.getId()) {
		case R.id.tv_cancel_navigation://返回事件
			finish();
			transitionRight();
			break;
		case R.id.imageView_place_map://地图
			if (playData!=null) {
				try {
					//内容
					String content = playData.getPos();
					//标题
					String result = playData.getTitle();
					//位置坐标
					String location = playData.getPos_num();
					// pos_num holds two comma-separated numbers, and the map query sends them in
					// swapped order. For example, "a,b" becomes location=b,a. Fewer than two parts
					// throws, which the outer catch handles.
					String[] locs = location.split(",");
					String x = locs[0];
					String y = locs[1];
					double x_x = Double.valueOf(x);
					double y_y=Double.valueOf(y);
					// Tries an intent URI for the map app first. If parsing or starting it throws,
					// the code falls back to opening the web geocoder page in a browser.
					try{
						this.intent=Intent.getIntent("intent://map/marker?location="+y_y+","+x_x+"&title="+Uri.encode(result)+"&content="
								+Uri.encode(content)+"&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						startActivity(this.intent); //启动调用
					} catch (Exception e) {
						//跳浏览器
						StringBuffer sb=new StringBuffer();
						sb.append("http://api.map.baidu.com/geocoder?location=").append(y_y+","+x_x).append("&coord_type=bd09ll&output=html&src=yourCompanyName|yourAppName");
						Uri uri2 = Uri.parse(sb.toString());
						this.intent = new Intent(Intent.ACTION_VIEW,uri2);
						startActivity(this.intent); //启动调用
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.textView_play_phonenum:
			try {
				// The phone text can hold several numbers separated by ASCII ";" or full-width
				// "；". For example, "a;b" opens a two-item chooser. A single number goes straight
				// to ACTION_DIAL, which opens the dialer without placing the call.
				if (!"".equals(textView_play_phonenum.getText().toString())) {
					if (textView_play_phonenum.getText().toString().contains(";")) {
						String[] num=textView_play_phonenum.getText().toString().split(";");
						showDialog(num);
					}else  if (textView_play_phonenum.getText().toString().contains("；")) {
						String num[]=textView_play_phonenum.getText().toString().split("；");
						showDialog(num);
					}else {
						Uri uri = Uri.parse("tel:"+textView_play_phonenum.getText().toString());
						Intent intent = new Intent(Intent.ACTION_DIAL,uri);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.textView_heard_flag:
			try {
				if ("1".equals(playData.getIs_want())) {//加入心愿单
					showDateDialog(playData.getPlan_id());
				}else if ("2".equals(playData.getIs_want())) {//添加心愿单
					wantGoByNet(pid);
				}else if ("3".equals(playData.getIs_want())) {
					showShortToast("已添加至心愿单");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.textView_Argument_more:
			
			if (playData!=null) {
				try {
					// Passes the detail URL, title, reason, share URL and full image URL to
					// PlaceDetailActivity.
					bun.putString("contentValue", playData.getBaseinfo_url());
					bun.putString("title", playData.getTitle());
					bun.putString("content", playData.getBase_info_series().getGroom_reason());
					bun.putString("url", playData.getFenxiang_url());
					bun.putString("picpath", new BaseApplication().getImageUri(playData.getPicpath()));
					openActivity(PlaceDetailActivity.class, bun);
					transitionLeft();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.textView_Argument_create:
			if (playData!=null) {
				// Prefills CreateOldPlaceActivity. Appending "" makes null fields arrive as the
				// text "null", and the four detail fields are added only when base info exists.
				bun.putString("searchStr",playData.getTitle());
				bun.putString("place_id", playData.getId());
				if (playData.getBase_info_series()!=null) {
					bun.putString("ageStr", playData.getBase_info_series().getFit_age()+"");
					bun.putString("timeStr", playData.getBase_info_series().getOpen_time()+"");
					bun.putString("desnStr", playData.getBase_info_series().getGroom_reason()+"");
					bun.putString("phoneStr", playData.getBase_info_series().getPhone()+"");
				}
				openActivity(CreateOldPlaceActivity.class, bun);
				transitionLeft();
			}
			break;
			
		case R.id.registerbut_navigation1://分享
			mController.openShare(this,false);
			break;
		default:
			break;
		}
	}
	//多个电话号码时弹出列表选择拨打
	private void showDialog(String[] str) {
		// Copies the numbers into a list so the click listener can index the tapped one by
		// position and dial it.
		View view=getLayoutInflater().inflate(R.layout.dialog_listview, null);
		final List<String> list=new ArrayList<String>();
		for (String number : str) {
			list.add(number);
		}
		ListView listView=(ListView) view.findViewById(R.id.listView_dialog);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Uri uri = Uri.parse("tel:"+list.get(arg2));
				Intent intent = new Intent(Intent.ACTION_DIAL,uri);
				startActivity(intent);
			}
		});
		ArrayAdapter<String>adapter=new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);
		
		
		Dialog dialog=MyDialog.initDialog(context, getString(R.string.please_choice_sex), view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		
	}
	
	/**
	 * When flag is 1, converts the 0-based month and zero-pads month and day to two digits. For
	 * example, month index 2 and day 7 give "03" and "07".
	 */
	public class MyDateDialog implements DatePickerDialog.OnDateSetListener{
		private int flag;
		public MyDateDialog(int flag){
			this.flag=flag;
		}
		@Override
		public void onDateSet(DatePicker arg0, int year, int month,
				int dayOfMonth) {
			if (flag==1) {
				String monthStr=(month+1)+"";
				String dayStr=dayOfMonth+"";
				if ((month+1)<10) {
					monthStr="0"+(month+1);
				}
				if (dayOfMonth<10) {
					dayStr="0"+dayOfMonth;
				}

			}
			
		}
	}
	
	/**
	 * Closes the cursor that findViewById opened while reading place_bbqn.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (cursor!=null) {
			cursor.close();
		}
	}
	
	/**
	 * Clearing the queue drops any GET_DATA, OTHER_MESSAGE, NOT_DATA or 55 messages that have not
	 * yet been handled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler!=null){//如果有线程刷新界面的话，一定要做这个操作
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	
}
