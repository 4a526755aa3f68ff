/*
 * Lets the user pick or create a place near a position, then returns its name and id to the
 * calling activity. Start-up reads the stored OAuth token pair and a longitude/latitude from the
 * launching intent, starts Baidu location updates and shows a blocking progress dialog. The first
 * location fix starts a reverse geocode. Its result dismisses that dialog, loads nearby places
 * from Map/cloud_retrieval into the list and shows the geocoded address. Request callbacks parse
 * the network replies and hand them to Handlers that rebind the list or finish the activity, with
 * loInfoList as the list both the callbacks and the adapter read. Picking a row, or a successful
 * Map/add_scenic call from the OK button, ends the activity through startLastActivity.
 */
package com.example.qebb.publish.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.publish.been.LocationInfo;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the place picker. The place name and id go back to the caller with RESULT_OK,
 * either from a list row or from a place newly added on the server.
 */
@SuppressLint("HandlerLeak")
public class AddPlayPlaceActivity extends BaseActivity implements
View.OnClickListener,PullToRefreshLayout.OnRefreshListener ,AdapterView.OnItemClickListener,OnGetGeoCoderResultListener{
	private Button tv_cancel_navigation;
	private Button registerbut_navigation;
	private AutoCompleteTextView add_place;
	private PullableListView add_place_xListView;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private boolean isFirstLoc ;
	private LocationClient mLocClient;
	private LatLng mLatLng;
	private GeoCoder mSearch;
	private Button bt_place_add;
	private TextView EmptyView;
	/**
	 * General progress dialog shown while add_scenic runs; request callbacks, onload and a
	 * successful reverse geocode dismiss it.
	 */
	private Dialog dialog;
	private Context context;
	private String oauth_token;
	private TextView tv_mylocation;
	private PullToRefreshLayout pullToRefreshLayout;
	private String oauth_token_secret;
	private int code;
	/**
	 * Progress dialog shown from onCreate until the first reverse geocode result or
	 * cloud_retrieval reply dismisses it.
	 */
	private Dialog barDialog;
	public MyLocationListenner myListener = new MyLocationListenner();
	private double longitude;
	private double latitude;
	/**
	 * Query position as "longitude,latitude", e.g. 116.4 and 39.9 give "116.4,39.9". It is sent as
	 * cloud_retrieval's location and add_scenic's pos_num, and only onCreate and onActivityResult
	 * set it.
	 */
	private String location;
	/**
	 * When false, the next non-empty text change skips getscenic. Every text change sets it back
	 * to true, so only one change is skipped after getHandler receives code 1.
	 */
	private boolean flags=true;
	private StringBuilder sb=new StringBuilder();
	/**
	 * Rows of the place list. Each MyAdapter holds this same list object, so clearing or refilling
	 * it changes what the bound adapter shows.
	 */
	private List<LocationInfo> loInfoList=new ArrayList<LocationInfo>();
	/**
	 * Created while the activity is constructed, so it runs on the main thread's Looper. Code 1
	 * binds a fresh adapter and sets flags to false, code 2007 empties the list and binds an empty
	 * adapter, and any other code toasts the message in obj.
	 */
	private Handler getHandler=new Handler(){
		public void handleMessage(Message msg){
			int code=msg.arg1;
			//判断获取列表信息，如果成功则展示信息，否则弹出错误信息
			if(code==1){
				flags=false;
				MyAdapter myadapter=new MyAdapter(loInfoList, AddPlayPlaceActivity.this);
				add_place_xListView.setAdapter(myadapter);
				myadapter.notifyDataSetChanged();
			}else if(code==2007){
				String text=add_place.getText().toString();
				loInfoList.clear();
				add_place_xListView.setAdapter(null);
				MyAdapter myadapter=new MyAdapter(loInfoList, AddPlayPlaceActivity.this);
				add_place_xListView.setAdapter(myadapter);
				myadapter.notifyDataSetChanged();
		   }else{
				String message=(String) msg.obj;
				showShortToast(message);
		   }
    	};
  };
  private ArrayList<Map<String, String>> listmap=new ArrayList <Map<String, String>>();
   /**
    * Receives the add_scenic reply: arg1 is the server code, arg2 the new place id, obj the server
    * message. On code 1 the trimmed text field becomes the title and the id becomes a string, e.g.
    * 57 gives "57", before the activity finishes.
    */
   private Handler addHandler=new Handler(){
	   public void handleMessage(Message msg){
		   //判断添加玩地是否成功。按照返回情况给用户提示信息
		   if(msg.arg1==1){
			       int id=msg.arg2;
				   showShortToast("添加玩地成功！！！！");
				   String title=add_place.getText().toString().trim();
				   String sid=id+"";
				   startLastActivity(title, sid);
		     }else{
			   String message=(String) msg.obj;
			   showShortToast(message);
		   }
	   }
   };
   /**
    * Receives the cloud_retrieval reply. loInfoList is already refilled on code 1 and already
    * cleared on any other code before this runs. Codes other than 1 and 4011 only rebind the
    * list.
    */
   private Handler getRetrievalHandler=new Handler(){
	   public void handleMessage(Message msg){
		   //判断获取当前玩地信息是否成功。如果成功则提示成功，否则提示错误原因
		   int code=msg.arg1;
		   if(code==1){
			 showShortToast("获取成功！");
			 MyAdapter myadapter=new MyAdapter(loInfoList, AddPlayPlaceActivity.this);
			 add_place_xListView.setAdapter(myadapter);
		   }else if (code==4011) {
			   loInfoList.clear();
			   add_place_xListView.setAdapter(null);
				MyAdapter myadapter=new MyAdapter(loInfoList, AddPlayPlaceActivity.this);
			   add_place_xListView.setAdapter(myadapter);
			   myadapter.notifyDataSetChanged();
			   String message=(String) msg.obj;
			   showShortToast(message);
		   }else{
			   MyAdapter myadapter=new MyAdapter(loInfoList, AddPlayPlaceActivity.this);
			   add_place_xListView.setAdapter(myadapter);
		   }
	   }
   };
	/**
	 * Returning true reports a tap on the my-location marker as handled.
	 */
	BaiduMap.OnMyLocationClickListener currentListener=new BaiduMap.OnMyLocationClickListener(){
		   //定位此处加其他方法；
		 
	
	@Override
	public boolean onMyLocationClick() {
		return true;
	}
   };
   /**
    * Count of location fixes already handled; 0 means the next fix is the first and starts the
    * reverse geocode.
    */
   int index=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK must be initialized before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_add_play_place);
		//实例化这个类，设置监听
		PullToRefreshLayout ptlayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		ptlayout.setOnRefreshListener(this);
		context=this;
		//展示加载框
		dialog=MyDialog.showProgressBarDialog(AddPlayPlaceActivity.this);
		barDialog = MyDialog.showProgressBarDialog(AddPlayPlaceActivity.this);
		barDialog.show();
		PreferenceUtil instance=PreferenceUtil.getInstance(this);
		//从sp中取出用户令牌信息
		oauth_token=instance.getString("oauth_token", "0");
		oauth_token_secret=instance.getString("oauth_token_secret", "0");
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		//实例化布局
		findViewById();
		initView();
		//从bundle中取出经纬度信息
		longitude=bundle.getDouble("longitude",longitude);
		latitude=bundle.getDouble("latitude",latitude);
		location=longitude+","+latitude;
		if(TextUtils.isEmpty(oauth_token)){
			showShortToast("未登录！！！");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_play_place, menu);
		return true;
	}
	@Override
	protected void findViewById() {
		tv_cancel_navigation=(Button) findViewById(R.id.tv_cancel_navigation);
		registerbut_navigation=(Button) findViewById(R.id.registerbut_navigation);
		add_place=(AutoCompleteTextView)findViewById(R.id.add_place);
		tv_cancel_navigation.setText(R.string.addplayplace);
		registerbut_navigation.setText(R.string.ok);
		EmptyView = (TextView)findViewById(R.id.tv_setEmptyView);
		bt_place_add=(Button)findViewById(R.id.bt_place_add);
		tv_mylocation=(TextView)findViewById(R.id.tv_mylocation);
		EmptyView.setTextColor(Color.RED);
	}
	@Override
	protected void initView() {
		tv_cancel_navigation.setOnClickListener(this);
		registerbut_navigation.setOnClickListener(this);
		bt_place_add.setOnClickListener(this);
		initLocation();
		addPlace();
		mSearch=GeoCoder.newInstance();
		// Reverse geocode replies come back to onGetReverseGeoCodeResult on this activity.
		mSearch.setOnGetGeoCodeResultListener(this);
		add_place_xListView.setOnItemClickListener(this);
		
	}
	
	public void initLocation(){
	    mMapView = (MapView) findViewById(R.id.bmapView);
	    mMapView.setVisibility(View.VISIBLE);
	    add_place_xListView=(PullableListView) findViewById(R.id.add_place_xListView);
	    mBaiduMap = mMapView.getMap();
	    mBaiduMap.setMyLocationEnabled(true);
		// Asks for fixes every 1000 ms with GPS on, in Baidu's bd09ll coordinates.
		// MyLocationListenner stops the client on the second fix it handles.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
   }
	   

	//根据输入随时写出可能回想的玩地
	public void addPlace(){
	    // Suggestions start after one typed character.
	    add_place.setThreshold(1);
		add_place.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text calls getscenic unless flags is false; clearing the field reloads
				// the nearby list for location instead.
				String url=new BaseApplication().getUri("Map/get_scenic");
				if(!TextUtils.isEmpty(s.toString())){
					if(flags){
					getscenic(url, oauth_token,oauth_token_secret, s.toString());
				   }
				}else{
					String url1=new BaseApplication().getUri("Map/cloud_retrieval");
				    getRetrieval(url1,oauth_token, oauth_token_secret, location);
				}
				flags=true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	
	}
  //提交玩地事件所需信息
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_cancel_navigation:
			finish();
			break;
		case R.id.registerbut_navigation:
			// The field code starts at 0, so any value but 1 shows dialog and submits the trimmed
			// text as a new place at location.
			String title=add_place.getText().toString().trim();
			String url=new BaseApplication().getUri("Map/add_scenic");
			if(code==1){
				
			}else{
				dialog.show();
				addscenic(url, oauth_token, oauth_token_secret, title, location);
			}
			break;
		}
	}
	//点击传值
	private void startLastActivity(String result,String id) {
		Intent intent=new Intent();
		intent.putExtra("result", result);
		intent.putExtra("id", id);
		// The caller reads the extras "result" and "id" under RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}
	public void getscenic(String url,String oauth_token,String oauth_token_secret,String title){
	}
	//点击提交后获取地址id，上传id和地址名称到上一页面，结束该Activity
	public void addscenic(String url,String oauth_token,String oauth_token_secret,String title,String pos_num){
		// The reply is JSON holding code and message, plus scenic_info.id when code is 1.
		RequestParams params=new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("title", title);
		params.put("pos_num", pos_num);
		RequstClient.post(url, params, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler(){
			// Stays 0 unless the reply has code 1, so arg2 is 0 for a failed add.
			private int add_placeId;
			public void onStart(){
				super.onStart();
			}
			public void onSuccess(String getResult){
				super.onSuccess(getResult);
				String strResult=getResult.toString();
				dialog.dismiss();
				try{
					JSONObject jsonObject=new JSONObject(strResult);
					int code=jsonObject.getInt("code");
					String message=jsonObject.getString("message");
					if(code==1){
					 JSONObject object=jsonObject.getJSONObject("scenic_info");
					 add_placeId=object.getInt("id");
					}
					// addHandler either toasts the message or finishes the activity with the new
					// id.
					Message msg=Message.obtain();
					msg.arg1=code;
					msg.arg2=add_placeId;
					msg.obj=message;
					addHandler.sendMessage(msg);
				} catch (JSONException e) {
					// A missing code, message or scenic_info.id lands here, and the user sees only
					// the network toast.
					e.printStackTrace();
					showShortToast(R.string.network_not_well);
				}
			}
			public void onFailure(String error,String message){
				super.onFailure(error, message);
				dialog.dismiss();
				try{
					showShortToast(R.string.network_not_well);
				}catch(Exception e){
				}
			}
			public void onFinish(){
				super.onFinish();
			}
		}));
	}
	//根据用户地址，展示较可能地址到listview中
	public void getRetrieval(String url,String oauth_token,String oauth_token_secret,String location){
		// Posts the token pair and the "longitude,latitude" string; the reply carries code,
		// message and, on code 1, a location_info array.
		RequestParams params=new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("location", location);
		RequstClient.post(url, params, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler(){
			public void onStart(){
				super.onStart();
			}
			public void onSuccess(String getResult){
				super.onSuccess(getResult);
				// Both dialogs are dismissed and the pull-to-refresh state is ended before
				// parsing, so they close even when the JSON is bad.
				barDialog.dismiss();
				onload();
				String strResult=getResult.toString();
				dialog.dismiss();
				try{
					// The list is emptied first so that a non-1 code leaves it empty. A
					// JSONException from a missing field empties the list again and rebinds
					// the adapter.
					loInfoList.clear();
					JSONObject jsonObject=new JSONObject(strResult);
					int code=jsonObject.getInt("code");
					String message=jsonObject.getString("message");
					if(code==1){
					 // Every entry must carry title, province, district and uid as strings, and
					 // rows keep the server's order.
					 JSONArray array=jsonObject.getJSONArray("location_info");
					 for (int i = 0; i < array.length(); i++) {
						   LocationInfo locationInfo=new LocationInfo();
						   JSONObject object=array.getJSONObject(i);
						   String  title=object.getString("title");
						   String  province=object.getString("province");
						   String  district=object.getString("district");
						   String  uid=object.getString("uid");
						   locationInfo.setTitle(title);
						   locationInfo.setProvince(province);
						   locationInfo.setDistrict(district);
						   locationInfo.setUid(uid);
						   loInfoList.add(locationInfo);
						}
					}
					Message msg=Message.obtain();
					msg.arg1=code;
					msg.obj=message;
					getRetrievalHandler.sendMessage(msg);
					// The empty-view label is attached after each parsed reply, so it shows
					// whenever the bound list has no rows.
					EmptyView.setVisibility(View.VISIBLE);
					add_place_xListView.setEmptyView(EmptyView);
				} catch (JSONException e) {
					e.printStackTrace();
					loInfoList.clear();
					add_place_xListView.setAdapter(new MyAdapter(loInfoList, AddPlayPlaceActivity.this));
					showShortToast(R.string.network_not_well);
				}
			}
			public void onFailure(String error,String message){
				super.onFailure(error, message);
				// A failed request leaves the list as it was but still dismisses barDialog, so the
				// screen does not stay blocked.
				barDialog.dismiss();
				onload();
				try{
					showShortToast(R.string.network_not_well);
				}catch(Exception e){
				}
			}
			public void onFinish(){
				super.onFinish();
			}
		}));
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onPause() {
		// MapView must receive the activity's pause and resume calls.
		mMapView.onPause();
		super.onPause();
	}
	@Override
	public void onResume() {
		 mMapView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		mLocClient.stop();
		mSearch.destroy();
		 mBaiduMap.setMyLocationEnabled(false);
		 mMapView.onDestroy();
		// With mMapView null, any location callback still arriving returns early.
		mMapView=null;
		super.onDestroy();
	}
 //点击地址时，返回地址名称和id到上一页面，结束此页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header row, so a row's position is its index in loInfoList.
		LocationInfo info=loInfoList.get(position);
		String title=info.getTitle();
		String uid=info.getUid();
		String province=info.getProvince();
		String district=info.getDistrict();
		// The place's server uid goes back as the id extra.
		startLastActivity(title, uid);
		
	}
//适配器
	class MyAdapter extends BaseAdapter{

		/**
		 * The activity's own list, read again on every getCount and getView.
		 */
		private List<LocationInfo> mLsit;
		private Context context;
		private View inflate;
	
		public MyAdapter(List<LocationInfo> loInfoList, Context context) {
			super();
			this.mLsit = loInfoList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return mLsit.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's string form, not the LocationInfo itself.
			return mLsit.get(position).toString();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder view=null;
			// Rows are inflated once with their two TextViews cached in a ViewHoder tag; recycled
			// views reuse that tag.
			if(convertView==null){
				view=new ViewHoder();
				inflate=LayoutInflater.from(context).inflate(R.layout.add_list_item, null);
				view.tv_title_addplace=(TextView) inflate.findViewById(R.id.tv_title_addplace);
				view.tv_title_address=(TextView) inflate.findViewById(R.id.tv_title_address);
				inflate.setTag(view);
			}else{
				inflate=convertView;
				view=(ViewHoder) inflate.getTag();
			}
			LocationInfo locationInfo=mLsit.get(position);
		    view.tv_title_addplace.setText(locationInfo.getTitle());
		    // The second line joins province and district with two spaces, e.g. "A  B".
		    view.tv_title_address.setText(locationInfo.getProvince()+"  "+locationInfo.getDistrict());
		    
			return inflate;
		}
		class ViewHoder{
			TextView tv_title_addplace,tv_title_address;
		}
	}
   //获取当前定位
	public class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Does nothing after onDestroy has set mMapView to null.
			if (location == null || mMapView == null)
				return;
			// Only the first fix starts a reverse geocode; the next fix stops the client.
			if(index==0){
				mLatLng=new LatLng(location.getLatitude(),location.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
				index++;
			}else{
				mLocClient.stop();
			}
			// longitude, latitude and sb follow the latest fix, but the location string used by
			// requests is not changed here.
			longitude=location.getLongitude();
			latitude=location.getLatitude();
			sb=new StringBuilder(String.valueOf(location.getLongitude())+",");
			sb.append(location.getLatitude());
			// The location dot uses the fix's radius as accuracy and a fixed direction value.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}
	String place;
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Once barDialog is dismissed, the nearby list loads for location whether or not the
		// geocode succeeded.
		barDialog.dismiss();
		if(!barDialog.isShowing()){
			String url=new BaseApplication().getUri("Map/cloud_retrieval");
			 getRetrieval(url,oauth_token, oauth_token_secret, location);
		}
		// On success the map is cleared, one marker is placed at the geocoded point and centred,
		// and the address goes to the header text and a long toast.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			BitmapDescriptor bdIcon = BitmapDescriptorFactory
					.fromResource(R.drawable.ok);
			MarkerOptions oo = new MarkerOptions()
					.position(result.getLocation()).icon(bdIcon);
			mBaiduMap.addOverlay(oo);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		}
		dialog.dismiss();
		double latitude = result.getLocation().latitude;
		double longitude = result.getLocation().longitude;
		place = result.getAddress();
		tv_mylocation.setText(place);
		Toast.makeText(this, place,
				Toast.LENGTH_LONG).show();
	} else {
		Toast.makeText(this, "抱歉，未能找到结果",
				Toast.LENGTH_LONG).show();
	}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 with result code 1001 is handled. Its "location" extra replaces
		// the query position and the list reloads for it.
		if(requestCode==1000&&resultCode==1001){
			location=data.getStringExtra("location");
			String url=new BaseApplication().getUri("Map/cloud_retrieval");
			getRetrieval(url, oauth_token, oauth_token_secret, location);
			String place=data.getStringExtra("place");
			// With no "place" extra the header shows a fixed fallback message.
			if(!TextUtils.isEmpty(place)){
				tv_mylocation.setText(place);
			}else{
				tv_mylocation.setText("无法获取当前位置信息");
			}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The layout is kept so onload can end its refresh animation when the reply arrives.
		this.pullToRefreshLayout=pullToRefreshLayout;
		String url=new BaseApplication().getUri("Map/cloud_retrieval");
		getRetrieval(url, oauth_token, oauth_token_secret, location);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Sends no request, so the load-more state ends only when onload runs after the next
		// cloud_retrieval reply or failure.
		this.pullToRefreshLayout=pullToRefreshLayout;
	}

	/**
	 * Ends both animations with status 0 and hides dialog if it is showing. The layout is
	 * untouched before the first pull, since pullToRefreshLayout is still null then.
	 */
	private void onload() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		
	}
	
}
