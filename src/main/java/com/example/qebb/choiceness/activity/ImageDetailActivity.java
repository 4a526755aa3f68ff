/*
 * Shows a swipeable, full-screen gallery of node images passed in through the Intent, with a
 * header, a page counter, the description, the comment and like counts, a comment button and a
 * share button. onCreate runs findViewById first, which reads the extras, builds the image URI and
 * id lists, attaches the adapter, moves to the start page and registers a tap callback; initView
 * then fills the labels for that page and wires the clicks. A page-change listener refreshes the
 * labels and share content, and keeps currentPosition in step with the pager. Liking goes through
 * imageLikeNet and then parseData, which parses the reply on a worker thread and hands it to a
 * Handler that updates the icon, the count and the cached NodeList entry.
 */
package com.example.qebb.choiceness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.adapter.ImageDetailAdapter;
import com.example.qebb.choiceness.bean.detailbeen.NodeList;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.publish.view.HackyViewPager;
import com.example.qebb.publish.view.PhotoViewAttacher;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看
 * 
 */
public class ImageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/** 获取数据 */
	private static final int GET_DATA = 1001;
	/** 没有登录 */
	private static final int NOT_LOGIN = 1002;
	/** 其他信息 */
	private static final int OTHER_INFO = 1003;
	/** viewpager */
	private HackyViewPager viewPager;
	/** viewpager适配器 */
	private ImageDetailAdapter pagerAdapter;
	/** 进度 */
	private ProgressBar progress_desn;
	/** 查看图片 */
	private Intent  intent;
	private List<View> viewList;
	/** 评论个数 */
	private TextView textView_viewpager_comments;
	/** 图片加载 */
	private ImageLoader imageLoader;
	/** 点赞个数 */
	private TextView likeText;
	/** 图片描述 */
	private TextView descTextView;
	/** 返回按钮 */
	private Button button_left;
	/** 网络返回工具类 */
	private ReturnInfo returnInfo;
	/** 点赞控件 */
	private LinearLayout likeLinear;
	/** 显示张数 */
	private TextView textView_num, textView_node_title;
	/** 跳转到节点下 */
	private Button button_select_notes;
	/** 收藏按钮 */
	private RelativeLayout relative_collect;
	/** 当前一级页面的位置 */
	private int position;
	/** 图片总布局 */
	private RelativeLayout relative_main;
	/** 底部布局 */
	private LinearLayout linear_bottom;
	/** 上部布局 */
	private RelativeLayout top;
	/** 评论按钮 */
	private RelativeLayout commentRelative;
	/** 上下文 */
	private Context context;
	/** 当前图片位置 */
	private int currentPosition;
	/** 节点集合 */
	private List<NodeList> nodeList;
	/** 显示隐藏界面 */
	private int count;
	/** 图片集合 */
	private List<String> bitmapList;
	/** id集合 */
	private List<String> idList;
	/**分享**/
	private String fenxiangurl;
	/**分享消息描述**/
	private String title;
	/** 单击图片回调 */
	private PhotoViewAttacher.SingleClick singleClick;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagedetail);
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			System.gc();
		}
		context = this;
		// initView reads viewPager.getCurrentItem() and nodeList, so findViewById must have set
		// both before it runs.
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		progress_desn = (ProgressBar) findViewById(R.id.progress_desn);
		relative_main = (RelativeLayout) findViewById(R.id.relative_main);
		relative_collect = (RelativeLayout) findViewById(R.id.relative_collect);
		linear_bottom = (LinearLayout) findViewById(R.id.linear_bottom);
		textView_num = (TextView) findViewById(R.id.textView_num);
		button_left = (Button) findViewById(R.id.button_left);
		textView_node_title = (TextView) findViewById(R.id.textView_node_title);
		button_select_notes = (Button) findViewById(R.id.button_select_notes);
		likeText = (TextView) findViewById(R.id.textView_viewpager_like);
		descTextView = (TextView) findViewById(R.id.textView_detail_desn);
		textView_viewpager_comments = (TextView) findViewById(R.id.textView_viewpager_comments);
		likeLinear = (LinearLayout) findViewById(R.id.linear_viewpager_like);
		top = (RelativeLayout) findViewById(R.id.top);
		bitmapList = new ArrayList<String>();
		idList = new ArrayList<String>();
		intent = getIntent();
		// The caller must supply this list: addView and initView index it without a null check.
		nodeList = (List<NodeList>) intent.getSerializableExtra("nodelist");
		title = intent.getStringExtra("title");
		fenxiangurl = intent.getStringExtra("fenxiang_url");
		// Defaults to 0 when the extra is absent; it sets both the starting page and the first
		// counter text.
		position = intent.getIntExtra("imgPosition", 0);
		viewPager = (HackyViewPager) findViewById(R.id.img_ViewPager);
		// 添加view布局
		addView();
		// bitmapList has to be filled by addView before the adapter is built, because the adapter
		// is given that list.
		pagerAdapter = new ImageDetailAdapter(bitmapList, context, progress_desn);
		viewPager.setAdapter(pagerAdapter);
		// Done before initView, so that its getCurrentItem() returns the requested page rather
		// than 0.
		viewPager.setCurrentItem(position);
		// isClick true hides the header, counter, description and bottom bar; false shows them
		// again, but shows the description only when the current node has a non-empty one.
		singleClick = new PhotoViewAttacher.SingleClick() {
			@Override
			public void onListener(boolean isClick) {
				Log.e("TAG", "isClick" + "  :" + isClick);
				if (isClick) {
					top.setVisibility(View.GONE);
					textView_num.setVisibility(View.GONE);
					descTextView.setVisibility(View.GONE);
					linear_bottom.setVisibility(View.GONE);
				} else {
					if (nodeList.get(currentPosition).getDesn() != null && !"".equals(nodeList.get(currentPosition).getDesn())) {
						descTextView.setVisibility(View.VISIBLE);
					}else{
						descTextView.setVisibility(View.GONE);
					}
					top.setVisibility(View.VISIBLE);
					textView_num.setVisibility(View.VISIBLE);
					linear_bottom.setVisibility(View.VISIBLE);
				}
			}
		};
		// The callback is held statically by PhotoViewAttacher and is shared by every instance, so
		// onResume registers it again and onDestroy swaps in a no-op, so that the static slot
		// stops referring to this activity's views.
		PhotoViewAttacher.setListCallback(singleClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (singleClick != null) {
			PhotoViewAttacher.setListCallback(singleClick);
		}
	}

	@Override
	protected void onDestroy() {
		PhotoViewAttacher.setListCallback(emptySingleClick());
		super.onDestroy();
	}

	/**
	 * Builds a callback that ignores every tap; it fills the shared slot once this activity is
	 * destroyed.
	 */
	private static PhotoViewAttacher.SingleClick emptySingleClick() {
		return new PhotoViewAttacher.SingleClick() {
			@Override
			public void onListener(boolean isClick) {
			}
		};
	}

	/**
	 * 添加view布局
	 */
	private void addView() {
		viewList = new ArrayList<View>();
		for (int i = 0; i < nodeList.size(); i++) {
			// Turns the node's lpicpath into a full image URI; bitmapList and idList stay
			// index-aligned with nodeList, and the click handlers rely on that when they look up
			// by currentPosition.
			String imgPath = new BaseApplication().getImageUri(nodeList.get(i)
					.getLpicpath());
			bitmapList.add(imgPath);
			idList.add(nodeList.get(i).getId());
			// Tapping the main layout toggles the overlay by the parity of count, independently of
			// the singleClick state.
			relative_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Example: count 0 hides the overlay and becomes 1; the next tap, with count
					// 1, shows it again and makes count 2.
					if (count % 2 == 0) {
						top.setVisibility(View.GONE);
						textView_num.setVisibility(View.GONE);
						descTextView.setVisibility(View.GONE);
						linear_bottom.setVisibility(View.GONE);
					} else {
						if (nodeList.get(currentPosition).getDesn() != null && !"".equals(nodeList.get(currentPosition).getDesn())) {
							descTextView.setVisibility(View.VISIBLE);
						}else{
							descTextView.setVisibility(View.GONE);
						}
						top.setVisibility(View.VISIBLE);
						textView_num.setVisibility(View.VISIBLE);
						linear_bottom.setVisibility(View.VISIBLE);
					}
					count = count + 1;
				}
			});
		}
	}

	@Override
	protected void initView() {
		// Equals position after setCurrentItem, or 0 if the list is empty, in which case the get
		// calls below would throw.
		currentPosition = viewPager.getCurrentItem();
		textView_viewpager_comments.setText("  "
				+ nodeList.get(currentPosition).getComment_num());
		likeText.setText("  " + nodeList.get(currentPosition).getLike_num());
		String hasLove = nodeList.get(currentPosition).getHas_love();
		if (nodeList.get(currentPosition).getDesn() != null && !"".equals(nodeList.get(currentPosition).getDesn())) {
			descTextView.setVisibility(View.VISIBLE);
		}else{
			descTextView.setVisibility(View.GONE);
		}
		descTextView.setText(nodeList.get(currentPosition).getDesn());
		// Only the exact strings "true" and "false" change the icon; any other value leaves the
		// drawable from the layout.
		if ("true".equals(hasLove)) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_11_h);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first, or the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			likeText.setCompoundDrawables(drawable, null, null, null); // 设置左边图片
		} else if ("false".equals(hasLove)) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.icon_11);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			likeText.setCompoundDrawables(drawable, null, null, null); // 设置左边图片
		}
		commentRelative = (RelativeLayout) findViewById(R.id.relative_comment);
		button_select_notes.setOnClickListener(this);
		button_left.setOnClickListener(this);
		likeLinear.setOnClickListener(this);
		commentRelative.setOnClickListener(this);
		relative_collect.setOnClickListener(this);
		// A title of "-1" shows the jump-to-notes button and clears the title, so the header falls
		// back to photo_string and sharing gets an empty title.
		if("-1".equals(title)){
			button_select_notes.setVisibility(View.VISIBLE);
			title = "";
		}
		if (title == null || "".equals(title)) {
			textView_node_title.setText(R.string.photo_string);
		} else {
			textView_node_title.setText(title);
		}
		// Example: position 2 in a list of 5 shows "3/5".
		textView_num.setText((position + 1) + "/" + nodeList.size());
		// 首次打开的这一页的分享内容
		shareUmeng(title,fenxiangurl, nodeList.get(currentPosition).getSpicpath(),nodeList.get(currentPosition).getDesn(),6);
		// 翻页时更新显示与分享内容
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The description only reappears when the bottom bar is visible, so paging with
				// the overlay hidden keeps it hidden.
				if(linear_bottom.getVisibility() == View.VISIBLE){
					if (nodeList.get(arg0).getDesn() != null && !"".equals(nodeList.get(arg0).getDesn())) {
						descTextView.setVisibility(View.VISIBLE);
					}else{
						descTextView.setVisibility(View.GONE);
					}
				}else{
					descTextView.setVisibility(View.GONE);
				}
				textView_num.setText((arg0 + 1) + "/" + nodeList.size());
				descTextView.setText(nodeList.get(arg0).getDesn());
				textView_viewpager_comments.setText("  " + nodeList.get(arg0).getComment_num());
				likeText.setText("  " + nodeList.get(arg0).getLike_num());
				String hasLove = nodeList.get(arg0).getHas_love();
				if ("true".equals(hasLove)) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.icon_11_h);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					likeText.setCompoundDrawables(drawable, null, null, null); // 设置左边图片
				} else if ("false".equals(hasLove)) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.icon_11);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					likeText.setCompoundDrawables(drawable, null, null, null); // 设置左边图片
				}
				// Updated before the share call and before the listeners below, because those
				// listeners read currentPosition only when clicked.
				currentPosition = arg0;
				shareUmeng(title,fenxiangurl, nodeList.get(arg0).getSpicpath(),nodeList.get(arg0).getDesn(),6);
				// From the first page change on, these listeners replace the activity-level
				// onClick for the comment and like views, and they repeat what its matching cases
				// do.
				commentRelative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String bitmap = bitmapList.get(currentPosition);
						Intent intent = new Intent();
						intent.setClass(context,
								ImageCommentActivity.class);
						intent.putExtra("imgId",
								idList.get(currentPosition));
						intent.putExtra("bitmap", bitmap);
						intent.putExtra("title", title);
						context.startActivity(intent);
					}
				});
				likeLinear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String id = idList.get(currentPosition);
						imageLikeNet(id, likeText);
					}
				});
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		// Resynced from the pager so that every action below acts on the page actually shown.
		currentPosition = viewPager.getCurrentItem();
		switch (arg0.getId()) {
		case R.id.button_left:
			finish();
			break;
		case R.id.button_select_notes:
			Bundle bun = new Bundle();
			// Passes the node's notes_id as since_id to DetailsActivity.
			bun.putString("since_id", nodeList.get(currentPosition).getNotes_id());
			openActivity(DetailsActivity.class, bun);
			transitionLeft();
			break;
		case R.id.linear_viewpager_like:
			String id = idList.get(currentPosition);
			imageLikeNet(id, likeText);
			break;
		case R.id.relative_comment:
			String bitmap = bitmapList.get(currentPosition);
			Intent intent = new Intent();
			intent.setClass(context, ImageCommentActivity.class);
			intent.putExtra("imgId", idList.get(currentPosition));
			intent.putExtra("bitmap", bitmap);
			intent.putExtra("title", title);
			context.startActivity(intent);
			break;
		case R.id.relative_collect:
			// Opens the share panel of the controller held by the base activity.
			mController.openShare(this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 点赞
	 */
	private void imageLikeNet(final String imgId, final View view) {
		// A token that is not stored is sent as an empty string; if the reply's code is "4004",
		// parseData opens the login screen.
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil
				.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		// 发送请求
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", imgId);
		// The reply comes through LoadCacheResponseLoginouthandler, which calls the
		// LoadDatahandler callbacks below.
		RequstClient.get(new BaseApplication().getUri("/NodeMotion/node_like"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								Log.i("TAG", "getResult" + "  :" + getResult);
								// A null or empty body is only logged: the icon and the count stay
								// unchanged.
								if (getResult == null
										|| "".equals(getResult)) {
									Log.e("TAG","获取数据失败");
								} else {
									// 解析
									parseData(view, getResult, imgId);
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// On failure the UI is left unchanged, apart from the network
								// toast.
								showShortToast(R.string.network_not_well);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * 解析数据
	 * 
	 * @param getResult
	 */
	@SuppressLint("HandlerLeak")
	private void parseData(final View view, final String getResult, final String imgId) {
		// new Handler() binds to the looper of the thread that calls parseData, so handleMessage
		// runs there and not on the worker thread below.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				ReturnInfo returnInfo = (ReturnInfo) msg.obj;
				switch (msg.what) {
				case GET_DATA:
					// Status "1" sets the unliked icon with a shrink animation, and "2" the liked
					// icon with a grow animation; any other status keeps the icon but still
					// updates the count.
					if ("1".equals(returnInfo.getLike_status())) {
						Drawable drawable = context.getResources().getDrawable(
								R.drawable.icon_11);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						((TextView) view).setCompoundDrawables(drawable, null,
								null, null); // 设置左边图片
						Animation anim = AnimationUtils.loadAnimation(context,
								R.anim.small_2_small);
						((TextView) view).startAnimation(anim);
					} else if ("2".equals(returnInfo.getLike_status())) {
						Drawable drawable = context.getResources().getDrawable(
								R.drawable.icon_11_h);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						((TextView) view).setCompoundDrawables(drawable, null,
								null, null); // 设置左边图片
						Animation anim = AnimationUtils.loadAnimation(context,
								R.anim.small_2_big);
						((TextView) view).startAnimation(anim);
					}
					((TextView) view).setText("  " + returnInfo.getLike_num());
					// The liked node keeps the shown count and state, so paging back to it shows them.
					for (NodeList node : nodeList) {
						// Every node whose id matches is updated; "1" maps to has_love "false" and
						// "2" to "true", which matches the icon rule in initView and
						// onPageSelected.
						if (imgId.equals(node.getId())) {
							node.setLike_num(returnInfo.getLike_num());
							if ("1".equals(returnInfo.getLike_status())) {
								node.setHas_love("false");
							} else if ("2".equals(returnInfo.getLike_status())) {
								node.setHas_love("true");
							}
						}
					}
					break;
				// Opens the login activity; the like stays unchanged until the user retries.
				case NOT_LOGIN:
					openActivity(loginActivity.class);
					transitionLeft();
					break;
				case OTHER_INFO:
					// Any code other than "1" or "4004" shows the server's message as a toast.
					showShortToast(returnInfo.getMessage());
					break;
				}
			};
		};
		// Parsing runs on a worker thread. Each message carries its own parsed result, so
		// handleMessage always sees the result of the request that sent it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 解析
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(
						getResult, context);
				// Code "4004" sends NOT_LOGIN, "1" sends GET_DATA, and anything else sends
				// OTHER_INFO, each with the parsed ReturnInfo.
				if ("4004".equals(returnInfo.getCode())) {
					// 没有登录
					handler.obtainMessage(NOT_LOGIN, returnInfo).sendToTarget();
				} else if ("1".equals(returnInfo.getCode())) {
					// 成功
					handler.obtainMessage(GET_DATA, returnInfo).sendToTarget();
				} else {
					handler.obtainMessage(OTHER_INFO, returnInfo).sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * back键监听
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity, and super.onKeyUp still receives the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
