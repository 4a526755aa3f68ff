/*
 * Shows one play note in one of two modes chosen in onCreate. With status "1" it builds the page
 * from the passed photo list plus a fb_json file saved at publish time, and hides author, place,
 * method, likes and comments. Any other status fetches the note over the network into data and
 * fills every section through showDetail. data doubles as the mode flag: onClick refuses every
 * action but back while it is null, and onRestart refreshes only when it is set. Like and follow
 * replies update data in place and redraw just the affected views. A 4004 code from any of the
 * three requests opens the login screen.
 */
package com.example.qebb.choiceness.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.CateList;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.adapter.CommentAdapter;
import com.example.qebb.choiceness.adapter.DetailAdapter;
import com.example.qebb.choiceness.adapter.LikeImageAdapter;
import com.example.qebb.choiceness.bean.LoveUser;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.choiceness.bean.PhotoList;
import com.example.qebb.choiceness.bean.detailbeen.CommentList;
import com.example.qebb.choiceness.bean.detailbeen.Data;
import com.example.qebb.choiceness.bean.detailbeen.NodeList;
import com.example.qebb.choiceness.bean.detailbeen.Notes;
import com.example.qebb.choiceness.bean.detailbeen.User;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.publish.been.PublishInfo;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 玩记详情：封面、作者、标题、地点、玩法、图片列表、点赞的人、前两条评论，底部点赞/评论/分享。
 * 入参：since_id（玩记id，必传）；method_click 为10时不跳转玩法；
 * status 为"1"（本地尚未上传完）时，用 notes_list 在本地展示，不请求网络。
 */
@SuppressWarnings("deprecation")
public class DetailsActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private String since_id;
	/**
	 * 0 when the extra is absent.
	 */
	private int method_click;
	/**
	 * Only compared against "1"; null or any other value selects the network path.
	 */
	private String status;
	/**
	 * Read only in local mode; null there gives an empty picture list.
	 */
	private List<PhotoList> notes_list;

	private Button tv_cancel_navigation;
	private ImageView imageView_fm, imageView_userImage, image_like_more, imageView_zan, image_my1;
	private View user_top;
	private Button button_focus;
	private TextView textView_bz, textView_relative, textView_detail_title, textView_place;
	private TextView textView_desc, text_play_method;
	private ListView listView_detailImageView;
	private LinearLayout linear_like, linear_comment;
	private TextView textView_node_likeNum;
	private GridView noGridView_like_Num;
	private TextView textView_comment_nums, textView_mores;
	private ListView listview_simle_show;
	private LinearLayout linear_detail_like, linear_detail_comment, linear_detail_share;
	private TextView textView_detail_like, textView_detail_comments;

	/**
	 * Progress dialog of the first load; the silent reloads from onRestart do not create one.
	 */
	private Dialog dialog;
	/** 网络返回的详情，本地玩记为null */
	private Data data;
	/**
	 * Set from the note cover in showDetail and passed by share() as the share image.
	 */
	private String coverUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes_details);
		context = this;
		// Without extras, since_id and status stay null and the network path runs with a null
		// since_id.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			since_id = bun.getString("since_id");
			method_click = bun.getInt("method_click", 0);
			status = bun.getString("status");
			notes_list = (List<PhotoList>) bun.getSerializable("notes_list");
		}
		// Views must be bound before initView attaches listeners, and both must happen before
		// either display path writes into them.
		findViewById();
		initView();
		// Local notes skip the network entirely, so data stays null for the life of the screen.
		if ("1".equals(status)) {
			showLocalNote();
		} else {
			getDetailByNet(true);
		}
	}

	@Override
	protected void findViewById() {
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		imageView_fm = (ImageView) findViewById(R.id.imageView_fm);
		user_top = findViewById(R.id.user_top);
		imageView_userImage = (ImageView) findViewById(R.id.imageView_userImage);
		button_focus = (Button) findViewById(R.id.button_focus);
		textView_bz = (TextView) findViewById(R.id.textView_bz);
		textView_relative = (TextView) findViewById(R.id.textView_relative);
		textView_detail_title = (TextView) findViewById(R.id.textView_detail_title);
		textView_place = (TextView) findViewById(R.id.textView_place);
		textView_desc = (TextView) findViewById(R.id.textView_desc);
		text_play_method = (TextView) findViewById(R.id.text_play_method);
		listView_detailImageView = (ListView) findViewById(R.id.listView_detailImageView);
		linear_like = (LinearLayout) findViewById(R.id.linear_like);
		textView_node_likeNum = (TextView) findViewById(R.id.textView_node_likeNum);
		noGridView_like_Num = (GridView) findViewById(R.id.noGridView_like_Num);
		image_like_more = (ImageView) findViewById(R.id.image_like_more);
		linear_comment = (LinearLayout) findViewById(R.id.linear_comment);
		textView_comment_nums = (TextView) findViewById(R.id.textView_comment_nums);
		textView_mores = (TextView) findViewById(R.id.textView_mores);
		listview_simle_show = (ListView) findViewById(R.id.listview_simle_show);
		linear_detail_like = (LinearLayout) findViewById(R.id.linear_detail_like);
		textView_detail_like = (TextView) findViewById(R.id.textView_detail_like);
		linear_detail_comment = (LinearLayout) findViewById(R.id.linear_detail_comment);
		textView_detail_comments = (TextView) findViewById(R.id.textView_detail_comments);
		linear_detail_share = (LinearLayout) findViewById(R.id.linear_detail_share);
		imageView_zan = (ImageView) findViewById(R.id.imageView_zan);
		image_my1 = (ImageView) findViewById(R.id.image_my1);
	}

	@Override
	protected void initView() {
		tv_cancel_navigation.setText(R.string.title_activity_play_note_details);
		tv_cancel_navigation.setOnClickListener(this);
		imageView_userImage.setOnClickListener(this);
		textView_bz.setOnClickListener(this);
		button_focus.setOnClickListener(this);
		textView_place.setOnClickListener(this);
		text_play_method.setOnClickListener(this);
		image_like_more.setOnClickListener(this);
		textView_mores.setOnClickListener(this);
		linear_detail_like.setOnClickListener(this);
		linear_detail_comment.setOnClickListener(this);
		linear_detail_share.setOnClickListener(this);
		// The like burst image stays hidden until showZan plays it.
		imageView_zan.setVisibility(View.GONE);
		// Each grid cell is a LoveUser from LikeImageAdapter; its id becomes the uid passed to the
		// profile screen.
		noGridView_like_Num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击点赞的人进入其个人主页
				LoveUser loveUser = (LoveUser) parent.getItemAtPosition(position);
				Bundle bun = new Bundle();
				bun.putString("uid", loveUser.getId());
				openActivity(OtherUserCenterActivity.class, bun);
				transitionLeft();
			}
		});
		showGuide();
	}

	/**
	 * 首次进入详情页显示引导图，点击隐藏（记录在 details_bbqn 表）
	 */
	private void showGuide() {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		String isEnter = null;
		// Every row is read and the second column of the last row wins. An empty table leaves
		// isEnter null, which counts as a first visit.
		Cursor cursor = helper.selectCursor("select * from details_bbqn", new String[0]);
		while (cursor.moveToNext()) {
			isEnter = cursor.getString(1);
		}
		cursor.close();
		// Any value other than "next" shows the guide and inserts a "next" row, so later visits
		// skip it.
		if ("next".equals(isEnter)) {
			image_my1.setVisibility(View.GONE);
		} else {
			image_my1.setImageResource(R.drawable.my1);
			image_my1.setVisibility(View.VISIBLE);
			ContentValues cv = new ContentValues();
			cv.put("index_id", "next");
			helper.insertData(cv, "details_bbqn");
		}
		// The helper is closed before the click listener is set, because the listener only hides
		// the view and needs no database.
		helper.close();
		image_my1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image_my1.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 本地尚未上传完成的玩记：图片来自 notes_list，标题与描述来自发布时保存的 fb_json 文件
	 */
	private void showLocalNote() {
		// Each PhotoList becomes a NodeList tied to since_id, so the same DetailAdapter can render
		// both local and server pictures.
		List<NodeList> nodelist = new ArrayList<NodeList>();
		if (notes_list != null) {
			for (PhotoList photo : notes_list) {
				NodeList node = new NodeList();
				node.setId(photo.getNote_id());
				node.setNotes_id(since_id);
				node.setLpicpath(photo.getLpicpath());
				node.setDesn(photo.getDesn());
				// 本地图片不能进入大图浏览
				node.setStatus("1");
				nodelist.add(node);
			}
		}
		String title = "";
		String desn = "";
		// Text saved at publish time is read from PHOTO_DIR_FB, e.g. since_id "12" reads
		// "12fb_json.txt". With no file or an unparsable one, title and description stay empty and
		// showText hides their views.
		String json = SDcardRW.initSDcardRW().readFile(new File(FileUtils.PHOTO_DIR_FB, since_id + "fb_json.txt"));
		if (json != null) {
			try {
				PublishInfo pinfo = new Gson().fromJson(json, PublishInfo.class);
				if (pinfo != null) {
					title = pinfo.getTitle();
					desn = pinfo.getDesn();
				}
			} catch (Exception e) {
				Log.e("DetailsActivity", "fb_json is not parse");
			}
		}
		showText(textView_detail_title, title);
		showText(textView_desc, desn);
		// The first picture doubles as the cover; with no pictures the cover keeps what the layout
		// shows.
		if (nodelist.size() > 0) {
			ImageDownLoader.showLocationImage(nodelist.get(0).getLpicpath(), imageView_fm, R.drawable.pic_default, context);
		}
		// status "1" is passed through so the adapter treats these pictures as local.
		listView_detailImageView.setAdapter(new DetailAdapter(nodelist, context, this, title, status));
		user_top.setVisibility(View.GONE);
		textView_place.setVisibility(View.GONE);
		text_play_method.setVisibility(View.GONE);
		linear_like.setVisibility(View.GONE);
		linear_comment.setVisibility(View.GONE);
		// Both counts read zero because a local note has no server state.
		textView_detail_like.setText("  0");
		textView_detail_comments.setText("  0");
	}

	/**
	 * 请求玩记详情 /Notes/notes_detail
	 */
	private void getDetailByNet(boolean showDialog) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		// Missing tokens are sent as empty strings; if the server answers 4004, the handler below
		// opens login.
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		param.put("since_id", since_id);
		// showDialog is false for the silent refresh from onRestart.
		if (showDialog) {
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
		}
		RequstClient.get(new BaseApplication().getUri("/Notes/notes_detail"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						// Dismissed before parsing so that every outcome closes the spinner.
						dismissDialog();
						ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult, context);
						// A null parse result is treated like a network error.
						if (returnInfo == null) {
							showShortToast(R.string.network_not_well);
						} else if ("1".equals(returnInfo.getCode()) && returnInfo.getData() != null) {
							data = returnInfo.getData();
							showDetail();
						} else if ("4004".equals(returnInfo.getCode())) {
							openActivity(loginActivity.class);
							transitionLeft();
						} else {
							showShortToast(returnInfo.getMessage() + "");
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// The failure path also closes the spinner before showing the error toast.
						dismissDialog();
						showShortToast(R.string.network_not_well);
					}
				}));
	}

	/**
	 * Works whether the dialog was never created or is already closed.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 展示网络返回的详情
	 */
	private void showDetail() {
		// notes and user may each be null; every section checks its own source and hides itself
		// when that source is empty.
		Notes notes = data.getNotes();
		User user = data.getUser();
		// title is also passed into DetailAdapter below.
		String title = notes != null ? notes.getTitle() : "";
		showText(textView_detail_title, title);
		showText(textView_desc, notes != null ? notes.getDesn() : "");
		if (notes != null) {
			// The full cover url is kept in coverUrl for share().
			coverUrl = new BaseApplication().getImageUri(notes.getCover());
			ImageDownLoader.displayImageView(coverUrl, imageView_fm, null, null,
					R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		// 作者
		if (user != null) {
			user_top.setVisibility(View.VISIBLE);
			ImageDownLoader.displayImageView(new BaseApplication().getImageUri(user.getSphotourl()),
					imageView_userImage, null, null, R.drawable.default_user,
					R.drawable.default_user, R.drawable.default_user);
			textView_bz.setText(user.getNickname());
			// The own uid comes from preferences. A null author id always shows the follow button.
			String myUid = PreferenceUtil.getInstance(context).getString("user_id", "");
			// 自己的玩记不显示关注按钮
			if (user.getId() != null && user.getId().equals(myUid)) {
				button_focus.setVisibility(View.GONE);
			} else {
				button_focus.setVisibility(View.VISIBLE);
				setFollowState(user.getHas_follow());
			}
		} else {
			user_top.setVisibility(View.GONE);
		}
		// Missing sizetime shows empty text, but the view stays visible.
		textView_relative.setText(data.getSizetime() != null ? data.getSizetime() : "");
		// 地点
		if (data.getScenic() != null) {
			textView_place.setVisibility(View.VISIBLE);
			textView_place.setText(data.getScenic().getTitle());
		} else {
			textView_place.setVisibility(View.GONE);
		}
		// 玩法
		CateList cate = data.getCate_data();
		// A category with a null or empty name hides the label, which also makes it unclickable.
		if (cate != null && cate.getCname() != null && !"".equals(cate.getCname())) {
			text_play_method.setVisibility(View.VISIBLE);
			text_play_method.setText(cate.getCname());
		} else {
			text_play_method.setVisibility(View.GONE);
		}
		// 图片
		List<NodeList> nodelist = data.getNodelist();
		// A null list becomes empty so the adapter always gets a list; "2" marks these as server
		// pictures.
		if (nodelist == null) {
			nodelist = new ArrayList<NodeList>();
		}
		listView_detailImageView.setAdapter(new DetailAdapter(nodelist, context, this, title, "2"));
		// 点赞的人
		String likeNum = getLikeNum();
		textView_node_likeNum.setText(likeNum);
		List<LoveUser> loveUsers = data.getLove_user();
		// The likers row appears only when at least one LoveUser came back; the count text is set
		// even when the row is hidden.
		if (loveUsers != null && loveUsers.size() > 0) {
			linear_like.setVisibility(View.VISIBLE);
			noGridView_like_Num.setAdapter(new LikeImageAdapter(loveUsers, context));
		} else {
			linear_like.setVisibility(View.GONE);
		}
		// 评论
		List<CommentList> comments = data.getComment_list();
		// The comment count prefers data.total, then the note's comment_num, then "0". For
		// example, a null total and comment_num "7" show 7 in both places.
		String total = data.getTotal();
		if (total == null) {
			total = notes != null && notes.getComment_num() != null ? notes.getComment_num() : "0";
		}
		textView_comment_nums.setText(total);
		// The comment preview shows only when the response carries comments; otherwise the whole
		// block is hidden, count included.
		if (comments != null && comments.size() > 0) {
			linear_comment.setVisibility(View.VISIBLE);
			listview_simle_show.setAdapter(new CommentAdapter(comments, context, 0, this));
		} else {
			linear_comment.setVisibility(View.GONE);
		}
		// 底部
		textView_detail_like.setText("  " + likeNum);
		textView_detail_comments.setText("  " + total);
		// Only has_love equal to "true" shows the liked icon; null or any other text shows the
		// plain one.
		setLikeIcon(notes != null ? notes.getHas_love() : null);
	}

	/**
	 * Falls back to "0" when the note or its like_num is missing.
	 */
	private String getLikeNum() {
		if (data.getNotes() != null && data.getNotes().getLike_num() != null) {
			return data.getNotes().getLike_num();
		}
		return "0";
	}

	/**
	 * Null or empty text hides the view instead of leaving a gap, and any other text shows it
	 * again, so a refresh can restore a hidden view.
	 */
	private void showText(TextView textView, String text) {
		if (text == null || "".equals(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	private void setFollowState(String has_follow) {
		// has_follow "1" picks guanzhu_2; anything else, including null, picks guanzhu_3.
		if ("1".equals(has_follow)) {
			button_focus.setBackgroundResource(R.drawable.guanzhu_2);
		} else {
			button_focus.setBackgroundResource(R.drawable.guanzhu_3);
		}
	}

	private void setLikeIcon(String has_love) {
		Drawable drawable = getResources().getDrawable(
				"true".equals(has_love) ? R.drawable.icon_11_h : R.drawable.like);
		// setCompoundDrawables draws nothing without bounds, so they are first set to the
		// drawable's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView_detail_like.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back is handled before the data check so it works in both modes.
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			return;
		default:
			break;
		}
		// 本地玩记（未上传完）不能点赞、评论、分享
		if (data == null) {
			// A network note whose load has not succeeded also has null data, but it returns
			// without a toast.
			if ("1".equals(status)) {
				showShortToast(R.string.notes_nonono);
			}
			return;
		}
		// One bundle shared by the branches below; each branch fills only its own keys.
		Bundle bun = new Bundle();
		switch (v.getId()) {
		case R.id.imageView_userImage:
		case R.id.textView_bz:
			if (data.getUser() != null) {
				bun.putString("uid", data.getUser().getId());
				openActivity(OtherUserCenterActivity.class, bun);
				transitionLeft();
			}
			break;
		case R.id.button_focus:
			addFollow();
			break;
		case R.id.textView_place:
			if (data.getScenic() != null) {
				// When isHas_scenic_permit() is false, the place_checking message is shown instead
				// of opening the place.
				if (data.isHas_scenic_permit()) {
					bun.putString("pid", data.getScenic().getId());
					openActivity(PlayPlaceActivity.class, bun);
					transitionLeft();
				} else {
					showShortToast(R.string.place_checking);
				}
			}
			break;
		case R.id.text_play_method:
			// method_click 为10：从玩法列表进来，不再跳转玩法
			CateList cate = data.getCate_data();
			// Navigates only when method_click is not 10 and the category id is non-empty.
			if (method_click != 10 && cate != null && cate.getId() != null && !"".equals(cate.getId())) {
				bun.putString("cid", cate.getId());
				bun.putString("cate_name", cate.getCname() + "");
				openActivity(SortNotesActivity.class, bun);
				transitionLeft();
			}
			break;
		case R.id.image_like_more:
			// The likes list and the comments screen both get since_id, but under different keys,
			// notes_id and node_id.
			bun.putString("notes_id", since_id);
			openActivity(LikePersonActivity.class, bun);
			transitionLeft();
			break;
		case R.id.textView_mores:
		case R.id.linear_detail_comment:
			bun.putString("node_id", since_id);
			openActivity(NodesCommentActivity.class, bun);
			transitionLeft();
			break;
		case R.id.linear_detail_like:
			likeNotes();
			break;
		case R.id.linear_detail_share:
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		Notes notes = data.getNotes();
		if (notes == null) {
			return;
		}
		// Content is loaded into the controller before the visibility check, with type 5 and the
		// stored cover url.
		shareUmeng(notes.getTitle(), notes.getFenxiang_url(), coverUrl, notes.getDesn(), 5);
		// permit_type "3" and "4" block the panel with a message; any other value, including null,
		// opens it.
		if ("3".equals(notes.getPermit_type())) {
			showShortToast("您设置的是亲友团可见无法分享");
		} else if ("4".equals(notes.getPermit_type())) {
			showShortToast("您设置的是自己可见无法分享");
		} else {
			mController.openShare(this, false);
		}
	}

	/**
	 * 点赞/取消点赞 /Notesmotion/notes_like
	 */
	private void likeNotes() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		param.put("notes_id", since_id);
		RequstClient.post(new BaseApplication().getUri("/Notesmotion/notes_like"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult, context);
						if (returnInfo == null) {
							showShortToast(R.string.network_not_well);
						} else if ("1".equals(returnInfo.getCode())) {
							// like_status "2" means the note is now liked. Any other value,
							// including null, is treated as not liked; e.g. "1" resets the icon to
							// the plain one.
							String has_love = "2".equals(returnInfo.getLike_status()) ? "true" : "false";
							// data is updated too, so a later redraw shows the new state. data is
							// non-null here because onClick checks it before calling this method.
							if (data.getNotes() != null) {
								data.getNotes().setHas_love(has_love);
								data.getNotes().setLike_num(returnInfo.getLike_num());
							}

							setLikeIcon(has_love);
							// A missing like_num shows "0"; the null stored in data gets the same
							// fallback from getLikeNum.
							String likeNum = returnInfo.getLike_num() != null ? returnInfo.getLike_num() : "0";
							textView_detail_like.setText("  " + likeNum);
							textView_node_likeNum.setText(likeNum);
							// The burst plays only on a new like, not on an unlike.
							if ("true".equals(has_love)) {
								showZan();
							}
						} else if ("4004".equals(returnInfo.getCode())) {
							openActivity(loginActivity.class);
							transitionLeft();
						} else {
							showShortToast(returnInfo.getMessage() + "");
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShortToast(R.string.network_not_well);
					}
				}));
	}

	/**
	 * 点赞成功的动画：显示后隐藏
	 */
	private void showZan() {
		// Made visible before the animation starts and hidden again in onAnimationEnd, so it shows
		// only while animating.
		imageView_zan.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.small_2_big);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView_zan.setVisibility(View.GONE);
			}
		});
		imageView_zan.startAnimation(anim);
	}

	/**
	 * 关注作者 /Follower/add_follower
	 */
	private void addFollow() {
		// final so the callback can write the new follow state into this same User object.
		final User user = data.getUser();
		if (user == null) {
			return;
		}
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		param.put("fuid", user.getId());
		RequstClient.get(new BaseApplication().getUri("/Follower/add_follower"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						// Parsed with plain Gson as NoteList, whose follow_status drives the
						// button. A parse failure leaves it null and toasts a network error.
						NoteList noteList = null;
						try {
							noteList = new Gson().fromJson(getResult, NoteList.class);
						} catch (Exception e) {
							Log.e("DetailsActivity", "result is not parse");
						}
						if (noteList == null) {
							showShortToast(R.string.network_not_well);
						} else if ("1".equals(noteList.getCode())) {
							// Stored on the user and shown at once, without reloading the detail.
							user.setHas_follow(noteList.getFollow_status());
							setFollowState(noteList.getFollow_status());
							showShortToast(noteList.getMessage() + "");
						} else if ("4004".equals(noteList.getCode())) {
							openActivity(loginActivity.class);
							transitionLeft();
						} else {
							showShortToast(noteList.getMessage() + "");
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShortToast(R.string.network_not_well);
					}
				}));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从评论、点赞列表等返回时刷新计数与评论
		if (data != null) {
			// Reloads without a dialog. A screen whose first load failed keeps data null and is
			// not retried here.
			getDetailByNet(false);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes with the same right slide as the nav button; returning true stops the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing when the screen goes away, before super.onDestroy, so its
		// window is not leaked.
		dismissDialog();
		super.onDestroy();
	}
}
