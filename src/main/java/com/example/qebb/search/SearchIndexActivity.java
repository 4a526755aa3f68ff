/*
 * Builds the search entry screen: a text field with a search button, plus two grids of hot entries
 * loaded from the "/Search/index" endpoint. The network callback parses the response into JSON and
 * posts it to addHandler, which fills list and list2 and binds them to the grids. The click
 * listeners later read those same lists by position. Separately, a location client takes one fix,
 * shows it on the map, saves it to preferences and then stops itself. Every route into
 * SearchResultActivity passes one bundle key: "searchStr", "area_id" or "cid".
 */
package com.example.qebb.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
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
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SearchIndexActivity extends BaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener {
	private Context context;

	private TextView textView_search;

	private EditText ed_search_info;

	private GridView hot_place, hot_jingdian;

	private Bundle bundle;

	/**
	 * Rows parsed from the response, each map holding "cname" for display and "id" for the next
	 * screen; both stay null until the first successful response is handled.
	 */
	List<HashMap<String, String>> list, list2;

	private LatLng mLatLng;

	private PreferenceUtil preferenceUtil;

	private GeoCoder mSearch;

	MapView mMapView;

	BaiduMap mBaiduMap;

	/**
	 * Cleared on the first location callback, so the map is animated to the user's position only
	 * once.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs there and may set
	 * adapters on the grids.
	 */
	@SuppressLint("HandlerLeak")
	private Handler addHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			// Message 1 carries the JSONObject that getSearchMain posts after a successful
			// response.
			case 1:
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					list = new ArrayList<HashMap<String, String>>();
					// Rows from "area_list" feed hot_place. A missing key or field throws
					// JSONException, which aborts the rest of the parsing, so hot_jingdian is then
					// left without an adapter.
					JSONArray cateList = jsonObject.getJSONArray("area_list");
					for (int i = 0; i < cateList.length(); i++) {
						JSONObject jobj = cateList.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("cname", jobj.getString("cname"));
						map.put("id", jobj.getString("id"));
						list.add(map);
					}
					SearchMainAdapter areaAdapter = new SearchMainAdapter(list,
							SearchIndexActivity.this);
					hot_place.setAdapter(areaAdapter);
					// Rows from "cate_list" feed hot_jingdian; the new list replaces the one the
					// hot_jingdian click listener reads.
					list2 = new ArrayList<HashMap<String, String>>();
					JSONArray areaList = jsonObject.getJSONArray("cate_list");
					for (int i = 0; i < areaList.length(); i++) {
						JSONObject jobj = areaList.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("cname", jobj.getString("cname"));
						map.put("id", jobj.getString("id"));
						list2.add(map);
					}
					SearchMainAdapter cateAdapter = new SearchMainAdapter(list2,
							SearchIndexActivity.this);
					hot_jingdian.setAdapter(cateAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		};
	};

	/**
	 * Order matters: context must be set before initLocation passes it to the LocationClient, and
	 * views must be found before initView attaches listeners and starts the request.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_index);
		context = this;
		findViewById();
		initLocation();
		initView();
	}

	protected void findViewById() {
		textView_search = (TextView) findViewById(R.id.textView_search);
		ed_search_info = (EditText) findViewById(R.id.ed_search_info);
		hot_place = (GridView) findViewById(R.id.hot_place);
		hot_jingdian = (GridView) findViewById(R.id.hot_jingdian);
		// The watcher only ever enables the search button once the field holds text; it never
		// disables it.
		ed_search_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = ed_search_info.getText().toString();
				if (content.length() > 0) {
					textView_search.setClickable(true);
					textView_search.setEnabled(true);
				}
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

	/**
	 * Key code 4 is the Android back key: the activity finishes with the rightward transition, and
	 * the event still reaches the superclass.
	 */
	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
		if (paramInt == 4) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(paramInt, paramKeyEvent);
	}

	@Override
	protected void initView() {
		textView_search.setOnClickListener(this);
		// Position indexes list directly because the adapter was built from that same list; the
		// row's id is sent as "area_id".
		hot_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bun = new Bundle();
				bun.putString("area_id", list.get(position).get("id"));
				openActivity(SearchResultActivity.class, bun);
				transitionLeft();
			}
		});
		// Same as above for list2, but the id is sent under "cid".
		hot_jingdian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bun = new Bundle();
				bun.putString("cid", list2.get(position).get("id"));
				openActivity(SearchResultActivity.class, bun);
				transitionLeft();
			}
		});
		getSearchMain();
	}

	@Override
	public void onClick(View view) {
		// Sends the typed text under "searchStr", even when empty; SearchResultActivity reads
		// whichever of its three keys is present.
		switch (view.getId()) {
		case R.id.textView_search:
			bundle = new Bundle();
			bundle.putString("searchStr", ed_search_info.getText().toString());
			openActivity(SearchResultActivity.class, bundle);
			transitionLeft();
			break;
		}

	}

	/**
	 * Posts an empty parameter set; the response is only parsed here and handed to addHandler as
	 * message 1 rather than touching views directly.
	 */
	protected void getSearchMain() {
		String url = new BaseApplication().getUri("/Search/index");
		RequestParams param = new RequestParams();
		RequstClient.post(url, param, new LoadCacheResponseLoginouthandler(
				SearchIndexActivity.this, new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						String strResult = getResult.toString();
						try {
							JSONObject result = new JSONObject(strResult);
							Message msg = addHandler.obtainMessage(1, result);
							addHandler.sendMessage(msg);
						} catch (JSONException e) {
							Log.i("fdsa", e.toString());
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// Any exception raised while showing the toast is swallowed.
						try {
							showShortToast(R.string.network_not_well);
						} catch (Exception e) {
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	// --------------------------------------------------------定位
	int index = 0;

	/**
	 * Enables the map's my-location layer, turns on GPS, requests bd09ll coordinates and asks for
	 * a fix every 1000 ms. The listener stops the client on its second callback.
	 */
	private void initLocation() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * The location client is stopped first, and mMapView is nulled, so any late location callback
	 * returns at the null check instead of using the destroyed map.
	 */
	@Override
	protected void onDestroy() {
		mLocClient.stop();
		mSearch.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult res) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * index counts callbacks: the first publishes the fix to the map, starts a reverse geocode
		 * and saves the position; the next one stops the client. With a 1000 ms scan span this is
		 * roughly one second of updates.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			if (index == 0) {
				index++;
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				mLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(mLatLng));
				// The replacement listener's callbacks are empty, as are the activity's own, so
				// the reverse-geocode result is not used.
				mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {

					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {

					}
				});
				// Saved in the "position_my" preferences as "longitude,latitude" (longitude first,
				// for example "116.4,39.9"), with the address string under "address".
				StringBuilder sb = new StringBuilder();
				sb.append(location.getLongitude()).append(",");
				sb.append(location.getLatitude());
				preferenceUtil = PreferenceUtil.getInstance(context,
						"position_my");
				preferenceUtil.saveString("location", sb.toString());
				preferenceUtil.saveString("address",
						location.getAddrStr());
				MyLocationData locData2 = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData2);
			} else {
				mLocClient.stop();
			}

			// Independent of index, so the camera centres on the first non-null fix only.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// --------------------------------------------------------定位
	class SearchMainAdapter extends BaseAdapter {
		private View inflate;
		private List<HashMap<String, String>> mList;
		private Context context;

		public SearchMainAdapter(List<HashMap<String, String>> list,
				Context context) {
			this.mList = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through the ViewHoder stored in its tag, and inflates a new row
		 * only when none is passed in.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHoder view = null;
			if (contentView == null) {
				view = new ViewHoder();
				contentView = LayoutInflater.from(context).inflate(
						R.layout.add_list_item_search_place, null);
				view.place_title = (TextView) contentView
						.findViewById(R.id.place_text);
				contentView.setTag(view);
			} else {
				view = (ViewHoder) contentView.getTag();
			}
			String cName = mList.get(position).get("cname");
			view.place_title.setText(cName);
			return contentView;
		}
	}

	public class ViewHoder {
		TextView place_title;
	}

}
