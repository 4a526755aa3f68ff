/*
 * Shows the details of one activity, fetched from the server by the id in the "aim_id" intent
 * extra. onCreate binds the views in findViewById, which also starts the request. The response
 * string is parsed with Gson on a background thread, and the outcome is posted to the handler,
 * whose setData fills the views on the UI thread and sets up sharing. activeResult, activeData and
 * ctype are shared by the handler, setData and onClick, so the bottom bar, map and share icon do
 * nothing until data has arrived.
 */
package com.example.qebb.playmodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.playmodule.bean.abean.ActiveData;
import com.example.qebb.playmodule.bean.abean.ActiveResult;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 活动详情
 * 
 * 接口：/Favourable/activity_detail
 * 
 * 需要参数：id
 * 
 * */
@SuppressLint("HandlerLeak")
public class ActiveDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imageView_place_map;
	private RelativeLayout relative_active_name;
	private Button rightButton, leftButton;
	private ImageView rightImageView;
	private Dialog dialog;
	private ImageView imageview_active_background;
	private TextView textView_active_title;// 活动名称
	private TextView textView_active_price;// 采购价格
	private TextView textView_native_area_title;// 当地地名
	private TextView textView_native_area_position;// 当地详细地址
	private TextView textView_native_time;// 开放时间
	private TextView textView_native_desn;// 当地风景介绍(简)
	private TextView textView_active_name;// 底部活动名称
	private Context context;
	private ActiveResult activeResult;
	private ActiveData activeData;
	private String imgPath;
	private String ctype;


	/**
	 * Message codes sent by parseDataOrHandler and dispatched by handler below.
	 */
	private final int GET_DATA = 1, OTHER_MESSAGE = 2,
			NOT_DATA = 3;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				setData();
				break;
			case OTHER_MESSAGE:
				// Reached only when parsing succeeded but the code was not "1", so activeResult is
				// non-null here.
				showShortToast(activeResult.getMessage());
				break;
			case NOT_DATA:
				showShortToast("数据解析出错");
				break;

			default:
				break;
			}
		}
	};
	private void setData()
	{
		activeData=activeResult.getData();
		if(activeData!=null)
		{
			if(activeData.getPiclist()!=null&&!activeData.getPiclist().isEmpty())
			{
				// Only the first picture is shown; with no pictures imgPath stays null and is
				// passed to shareUmeng as such.
				imgPath=new BaseApplication().getImageUri(activeData.getPiclist().get(0).getPicpath());
				ImageDownLoader.displayImageView(imgPath, imageview_active_background, null, null, 0,0,0);
			}
			textView_active_title.setText(activeData.getTitle());
			textView_active_price.setText("￥"+activeData.getPrice());
			textView_native_area_title.setText(activeData.getAddress());
			if(activeData.getScenic()!=null)
			{
				textView_native_area_position.setText(activeData.getScenic().getPos());
			}
			textView_native_time.setText(activeData.getOpen_time());
			textView_native_desn.setText(activeData.getDesn());
			ctype=activeData.getCtype();
			// ctype chooses the bottom label here and the action in onClick: "1" phone, "2"
			// WeChat, "3" detail page; any other value leaves the layout's label.
			if("1".equals(ctype))
			{
				textView_active_name.setText(R.string.phone_go);
			}else if("2".equals(ctype))
			{
				textView_active_name.setText(R.string.wechat_go);
			}else if("3".equals(ctype))
			{
				textView_active_name.setText(R.string.look_detail);
			}
		}else
		{
			// Returning here also skips shareUmeng, so sharing is never configured without data.
			Log.e("ActiveDetailActicity", "activeData is null");
			return;
		}
		shareUmeng(activeData.getTitle(), activeData.getFenxiang_url(), imgPath, activeData.getDesn(), 7);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_detail);
		context = this;
		// findViewById also reads the id and starts the request, so it must run after
		// setContentView; initView then attaches the click listeners.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		imageView_place_map = (ImageView) findViewById(R.id.imageView_place_map);
		relative_active_name = (RelativeLayout) findViewById(R.id.relative_active_name);
		imageview_active_background = (ImageView) findViewById(R.id.imageview_active_background);
		textView_active_title = (TextView) findViewById(R.id.textView_active_title);
		textView_active_price = (TextView) findViewById(R.id.textView_active_price);
		textView_native_area_title = (TextView) findViewById(R.id.textView_native_area_title);
		textView_native_area_position = (TextView) findViewById(R.id.textView_native_area_position);
		textView_native_time = (TextView) findViewById(R.id.textView_native_time);
		textView_native_desn = (TextView) findViewById(R.id.textView_native_desn);
		textView_active_name = (TextView) findViewById(R.id.textView_active_name);

		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		leftButton.setText("详情");
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);

		rightImageView = (ImageView) findViewById(R.id.registerbut_navigation1);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setImageResource(R.drawable.icon_16);
		Intent intent = getIntent();

		// A missing extra gives null, which is sent as the id unchanged.
		String id = intent.getStringExtra("aim_id");
		getDataByNet(id);
	}

	private void getDataByNet(String id) {
		// The dialog stays up until onSuccess or onFailure dismisses it and clears the field.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		RequestParams param = new RequestParams();
		param.put("id", id);
		RequstClient.get(new BaseApplication()
				.getUri("/Favourable/activity_detail"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {

							@Override
							public void onStart() {

								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								// Parsing is handed to a worker thread; views are only updated
								// later through handler.
								parseDataOrHandler(getResult);
							}

							@Override
							public void onFailure(String error, String message) {

								super.onFailure(error, message);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								showShortToast(R.string.network_not_well);
							}

							@Override
							public void onFinish() {

								super.onFinish();
							}

						}));
	}

	private void parseDataOrHandler(final String getResult) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// activeResult is a field written here on the worker thread and read by the
				// handler after the message arrives.
				activeResult = parseData(getResult);
				if (activeResult != null) {
					// Only code "1" counts as success; any other code shows the server's message.
					if ("1".equals(activeResult.getCode())) {
						handler.sendEmptyMessage(GET_DATA);
					} else {
						handler.sendEmptyMessage(OTHER_MESSAGE);
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * Any exception thrown by Gson is logged and turned into null, which parseDataOrHandler
	 * reports as NOT_DATA.
	 */
	private ActiveResult parseData(String getResult) {
		ActiveResult activeResult = null;
		try {
			Gson gson = new Gson();
			activeResult = gson.fromJson(getResult, ActiveResult.class);
		} catch (Exception e) {
			Log.e("TAG", "解析数据失败");
		}
		return activeResult;
	}

	@Override
	protected void initView() {
		relative_active_name.setOnClickListener(this);
		imageView_place_map.setOnClickListener(this);
		rightImageView.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.relative_active_name:
			// ctype is null before data arrives, which passes this test; the activeData check
			// below then stops the click.
			if(!"".equals(ctype))
			{
				if (activeData != null) {
					if ("1".equals(ctype)) {// 拨打电话
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// places the call.
						Uri uri = Uri.parse("tel:" + activeData.getPhone());
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if ("2".equals(ctype)) {// 微信
	
					} else if ("3".equals(ctype)) {// 活动详情
						// The WeChat branch above does nothing; here the activity's url, title,
						// description and share url go to PlaceDetailActivity under these keys.
						Bundle bun3 = new Bundle();
						bun3.putString("contentValue", activeData.getUrl());
						bun3.putString("title", activeData.getTitle());
						bun3.putString("content", activeData.getDesn());
						bun3.putString("url", activeData.getFenxiang_url());
						openActivity(PlaceDetailActivity.class, bun3);
						transitionLeft();
					}
				}
			}
			
			break;
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.imageView_place_map:
		{
			if(activeData!=null&&activeData.getScenic()!=null)
			{
				try
				{
					
					String result=activeData.getScenic().getPos();
					String location=activeData.getScenic().getPos_num();
					// pos_num is "x,y" with x used as longitude; e.g. "116.4,39.9" gives
					// "geo:39.9,116.4,<pos>". A value without a comma or with non-numbers throws,
					// and the outer catch only prints the stack trace.
					String[] locs=location.split(",");
					String x=locs[0];
					String y=locs[1];
					double x_x=Double.valueOf(x);
					double y_y=Double.valueOf(y);
					
					try {
						Log.d("TAG","geo:"+y_y+","+x_x+","+result);
						Uri uri = Uri.parse(
								"geo:"+y_y+","+x_x+","+result);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						
						// If no app handles the geo URI, startActivity throws and the inner catch
						// opens the same coordinates as a Baidu web map in a browser instead.
						startActivity(intent);
					}
					catch(Exception e)
					{
						// 没有地图应用时改用网页地图
						StringBuffer sb=new StringBuffer();
						sb.append("http://api.map.baidu.com/geocoder?location=")
						.append(y_y+","+x_x)
						.append("&coord_type=gcj02&output=html");
						
						Uri uri = Uri.parse(
								sb.toString());
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						
						startActivity(intent);
						
					}
				}
				catch(Exception e)
				{
					// Also catches a failure of the web-map fallback itself.
					e.printStackTrace();
				}
			}
		}
			break;
		case R.id.registerbut_navigation1:
			// Sharing is only opened once data has loaded, since setData configured it.
			if(activeData==null)
			{
				Log.e("TAG", "activeData is null");
				return;
			}
			mController.openShare(this, false);
			break;
		default:
			break;
		}
	}

	// 返回
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Back finishes with the right-hand transition; super.onKeyUp is still called for
			// every key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				transitionRight();
			}
			return super.onKeyUp(keyCode, event);
		}

}
