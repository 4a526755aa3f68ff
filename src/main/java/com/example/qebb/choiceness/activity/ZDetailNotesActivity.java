/*
 * Shows a topic as a list of notes. It reads the topic id from the launching intent, requests
 * /Topic/topic_detail with the stored oauth token pair, and parses the reply with Gson on a worker
 * thread into ZdetailOtherResult. The thread reports one of three message codes to the main-thread
 * handler. GET_DATA fills the title, description, header image and note list and sets the share
 * content. Tapping a note opens DetailsActivity with its id and position, and the share icon opens
 * the share panel only once data has loaded.
 */
package com.example.qebb.choiceness.activity;

import android.annotation.SuppressLint;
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
import com.example.qebb.choiceness.adapter.ChoiceAdapter;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.zdetail.ZdetailOtherData;
import com.example.qebb.choiceness.bean.zdetail.ZdetailOtherResult;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.PreferenceUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ZDetailNotesActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private PreferenceUtil preferenceUtil;
	private Button leftButton;
	private Button rightButton;
	private ImageView rightImage;

	private ImageView imageView_ztdetail;
	private TextView textView_ztdetail_desn;

	private ListView noScrollListView_zt_detail; // 专题详情列表

	private Intent intent;

	private ZdetailOtherResult zdetailResult;
	private ZdetailOtherData zdetailData;

	private ChoiceAdapter adapter;
	private List<Data> listData;

	/**
	 * Message codes posted by parseDataOrHandler: 1 for a parsed result whose code is "1", 2 for
	 * any other code, 3 when parsing returned null.
	 */
	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;

	/**
	 * Built during construction on the main thread, so messages from the parsing thread are
	 * handled where views may be updated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:

				// Setting zdetailData here also enables the share icon, since onClick checks it
				// for null.
				zdetailData = zdetailResult.getData();
				if (zdetailData != null) {
					leftButton.setText(zdetailData.getTitle());
					listData = zdetailData.getSublist();
					if (listData != null && listData.size() > 0) {
						// The adapter is created once and later given the new list, so repeated
						// results refresh the same ListView.
						if (adapter == null) {
							adapter = new ChoiceAdapter(listData, context, ZDetailNotesActivity.this,
									noScrollListView_zt_detail, mController);
									noScrollListView_zt_detail.setAdapter(adapter);
						} else {
							adapter.setListData(listData);
							adapter.notifyDataSetChanged();
						}
					}
					// A null or empty description hides the text view rather than leaving a blank
					// line.
					if (!(zdetailData.getDesn() == null) && !"".equals(zdetailData.getDesn()) ) {
						textView_ztdetail_desn.setText(zdetailData.getDesn()+"");
					} else {
						textView_ztdetail_desn.setVisibility(View.GONE);
					}
					
					String imgPath = new BaseApplication().getImageUri(zdetailData.getLpicpath());
					ImageDownLoader.displayImageView(imgPath, imageView_ztdetail,
							null, null, R.drawable.pic_default,
							R.drawable.pic_default, R.drawable.pic_default);
					// Unlike the header image, the share image passes lpicpath without
					// getImageUri.
					shareUmeng(zdetailData.getTitle()+","+zdetailData.getSubtitle(), zdetailData.getFenxiang_url(), zdetailData.getLpicpath(), zdetailData.getDesn(), 2);
				}

				break;
			case OTHER_MESSAGE:
				showShortToast(zdetailResult.getMessage() + "");
				break;
			case NOT_DATA:
				// A parse failure is reported with the same network message as a request failure.
				showShortToast(R.string.network_not_well);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zdetailnote);
		context = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		intent = getIntent();
		String id = intent.getStringExtra("id");
		preferenceUtil = PreferenceUtil.getInstance(context);
		imageView_ztdetail = (ImageView) findViewById(R.id.imageView_ztdetail);
		textView_ztdetail_desn = (TextView) findViewById(R.id.textView_ztdetail_desn);
		noScrollListView_zt_detail = (ListView) findViewById(R.id.noScrollListView_zt_detail);

		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightImage = (ImageView) findViewById(R.id.registerbut_navigation1);
		// Placeholder text until GET_DATA replaces it with the topic title.
		leftButton.setText(R.string.loading);
		getDataByNet(id);
	}

	@Override
	protected void initView() {
		rightButton.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.icon_16);
		rightImage.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		noScrollListView_zt_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// Guards against taps before the list has loaded; position is used directly as the
				// index into listData.
				if (listData != null && listData.size() > 0) {
					Data data = listData.get(position);
					String id = data.getId();
					Bundle bun = new Bundle();
					bun.putString("since_id", id);
					bun.putInt("position", position);
					openActivity(DetailsActivity.class, bun);
				}
			}
		});
	}

	/**
	 * No progress dialog is shown here; a failure only produces a toast.
	 */
	private void getDataByNet(String id) {
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");

		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", id);
		RequstClient.get(new BaseApplication().getUri("/Topic/topic_detail"), param,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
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
						showShortToast(R.string.network_not_well);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	private void parseDataOrHandler(final String getResult) {
		// Gson parsing runs on a new thread, and the UI is only touched once handler receives the
		// result code.
		new Thread(new Runnable() {
			@Override
			public void run() {
				zdetailResult = parseData(getResult);
				if (zdetailResult != null) {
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
	 * Returns null when Gson throws, which parseDataOrHandler reports as NOT_DATA.
	 */
	private ZdetailOtherResult parseData(String getResult) {
		ZdetailOtherResult zdetailResult = null;
		try {
			Gson gson = new Gson();
			zdetailResult = gson.fromJson(getResult, ZdetailOtherResult.class);
		} catch (Exception e) {
			Log.e("ZDetailActivity", "result is not parse!!");
		}
		return zdetailResult;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case  R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case	R.id.registerbut_navigation1:
			// Opening the share panel waits for loaded data, because shareUmeng is only called in
			// GET_DATA.
			if (zdetailData != null) {
				mController.openShare(this, false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back behaves like the title button: finish with the right-slide transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages so the handler does not update views after the activity is
		// destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
