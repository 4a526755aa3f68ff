/*
 * Lists topic entries page by page with pull-to-refresh and load-more, and opens a detail screen
 * when a row is tapped. The first request (started from findViewById and from onRefresh) and each
 * load-more request hit the same endpoint. Their success callbacks parse the JSON on a new thread
 * and post the parsed ZTResult to handler, which replaces or appends ztdata and updates
 * recommendAdapter on the main thread. Failures and all four handled message codes end in onload,
 * which stops the list's indicators and closes the progress dialog. The page field and the last
 * entry's sorts value drive load-more.
 */
package com.example.qebb.choiceness.activity;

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

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.adapter.ReCommendAdapter;
import com.example.qebb.choiceness.bean.recomment.Topic;
import com.example.qebb.choiceness.bean.recomment.ZTResult;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows topics page by page in an XListView. Responses are parsed on a worker thread and then
 * handed to the main thread through handler, inside the message, with one of the four
 * message codes below.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ZprojectActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private XListView choice_xListView;

	private Button leftButton, rightButton;
	// Rows currently shown. GET_DATA replaces the whole list, MORE_DATA appends to it, and both
	// row taps and onLoadMore index into it.
	private List<ZtObj> ztdata;
	private Context context;
	// Message codes for handler. GET_DATA replaces the list, MORE_DATA appends to it,
	// OTHER_MESSAGE shows the server message when code is not "1", and NOT_DATA means the body did
	// not parse.
	private final int GET_DATA = 0x1;
	private final int OTHER_MESSAGE = 0x2;
	private final int NOT_DATA = 0x3;
	private final int MORE_DATA = 0x4;
	private ZTResult ztResult;
	private ReCommendAdapter recommendAdapter;
	// Entries from the most recent load-more response, before they are appended to ztdata.
	private List<ZtObj> morezt;
	// Only getDataByNetZT creates this. onload dismisses it and sets it to null, so a later
	// load-more finishing does not touch an old dialog.
	private Dialog dialog;
	// Page number of the last load-more request. It starts at 1, is reset to 1 on refresh and is
	// incremented before each load-more.
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_child);
		context = this;

		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		choice_xListView = (XListView) findViewById(R.id.choice_xListView);
		choice_xListView.setPullLoadEnable(true);
		choice_xListView.setXListViewListener(this);

		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		leftButton.setText(R.string.choice_zt);

		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		getDataByNetZT();
	}

	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		choice_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// List positions are shifted by one against ztdata, so position 1 reads
					// element 0. Position 0 makes get(-1) throw, and the catch below absorbs that.
					Topic topic = ztdata.get(position - 1).getTopic();

					String atype = ztdata.get(position - 1).getAtype();
					Bundle bun = new Bundle();
					// Entries with atype "1" open a topic screen picked by the topic's ctype: "1"
					// goes to ZDetailActivity and anything else to ZDetailNotesActivity.
					if ("1".equals(atype)) {
						// 打开专题的详情页面
						bun.putString("id", topic.getId());
						if ("1".equals(topic.getCtype())) {
							openActivity(ZDetailActivity.class, bun);
						} else {
							openActivity(ZDetailNotesActivity.class, bun);
						}
					} else {
						String title = ztdata.get(position - 1).getTitle();
						String content = ztdata.get(position - 1).getDesn();
						String url = ztdata.get(position - 1).getUrl();
						String fenxiang_url = ztdata.get(position - 1)
								.getFenxiang_url();
						String picpath = new BaseApplication()
								.getImageUri(ztdata.get(position - 1)
										.getPicpath());
						// Prefixing "" stores a null field as the text "null" rather than putting
						// null in the bundle.
						bun.putString("title", "" + title);
						bun.putString("content", "" + content);
						bun.putString("contentValue", "" + url);
						bun.putString("url", "" + fenxiang_url);
						bun.putString("picpath", "" + picpath);
						openActivity(PlaceDetailActivity.class, bun);
					}
					transitionLeft();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据网络链接获取数据
	 */
	private void getDataByNetZT() {
		// The dialog stays up until onload runs from the failure callback or from handler.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		RequestParams params = new RequestParams();
		// Always page 1 with no since_id, so a refresh restarts the list from the top.
		params.put("page", "1");

		RequstClient.get(new BaseApplication().getUri("/Choice/get_zt_more"),
				params, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// The dialog and list indicators are not stopped here; handler
								// calls onload once parsing is done.
								parseDataOrSDHandler(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								// Without onload here, a failed request would leave the spinner
								// and the dialog showing.
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * 获取更多专题数据
	 */
	private void getMoreDataByNetZT(String since_id, int page) {

		RequestParams params = new RequestParams();
		// The server gets both the last row's sorts value and the page counter for the next slice.
		params.put("since_id", since_id);
		params.put("page", page + "");

		RequstClient.get(new BaseApplication().getUri("/Choice/get_zt_more"),
				params, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseMoreDataOrSDHandler(getResult);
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
							}
						}));
	}

	/**
	 * 解析数据
	 */
	private void parseDataOrSDHandler(final String getResult) {
		// Gson parsing runs off the main thread. The result travels inside the message, so
		// handleMessage reads the value this thread parsed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// parseData returns null on any parse failure, and that is reported as NOT_DATA.
				ZTResult result = parseData(getResult);
				if (result != null) {
					if ("1".equals(result.getCode())) {
						// The parsed result travels as msg.obj, so the main thread reads exactly
						// what this thread built.
						handler.obtainMessage(GET_DATA, result).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, result).sendToTarget();
					}
				} else {
					// NOT_DATA carries no obj, so msg.obj is null when handleMessage runs for it.
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 解析数据
	 */
	private void parseMoreDataOrSDHandler(final String getResult) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ZTResult result = parseData(getResult);
				if (result != null) {
					if ("1".equals(result.getCode())) {
						handler.obtainMessage(MORE_DATA, result).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, result).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	private ZTResult parseData(String getResult) {
		ZTResult ztResult = null;
		try {
			Gson gson = new Gson();
			// A parse exception is logged and leaves null. Gson also returns null for an empty
			// body, and both cases turn into NOT_DATA.
			ztResult = gson.fromJson(getResult, ZTResult.class);
		} catch (Exception e) {
			Log.e("RecommendFragment", "result is not parse");
		}
		return ztResult;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The cast runs before the switch. For NOT_DATA it yields null, and that case never
			// reads ztResult.
			final ZTResult ztResult = (ZTResult) msg.obj;
			switch (msg.what) {
			case GET_DATA:
				onload();
				// A missing list becomes empty, so the size check and the adapter never see null.
				ztdata = ztResult.getChoice_zhuanti();
				if (ztdata == null) {
					ztdata = new ArrayList<ZtObj>();
				}
				choice_xListView.setHasNext(ztResult.isHas_next());
				// The adapter is built only when the first non-empty page arrives. After that,
				// even an empty result is pushed to it, which clears the old rows.
				if (recommendAdapter != null || ztdata.size() > 0) {

					if (recommendAdapter == null) {
						recommendAdapter = new ReCommendAdapter(ztdata, context);
						choice_xListView.setAdapter(recommendAdapter);
					} else {
						recommendAdapter.setData(ztdata);
						recommendAdapter.notifyDataSetChanged();
					}

				} else {
					Log.e("TAG", "ztdata is null");
				}
				break;
			case OTHER_MESSAGE:
				onload();
				showShortToast(ztResult.getMessage() + "");
				break;
			case NOT_DATA:
				onload();
				showShortToast("result is not parse");
				break;
			case MORE_DATA:
				onload();
				morezt = ztResult.getChoice_zhuanti();
				choice_xListView.setHasNext(ztResult.isHas_next());
				Log.e("TAG", "morezt  :" + morezt);
				// A non-empty page is appended to ztdata and the adapter gets the same list again.
				// An empty page only shows the no_more toast.
				if (morezt != null && morezt.size() > 0) {
					ztdata.addAll(morezt);
					recommendAdapter.setData(ztdata);
					recommendAdapter.notifyDataSetChanged();
				} else {
					showShortToast(R.string.no_more);
				}
				break;
			}
		}
	};

	/**
	 * 加载完成
	 */
	private void onload() {
		choice_xListView.stopLoadMore();
		choice_xListView.stopRefresh();
		// Label shows hour and minute on a 24-hour clock, for example "14:05".
		choice_xListView.setRefreshTime(new SimpleDateFormat("HH:mm")
				.format(new Date()));
		// The dialog is non-null only after getDataByNetZT, and clearing it makes later calls skip
		// this block.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes with the right-slide transition, and the event still goes on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();

		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// page goes back to 1 so the next load-more asks for page 2 again.
		page = 1;
		getDataByNetZT();
	}

	@Override
	public void onLoadMore() {
		// Load-more needs an existing last row for since_id. With no rows it only stops the
		// indicator. Example: after a 10-row first page, page becomes 2 and since_id is the sorts
		// value of row index 9.
		if (ztdata != null && ztdata.size() > 0) {
			page += 1;
			// 以最后一条的sorts值作为since_id
			String since_id = ztdata.get(ztdata.size() - 1).getSorts();
			getMoreDataByNetZT(since_id, page);
		} else {
			onload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so handleMessage does not update views of a destroyed activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
