/*
 * Shows a list of notes fetched from the same-age notes endpoint, sending the OAuth token and
 * secret stored in preferences. The first load and each pull-down refresh call getDataByNet. A
 * pull-up calls onLoadMore, which waits one second and then asks for the notes after the last
 * shown item's id. Each successful response is parsed with Gson on a new thread, and the NoteList
 * is sent to the main-thread handler under a code chosen from the server's code field. The handler
 * then refreshes the list, shows a toast or opens the login screen. Every handled message ends
 * with onload, which stops the list's refresh and load-more indicators.
 */
package com.example.qebb.placemodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.adapter.ChoiceAdapter;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @类名： AgePlayActivity
 */
@SuppressLint("HandlerLeak")
public class AgePlayActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private Context context;
	private Button leftButton, rightButton;
	private LinearLayout linear_top;
	private XListView listView;
	private Dialog dialog;
	/**
	 * Overwritten by every handled message with msg.obj, so after a NOT_DATA message it is null.
	 */
	private NoteList noteList;
	/**
	 * listData backs the adapter and grows on each successful load-more; moreListData holds only
	 * the latest page.
	 */
	private List<Data> listData, moreListData;

	private ChoiceAdapter adapter;
	private TextView textView_say;
	private PreferenceUtil preferenceUtil;
	/**
	 * Message codes for the handler; each background parse posts exactly one of them.
	 */
	private final int GET_DATA = 1;// 请求网络获得数据成功
	private final int NOT_DATA = 2;// 结果不能解析
	private final int OTHER_MESSAGE = 3;// 其他错误信息
	private final int MORE_DATA = 4;// 加载更多成功
	private final int NOT_LOGIN = 5;// 用户未登入


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_chonice_layout);
		context = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// The progress dialog covers only the first load; onload dismisses it and clears the
		// field, so later refreshes show no dialog.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();

		linear_top = (LinearLayout) findViewById(R.id.linear_top);
		linear_top.setVisibility(View.VISIBLE);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		listView = (XListView) findViewById(R.id.choice_xListView);
		// Turns on pull-up loading, which makes the list call onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		rightButton.setVisibility(View.GONE);
		textView_say = (TextView) findViewById(R.id.textView_say);
		textView_say.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.age_play);
	}

	@Override
	protected void initView() {
		getDataByNet();
		leftButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listData != null && listData.size() > 0) {
					try {
						// 列表带有头部，位置需减一
						String since_id = listData.get(position - 1).getId();
						Bundle bun = new Bundle();
						bun.putString("since_id", since_id);
						openActivity(DetailsActivity.class, bun);
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * 网络请求数据，获得数据
	 */
	private void getDataByNet() {

		// Missing tokens default to empty strings, so the request is still sent; a not-logged-in
		// reply arrives as code "4004" and is routed to NOT_LOGIN.
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		RequstClient.get(new BaseApplication().getUri("/Scenic/sameage_notes"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){
		    
		    @Override
		    public void onStart() {
		        super.onStart();
		    }
		    
		    @Override
		    public void onSuccess(String getResult) {
		        super.onSuccess(getResult);
		        parseDataOrHandler(getResult);
		    }
		    
		    @Override
		    public void onFailure(String error, String message) {
		        super.onFailure(error, message);
		        // The list indicators still have to be stopped here because no handler message
		        // follows a network failure.
		        showShortToast(R.string.network_not_well);
                onload();
		    }
		    
		    @Override
		    public void onFinish() {
		        super.onFinish();
		    }}));

	}

	/**
	 * 网络请求数据，获得更多数据
	 */
	private void getMoreDataByNet(String since_id) {

		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// The id of the last item already shown, taken in onLoadMore, so the server returns the
		// notes that follow it.
		param.put("since_id", since_id);
		RequstClient.get(new BaseApplication().getUri("/Scenic/sameage_notes"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){
            
            @Override
            public void onStart() {
                super.onStart();
            }
            
            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                parseMoreDataOrHandler(getResult);
            }
            
            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                showShortToast(R.string.network_not_well);
                onload();
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
            }}));

	}

	/**
	 * 解析网络返回数据或消息
	 * 
	 * @param getResult
	 *            网络返回结果
	 */
	private void parseDataOrHandler(final String getResult) {
		// Parsing runs off the main thread; the parsed result is posted with the message code, so
		// each message carries its own request's result.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gson work stays off the UI thread; only the Message crosses back, with the
				// parsed object in obj.
				NoteList noteList = parseData(getResult);
				if (noteList != null) {
					// The code is compared as a string: "1" means success and "4004" means the
					// user is not logged in. Any other value goes to OTHER_MESSAGE so its message
					// can be shown.
					if ("1".equals(noteList.getCode())) { // 请求数据成功，并刷新数据
						handler.sendMessage(handler.obtainMessage(GET_DATA, noteList));
					}else if("4004".equals(noteList.getCode())){//用户未登入
						handler.sendMessage(handler.obtainMessage(NOT_LOGIN, noteList));
					}else { // 其它错误消息
						handler.sendMessage(handler.obtainMessage(OTHER_MESSAGE, noteList));
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 解析网络返回数据或消息
	 * 
	 * @param getResult
	 *            网络返回结果
	 */
	private void parseMoreDataOrHandler(final String getResult) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Same routing as the first-page parse, except that success is posted as MORE_DATA
				// so the handler appends instead of replacing.
				NoteList noteList = parseData(getResult);
				if (noteList != null) {
					if ("1".equals(noteList.getCode())) { // 请求更多数据成功，并刷新数据
						handler.sendMessage(handler.obtainMessage(MORE_DATA, noteList));
					}else if("4004".equals(noteList.getCode())){//用户未登入
						handler.sendMessage(handler.obtainMessage(NOT_LOGIN, noteList));
					}else { // 其它错误消息
						handler.sendMessage(handler.obtainMessage(OTHER_MESSAGE, noteList));
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();

	}

	/**
	 * 解析结果
	 */
	private NoteList parseData(String getResult) {
		// Stays null when Gson throws, and that null is what makes the callers post NOT_DATA.
		NoteList noteList = null;
		try {
			Gson gson = new Gson();
			noteList = gson.fromJson(getResult, NoteList.class);
		} catch (Exception e) {
			Log.e("ageplayactivity", "result is not parse");
		}

		return noteList;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is read before the switch, so every case sees the NoteList from its own
			// message.
			noteList = (NoteList) msg.obj;
			switch (msg.what) {
			case GET_DATA: // 请求数据成功，并刷新数据
				textView_say.setText(noteList.getBaby_age() + "");
				listData = noteList.getData();
				if (listData == null) {
					listData = new ArrayList<Data>();
				}
				// has_next from the server decides whether the list keeps offering pull-up
				// loading.
				listView.setHasNext(noteList.isHas_next());
				// A fresh adapter is built when data arrived or an adapter already exists, so a
				// refresh that returns nothing still clears a list that was shown before. With no
				// adapter and no data, nothing is attached.
				if (adapter != null || listData.size() > 0) {
					// 显示ListView
					if (mController != null) {
						adapter = new ChoiceAdapter(listData, context,
								AgePlayActivity.this, listView, mController);
						listView.setAdapter(adapter);
					} else {
						Log.e("TAG", "22");
					}

				} else {
					Log.d("TAG", "listData is null");
				}
				onload();
				break;
			case NOT_DATA: // 结果不能解析
				showShortToast("result is not parse");// 结果不能解析
				onload();
				break;
			case OTHER_MESSAGE: // 其它错误信息
				showShortToast(noteList.getMessage() + "");
				onload();
				break;
			case MORE_DATA: // 请求更多数据成功，并刷新数据
				// Appends to the existing listData rather than replacing it. This assumes a
				// GET_DATA has already set listData and adapter, which onLoadMore enforces by
				// requiring a non-empty listData.
				moreListData = noteList.getData();
				listView.setHasNext(noteList.isHas_next());
				if (moreListData != null && moreListData.size() > 0) {
					listData.addAll(moreListData);
					adapter.setListData(listData);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			case NOT_LOGIN:{
			    // A "4004" code from either request opens the login screen, and the list
			    // indicators are still stopped.
			    openActivity(loginActivity.class);
                transitionLeft();
                onload();
                break;
			}
			}
		}
	};

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;

		default:
			break;
		}

	}

	// 实体按钮
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The back key finishes with the same right transition as the navigation button, before
		// the superclass sees the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRefresh() {
		getDataByNet();
	}

	@Override
	public void onLoadMore() {
		// With nothing loaded there is no last id to page from, so the request is skipped and only
		// the indicators are stopped.
		if (listData != null && listData.size() > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Evaluated when the delayed runnable runs, so a refresh finishing within the
					// one-second delay changes which id is sent.
					String since_id = listData.get(listData.size() - 1).getId();
					getMoreDataByNet(since_id);
				}
			}, 1000);
		} else {
			onload();
		}

	}

	private void onload() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		// "hh" is the 12-hour field with no AM/PM marker, so 14:05 is shown as 02:05.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
		Date curDate = new Date(System.currentTimeMillis());
		listView.setRefreshTime(formatter.format(curDate));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued parse results so no late message updates views after the activity is
		// destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
