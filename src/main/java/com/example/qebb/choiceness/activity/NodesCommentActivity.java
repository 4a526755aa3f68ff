/*
 * Shows the comments on one note, whose id comes in as the "node_id" intent extra, and lets the
 * user post a comment or a reply. findViewById loads the first page through getCommentNode,
 * onLoadMore fetches later pages through getMoreCommentNode using the id of the last loaded
 * comment, and the send button posts through commentNode. Every network reply is parsed with Gson
 * on a new thread and sent to the handler as a message, where the shared commentList and adapter
 * are updated on the main thread. Reply mode is a flag kept by the adapter (isFboo), which
 * sending, closing and the back key clear.
 */
package com.example.qebb.choiceness.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.adapter.CommentAdapter;
import com.example.qebb.choiceness.bean.detailbeen.CommentList;
import com.example.qebb.choiceness.bean.detailbeen.CommentResult;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

/**
 * 精选界面的现状详情评论界面
 */
@SuppressLint("HandlerLeak")
public class NodesCommentActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener
{

	/**
	 * Set to the activity in onCreate before findViewById runs, because findViewById already uses
	 * it for PreferenceUtil and the progress dialog of the first request.
	 */
	private Context context;
	/**
	 * Stays null until the first onRefresh or onLoadMore callback stores it; until then onload
	 * skips finishing the pull views.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	private RelativeLayout relative_show;
	/**
	 * commentList is the list the adapter shows: pages are appended at its end and a newly posted
	 * comment is put at its front; moreCommentList holds the latest page only.
	 */
	private LinkedList<CommentList> commentList, moreCommentList;
	/**
	 * page_id is the id of the last comment in commentList, sent as since_id when loading more.
	 */
	private String node_id, page_id;
	private EditText edittext_nodes_comments; // 评论内容的编辑框(控件)
	private PullableListView listView_nodes_info;
	private Button button_nodes_comments; // 编辑现状（发表）评论
	private CommentAdapter adapter;
	/**
	 * Last parsed list reply; written by the background parsing threads and by the handler.
	 */
	private CommentResult commentResult;
	/**
	 * These values are the Message.what codes that choose a branch in handleMessage.
	 */
	private final int GET_COMMENT_LIST = 1001;
	private final int OTHER_METHOD = 2001;
	private final int PARSE_ERROR = 4001;
	private final int RETURN_GET_DATA = 5001;
	private final int GET_MORE_COMMENT_LIST = 6001;
	private final int NOT_LOGIN = 4004;
	private PreferenceUtil preferenceUtil;
	/**
	 * One progress dialog reference shared by the first load and by posting; each of these
	 * requests replaces it.
	 */
	private Dialog dialog;
	private Button tv_cancel_navigation;
	private CommentList commentObject;
	/**
	 * The user being replied to, or an empty string for a plain comment; it keeps its previous
	 * value while adapter is null.
	 */
	private String to_uid;

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_nodes_comment);
		// findViewById must run before initView, since initView attaches listeners to the views
		// found there; it also starts the first request.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById()
	{
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		relative_show = (RelativeLayout) findViewById(R.id.relative_show);
		commentList = new LinkedList<CommentList>();
		Intent intent = getIntent();
		// node_id goes out with every request, as "id" when loading and as "notes_id" when
		// posting.
		node_id = intent.getExtras().getString("node_id");
		preferenceUtil = PreferenceUtil.getInstance(context);
		preferenceUtil.saveInt("reflush_flag", 123);
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		tv_cancel_navigation.setText(R.string.user_comment);
		listView_nodes_info = (PullableListView) findViewById(R.id.listView_nodes_info);
		listView_nodes_info.setDown(false);
		edittext_nodes_comments = (EditText) findViewById(R.id.edittext_nodes_comments);
		button_nodes_comments = (Button) findViewById(R.id.button_nodes_comments);
		edittext_nodes_comments.setHint(R.string.comment_hint);
		// The first page is requested only after all views above are found, so replies can be
		// shown in them.
		getCommentNode();
	}

	@Override
	protected void initView()
	{
		button_nodes_comments.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// 输入评论内容的处理
				String commentContent = edittext_nodes_comments.getText().toString();
				// Empty text sends nothing.
				if (!"".equals(commentContent) && (commentContent != null))
				{
					// 评论数据的更新

					if (adapter != null)
					{
						// In reply mode the target uid is taken from the adapter and reply mode is
						// left, so the next send is a plain comment with to_uid "".
						if (adapter.isFboo())
						{
							adapter.setFboo(false);
							to_uid = adapter.getTo_uid();
						}
						else
						{
							to_uid = "";
						}
					}
					commentNode(commentContent, to_uid);
				}
			}
		});

		tv_cancel_navigation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (adapter != null)
				{
					if (adapter.isFboo())
					{
						adapter.setFboo(false);
					}
				}
				// The keyboard is hidden first and finish runs 100 ms later, so the keyboard
				// closes before the leaving transition starts.
				View view = getWindow().peekDecorView();
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						NodesCommentActivity.this.finish();
						NodesCommentActivity.this.transitionRight();
					}
				}, 100L);
			}
		});

		/*------------------------添加软键盘的时候的处理 Begain------------------------------*/
		relative_show.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				// When the soft keyboard opens, relative_show shrinks while the root keeps its
				// height; for example root 1920 and layout 1100 give 820, more than 100, so the
				// keyboard counts as open and in reply mode the hint becomes "回复" plus the
				// nickname; otherwise the default hint returns.
				int heightDiff = relative_show.getRootView().getHeight() - relative_show.getHeight();
				if (heightDiff > 100)
				{
					if (adapter != null)
					{
						if (adapter.isFboo())
						{
							edittext_nodes_comments.setHint("回复" + adapter.getNickName());
						}
					}
				}
				else
				{
					edittext_nodes_comments.setHint(R.string.comment_hint);
				}
			}
		});

	}

	/**
	 * 
	 * @method commentNode 评论内容
	 */
	private void commentNode(String commentContent, String to_uid)
	{
		Log.d("TAG", "" + to_uid);
		// The dialog stays up until onSuccess, onFailure or onFinish dismisses it.
		dialog = MyDialog.showProgressBarDialog(context);
		if (dialog != null && !dialog.isShowing())
		{
			dialog.show();
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("notes_id", node_id);
		param.put("to_uid", to_uid);
		param.put("desn", commentContent);
		param.put("ctype", "1");
		// The full address is built from this path by BaseApplication.getUri.
		String url = new BaseApplication().getUri("/Notesmotion/notes_comment");
		RequstClient.post(url, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler()
		{

			@Override
			public void onStart()
			{
				// 开始链接的时候
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult)
			{
				super.onSuccess(getResult);
				// 返回数据的时候
				if (getResult != null && !"".equals(getResult))
				{
					// 隐藏软键盘
					InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when the server returned a non-empty reply.
					m.hideSoftInputFromWindow(edittext_nodes_comments.getWindowToken(), 0);
					parseNodeReturn(getResult);
				}
				else
				{
					showShortToast(R.string.not_get_data);
				}
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(String error, String message)
			{
				super.onFailure(error, message);
				// 没有返回数据的时候
				showShortToast(R.string.network_not_well);
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFinish()
			{
				// 网络链接完成的时候
				super.onFinish();
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}

		}));

	}

	/**
	 * 
	 * @method parseNodeReturn 解析评论（发表）后的返回的数据
	 */
	private void parseNodeReturn(final String getResult)
	{
		// Parsing runs on a new thread; all view changes are left to the handler, which runs them
		// on the main thread.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The result is kept in a local and passed to the handler as msg.obj, so
				// RETURN_GET_DATA and OTHER_METHOD read this reply and not the shared field.
				final CommentResult postResult = parseCommentResult(getResult);
				if (postResult != null)
				{
					// Code "1" adds the new comment, "4004" opens the login screen, and any other
					// code shows the server message as a toast.
					if ("1".equals(postResult.getCode()))
					{
						handler.sendMessage(handler.obtainMessage(RETURN_GET_DATA, postResult));
					}
					else if ("4004".equals(postResult.getCode()))
					{
						handler.sendEmptyMessage(NOT_LOGIN);
					}
					else
					{
						handler.sendMessage(handler.obtainMessage(OTHER_METHOD, postResult));
					}
				}
				else
				{
					handler.sendEmptyMessage(PARSE_ERROR);
				}
			}
		}).start();
	}

	/**
	 * 
	 * @method getCommentNode 请求评论接口数据
	 */
	private void getCommentNode()
	{
		// Same dialog handling as commentNode: shown now, dismissed by whichever callback ends the
		// request.
		dialog = MyDialog.showProgressBarDialog(context);
		if (dialog != null && !dialog.isShowing())
		{
			dialog.show();
		}
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", node_id);
		// This is the same endpoint getMoreCommentNode uses; the first page is asked for by
		// leaving out since_id.
		String url = new BaseApplication().getUri("/NodeMotion/note_comment");
		RequstClient.post(url, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler()
		{

			@Override
			public void onStart()
			{
				// 开始链接的时候
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult)
			{
				super.onSuccess(getResult);
				// 返回数据的时候
				if (getResult != null && !"".equals(getResult))
				{
					getDataOrReflushList(getResult);
				}
				else
				{
					showShortToast(R.string.not_get_data);
				}
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(String error, String message)
			{
				super.onFailure(error, message);
				// 没有返回数据的时候
				showShortToast(R.string.network_not_well);
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFinish()
			{
				// 网络链接完成的时候
				super.onFinish();
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}

		}));
	}

	/**
	 * 
	 * @method getMoreCommentNode 请求更多评论接口数据
	 */
	private void getMoreCommentNode(String since_id)
	{
		// No progress dialog here; the pull-up view shows progress and onload ends it.
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", node_id);
		// The id of the last loaded comment tells the server where the next page begins.
		param.put("since_id", since_id);
		String url = new BaseApplication().getUri("/NodeMotion/note_comment");
		RequstClient.post(url, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler()
		{

			@Override
			public void onStart()
			{
				// 开始链接的时候
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult)
			{
				super.onSuccess(getResult);
				// 返回数据的时候
				if (getResult != null && !"".equals(getResult))
				{
					getMoreDataOrReflushList(getResult);
				}
				else
				{
					showShortToast(R.string.not_get_data);
				}
			}

			@Override
			public void onFailure(String error, String message)
			{
				super.onFailure(error, message);
				// 没有返回数据的时候
				showShortToast(R.string.network_not_well);
				showShortToast(R.string.network_not_well);
				// Ends the pull-up animation after a failed request.
				onload();
			}

			@Override
			public void onFinish()
			{
				// 网络链接完成的时候
				super.onFinish();
			}

		}));

	}

	/**
	 * 
	 * @method getDataOrReflushList 解析评论数据并更新列表
	 */
	private void getDataOrReflushList(final String result)
	{
		Log.d("TAG", "result :" + result);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The shared field is written on this thread, but the handler takes the result
				// from msg.obj.
				commentResult = parseCommentResult(result);
				if (commentResult != null)
				{
					if ("1".equals(commentResult.getCode()))
					{
						Log.d("TAG", commentResult.getMessage());
						Message msg = handler.obtainMessage(GET_COMMENT_LIST, commentResult);
						handler.sendMessage(msg);
					}
					else
					{
						handler.sendMessage(handler.obtainMessage(OTHER_METHOD, commentResult));
					}
				}
				else
				{
					handler.sendEmptyMessage(PARSE_ERROR);
				}
			}
		}).start();
	}

	/**
	 * 
	 * @method getMoreDataOrReflushList 上拉加载后获取更多的评论数据
	 */
	private void getMoreDataOrReflushList(final String result)
	{
		Log.d("TAG", "result :" + result);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				commentResult = parseCommentResult(result);
				if (commentResult != null)
				{
					if ("1".equals(commentResult.getCode()))
					{
						Log.d("TAG", commentResult.getMessage());
						Message msg = handler.obtainMessage(GET_MORE_COMMENT_LIST, commentResult);
						handler.sendMessage(msg);
					}
					else
					{
						handler.sendMessage(handler.obtainMessage(OTHER_METHOD, commentResult));
					}
				}
				else
				{
					handler.sendEmptyMessage(PARSE_ERROR);
				}
			}
		}).start();
	}

	/**
	 * 
	 * @method parseCommentResult 解析评论的数据
	 */
	private CommentResult parseCommentResult(String result)
	{
		// Malformed JSON makes Gson throw: PARSE_ERROR is sent and null is returned, so callers
		// then take their own null branch.
		Gson gson = new Gson();
		CommentResult commentResult = null;
		try
		{
			commentResult = gson.fromJson(result, CommentResult.class);
		}
		catch (Exception e)
		{
			handler.sendEmptyMessage(PARSE_ERROR);
		}
		return commentResult;
	}

	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so it is
	 * bound to the main looper and handleMessage runs there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GET_COMMENT_LIST:
				commentResult = (CommentResult) msg.obj;
				// The first page is appended to commentList, and an adapter is created only if the
				// list is not empty; with zero comments no adapter exists, so a first post takes
				// the adapter == null branch of RETURN_GET_DATA.
				if (commentResult != null && commentResult.getData().getComment_list() != null)
				{
					commentList.addAll(commentResult.getData().getComment_list());
				}
				else
				{
					Log.e("TAG", "commentResult is null");
				}
				if (commentList != null && commentList.size() > 0)
				{
					adapter = new CommentAdapter(commentList, context, 1, edittext_nodes_comments, NodesCommentActivity.this);
					listView_nodes_info.setAdapter(adapter);
					Log.e("TAG", "commentList.size()  :" + commentList.size());
				}
				else
				{
					Log.e("TAG", "commentList == null");
				}
				break;
			case OTHER_METHOD:
				// Uses the result carried by the message and falls back to the shared
				// commentResult only when msg.obj is null.
				showShortToast((msg.obj != null ? (CommentResult) msg.obj : commentResult).getMessage());
				onload();
				break;
			case RETURN_GET_DATA:
				/*-------------------更新数据列表 Begin-------------------------*/
				edittext_nodes_comments.setText(""); // 将文本设置为空
				// The post reply carries the new comment itself. When an adapter exists it is put
				// first, so the newest comment is on top; otherwise the list is empty and a new
				// adapter is made for it.
				commentObject = ((CommentResult) msg.obj).getCommentList();
				if (commentList != null)
				{
					if (adapter != null)
					{
						commentList.addFirst(commentObject);
						adapter.setComment_list(commentList);
						adapter.notifyDataSetChanged();
					}
					else
					{
						commentList.add(commentObject);
						adapter = new CommentAdapter(commentList, context, 1, NodesCommentActivity.this);
						listView_nodes_info.setAdapter(adapter);
					}
				}
				else
				{
					Log.e("TAG", "commentList == null");
				}
				break;
			case GET_MORE_COMMENT_LIST:
				// 上拉加载更多数据处理
				commentResult = (CommentResult) msg.obj;
				if (commentResult != null)
				{
					// A page that is empty or missing ends in the "no more" toast below.
					moreCommentList = commentResult.getData().getComment_list();
				}
				else
				{
					Log.e("TAG", "commentResult is null");
					onload();
				}
				if (moreCommentList != null && moreCommentList.size() > 0)
				{
					// 给列表设置数据
					commentList.addAll(moreCommentList);
					if (adapter == null)
					{
						adapter = new CommentAdapter(commentList, context, 1, edittext_nodes_comments, NodesCommentActivity.this);
						listView_nodes_info.setAdapter(adapter);
					}
					else
					{
						adapter.setComment_list(commentList);
						adapter.notifyDataSetChanged();
					}
					onload();
				}
				else
				{
					Log.e("TAG", "commentList == null");
					showShortToast(R.string.no_more);
					onload();
				}
				break;
			case PARSE_ERROR:
				Log.e("TAG", "没有获取结果");
				break;
			case NOT_LOGIN:
				openActivity(loginActivity.class);
				transitionLeft();
			default:
				break;
			}
		}
	};

	/**
	 * Ends both the refresh and load-more states of the pull layout, then dismisses the dialog and
	 * drops the reference so it is not dismissed twice.
	 */
	private void onload()
	{
		if (pullToRefreshLayout != null)
		{
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back leaves reply mode before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (adapter != null)
			{
				if (adapter.isFboo())
				{
					adapter.setFboo(false);
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
	{
		// Only stores the layout so onload can finish it; no request is made here.
		this.pullToRefreshLayout = pullToRefreshLayout;
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
	{
		this.pullToRefreshLayout = pullToRefreshLayout;
		if (commentList != null && commentList.size() > 0)
		{
			// For example, with 20 comments loaded the id of get(19) becomes page_id.
			page_id = commentList.get(commentList.size() - 1).getId();
		}
		// An empty page_id shows "no more" and sends no request.
		if (!"".equals(page_id))
		{
			getMoreCommentNode(page_id);
		}
		else
		{
			showShortToast(R.string.no_more);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (handler != null)
		{
			// Drops messages still queued, so replies already delivered are not handled after the
			// activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
