/*
 * Shows the family list of the user named by the "uid" intent extra, fetched page by page from the
 * server, and lets the user stored under "user_id" in preferences delete or rename entries when
 * the list is their own. Each network reply arrives in a LoadDatahandler callback. List replies
 * are parsed with Gson on a background thread and passed to the Handler, which builds or extends
 * the adapter and then calls onLoad to stop the pull-to-refresh spinners and close the progress
 * dialog. The page counter is raised before a load-more request and lowered again when that
 * request or its parsing fails, while refreshes and restarts reset it to 1. The fetch, delete and
 * rename requests share one dialog field, and a local SQLite table records whether the guide image
 * was already shown.
 */
package com.example.qebb.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.InvitationActivity;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.FamilyListAdapter;
import com.example.qebb.usercenter.bean.family.FimalyData;
import com.example.qebb.usercenter.bean.family.FimalyResult;
import com.example.qebb.usercenter.bean.family.UpDataGetResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullToRefreshLayout.OnRefreshListener;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲情
 * 
 */
public class FamilyListActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener ,OnItemClickListener{
	/**
	 * Context menu item ids: ITEM1 deletes the long-pressed row and ITEM2 only closes the menu.
	 */
	private static final int ITEM1 = Menu.FIRST;
	private static final int ITEM2 = Menu.FIRST + 1;
	/**
	 * Adapter position of the row last long-pressed, set in onContextItemSelected.
	 */
	private int position;
	private Context context;
	private PullableListView familyListView;
	private Button registerbut_navigation;
	private Button tv_cancel_navigation;
	private FamilyListAdapter familyListAdapter;
	/**
	 * Id whose list is shown, read from the "uid" extra. It stays null when the extras are
	 * missing, and then it never equals suid, so the screen acts as another user's list.
	 */
	private String uid;
	private ImageView textView_ts,image_my4,registerbut_navigation1;
	 private Dialog dialog;
	private Intent intent;
	/**
	 * Rows behind the adapter: GET_DATA replaces the list, GET_MORE_DATA appends to it and a
	 * successful delete removes from it.
	 */
	private List<FimalyData> data;
	/**
	 * Id from preferences "user_id", compared with uid to decide whether the add, delete and
	 * rename actions are offered.
	 */
	private String suid;
	/**
	 * Runs on the main thread and receives the results of the parse threads. fimalyResult is
	 * overwritten by msg.obj on every message, so NOT_DATA, which is sent without an object,
	 * leaves it null.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			fimalyResult = (FimalyResult) msg.obj;
			switch (msg.what) {
			// A first page with rows gets a new adapter. An empty or missing list shows the
			// textView_ts image and detaches the adapter.
			case GET_DATA:
				data = fimalyResult.getData();
				if (null != data && data.size() > 0) {
					textView_ts.setVisibility(View.GONE);
					familyListView.setVisibility(View.VISIBLE);
					familyListAdapter = new FamilyListAdapter(data, context,FamilyListActivity.this,uid);
					familyListView.setAdapter(familyListAdapter);
				} else {
					textView_ts.setVisibility(View.VISIBLE);
					familyListView.setAdapter(null);
				}
				onLoad();
				break;
			// The server answered with a code other than "1", and its message is shown.
			case OTHER_MESSAGE:
				showShortToast(fimalyResult.getMessage());
				onLoad();
				break;
			case NOT_DATA:
				showShortToast("结果不能解析 ！！");
				onLoad();
				break;
			case GET_MORE_DATA:
				// Appends to the list built by GET_DATA, or builds the list when no first page
				// rows were loaded; an empty page only shows the no-more toast.
				moreData = fimalyResult.getData();
				if (null != moreData && moreData.size() > 0) {
					if (null == data || data.isEmpty()) {
						data = moreData;
						textView_ts.setVisibility(View.GONE);
						familyListView.setVisibility(View.VISIBLE);
						familyListAdapter = new FamilyListAdapter(data, context,FamilyListActivity.this,uid);
						familyListView.setAdapter(familyListAdapter);
					} else {
						data.addAll(moreData);
						familyListAdapter.setData(data);
						familyListAdapter.notifyDataSetChanged();
					}
				} else {
					showShortToast(R.string.no_more);
				}
				onLoad();
				break;
			}
		};
	};
	/**
	 * Message kinds for handler. They are declared after it, but they are read only when a message
	 * arrives, and by then they are set.
	 */
	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	private final int GET_MORE_DATA = 4;
	private FimalyResult fimalyResult;
	private PullToRefreshLayout pullToRefreshLayout;
	private List<FimalyData> moreData;
	/**
	 * Number of the last page requested. onLoadMore raises it before sending, and a failed
	 * load-more lowers it again.
	 */
	private int page =1;
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	/**
	 * Left open after findViewById reads it and closed in onStop.
	 */
	private Cursor cursor;
	/**
	 * Holds column 1 of the last row of fimally_bbqn. The value "next" hides the guide image.
	 */
	private String isEnter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_list);
		context = this;
		findViewById();
		initView();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Each time the activity comes back from being stopped, the list is fetched again starting
		// at page 1.
		page = 1;
		getDataByNet();
	}
	
	
	@Override
	/** 加载控件ID */
	protected void findViewById() {
		// This local shadows the pullToRefreshLayout field. The field stays null until the first
		// pull, and onLoad checks for that null.
		PullToRefreshLayout 	pullToRefreshLayout =	(PullToRefreshLayout)findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
			// A missing extras bundle throws here and the exception is ignored, so uid stays null.
			try {
				intent = this.getIntent();
				uid = intent.getExtras().getString("uid");
			} catch (Exception e) {
			}
			PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
			suid= preferenceUtil.getString("user_id", "");
			familyListView = (PullableListView) findViewById(R.id.familyListView);
			registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
			tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
			textView_ts = (ImageView) findViewById(R.id.textView_ts);
			ImageDownLoader.showDrawableImage("drawable://2130837549", textView_ts, context);
			registerbut_navigation.setVisibility(View.GONE);
			registerbut_navigation1 = (ImageView) findViewById(R.id.registerbut_navigation1);
			image_my4 = (ImageView) findViewById(R.id.image_my4);
			ImageDownLoader.showDrawableImage("drawable://2130837761", image_my4, context);
			mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
			
			String sql = "select * from fimally_bbqn";
	    	cursor = mySQLiteOpenHelper.selectCursor(sql,new String[]{});
	    	// Each row overwrites isEnter, so only the last row counts. With no rows isEnter stays
	    	// null and the guide image is shown.
	    	while (cursor.moveToNext()) {
				isEnter = cursor.getString(1);
			}
	    	Log.d("TAG", "isEnter  :"+isEnter);
	    	if("next".equals(isEnter)){
	    		image_my4.setVisibility(View.GONE);
	    	}else{
	    		image_my4.setVisibility(View.VISIBLE);
	    		// Storing "next" makes the guide image appear only on the first visit to the user's own list.
	    		if(suid.equals(uid)){
	    			ContentValues cv = new ContentValues();
	  				cv.put("index_id", "next");
	  				mySQLiteOpenHelper.insertData(cv,"fimally_bbqn");
	    		}
	    	}
			// Tapping the guide image hides it for this visit only. The stored flag was already
			// written when the image first appeared.
			image_my4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					image_my4.setVisibility(View.GONE);
				}
			});
			// On the user's own list the add button is shown and long-press opens the delete menu.
			// Otherwise the guide image and the add button are hidden.
			if(suid.equals(uid)){
				registerbut_navigation1.setVisibility(View.VISIBLE);
				registerbut_navigation1.setImageResource(R.drawable.user_add);
				registerForContextMenu(familyListView);
			}else{
				image_my4.setVisibility(View.GONE);
				registerbut_navigation1.setVisibility(View.GONE);
			}
			tv_cancel_navigation.setText(R.string.friend_string);

	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		menu.add(0, ITEM1, 0, "删除");
		menu.add(0, ITEM2, 0, "取消");
	}
	/**
	 * Returns true for both items, so the event is consumed. ITEM1 looks up the row in data by the
	 * menu's adapter position, so data must be the list the adapter shows.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The delete callback removes the chosen row itself when the reply arrives, so a reload in
		// between cannot make it remove another row.
		position = menuInfo.position;
		switch (item.getItemId()) {
		case ITEM1:
			FimalyData  fimalyData = data.get(position);
			deleteFimally(fimalyData);
			break;
		case ITEM2:
			break;
		}
		return true;
	}
	/**
	 * 删除某一个亲人
	 * @param fimalyData
	 */
	private void deleteFimally(final FimalyData fimalyData) {
		// The progress dialog replaces whatever dialog the shared field held before.
		dialog =MyDialog.showProgressBarDialog(context);
		dialog.show();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// The server identifies the relation by rela_id, not by the relative's user id.
		param.put("id", fimalyData.getRela_id());

		RequstClient.post(new BaseApplication().getUri("/Invite/cancel_relative"), param,
				new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try {
							JSONObject jsonObject = new JSONObject(getResult);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// For code "1" the row is removed by object match, so nothing changes
							// if a refresh already replaced it. Code "4004" opens the login
							// screen, and any other code shows the server message as a toast.
							if("1".equals(code)){
								if(data!=null&&data.remove(fimalyData)){
									familyListAdapter.setData(data);
									familyListAdapter.notifyDataSetChanged();
								}
							}else if("4004".equals(code)) {
								//调转至登录页
								openActivity(loginActivity.class);
								transitionLeft();
							} else {
								showShortToast(message+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A reply without "code" or "message" throws, and the catch falls through
						// to here, so the dialog still closes.
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
							dialog = null;
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// On network failure the list is left unchanged; only the toast appears
						// and the dialog closes.
						showShortToast(R.string.network_not_well);
						if(dialog!=null&&dialog.isShowing()){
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
	@Override
	/** 处理逻辑 */
	protected void initView() {
		tv_cancel_navigation.setOnClickListener(this);
		familyListView.setOnItemClickListener(this);
		registerbut_navigation1.setOnClickListener(this);
		String suid = PreferenceUtil.getInstance(context)
				.getString("user_id", "");
		// Tapping an item opens the rename dialog only on the user's own list. The listener is
		// removed for anyone else. suid is read again into a local here.
		if(!suid.equals(uid)){
			familyListView.setOnItemClickListener(null);
		}
		// First fetch. Its reply goes down the GET_DATA path.
		getDataByNet();
	}

	/**
	 * 访问网络 获取亲情列表的数据 
	 */
	private void getDataByNet() {
		dialog =MyDialog.showProgressBarDialog(context);
		dialog.show();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("uid", uid);
		// Always asks for page 1, whatever the page field holds. Later pages go through
		// getMoreDataByNet.
		param.put("page", "1");
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_user_relative"), param,new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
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
						// onLoad also closes the progress dialog shown above.
						onLoad();
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));

	}

	private void parseDataOrHandler(final String getResult) {
		// Parsing runs off the main thread. The results travel by message, so views are changed
		// only inside handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FimalyResult fimalyResult = parseData(getResult);
				// 解析结果不为空
				if (fimalyResult != null) {
					// Code "1" sends GET_DATA and any other code sends OTHER_MESSAGE. A parse
					// failure, which returns null, sends NOT_DATA.
					if ("1".equals(fimalyResult.getCode())) {
						handler.obtainMessage(GET_DATA, fimalyResult).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, fimalyResult).sendToTarget();
					}
					// 解析结果为空
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	private void parseMoreDataOrHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FimalyResult fimalyResult = parseData(getResult);
				// 解析结果不为空
				if (fimalyResult != null) {
					if ("1".equals(fimalyResult.getCode())) {
						handler.obtainMessage(GET_MORE_DATA, fimalyResult).sendToTarget();
					} else {
						// The decrement is posted to handler, so page changes on the main thread
						// like in onLoadMore. It is queued before OTHER_MESSAGE. Example: page 2
						// is rejected, page drops back to 1, and the next pull asks for page 2
						// again.
						handler.post(new Runnable() {
							@Override
							public void run() {
								page--;
							}
						});
						handler.obtainMessage(OTHER_MESSAGE, fimalyResult).sendToTarget();
					}
					// 解析结果为空
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							page--;
						}
					});
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	/**
	 * 解析亲情的数据
	 * 
	 * @param getResult
	 * @return
	 */
	private FimalyResult parseData(String getResult) {
		// Returns null when Gson throws. Both callers turn null into NOT_DATA.
		FimalyResult fimalyResult = null;
		try {
			Gson gson = new Gson();
			fimalyResult = gson.fromJson(getResult, FimalyResult.class);
		}catch (Exception e) {
			Log.e("FimalyListActivity", "result is not parse");
		}
		return fimalyResult;
	}

	@Override
	/** 监听事件 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The navigation back button finishes with the right-hand transition, the same as the back
		// key in onKeyUp.
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.registerbut_navigation1:
			openActivity(InvitationActivity.class);
			transitionLeft();
			break;
		}
	}
	private void onLoad() {
		// The field is null until the user pulls, and before that only the dialog is closed. Both
		// finish calls are made because the caller does not track whether a refresh or a load-more
		// was running.
		if(pullToRefreshLayout!=null){
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * 请求更多的数据
	 */
	private void getMoreDataByNet(int pageInt) {
		// No progress dialog is shown here. The pull layout's own spinner shows the load, and
		// onLoad ends it.
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("uid", uid);
		param.put("page", pageInt+"");
		// 访问后台 接口
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_user_relative"), param,
				new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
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
						// Undoes the raise from onLoadMore, so the same page is requested next
						// time.
						page--;
						onLoad();
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is used directly as the index into data in showMyDialog.
		showMyDialog(arg2);
	}

	/**
	 * 修改关联人 
	 * @param position
	 */
	public void showMyDialog(final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog,
				null);
		final EditText editText = (EditText) view.findViewById(R.id.ed_nickname_dialog);
		// The watcher is attached before setText, so pre-filling a 16-character nickname already
		// shows the limit toast.
		editText.addTextChangedListener(watcher);
		editText.setText(data.get(position) .getTo_nickname());
		editText.setHint(R.string.fimally_edit_hint);
		// This local shadows the dialog field, so it is not confused with the progress dialog that
		// upDataByNet stores there.
		Dialog dialog = MyDialog.initDialog(context, getResources().getString(
				R.string.update_fimally_name), view, "确定",
				"取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// fimalyResult is the object of the last handled message. After NOT_DATA
						// it is null and confirming does nothing. currData takes data as it is at
						// the moment of confirming.
						if (fimalyResult != null) {
							List<FimalyData> currData = data;
							FimalyData fd = currData.get(position);
							String setName = editText.getText().toString();
							upDataByNet(setName, fd,currData);
						}

					}
				}, null);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}
	//访问网络更改用户的名称
	private void upDataByNet(final String setName, final FimalyData fd, final List<FimalyData> currData) {
		dialog =MyDialog.showProgressBarDialog(context);
		dialog.show();
		RequestParams param = new RequestParams();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// "uid" carries the row's getId and "remark" carries the typed text. Empty text is sent as
		// it is.
		param.put("uid", fd.getId());
		param.put("remark",setName);
		RequstClient.get(new BaseApplication().getUri("/UserCenter/editRemark"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				UpDataGetResult upDataGetResult = parseRemarkName(getResult);
				if(null != upDataGetResult){
					showShortToast(upDataGetResult.getMessage());
					if("1".equals(upDataGetResult.getCode())){
						// On success an empty name falls back to the friend_name string. A code
						// other than "1" also writes that default into fd but does not notify the
						// adapter, so it shows only on the next redraw.
						if(null == setName||"".equals(setName)){
							fd.setTo_nickname(getResources().getString(R.string.friend_name));
						}else{
							fd.setTo_nickname(setName);
						}
						familyListAdapter.setData(currData);
						familyListAdapter.notifyDataSetChanged();
					}else{
						fd.setTo_nickname(getResources().getString(R.string.friend_name));
					}
				}
				// Closed but not set to null. The next request's dialog replaces it.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShortToast(R.string.network_not_well);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	
	/**
	 * Shows a warning when the text length is exactly 16 and does not block input itself.
	 * onTextChanged runs before afterTextChanged, so temp is already set there.
	 */
	TextWatcher watcher = new TextWatcher() {
		
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(temp.length() == 16){
				showShortToast("您最多只能输入16个字");
			}
		}
	};
	//解析 更改的结果
	private UpDataGetResult parseRemarkName(String getResult) {
		// Returns null when parsing fails, and upDataByNet then only closes the dialog.
		UpDataGetResult upDataGetResult = null;
		try {
			Gson gson = new Gson();
			upDataGetResult = gson.fromJson(getResult, UpDataGetResult.class);
		} catch (Exception e) {
			Log.e("FamilyListActivity", e.getMessage());
		}
		return upDataGetResult;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key is handled here, and super is still called for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onRefresh( PullToRefreshLayout pullToRefreshLayout) {
		// Keeps the layout so onLoad can end its spinner. Resetting page means a later load-more
		// asks for page 2.
		this.pullToRefreshLayout = pullToRefreshLayout;
		page = 1;
		getDataByNet();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Example: after the first page page is 1, so pulling up sends a request for page 2.
		page++;
		getMoreDataByNet(page);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the cursor opened in findViewById. onCreate does not run on restart, so the
		// cursor is not reopened.
		if(cursor!=null){
			cursor.close();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued messages and pending page-- runnables so none of them run after
		// destruction. A parse thread that finishes later can still post.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
	}
}
