package com.example.qebb.usercenter.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.FamilyListAdapter;
import com.example.qebb.usercenter.bean.family.FimalyData;
import com.example.qebb.usercenter.bean.family.FimalyResult;
import com.example.qebb.usercenter.bean.family.UpDataGetResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.List;

/**
 * 亲友列表（FansActivity 的第三页）：自己的列表可长按删除、点击修改备注名
 */
@SuppressLint("HandlerLeak")
public class FriendFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	/** 菜单分组，区别于同一界面其他页的菜单 */
	private static final int MENU_GROUP = 3;
	private static final int ITEM_DELETE = 1;
	private static final int ITEM_CANCEL = 2;

	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	private final int GET_MORE_DATA = 4;

	private String uid;
	private boolean isOwn;
	private int page = 1;
	private TextView textView_ts;
	private PullableListView choice_xListView;
	private PullToRefreshLayout pullToRefreshLayout;
	private FamilyListAdapter adapter;
	private List<FimalyData> data;
	private FimalyResult fimalyResult;
	private Dialog dialog;

	public FriendFragment() {
	}

	public FriendFragment(String uid) {
		this.uid = uid;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mContext == null) {
				return;
			}
			switch (msg.what) {
			case GET_DATA:
				data = fimalyResult.getData();
				if (data != null && data.size() > 0) {
					textView_ts.setVisibility(View.GONE);
					adapter = new FamilyListAdapter(data, mContext, mActivity, uid);
					choice_xListView.setAdapter(adapter);
				} else {
					textView_ts.setVisibility(View.VISIBLE);
					choice_xListView.setAdapter(null);
				}
				onload();
				break;
			case GET_MORE_DATA:
				List<FimalyData> more = fimalyResult.getData();
				if (more != null && more.size() > 0 && data != null && adapter != null) {
					data.addAll(more);
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				} else {
					page--;
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			case OTHER_MESSAGE:
				if ("4004".equals(fimalyResult.getCode())) {
					openActivity(loginActivity.class);
					transitionLeft();
				} else {
					showShortToast(fimalyResult.getMessage() + "");
				}
				onload();
				break;
			case NOT_DATA:
				showShortToast("结果不能解析");
				onload();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_fans_layout, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mActivity = getActivity();
		if (mContext != null) {
			findViewById();
			initView();
		}
	}

	@Override
	protected void findViewById() {
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		textView_ts = (TextView) findViewById(R.id.textView_ts);
		choice_xListView = (PullableListView) findViewById(R.id.choice_xListView);
		String myUid = PreferenceUtil.getInstance(mContext).getString("user_id", "");
		isOwn = myUid.equals(uid);
		textView_ts.setText(isOwn ? R.string.friend_no_say : R.string.friend_none);
	}

	@Override
	protected void initView() {
		if (isOwn) {
			choice_xListView.setOnItemClickListener(this);
			registerForContextMenu(choice_xListView);
		}
		page = 1;
		getDataByNet(page);
	}

	/** 获取亲友列表 */
	private void getDataByNet(final int pageNum) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		RequestParams param = new RequestParams();
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		param.put("uid", uid);
		param.put("page", pageNum + "");
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_user_relative"), param,
				new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						parseDataOrHandler(getResult, pageNum == 1 ? GET_DATA : GET_MORE_DATA);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						if (pageNum > 1) {
							page--;
						}
						showShortToast(R.string.network_not_well);
						onload();
					}
				}));
	}

	private void parseDataOrHandler(final String result, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FimalyResult parsed = null;
				try {
					parsed = new Gson().fromJson(result, FimalyResult.class);
				} catch (Exception e) {
					Log.e("FriendFragment", "result is not parse");
				}
				fimalyResult = parsed;
				if (parsed == null) {
					handler.sendEmptyMessage(NOT_DATA);
				} else if ("1".equals(parsed.getCode())) {
					handler.sendEmptyMessage(what);
				} else {
					handler.sendEmptyMessage(OTHER_MESSAGE);
				}
			}
		}).start();
	}

	private void onload() {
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
		page = 1;
		getDataByNet(page);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		getDataByNet(page);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("操作");
		menu.add(MENU_GROUP, ITEM_DELETE, 0, getString(R.string.delete));
		menu.add(MENU_GROUP, ITEM_CANCEL, 0, getString(R.string.cancel));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() != MENU_GROUP) {
			return super.onContextItemSelected(item);
		}
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == ITEM_DELETE && menuInfo != null && data != null
				&& menuInfo.position < data.size()) {
			deleteFimally(data.get(menuInfo.position));
		}
		return true;
	}

	/** 删除亲友关系 */
	private void deleteFimally(final FimalyData fimalyData) {
		dialog = MyDialog.showProgressBarDialog(mContext);
		dialog.show();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		RequestParams param = new RequestParams();
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		param.put("id", fimalyData.getRela_id());
		RequstClient.post(new BaseApplication().getUri("/Invite/cancel_relative"), param,
				new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try {
							JSONObject jsonObject = new JSONObject(getResult);
							String code = jsonObject.optString("code");
							if ("1".equals(code)) {
								data.remove(fimalyData);
								adapter.setData(data);
								adapter.notifyDataSetChanged();
								if (data.size() == 0) {
									textView_ts.setVisibility(View.VISIBLE);
								}
							} else if ("4004".equals(code)) {
								openActivity(loginActivity.class);
								transitionLeft();
							} else {
								showShortToast(jsonObject.optString("message"));
							}
						} catch (Exception e) {
							Log.e("FriendFragment", "result is not parse");
						}
						onload();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShortToast(R.string.network_not_well);
						onload();
					}
				}));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (data == null || position < 0 || position >= data.size()) {
			return;
		}
		showEditDialog(data.get(position));
	}

	/** 修改亲友备注名 */
	private void showEditDialog(final FimalyData fd) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.edit_dialog, null);
		final EditText editText = (EditText) view.findViewById(R.id.ed_nickname_dialog);
		editText.setText(fd.getTo_nickname());
		editText.setHint(R.string.fimally_edit_hint);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == 16) {
					showShortToast("您最多只能输入16个字");
				}
			}
		});
		Dialog editDialog = MyDialog.initDialog(mContext, getResources().getString(R.string.update_fimally_name),
				view, "确定", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						upDataByNet(editText.getText().toString(), fd);
					}
				}, null);
		if (!editDialog.isShowing()) {
			editDialog.show();
		}
	}

	private void upDataByNet(final String setName, final FimalyData fd) {
		dialog = MyDialog.showProgressBarDialog(mContext);
		dialog.show();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		RequestParams param = new RequestParams();
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		param.put("uid", fd.getId());
		param.put("remark", setName);
		RequstClient.get(new BaseApplication().getUri("/UserCenter/editRemark"), param,
				new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						UpDataGetResult result = null;
						try {
							result = new Gson().fromJson(getResult, UpDataGetResult.class);
						} catch (Exception e) {
							Log.e("FriendFragment", "result is not parse");
						}
						if (result != null) {
							if ("1".equals(result.getCode())) {
								fd.setTo_nickname("".equals(setName)
										? getResources().getString(R.string.friend_name) : setName);
								adapter.notifyDataSetChanged();
							} else if ("4004".equals(result.getCode())) {
								openActivity(loginActivity.class);
								transitionLeft();
							}
							showShortToast(result.getMessage() + "");
						}
						onload();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShortToast(R.string.network_not_well);
						onload();
					}
				}));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
