/*
 * Shows the signed-in user's comment messages from the server, with pull-to-refresh, paged
 * load-more, long-press deletion and tap-through to the item each comment refers to. Every request
 * sends the OAuth token and secret read from PreferenceUtil through RequstClient. List responses
 * are parsed with Gson on a worker thread and handed to the main-thread handler, which replaces or
 * extends `datas` and the adapter. Load-more sends the id of the last listed comment as since_id.
 * The code "4004" opens the login screen, and each list response path ends in onload, which stops
 * the pull animation and closes the progress dialog.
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
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.ImageCommentActivity;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.CommentListAdapter;
import com.example.qebb.usercenter.bean.comment.ComData;
import com.example.qebb.usercenter.bean.comment.CommentListResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CommentMessageActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
	/**
	 * Rows shown by the list; null until the first page arrives. It is replaced by GET_DATA,
	 * extended by MORE_DATA and shrunk by a delete, and list positions index straight into it, so
	 * it must stay in step with the adapter.
	 */
	private List<ComData> datas;
	private Context context;
	/**
	 * Shared progress dialog; set to null after dismissal so later checks skip it.
	 */
	private Dialog dialog;
	/**
	 * Null until the user first pulls, so the finish calls in onload are skipped for the first
	 * load started from findViewById.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView xlistview_ambitus;
	private LinearLayout linear_top_ok;
	private Button leftButton, rightButton;
	private CommentListAdapter adapter;
	/**
	 * Message codes sent from the parse threads to the handler, which then takes the parsed
	 * result from the message.
	 */
	private final int GET_DATA = 1;
	private final int NOT_DATA = 2;
	private final int OTHER_MESSAGE = 3;
	private final int MORE_DATA = 4;
	/**
	 * Last result taken from a handler message; NOT_DATA messages carry no object, so it becomes
	 * null then.
	 */
	private CommentListResult commentListResult;
	private List<ComData> moreDatas;
	private ImageView image_default;
	/**
	 * Context menu item ids; only ITEM1 is acted on, and choosing ITEM2 just closes the menu.
	 */
	private static final int ITEM1 = Menu.FIRST;
	private static final int ITEM2 = Menu.FIRST + 1;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CommentMessageActivity.this;
		setContentView(R.layout.activity_ambitus);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		PullToRefreshLayout layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		layout.setOnRefreshListener(this);
		xlistview_ambitus = (PullableListView) findViewById(R.id.xlistview_ambitus);
		linear_top_ok = (LinearLayout) findViewById(R.id.linear_top_ok);
		linear_top_ok.setVisibility(View.VISIBLE);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		image_default = (ImageView) findViewById(R.id.image_default);
		ImageDownLoader.showDrawableImage("drawable://2130837550",
				image_default, context);
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.comment_str);
		registerForContextMenu(xlistview_ambitus);
		// The first load starts before initView attaches the click listeners and while
		// pullToRefreshLayout is still null.
		getDataByNet();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		menu.add(0, ITEM1, 0, "删除");
		menu.add(0, ITEM2, 0, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The list view row index is used directly as an index into datas.
		position = info.position;
		switch (item.getItemId()) {
		case ITEM1:
			deleteCommentByNet(datas.get(position).getId(), position);
			break;
		}
		return true;
	}

	/**
	 * Deletes one comment on the server. On success, the comment captured when the request
	 * started is removed locally if it is still listed.
	 */
	private void deleteCommentByNet(String id, final int position) {
		// remove(Object) later matches by equals, so if datas was replaced by a refresh in the
		// meantime, whether this row is still found depends on how ComData compares.
		final ComData target = datas.get(position);
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token",
				"");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", id);
		// A fresh BaseApplication is built only to turn the path into a full URL.
		BaseApplication baseApplication = new BaseApplication();
		String url = baseApplication.getUri("/Trends/del_com_message");
		RequstClient.get(
				url,
				param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try {
							JSONObject jsonObject = new JSONObject(getResult);
							// getString throws JSONException when a key is absent, which skips
							// every branch below; the dialog is still closed after the catch.
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if ("1".equals(code)) {
								if (datas != null && datas.remove(target)) {
									adapter.setData(datas);
									adapter.notifyDataSetChanged();
								}
							} else if ("4004".equals(code)) {
								openActivity(loginActivity.class);
								transitionLeft();
							} else {
								showShortToast(message + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the try/catch so the dialog closes even when the reply
						// cannot be read.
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

	/**
	 * Requests the first page, with no since_id, and shows a new progress dialog that replaces the
	 * field. The reply goes to parseDataOrHandler.
	 */
	private void getDataByNet() {
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token",
				"");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		BaseApplication baseApplication = new BaseApplication();
		String url = baseApplication.getUri("/Trends/get_com_list");
		RequstClient.get(
				url,
				param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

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
						onload();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));
	}

	/**
	 * No dialog here; the pull layout shows progress, and onload ends it when the reply is
	 * handled.
	 */
	private void getMoreDataByNet(String since_id) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token",
				"");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("since_id", since_id);
		BaseApplication baseApplication = new BaseApplication();
		String url = baseApplication.getUri("/Trends/get_com_list");
		RequstClient.get(
				url,
				param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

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
					}

				}));
	}

	/**
	 * Parses off the main thread and hands the result to the handler through the message, so
	 * views are touched only on the main thread.
	 */
	private void parseDataOrHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This local shadows the field; the field is only set inside the handler.
				CommentListResult commentListResult = parseData(getResult);
				if (commentListResult != null) {
					if ("1".equals(commentListResult.getCode())) {
						handler.obtainMessage(GET_DATA, commentListResult).sendToTarget();
					} else if ("4004".equals(commentListResult.getCode())) {
						// The handler was created on the main thread with the activity, so the
						// posted runnable runs there and may open screens.
						handler.post(new Runnable() {
							@Override
							public void run() {
								onload();
								openActivity(loginActivity.class);
								transitionLeft();
							}
						});
					} else {
						handler.obtainMessage(OTHER_MESSAGE, commentListResult).sendToTarget();
					}
				} else {
					// Reached when Gson threw or found nothing to build, for example an empty
					// reply.
					handler.sendEmptyMessage(NOT_DATA);
				}
			}

		}).start();

	}

	/**
	 * Same flow as parseDataOrHandler, but success sends MORE_DATA so the handler appends instead
	 * of replacing.
	 */
	private void parseMoreDataOrHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommentListResult commentListResult = parseData(getResult);
				if (commentListResult != null) {
					if ("1".equals(commentListResult.getCode())) {
						handler.obtainMessage(MORE_DATA, commentListResult).sendToTarget();
					} else if ("4004".equals(commentListResult.getCode())) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								onload();
								openActivity(loginActivity.class);
								transitionLeft();
							}
						});
					} else {
						handler.obtainMessage(OTHER_MESSAGE, commentListResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}

		}).start();

	}

	/**
	 * Any exception is swallowed and null returned; callers turn null into NOT_DATA.
	 */
	private CommentListResult parseData(String getResult) {
		CommentListResult commentListResult = null;
		try {
			Gson gson = new Gson();
			commentListResult = gson.fromJson(getResult,
					CommentListResult.class);
		} catch (Exception e) {
		}
		return commentListResult;
	}

	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		xlistview_ambitus.setOnItemClickListener(listener);
	}

	/**
	 * Ends both the refresh and the load-more animation whatever gesture started the request, and
	 * closes the dialog. The null checks let it run more than once.
	 */
	private void onload() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout
					.refreshFinish(0);
			pullToRefreshLayout
					.loadmoreFinish(0);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Kept so onload can stop this layout's animation once the reply is handled.
		this.pullToRefreshLayout = pullToRefreshLayout;
		getDataByNet();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// With no rows there is no last id to page from, so the spinner is simply stopped.
		if (datas != null && datas.size() > 0) {
			String since_id = datas.get(datas.size() - 1).getId();
			getMoreDataByNet(since_id);
		} else {
			onload();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is null for NOT_DATA, and that case never reads the field.
			commentListResult = (CommentListResult) msg.obj;
			switch (msg.what) {
			case GET_DATA:
				// Replaces the list and builds a new adapter. An empty or missing page clears the
				// list and shows the placeholder image instead.
				datas = commentListResult.getData();
				if (datas != null && datas.size() > 0) {
					image_default.setVisibility(View.GONE);
					adapter = new CommentListAdapter(context, datas,
							CommentMessageActivity.this);
					xlistview_ambitus.setAdapter(adapter);
				} else {
					xlistview_ambitus.setAdapter(null);
					image_default.setVisibility(View.VISIBLE);
				}
				onload();
				break;

			case NOT_DATA:
				showShortToast("result is not parse");
				onload();
				break;
			case OTHER_MESSAGE:
				showShortToast("" + commentListResult.getMessage());
				onload();
				break;
			case MORE_DATA:
				// Relies on datas and adapter from an earlier GET_DATA; onLoadMore asks only when
				// datas is non-empty, and a non-empty page always builds the adapter.
				moreDatas = commentListResult.getData();
				if (moreDatas != null && moreDatas.size() > 0) {
					// Example: 10 rows plus a page of 5 gives 15 rows, and the adapter is told to
					// redraw.
					datas.addAll(moreDatas);
					adapter.setData(datas);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			default:
				break;
			}

		}
	};
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// ctype "1" opens DetailsActivity with new_tiaozhuan_id as since_id; "2" opens
			// ImageCommentActivity with tiaozhuan_id, the cover path and the title; any other
			// value does nothing.
			ComData data = datas.get(position);
			if ("1".equals(data.getCtype())) {
				Bundle bun = new Bundle();
				bun.putString("since_id", data.getNew_tiaozhuan_id());
				openActivity(DetailsActivity.class, bun);
			} else if ("2".equals(data.getCtype())) {
				Bundle bun = new Bundle();
				bun.putString("imgId", data.getTiaozhuan_id());
				bun.putString("bitmap", data.getCover().getLpicpath());
				bun.putString("title", data.getNotes_title());
				bun.putInt("comm", 1);
				openActivity(ImageCommentActivity.class, bun);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			this.finish();
			transitionRight();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the screen with the right-side transition, and super still gets the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops pending messages and runnables so none touch views after the activity is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
