/*
 * Shows the signed-in user's notices in a pull-to-refresh list loaded from the server with the
 * OAuth token and secret kept in preferences. The first load and each pull-down refresh fetch the
 * first page, and pulling up asks for notices after the id of the last row. Each successful list
 * reply is parsed with Gson on a new worker thread and passed to the main-thread handler by
 * message code, which replaces or extends the shared datas list behind the adapter. Long-pressing
 * a row opens a context menu whose delete item posts that notice's id and removes the row when the
 * server accepts. A reply code of "4004" opens the login screen, and onload closes the progress
 * dialog and the pull layout's indicators after each outcome.
 */
package com.example.qebb.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.NoticeAdapter;
import com.example.qebb.usercenter.bean.notice.NoticeData;
import com.example.qebb.usercenter.bean.notice.NoticeResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull layout's refresh and load-more listener and as the click listener for the
 * navigation button; the fields below are shared by the network callbacks, the handler and the
 * menu.
 */
@SuppressLint("HandlerLeak")
public class NotifycationSetingActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
	private Context context;
	private PullableListView xlistview_ambitus;
	private Button rightButton;
	private Button leftButton;
	private PullToRefreshLayout pullToRefreshLayout;
	private ImageView image_default;
	private NoticeAdapter adapter;
	/**
	 * datas holds the rows on screen and is the list handed to the adapter; moreDatas only holds
	 * the last page fetched by load-more before it is appended.
	 */
	private List<NoticeData> datas, moreDatas;
	private LinearLayout linear_top_ok;
	private final int GET_DATA = 1;// 获取通知列表
	private final int NOT_DATA = 2;// 数据无法解析
	private final int OTHER_MESSAGE = 3;// 其他信息
	private final int MORE_DATA = 4;// 加载更多通知
	private Dialog dialog;
	/**
	 * Only ITEM1 triggers an action; choosing ITEM2 just closes the menu.
	 */
	private static final int ITEM1 = Menu.FIRST;
	private static final int ITEM2 = Menu.FIRST + 1;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ambitus);
		context = this;
		// findViewById already starts the first network load, before initView attaches the click
		// listeners.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// 设置下拉刷新监听
		((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		image_default = (ImageView) findViewById(R.id.image_default);
		ImageDownLoader.showDrawableImage("drawable://2130837551", image_default, context);
		xlistview_ambitus = (PullableListView) findViewById(R.id.xlistview_ambitus);
		// Registering the list makes a long press on a row open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(xlistview_ambitus);
		linear_top_ok = (LinearLayout) findViewById(R.id.linear_top_ok);
		linear_top_ok.setVisibility(View.VISIBLE);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.notice_string);
		getDataByNet();
	}
	//创建上下文菜单，当长按时触发该方法
    @Override  
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        menu.add(0, ITEM1, 0, "删除");
        menu.add(0, ITEM2, 0, "取消");
    }  
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The long-pressed row's position comes from the menu info and is used directly as an
    	// index into datas.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	position =  info.position;
        switch (item.getItemId()){
        	case ITEM1:
				// Any item other than ITEM1 does nothing, and returning true marks the selection
				// as handled either way.
				String id = datas.get(position).getId();
            	deleteCommentByNet(id,position);
        	break;
        }
       return true ;
    }
	/**
	 * 删除数据
	 */
	private void deleteCommentByNet(final String id, final int position) {
		// The notice object is captured now so the later removal works on that notice rather than
		// on an index that may have shifted before the reply arrives.
		final NoticeData target = datas.get(position);
		// The dialog is kept in the shared field so the callbacks, and onload, can dismiss it.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		// A missing token falls back to the empty default and is still sent.
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", id);
		RequstClient.post(new BaseApplication().getUri("/Inform/del_inform"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				// 解析返回的json字符串
				try {
					JSONObject jsonObject = new JSONObject(getResult);
					// If code or message is absent, getString throws, the list and toast are
					// skipped, and only the dialog dismissal below still runs.
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					if ("1".equals(code)) {
						// The notice chosen from the menu is removed, if still listed, only when
						// the server returns code "1".
						datas.remove(target);
						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
					} else if ("4004".equals(code)) {
						openActivity(loginActivity.class);
						transitionLeft();
					}  else {
						showShortToast("" + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try block so the dialog closes for success, error codes and
				// unparsable replies alike.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// On a network failure the list is left untouched and no message is shown.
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
	/**
	 * 网络获取通知列表
	 */
	private void getDataByNet() {
		// This dialog also appears during a pull-down refresh; onload closes it together with the
		// pull indicator.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// Without a since_id the request asks for the first page.
		RequstClient.get(new BaseApplication().getUri("/Inform/get_inform_list"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				// Parsing is handed to a worker thread; the result reaches the views only through
				// the handler.
				parseDataOrHandler(getResult);
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// A failed load ends the spinner and dialog but keeps the rows already shown.
				onload();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	/**
	 * Load-more request; it opens no dialog, so only the pull layout's loading indicator shows
	 * until onload.
	 */
	private void getMoreDataByNet(String since_id) {
		final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("since_id", since_id);
		RequstClient.get(new BaseApplication().getUri("/Inform/get_inform_list"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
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
				onload();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	/**
	 * 解析数据并且处理
	 */
	private void parseDataOrHandler(final String getResult) {
		// A fresh thread is started per reply, and every outcome goes through handler so views are
		// only touched on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NoticeResult noticeResult = parseData(getResult);
				if (noticeResult != null) {
					if ("1".equals(noticeResult.getCode())) {
						handler.obtainMessage(GET_DATA, noticeResult).sendToTarget();
					}  else if ("4004".equals(noticeResult.getCode())) {
						// Posted to the handler because onload and openActivity touch the UI and
						// must run on the main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								onload();
								openActivity(loginActivity.class);
								transitionLeft();
							}
						});
					} else {
						handler.obtainMessage(OTHER_MESSAGE, noticeResult).sendToTarget();
					}
				} else {
					// A null result means parseData failed or Gson produced nothing, so a generic
					// toast is shown.
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	/**
	 * 解析数据并且处理
	 */
	private void parseMoreDataOrHandler(final String getResult) {
		// Follows the same path as parseDataOrHandler but sends MORE_DATA, so the handler appends
		// instead of replacing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is passed with the message, so a full refresh cannot replace it.
				NoticeResult moreResult = parseData(getResult);
				if (moreResult != null) {
					if ("1".equals(moreResult.getCode())) {
						handler.obtainMessage(MORE_DATA, moreResult).sendToTarget();
					}  else if ("4004".equals(moreResult.getCode())) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								onload();
								openActivity(loginActivity.class);
								transitionLeft();
							}
						});
					} else {
						handler.obtainMessage(OTHER_MESSAGE, moreResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	/**
	 * 解析数据
	 */
	private NoticeResult parseData(String result) {
		// Every exception from Gson is caught and turned into null, so callers test for null
		// instead of catching.
		NoticeResult noticeResult = null;
		try {
			Gson gson = new Gson();
			noticeResult = gson.fromJson(result, NoticeResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noticeResult;
	}

	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		xlistview_ambitus.setOnItemClickListener(listener);
	}
	/**
	 * Only notices with a non-empty cover react to a tap: itype "1" opens PlaceDetailActivity with
	 * url as contentValue, itype "2" with aim_type "1" opens PlayPlaceActivity with aim_id as pid,
	 * and any other pair, such as itype "2" with aim_type "3", does nothing.
	 */
	AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			final NoticeData data = datas.get(pos);
			if(data.getCover() != null && !"".equals(data.getCover())){
				if("1".equals(data.getItype())){
					String url = data.getUrl();
					Bundle bun = new Bundle();
					bun.putString("contentValue", url);
					openActivity(PlaceDetailActivity.class,bun);
					transitionLeft();
				}else if("2".equals(data.getItype())){
					if("1".equals(data.getAim_type())){
						Bundle bun = new Bundle();
						bun.putString("pid",""+data.getAim_id());
						openActivity(PlayPlaceActivity.class,bun);
					}
				}
			}
		}
	};
	/**
	 * 完成刷新和加载操作，都是通过pullToRefreshLayout
	 */
	private void onload() {
		// The layout is null until the user first pulls; both finish calls are made so one helper
		// can end either gesture.
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		getDataByNet();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// With no rows there is no since_id to send, so nothing is requested.
		if (datas != null && datas.size() > 0) {
			// The last row's id becomes since_id; with rows whose ids are "31", "30", "29" the
			// request sends "29".
			String since_id = datas.get(datas.size() - 1).getId();
			getMoreDataByNet(since_id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The screen closes with the right-hand transition, and the key event is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing queued messages and callbacks keeps results that arrive after destruction from
		// reaching the views.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// NOT_DATA carries no object, so result is null in that case and only the other codes
			// read it.
			NoticeResult result = msg.obj instanceof NoticeResult ? (NoticeResult) msg.obj : null;
			switch (msg.what) {
			case GET_DATA:
				// A full refresh replaces the list and builds a new adapter. An empty or missing
				// list shows the default image and empties the current rows.
				datas = result.getData();
				if (datas != null && datas.size() > 0) {
					image_default.setVisibility(View.GONE);
					adapter = new NoticeAdapter(datas, context);
					xlistview_ambitus.setAdapter(adapter);
				} else {
					// 显示默认界面
					image_default.setVisibility(View.VISIBLE);
					if (adapter != null) {
						datas = new ArrayList<NoticeData>();
						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
					}
				}
				onload();
				break;
			case NOT_DATA:
				showShortToast("result is not parse");
				onload();
				break;
			case OTHER_MESSAGE:
				showShortToast("" + result.getMessage());
				onload();
				break;
			case MORE_DATA:
				// The new page is appended to datas in place; 10 shown rows plus a page of 10 give
				// 20 rows after notifyDataSetChanged.
				moreDatas = result.getData();
				if (moreDatas != null && moreDatas.size() > 0) {
					datas.addAll(moreDatas);
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				} else {
					// An empty or missing page only shows the "no more" toast and leaves the list
					// as it was.
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			default:
				break;
			}
		};
	};
}
