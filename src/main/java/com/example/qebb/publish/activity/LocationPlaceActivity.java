/*
 * Lets the user pick a place by posting the saved login tokens and saved location to the server,
 * filling a pull-to-refresh list from the JSON reply, and returning the tapped row. An empty
 * keyword asks for places near the location. The search button stores the trimmed text as keyword
 * and searches by name, and later refreshes reuse whatever keyword is stored. Each request runs
 * loadPlaces, then onLoad on either outcome to close the progress UI, then either parsePlaces or a
 * toast. Adding a place starts another screen and hands its OK result straight back to the caller.
 */
package com.example.qebb.publish.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.publish.been.LocationInfo;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.xlistview.XListView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择玩记的地点：附近的地点（按保存的定位），按名称搜索，或添加新地点。
 * 选中后以 RESULT_OK 返回 result（地点名）和 id（地点id）。入参 areaid（可选）为当前已选的地点。
 */
public class LocationPlaceActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Request code checked in onActivityResult to recognise the add-place screen's answer.
	 */
	private static final int REQUEST_ADD_PLACE = 1001;

	private Context context;
	private Button tv_cancel_navigation;
	private EditText add_place;
	private Button add_place_button;
	private Button al_add_place_button;
	private XListView place_xListView;
	private PlaceAdapter adapter;
	/**
	 * Shared with PlaceAdapter, which reads it directly; parsePlaces empties and refills it, then
	 * notifies the adapter.
	 */
	private List<LocationInfo> placeList = new ArrayList<LocationInfo>();
	/**
	 * Created by the first load that asks for a dialog and reused afterwards; onLoad and onDestroy
	 * dismiss it.
	 */
	private Dialog dialog;

	private String oauth_token;
	private String oauth_token_secret;
	/** "经度,纬度" */
	private String location;
	/**
	 * Uid of the place the caller already chose, or null without extras; a row whose uid matches
	 * is highlighted.
	 */
	private String areaid;
	/** 当前搜索的名称，空时显示附近地点 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_place);
		context = this;
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		oauth_token = preferenceUtil.getString("oauth_token", "");
		oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		// Read from a separate preference file; if nothing was saved it is empty and is still sent
		// that way.
		location = PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			areaid = bun.getString("areaid");
		}
		findViewById();
		initView();
		// The first load is the nearby query, since keyword starts empty.
		loadPlaces(true);
	}

	@Override
	protected void findViewById() {
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		add_place = (EditText) findViewById(R.id.add_place);
		add_place_button = (Button) findViewById(R.id.add_place_button);
		al_add_place_button = (Button) findViewById(R.id.al_add_place_button);
		place_xListView = (XListView) findViewById(R.id.place_xListView);
	}

	@Override
	protected void initView() {
		tv_cancel_navigation.setText(R.string.select_place);
		tv_cancel_navigation.setOnClickListener(this);
		add_place_button.setOnClickListener(this);
		al_add_place_button.setOnClickListener(this);
		adapter = new PlaceAdapter();
		place_xListView.setAdapter(adapter);
		// Paging is off, so each reply is taken as the whole list.
		place_xListView.setPullLoadEnable(false);
		place_xListView.setXListViewListener(this);
		place_xListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.add_place_button:
			// An empty box sets keyword back to empty, which switches loadPlaces to nearby places.
			keyword = add_place.getText().toString().trim();
			loadPlaces(true);
			break;
		case R.id.al_add_place_button:
			// 添加新地点，结果在 onActivityResult 中转回调用方
			Intent intent = new Intent(context, AddLocationPlaceActivity.class);
			Bundle bun = new Bundle();
			bun.putString("locations", location);
			// The current search text goes along as the new place's title, with the saved
			// location.
			bun.putString("title", add_place.getText().toString().trim());
			intent.putExtras(bun);
			startActivityForResult(intent, REQUEST_ADD_PLACE);
			transitionLeft();
			break;
		default:
			break;
		}
	}

	/**
	 * 无关键字时取附近地点 Map/cloud_retrieval，否则按名称搜索 Map/get_scenic
	 */
	private void loadPlaces(boolean showDialog) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("location", location);
		String url;
		// Example: keyword "" posts to Map/cloud_retrieval with tokens and location; keyword
		// "park" posts to Map/get_scenic with an extra title=park.
		if ("".equals(keyword)) {
			url = new BaseApplication().getUri("Map/cloud_retrieval");
		} else {
			url = new BaseApplication().getUri("Map/get_scenic");
			params.put("title", keyword);
		}
		// Pull-to-refresh passes false, so only the first load and the search button show the
		// dialog.
		if (showDialog) {
			if (dialog == null) {
				dialog = MyDialog.showProgressBarDialog(context);
			}
			dialog.show();
		}
		RequstClient.post(url, params, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				// onLoad runs before parsing, so the dialog and refresh header close even when the
				// reply is unusable.
				onLoad();
				parsePlaces(getResult);
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				onLoad();
				showShortToast(R.string.network_not_well);
			}
		}));
	}

	private void parsePlaces(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.optInt("code");
			String message = jsonObject.optString("message");
			// Cleared for every parsed reply, so a not-found or login reply leaves an empty list
			// rather than the old rows.
			placeList.clear();
			if (code == 1) {
				JSONArray array = jsonObject.optJSONArray("location_info");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						LocationInfo info = new LocationInfo();
						info.setTitle(object.optString("title"));
						info.setProvince(object.optString("province"));
						info.setDistrict(object.optString("district"));
						info.setUid(object.optString("uid"));
						placeList.add(info);
					}
				}
			} else if (code == 4004) {
				// The user is sent to login and this list stays empty behind it.
				openActivity(loginActivity.class);
				transitionLeft();
			} else {
				// 4011 附近没有地点，2007 没有搜索到
				showShortToast(message);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// A body that is not JSON fails before the clear above, so the earlier rows stay on
			// screen.
			showShortToast(R.string.network_not_well);
		}
	}

	private void onLoad() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		place_xListView.stopRefresh();
		place_xListView.stopLoadMore();
		// Time the last request ended, shown by the list as hours:minutes.
		place_xListView.setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header rows; with one header, position 1 is the first place. Taps
		// outside the range, such as on a header, do nothing.
		int index = position - place_xListView.getHeaderViewsCount();
		if (index >= 0 && index < placeList.size()) {
			LocationInfo info = placeList.get(index);
			Intent data = new Intent();
			data.putExtra("result", info.getTitle());
			data.putExtra("id", info.getUid());
			setResult(RESULT_OK, data);
			finish();
			transitionRight();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新添加的地点直接作为选择结果
		if (requestCode == REQUEST_ADD_PLACE && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onRefresh() {
		loadPlaces(false);
	}

	@Override
	public void onLoadMore() {
		// Load-more is disabled in initView; this only resets the footer if it ever fires.
		place_xListView.stopLoadMore();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back behaves like the cancel button, including the right transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is closed so its window is not left attached to a finished
		// activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Inner, not static, so it reads placeList, context and areaid straight from the activity.
	 */
	class PlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return placeList.size();
		}

		@Override
		public Object getItem(int position) {
			return placeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflates only when no recycled row is given; the holder tag spares the lookups
				// on reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.xlistview_item_add_place, parent, false);
				holder = new ViewHolder();
				holder.tv_title_addplace = (TextView) convertView.findViewById(R.id.tv_title_addplace);
				holder.tv_title_address = (TextView) convertView.findViewById(R.id.tv_title_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LocationInfo info = placeList.get(position);
			holder.tv_title_addplace.setText(info.getTitle());
			holder.tv_title_address.setText(info.getProvince() + "  " + info.getDistrict());
			// 当前已选的地点标出
			if (areaid != null && !"".equals(areaid) && areaid.equals(info.getUid())) {
				holder.tv_title_addplace.setTextColor(Color.parseColor("#FF7F24"));
			} else {
				// Both branches set a color because a recycled row may still carry the highlight
				// of the place it showed before.
				holder.tv_title_addplace.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_title_addplace, tv_title_address;
	}
}
