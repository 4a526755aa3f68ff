/*
 * Shows one image with its comment thread: it loads the thread on creation, appends further pages
 * when the user pulls up, and posts new comments or replies to other users. Each network callback
 * hands the raw response text to a background thread, which parses it with Gson and posts a result
 * code to the handler; only the handler changes the list and adapter, on the main thread. Response
 * code "1" means success, "4004" opens the login screen, and any other code just ends loading. All
 * requests share one progress dialog field, and onload closes that dialog and ends the pull
 * indicators. The adapter exists only after the first list arrives, so the send button does
 * nothing until then.
 */
package com.example.qebb.choiceness.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

/**
 * Lint is silenced for the inner Handler; onDestroy clears its queued messages instead.
 */
@SuppressLint("HandlerLeak")
public class ImageCommentActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{

	private ImageView registerbut_navigation;
	private EditText edittext_nodes_comments;
	private Button button_nodes_comments;
	private TextView textView_photo_desn;
	private ImageView imageView_imagecomment;
	private PullableListView listView_detailImageView;
	private String imgId, imgPath, title;

	private LinkedList<CommentList> commentList;
	private LinkedList<CommentList> moreList;
	private CommentAdapter adapter;
	private Context context;
	private CommentResult commentResult;
	private CommentList commentObject;
	private Dialog dialog;
	/**
	 * The tokens default to empty strings when nothing is stored, and are sent only with comment
	 * posts, not with list requests.
	 */
	private String oauth_token, oauth_token_secret, commentContent; 
	private PreferenceUtil preferenceUtil;
	private Button tv_cancel_navigation,rightButton;
	private String to_uid, since_id;
	private final int MORE_DATA = 6001;//加载更多和图自梦评论列表区分
	/**
	 * Message codes posted to the handler; each one selects a case in handleMessage, and MORE_DATA
	 * is passed through the same parsing path as GET_COMMENT_LIST.
	 */
	private static final int GET_COMMENT_LIST = 1001;
	private static final int OTHER_METHOD = 2001;
	private static final int NOT_LOGIN = 3001;
	private static final int PARSE_ERROR = 4001;
	private static final int RETURN_GET_DATA =  5001;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Read from the "comm" intent extra; only the value 1 makes the right button visible.
	 */
	private int comm;
	private RelativeLayout relative_parent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagecomment);
		context = this;
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		// Registers this activity for pull callbacks; the pullToRefreshLayout field is set only
		// inside those callbacks, so onload skips it until the user has pulled once.
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
	    pullToRefreshLayout.setOnRefreshListener(this); 
		relative_parent = (RelativeLayout) findViewById(R.id.relative_parent);
		registerbut_navigation = (ImageView)findViewById(R.id.registerbut_navigation);
		registerbut_navigation.setImageResource(R.drawable.icon_16);
		registerbut_navigation.setVisibility(View.GONE);
		tv_cancel_navigation = (Button)findViewById(R.id.tv_cancel_navigation);
		rightButton= (Button)findViewById(R.id.rightButton);
		// setDrawableLeft clears the text, so the title is set afterwards and appears next to the
		// icon.
		setDrawableLeft(R.drawable.icon_15);
		commentList = new LinkedList<CommentList>();
		Intent intent = getIntent();
		imgId = intent.getStringExtra("imgId");
		imgPath = intent.getStringExtra("bitmap");
		title = intent.getStringExtra("title");
		tv_cancel_navigation.setText(title);
		// Defaults to 0 when the extra is missing, which leaves the right button hidden.
		comm=intent.getIntExtra("comm", 0);
		if (comm==1) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.select_play);
		}
		preferenceUtil = PreferenceUtil.getInstance(context);
		oauth_token = preferenceUtil.getString("oauth_token", "");
		oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		// Starts the first list request; the response arrives later through the handler's
		// GET_COMMENT_LIST case.
		getImageCommentList();
		imageView_imagecomment = (ImageView)findViewById(R.id.imageView_imagecomment);
		textView_photo_desn = (TextView)findViewById(R.id.textView_photo_desn);
		listView_detailImageView = (PullableListView)findViewById(R.id.listView_commentImageView);
		listView_detailImageView.setDown(false);
		edittext_nodes_comments = (EditText) findViewById(R.id.edittext_nodes_comments);
		button_nodes_comments = (Button) findViewById(R.id.button_nodes_comments);
		edittext_nodes_comments.setHint(R.string.comment_image_hint);
	}
	
	/**
	 * Sets the navigation button's left icon at its natural size and clears its text.
	 */
	private void setDrawableLeft(int drawable_icon){
		tv_cancel_navigation.setText("");
		Drawable drawable= getResources().getDrawable(drawable_icon);
		//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片看不出来。
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_cancel_navigation.setCompoundDrawables(drawable, null, null, null);
	}
	
	@Override
	protected void initView() {
	// The image loads only when a non-empty "bitmap" extra was passed; the same placeholder
	// drawable is used for all three fallback states.
	if (imgPath != null && !"".equals(imgPath)) {
		imageView_imagecomment.setTag(imgPath);
		ImageDownLoader.displayImageView(imgPath, imageView_imagecomment, null, null,R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
	}
	rightButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// commentResult holds whichever response was parsed last (list page or post reply), so
			// the forward id comes from that one.
			if (commentResult == null) {
				return;
			}
			String id = commentResult.getForward_id();
			Bundle bun=new Bundle();
			bun.putString("since_id", id);
			openActivity(DetailsActivity.class, bun);
		}
	});
	button_nodes_comments.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// In reply mode the adapter supplies the target user and the flag is cleared before
			// sending; otherwise an empty to_uid is sent. Until the first list has built the
			// adapter, the click is ignored.
			if (adapter != null) {
				if (adapter.isFboo()) {
					adapter.setFboo(false);
					to_uid = adapter.getTo_uid();
				} else {
					to_uid = "";
				}
				String commentContent = edittext_nodes_comments.getText().toString();
				if (!"".equals(commentContent) && commentContent != null) {
					commentNode(to_uid);
				} else {
					showShortToast("请输入内容");
				}
			}
		}
	});
	tv_cancel_navigation.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			transitionRight();
		}
	});
	// Treats the window as showing the keyboard when the root view is more than 100 px taller than
	// this layout. For example, with root 1920 and layout 1100 the difference is 820, so in reply
	// mode the hint becomes "回复" plus the nickname; otherwise the default hint returns.
	relative_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
        @Override  
        public void onGlobalLayout() {  
            int heightDiff = relative_parent.getRootView().getHeight() - relative_parent.getHeight();  
            if(heightDiff > 100){
            	/**当键盘弹出且回复内容+嘉宾的情况**/
            	if (adapter != null && adapter.isFboo()) {
            		edittext_nodes_comments.setHint("回复" + adapter.getNickName());
            	}
            }else{
            	/**键盘收起时**/
            	edittext_nodes_comments.setHint(R.string.comment_hint);
            }
        }   
    });  
	}
	/**
	 * 评论
	 * @param to_uid 
	 */
	private void commentNode(String to_uid){
		// The dialog goes into the shared field, so it replaces any dialog another request still
		// holds.
		dialog=MyDialog.showProgressBarDialog(context);
		if (dialog!=null && !dialog.isShowing()) {
			dialog.show();
		}
		// The text is read again here rather than passed in, so the value checked and the value
		// sent come from the same moment.
		commentContent = edittext_nodes_comments.getText().toString();
		if (commentContent != null && !"".equals(commentContent)) {
			RequestParams param = new RequestParams();
			param.put("oauth_token", oauth_token);
			param.put("oauth_token_secret", oauth_token_secret);
			param.put("notes_id", imgId);
			param.put("desn", commentContent);
			param.put("to_uid", to_uid);
			param.put("ctype", "2");
			
			// A BaseApplication instance is built only to turn the path into a full URI.
			BaseApplication baseApPlication = new BaseApplication();
			String uri = baseApPlication.getUri("/Notesmotion/notes_comment");
			// The token pair, note id, text, target user and a fixed ctype of "2" are posted as
			// form fields.
			RequstClient.post(uri, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
				
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					if (data != null && !"".equals(data)) {
						//隐藏键盘
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
						// HIDE_NOT_ALWAYS leaves only a keyboard that was shown with SHOW_FORCED.
						inputMethodManager.hideSoftInputFromWindow(edittext_nodes_comments.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// Parsing happens on another thread; the handler's RETURN_GET_DATA case
						// later clears the input and inserts the new comment.
						parseNodeReturn(data);
					} else {
						showShortToast(R.string.not_get_data);
					}
					// Dismissed here without clearing the field; onFinish repeats the check, so a
					// second dismiss is skipped once the dialog is hidden.
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				
				@Override
				public void onFailure(String error, String message) {

					super.onFailure(error, message);
					showShortToast(R.string.network_not_well);
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}));
		}
	}
	/**
	 * 解析评论后返回的数据
	 * @param getResult
	 */
	private void parseNodeReturn(final String getResult){
		// Parsing runs off the main thread, and the message carries the parsed result back. The
		// handler reads the result from the message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CommentResult nodeResult = parseCommentResult(getResult);
				// Stored in the shared field so the right button can read the forward id from the
				// post response.
				commentResult = nodeResult;
				if (nodeResult != null) {
					// On success the parsed object travels in msg.obj; the other outcomes send
					// only a code.
					if ("1".equals(nodeResult.getCode())) {
						handler.sendMessage(handler.obtainMessage(RETURN_GET_DATA, nodeResult));
					} else if("4004".equals(nodeResult.getCode())) {
						handler.sendEmptyMessage(NOT_LOGIN);
					} else {
						//作别的处理方式
						handler.sendEmptyMessage(OTHER_METHOD);
					}
				} else {
					handler.sendEmptyMessage(PARSE_ERROR);
				}
			}
		}).start();
	}
	
	/********************************* 获取评论列表 *****************************************/
		private void getImageCommentList(){
			// The list request shares the dialog field with comment posts.
			dialog=MyDialog.showProgressBarDialog(context);
			RequestParams param = new RequestParams();
			// No since_id is sent, so the server returns the first page.
			param.put("id", imgId);
			
			BaseApplication baseApPlication = new BaseApplication();
			String uri = baseApPlication.getUri("/NodeMotion/node_comment");
			RequstClient.post(uri, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
				
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					if (data != null && !"".equals(data)) {
						getDataOrReflushList(data);
					} else {
						showShortToast(R.string.not_get_data);
					}
					// The field is nulled after dismissing so onload and onFinish find nothing
					// left to close.
					if (dialog!=null&&dialog.isShowing()) {
						dialog.dismiss();
						dialog=null;
					}
				}
				
				@Override
				public void onFailure(String error, String message) {

					super.onFailure(error, message);
					showShortToast(R.string.network_not_well);
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
						dialog=null;
						
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}));
		}
		/**
		 * 获取更多
		 * @param since_id
		 */
		private void getImageMoreCommentList(String since_id){
			dialog=MyDialog.showProgressBarDialog(context);
			RequestParams param = new RequestParams();
			param.put("id", imgId);
			// since_id is the id of the last comment currently in the list, taken in onLoadMore.
			param.put("since_id", since_id);
			BaseApplication baseApPlication = new BaseApplication();
			String uri = baseApPlication.getUri("/NodeMotion/node_comment");
			RequstClient.post(uri, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
				
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					if (data != null && !"".equals(data)) {
						// The handler appends this page to the list (MORE_DATA).
						getDataOrReflushList(data, MORE_DATA);
					} else {
						showShortToast(R.string.not_get_data);
					}
					// Called even when the response is empty, so the load-more indicator stops and
					// the dialog closes in every success case.
					onload();
				}
				
				@Override
				public void onFailure(String error, String message) {

					super.onFailure(error, message);
					showShortToast(R.string.network_not_well);
					onload();
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
						dialog=null;
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}));
		}
		/***
		 * 获取数据后进行刷新列表
		 * @param result
		 */
		private void getDataOrReflushList(final String result){
			// The first load uses GET_COMMENT_LIST, so the handler replaces the list and builds a
			// new adapter instead of appending.
			getDataOrReflushList(result, GET_COMMENT_LIST);
		}
		private void getDataOrReflushList(final String result, final int what){
			Log.d("TAG", "result :" + result);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread and writes the shared commentResult before the
					// handler overwrites it again from msg.obj.
					commentResult = parseCommentResult(result);
					if (commentResult != null) {
						// "4004" sends the user to login, "1" forwards the parsed object under the
						// caller's code, and any other code only ends loading.
						if ("4004".equals(commentResult.getCode())) {
							handler.sendEmptyMessage(NOT_LOGIN);
						} else if ("1".equals(commentResult.getCode())) {		
							Message msg = handler.obtainMessage(what, commentResult);
							handler.sendMessage(msg);
						} else {
							//作别的处理方式
							handler.sendEmptyMessage(OTHER_METHOD);
						}
					} else {
						handler.sendEmptyMessage(PARSE_ERROR);
					}
				}
			}).start();
		}
	/**
	 * 获取数据后解析数据为评论对象
	 * @param result
	 * @return
	 */
	private CommentResult parseCommentResult(String result){
		Gson gson = new Gson();
		CommentResult commentResult = null;
		try {
			// Any exception thrown by Gson posts PARSE_ERROR and leaves the return value null.
			commentResult = gson.fromJson(result, CommentResult.class);
		} catch (Exception e) {
			handler.sendEmptyMessage(PARSE_ERROR);
		}
		return commentResult;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key leaves reply mode before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null && adapter.isFboo()) {
			adapter.setFboo(false);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the handler was created along with the activity, so
			// it may touch views and the adapter.
			switch (msg.what) {
			case GET_COMMENT_LIST:
				//获取评论列表
				commentResult = (CommentResult) msg.obj;
				// On success the description becomes visible and commentList is replaced by the
				// server's list; if the list is missing, the previous commentList is kept.
				if (commentResult != null && commentResult.getData().getComment_list() != null) {
					textView_photo_desn.setVisibility(View.VISIBLE);
					textView_photo_desn.setText(commentResult.getData().getDesn());
					commentList = commentResult.getData().getComment_list();
				} else {
					Log.e("TAG", "commentResult is null");
				}
				if (commentList != null) {
					// A new adapter is built on every first-page load and given the input field
					// and this activity.
					adapter = new CommentAdapter(commentList, context, 1, edittext_nodes_comments, ImageCommentActivity.this);
					listView_detailImageView.setAdapter(adapter);
				} else {
					Log.e("TAG", "commentList == null");
				}
				onload();
				break;
			case MORE_DATA:
				//获取评论列表
				commentResult = (CommentResult) msg.obj;
				// Reset first so an earlier page is never appended a second time when this
				// response has no list.
				moreList = null;
				if (commentResult != null && commentResult.getData().getComment_list() != null) {
					moreList = commentResult.getData().getComment_list();
				} else {
					showShortToast(R.string.no_more);
				}
				if (moreList != null) {
					// Appends the page at the end, so the next since_id comes from its last item;
					// for example, 20 items plus a page of 10 gives 30, and the next request uses
					// the id of item 30.
					commentList.addAll(moreList);
					adapter.setComment_list(commentList);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			case OTHER_METHOD:
				onload();
				break;
			case NOT_LOGIN:
				openActivity(loginActivity.class);
				transitionLeft();
				onload();
				break;
			case PARSE_ERROR:
				Log.e("TAG", "没有获取结果");
				onload();
				break;
			case RETURN_GET_DATA://评论返回的消息
				edittext_nodes_comments.setText("");
				// The post response carries the single new comment, which goes to the head of the
				// list so it shows first.
				commentObject = ((CommentResult) msg.obj).getCommentList();
				if (commentList != null) {
					commentList.addFirst(commentObject);
					adapter.setComment_list(commentList);
					adapter.notifyDataSetChanged();
				} else {
					Log.e("TAG", "commentList == null");
				}
				onload();
				break;
			}
		}
	};
	/**
	 * pulltoRefreshLayout加载结束
	 */
	private void onload() {
		// 加载结束
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);

		}
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
			dialog=null;
		}
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down only records the layout so onload can finish it; no request is made here.
		this.pullToRefreshLayout = pullToRefreshLayout; 
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// With an empty or missing list no request is sent, because there is no last id to page
		// from.
		if (commentList!=null&&commentList.size()>0) {
			since_id = commentList.get(commentList.size() - 1).getId();
			getImageMoreCommentList(since_id);
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler!=null) {
			// Drops queued messages so no handler case runs against views after the activity is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}
	

}
