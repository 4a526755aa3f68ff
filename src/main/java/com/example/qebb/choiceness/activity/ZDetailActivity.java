/*
 * Shows a topic detail screen: onCreate binds the views, reads the topic id from the launching
 * intent and requests /Topic/topic_detail with the stored oauth token pair. Gson parses the
 * response on a worker thread. That thread reports the outcome to the main-thread handler as one
 * of three message codes. Only a result code of "1" leads to setDatas, which fills the header
 * image, description, title, sub-item list and optional recommendation list, and sets up sharing.
 * Tapping a sub-item opens the place screen for its scenic id, and tapping a recommendation
 * rebuilds this activity for that topic.
 */
package com.example.qebb.choiceness.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.adapter.ReCommendAdapter;
import com.example.qebb.choiceness.adapter.ZdetailAdapter;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.choiceness.bean.zdetail.SubList;
import com.example.qebb.choiceness.bean.zdetail.ZdetailData;
import com.example.qebb.choiceness.bean.zdetail.ZdetailResult;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.NoScrollListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ZDetailActivity extends BaseActivity {
	
	private Context context;
	
	private PreferenceUtil preferenceUtil;
	
	private Button tv_cancel_navigation;
	private ImageView registerbut_navigation;
	private Button rightButton;
	
	private ImageView imageView_ztdetail;
	private TextView textView_ztdetail_desn;
	
	private ListView noScrollListView_zt_detail; //专题详情列表
	
	private TextView textView_title;
	
	private NoScrollListView noScrollListView_zt_tj;  //推荐列表
	
	private ZdetailAdapter zdetailAdapter;
	
	private Intent intent;
	
	/**
	 * Message codes the worker thread in parseDataOrHandler posts to handler: 1 for a parsed
	 * result whose code is "1", 2 for a parsed result with any other code, 3 when Gson parsing
	 * returned null.
	 */
	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	
	/**
	 * Written by the parsing thread just before it posts a message, then read on the main thread
	 * by handler and setDatas.
	 */
	private ZdetailResult zdetailResult;
	private ZdetailData data;
	private List<SubList> sublist;
	private List<ZtObj> pushLists;
	
	private Dialog dialog;
	
	private ReCommendAdapter commendAdapter;
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				setDatas();
				break;
			case OTHER_MESSAGE:
			   showShortToast(zdetailResult.getMessage());
			   break;
			case NOT_DATA:
				showShortToast("数据解析错误!!");
			    break;
			default:
				break;
			}
		};
	};
	@SuppressWarnings("deprecation")
	private void setDatas() {
		data = zdetailResult.getData();
		pushLists= zdetailResult.getPush_list();
		if (data!= null) {
			sublist = data.getSublist();
			if (sublist != null && sublist.size() > 0) {
				if (zdetailAdapter == null) {
					zdetailAdapter = new ZdetailAdapter(sublist, context, this);
					noScrollListView_zt_detail.setAdapter(zdetailAdapter);
				} else {
					zdetailAdapter.setSublist(sublist);
					zdetailAdapter.notifyDataSetChanged();
				}
			} else {
				Log.e("ZDetailActivity", "sublist is null  or sublist.size is 0");
			}
			String imgPath = new BaseApplication().getImageUri(data.getOpicpath());
			ImageDownLoader.displayImageView(imgPath, imageView_ztdetail, null, null, 0, 0, 0);
			String desn = data.getDesn();
			textView_ztdetail_desn.setText(desn+"");
			
			// Replaces the placeholder title that findViewById set from resources.
			tv_cancel_navigation.setText(data.getTitle());
			// Share text is title and subtitle joined by a comma, e.g. "Spring trip,Three days";
			// the share image comes from mpicpath while the header image uses opicpath.
			setShare(data.getTitle() + "," + data.getSubtitle(), data.getFenxiang_url(), new BaseApplication().getImageUri(data.getMpicpath()));
		} else {
			Log.e("ZDetailActivity", "data is null");
		}
		// Hiding the heading when there are no recommendations avoids an empty section under the
		// sub-item list.
		if (pushLists != null && pushLists.size() > 0) {
			textView_title.setVisibility(View.VISIBLE);
			commendAdapter = new ReCommendAdapter(pushLists, context);
			noScrollListView_zt_tj.setAdapter(commendAdapter);
		} else {
			textView_title.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zdetail);
		context = this;
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		preferenceUtil = PreferenceUtil.getInstance(context);
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		tv_cancel_navigation.setText(R.string.ztdetial_string);
		
		registerbut_navigation = (ImageView) findViewById(R.id.registerbut_navigation1);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		registerbut_navigation.setVisibility(View.VISIBLE);
		registerbut_navigation.setImageResource(R.drawable.icon_16);
		
		
		imageView_ztdetail = (ImageView) findViewById(R.id.imageView_ztdetail);
		textView_ztdetail_desn = (TextView) findViewById(R.id.textView_ztdetail_desn);
		noScrollListView_zt_detail = (ListView) findViewById(R.id.noScrollListView_zt_detail);
		
		textView_title = (TextView) findViewById(R.id.textView_title);
		noScrollListView_zt_tj = (NoScrollListView) findViewById(R.id.noScrollListView_zt_tj);
		
		// The request starts here, before initView sets the click listeners; its result arrives
		// later through the handler, so the listeners are in place by then.
		intent = getIntent();
		String id = intent.getStringExtra("id");
		getDataByNet(id);
	}
	private void getDataByNet(String id) {
		// The dialog is closed on success or failure; on success that happens right after the
		// parsing thread starts, not after the data is on screen.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", id);
		RequstClient.get(new BaseApplication().getUri("/Topic/topic_detail"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler(){

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				parseDataOrHandler(getResult);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShortToast(R.string.network_not_well);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	private void parseDataOrHandler(final String getResult) {
		// Parsing runs off the main thread; views are only updated once handler receives the
		// posted message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				zdetailResult = parseData(getResult);
				if (zdetailResult != null) {
					// A code of "1" means success; any other code is shown to the user through the
					// server's own message.
					if ("1".equals(zdetailResult.getCode())) {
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
	 * Returns null when Gson throws, which the caller turns into NOT_DATA.
	 */
	private ZdetailResult parseData(String getResult) {
		ZdetailResult zdetailResult = null;
		try {
			Gson gson  = new Gson(); 
			zdetailResult = gson.fromJson(getResult, ZdetailResult.class);
		} catch (Exception e) {
			Log.e("ZDetailActivity", "result is not parse!!");
		}
		return zdetailResult;
	}
	@Override
	protected void initView() {
		tv_cancel_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				transitionRight();
			}
		});
		
		noScrollListView_zt_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,  final View view, int position,
					long id) {
				try {
					// The empty catch swallows any exception from this lookup, such as a tap
					// before sublist is set; items without a scenic object do nothing.
					if (sublist.get(position).getScenic() != null) {
						Bundle bun = new Bundle();
						bun.putString("pid", sublist.get(position).getScenic().getId());
						openActivity(PlayPlaceActivity.class, bun);
					}
				} catch (Exception e) {
				}
			}
		});
		
		noScrollListView_zt_tj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Writes the tapped recommendation's id into the intent this activity was started
				// with, then recreate() rebuilds the screen so onCreate runs again and
				// findViewById reads the id.
				Intent intent = getIntent();
				intent.setClass(context, ZDetailActivity.class);
				intent.putExtra("id", pushLists.get(position).getId());
				recreate();
			}
		});
	}
	
	/**
	 * Called from setDatas only when data is non-null, so the share icon has no listener until the
	 * topic has loaded; shareUmeng also gets the description from the data field.
	 */
	public void setShare(String title, String url, String picurl) {
		registerbut_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**
				 * 发起分享
				 */
				mController.openShare(ZDetailActivity.this, false);
			}
		});

		shareUmeng(title, url, picurl, data.getDesn(), 2);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen with the same right-slide transition as the title button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so setDatas cannot run against a destroyed activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
