/*
 * Shows another user's profile page for the uid passed in the launching intent: findViewById binds
 * the views, decodes the background bitmap and starts the user-center index request. The reply
 * string is parsed with Gson on a worker thread, which posts a message code to the main-thread
 * handler; the handler then fills the views, shows a toast, or clears the stored user id and opens
 * login. Tapping the follow label sends a follow request, and its reply changes that label's
 * background. Both requests share the dialog field, and each of their success and failure paths
 * dismisses and nulls it.
 */
package com.example.qebb.usercenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.activity.FansActivity;
import com.example.qebb.usercenter.activity.LikeNotesActivity;
import com.example.qebb.usercenter.activity.ParentChildTimeActivity;
import com.example.qebb.usercenter.activity.SmsListActivity;
import com.example.qebb.usercenter.activity.WantGoListActivity;
import com.example.qebb.usercenter.bean.index.IndexData;
import com.example.qebb.usercenter.bean.index.UserCenterIndexResult;
import com.example.qebb.usercenter.view.MyScrollView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The handler field is an anonymous inner Handler, so it holds a reference to this activity; the
 * annotation only silences lint's warning about that.
 */
@SuppressLint("HandlerLeak")
public class OtherUserCenterActivity extends BaseActivity implements
		android.view.View.OnClickListener, MyScrollView.OnScrollListener {
	private ImageView image_usercenter;
	private Button leftButton, rightButton;
	private LinearLayout user_linear, linear_load;
	/**
	 * Decoded from a raw drawable in findViewById and recycled in onDestroy, together with closing
	 * the stream it was read from.
	 */
	private Bitmap bm;
	private Button play_xinyuan_button, play_time_button, play_qinyou_button,
			play_xihuan_button, userMyRecord, userOption;
	private ProgressBar imageView_loading;
	private TextView play_number, textview_collect;
	private MyScrollView myScrollView;
	private TextView user_name, information_text, user_baby_info, user_intro;
	private ImageView imageView_loveuser, imageView_sex,button_message_left;
	private TextView fans_text_num,user_toname;
	private LinearLayout button_friend_right,header_box2;
	private Context context;
	private IndexData indexData;
	/**
	 * Written by the worker thread in parseDataOrHandler and read on the main thread by setData,
	 * onClick and the score click listener; it stays null until a reply parses.
	 */
	private UserCenterIndexResult centerIndexResult;
	private PreferenceUtil preferenceUtil;
	private Dialog dialog;
	private InputStream is;
	/**
	 * The handler's switch uses the literals 1 to 3 for GET_DATA, OTHER_MESSAGE and NOT_DATA, plus
	 * an extra code 55 that hides the loading layout.
	 */
	private final int GET_DATA = 1, OTHER_MESSAGE = 2, NOT_DATA = 3,
			NOT_LOGIN = 4;
	/**
	 * Id of the profile being shown. It stays null when the intent has no extras, because the read
	 * in findViewById swallows the exception.
	 */
	private String uid;
	private NoteList noteList;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread even when the message is sent from the parsing thread or the timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setData();
				// Views are filled first, then a one-shot timer waits 300 ms and posts code 55 so
				// the loading overlay is hidden back on the UI thread. Cancelling inside run ends
				// the timer thread after its single task.
				final Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {

					@Override
					public void run() {
						handler.sendEmptyMessage(55);
						timer.cancel();
					}
				};
				timer.schedule(timerTask, 300);

				break;
			case 2:
				// The concatenation turns a null server message into the text "null" instead of
				// passing null to the toast.
				showShortToast(centerIndexResult.getMessage() + "");
				break;
			case 3:
				showShortToast("结果不能解析");
				break;
			case NOT_LOGIN:
				// Dropping the stored user_id means a later setData no longer matches any profile
				// as the viewer's own.
				PreferenceUtil.getInstance(context).remove("user_id");
				openActivity(loginActivity.class);
				transitionLeft();
				break;
			case 55:
				linear_load.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * 对获取到的数据进行赋值
	 */
	private void setData() {
		// Runs only for handler code 1, that is after the index reply parsed with code "1". It
		// compares the shown uid with the stored user_id: on your own profile the friends entry is
		// shown and the follow label hidden, otherwise the reverse.
		indexData = centerIndexResult.getData();
		preferenceUtil = PreferenceUtil.getInstance(context);
		String myUid = preferenceUtil.getString("user_id", "");
		// 判断是否为同一用户
		if (uid.equals(myUid)) {
			button_friend_right.setVisibility(View.VISIBLE);
			textview_collect.setVisibility(View.GONE);
		} else {
			button_friend_right.setVisibility(View.GONE);
			textview_collect.setVisibility(View.VISIBLE);
			// 设置关注图片
			if ("2".equals(centerIndexResult.getHas_follow()))
				textview_collect.setBackgroundResource(R.drawable.guanzhu_3);
			else
				textview_collect.setBackgroundResource(R.drawable.guanzhu_2);

		}
		// 昵称
		if (centerIndexResult.getTo_nickname() != null
				&& !"".equals(centerIndexResult.getTo_nickname())) {
			user_toname.setText("("+centerIndexResult.getTo_nickname()+")");
		}
		if (indexData != null) {
			// 设置性别
			if (TextUtils.equals("1", indexData.getSex())) {
				imageView_sex.setImageResource(R.drawable.sex_nan);
			} else if (TextUtils.equals("2", indexData.getSex())) {
				imageView_sex.setImageResource(R.drawable.sex_nv);
			}
			//设置粉丝数量
			fans_text_num.setText(indexData.getFans_num());
			// 设置用户名昵称
			user_name.setText(indexData.getNickname());
			// Replaces the "loading" text that findViewById put on the navigation button.
			leftButton.setText(indexData.getNickname() + "的小窝");
			if (indexData.getMark() != null && !"".equals(indexData.getMark())) {
				user_intro.setText(indexData.getMark());
			}
			// The same resolved path is stored as the view's tag and passed to ImageDownLoader,
			// with default_user given for all three drawable arguments.
			String imgPath = new BaseApplication().getImageUri(indexData
					.getLphotourl());
			imageView_loveuser.setTag(imgPath);
			ImageDownLoader.displayImageView(imgPath, imageView_loveuser, null,
					null, R.drawable.default_user, R.drawable.default_user,
					R.drawable.default_user);
		}
		// The birth tip is shown only when non-empty. The baby-age view below is only ever hidden
		// here and is never made visible again.
		if (centerIndexResult.getBirth_tip() != null
				&& !"".equals(centerIndexResult.getBirth_tip())) {
			information_text.setVisibility(View.VISIBLE);
			information_text.setText(centerIndexResult.getBirth_tip());
		} else {
			information_text.setVisibility(View.GONE);
		}
		String baby_age = centerIndexResult.getBaby_age();
		if (baby_age != null && !"".equals(baby_age)) {
			user_baby_info.setText(baby_age);
		} else {
			user_baby_info.setVisibility(View.GONE);
		}

		// Dismisses the progress dialog if it is still showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * context is set before findViewById because the request started there passes it to its
	 * response handler. initView must run after findViewById, since it registers listeners on
	 * views bound there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user);
		context = this;
		findViewById();
		initView();
	}

	@Override
	public void onClick(View arg0) {

		int id = arg0.getId();
		Bundle bun = new Bundle();
		switch (id) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		// 跳到用户消息列表页
		case R.id.button_message_left:
			bun.putString("uid", uid);
			openActivity(SmsListActivity.class, bun);
			transitionLeft();
			break;
		// 跳到好友列表页
		case R.id.button_friend_right:
			// When the reply type is "2", tapping the friends entry does nothing; otherwise it
			// opens the fans list.
			if (centerIndexResult != null
					&& "2".equals(centerIndexResult.getType())) {
			} else {
				bun.putString("uid", uid);
				// centerIndexResult may still be null here if the index reply has not arrived, and
				// it is put into the bundle as it is.
				bun.putSerializable("centerIndexResult", centerIndexResult);
				openActivity(FansActivity.class, bun);
				transitionLeft();
			}
			break;
		case R.id.textview_collect:
			addFouce();
			break;
		case R.id.play_time_button:
			bun.putString("uid", uid);
			openActivity(ParentChildTimeActivity.class, bun);
			transitionLeft();
			break;
		case R.id.play_xinyuan_button:
			bun.putString("uid", uid);
			bun.putSerializable("centerIndexResult", centerIndexResult);
			openActivity(WantGoListActivity.class, bun);
			transitionLeft();
			break;
		case R.id.play_xihuan_button:
			bun.putString("uid", uid);
			bun.putSerializable("centerIndexResult", centerIndexResult);
			openActivity(LikeNotesActivity.class, bun);
			transitionLeft();
			break;
		case R.id.play_qinyou_button:
			showShortToast(R.string.other_play_say);
			break;
		case R.id.button_myrecord:
			openActivity(MyRecordActivity.class);
			transitionLeft();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加关注或者取消关注
	 */
	private void addFouce() {
		// The dialog is shown only while the activity is not finishing. The request sends the
		// stored OAuth tokens and the shown uid as fuid.
		dialog = MyDialog.showProgressBarDialog(OtherUserCenterActivity.this);
		if (!OtherUserCenterActivity.this.isFinishing()) {
			dialog.show();
		}
		preferenceUtil = PreferenceUtil.getInstance(OtherUserCenterActivity.this);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("fuid", uid);
		RequstClient.get(new BaseApplication().getUri("/Follower/add_follower"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							public void onStart() {
								super.onStart();
							}

							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// A reply that does not parse shows no toast but still dismisses
								// the dialog below.
								noteList = parseFollowstate(getResult);
								if (noteList != null) {
									String code = noteList.getCode();
									if ("1".equals(noteList.getCode())) {
										// 设置图片
										if ("1".equals(noteList
												.getFollow_status())) {
											textview_collect
													.setBackgroundResource(R.drawable.guanzhu_2);
										} else {
											textview_collect
													.setBackgroundResource(R.drawable.guanzhu_3);
										}

										showShortToast(noteList
												.getMessage() + "");
									} else if ("4004".equals(code)) {
										openActivity(loginActivity.class);
										transitionLeft();
									} else {
										showShortToast(noteList
												.getMessage() + "");
									}
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}

							// A network failure only shows a toast and dismisses the dialog; the
							// follow label keeps its previous background.
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}

							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * 解析关注返回数据
	 * @param result
	 * @return
	 */
	private NoteList parseFollowstate(String result) {
		// Returns null when Gson throws, and callers treat null as "nothing to show".
		NoteList noteList = null;
		try {
			Gson gson = new Gson();
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			Log.e("ChoiceAdapter", "result is not parse");
		}
		return noteList;
	}

	@Override
	protected void findViewById() {
		// Any exception here, such as missing extras, is swallowed and uid stays null.
		try {
			Intent intent = getIntent();
			uid = intent.getExtras().getString("uid");
		} catch (Exception e) {
		}

		user_toname = (TextView) findViewById(R.id.user_toname);
		image_usercenter = (ImageView) findViewById(R.id.image_usercenter);
		imageView_sex = (ImageView) findViewById(R.id.imageView_sex);

		// 背景
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory for
		// the background at the cost of alpha. The purgeable and shareable flags let older
		// platforms reclaim the pixel memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		is = this.getResources().openRawResource(R.drawable.usercenter_back);
		bm = BitmapFactory.decodeStream(is, null, opt);
		BitmapDrawable bd = new BitmapDrawable(this.getResources(), bm);
		image_usercenter.setBackgroundDrawable(bd);

		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.loading);
		user_linear = (LinearLayout) findViewById(R.id.user_linear);
		user_linear.setVisibility(View.VISIBLE);

		play_xinyuan_button = (Button) findViewById(R.id.play_xinyuan_button);
		imageView_loading = (ProgressBar) findViewById(R.id.imageView_loading);
		play_time_button = (Button) findViewById(R.id.play_time_button);
		myScrollView = (MyScrollView) findViewById(R.id.tab_scrollView);
		user_name = (TextView) findViewById(R.id.user_name);
		information_text = (TextView) findViewById(R.id.information_text);
		user_baby_info = (TextView) findViewById(R.id.user_baby_info);
		user_intro = (TextView) findViewById(R.id.user_intro);
		play_number = (TextView) findViewById(R.id.play_number_1);
		play_qinyou_button = (Button) findViewById(R.id.play_qinyou_button);
		imageView_loveuser = (ImageView) findViewById(R.id.imageView_loveuser);
		play_xihuan_button = (Button) findViewById(R.id.play_xihuan_button);
		linear_load = (LinearLayout) findViewById(R.id.linear_load);
		textview_collect = (TextView) findViewById(R.id.textview_collect);
		button_message_left = (ImageView) findViewById(R.id.button_message_left);
		fans_text_num = (TextView) findViewById(R.id.fans_text_num);
		button_friend_right = (LinearLayout) findViewById(R.id.button_friend_right);
		header_box2 = (LinearLayout) findViewById(R.id.header_box2);
		// 加载网络数据
		getDataByNet();

		myScrollView.setOnScrollListener(this);
		button_message_left.setOnClickListener(this);
		button_friend_right.setOnClickListener(this);
		imageView_loveuser.setOnClickListener(this);
		
		// On every global layout pass this calls onScroll with the current scroll offset and
		// prints it. Because onScroll has an empty body, printing is the only visible effect.
		findViewById(R.id.parent_layout).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						onScroll(myScrollView.getScrollY());
						System.out.println(myScrollView.getScrollY());
					}

				});
	}

	/**
	 * Requests /UserCenter/index with the shown uid as suid and the stored tokens. A successful
	 * reply is passed as a raw string to parseDataOrHandler.
	 */
	private void getDataByNet() {
		dialog = MyDialog.showProgressBarDialog(OtherUserCenterActivity.this);
		preferenceUtil = PreferenceUtil.getInstance(OtherUserCenterActivity.this);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("suid", uid);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		RequstClient.get(new BaseApplication().getUri("/UserCenter/index"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							public void onStart() {
								super.onStart();
							}

							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseDataOrHandler(getResult);
								// The dialog is dismissed as soon as the parsing thread has
								// started, before parsing finishes; setData checks it again later.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}

							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}

							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * Parsing runs off the UI thread, and the result reaches the UI only as a message code. Code
	 * "1" sends GET_DATA, "4004" sends NOT_LOGIN, any other code sends OTHER_MESSAGE, and an
	 * unparsable reply sends NOT_DATA. For example, a reply with code "4004" sends message 4,
	 * which removes user_id and opens login.
	 */
	private void parseDataOrHandler(final String result) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				centerIndexResult = parseData(result);
				if (centerIndexResult != null) {
					if ("1".equals(centerIndexResult.getCode())) {
						handler.sendEmptyMessage(GET_DATA);
					} else if ("4004".equals(centerIndexResult.getCode())) {
						handler.sendEmptyMessage(NOT_LOGIN);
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
	private UserCenterIndexResult parseData(String result) {
		UserCenterIndexResult centerIndexResult = null;
		try {
			Gson gson = new Gson();
			centerIndexResult = gson.fromJson(result,
					UserCenterIndexResult.class);
		} catch (Exception e) {
			Log.e("TAG", "result is not parse !");
		}
		return centerIndexResult;
	}

	/**
	 * Required by MyScrollView.OnScrollListener; the body is empty, so scroll offsets have no
	 * effect.
	 */
	@Override
	public void onScroll(int scrollY) {

	}

	@Override
	protected void initView() {
		// Builds the score page link from score_url plus the stored tokens. For example, score_url
		// "s" with tokens "a" and "b" gives "s?oauth_token=a&oauth_token_secret=b". The token
		// values are appended without URL encoding. A null score_url makes the StringBuilder
		// constructor throw, and the catch below then only prints the stack trace.
		play_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Before the index reply has parsed, this tap does nothing.
				if (centerIndexResult != null) {
					try {
						PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
						String oauth_token = preferenceUtil.getString(
								"oauth_token", "");
						String oauth_token_secret = preferenceUtil.getString(
								"oauth_token_secret", "");
						Bundle bun = new Bundle();
						StringBuilder sb = new StringBuilder(centerIndexResult.getScore_url());
						sb.append("?oauth_token=")
								.append(oauth_token)
								.append("&oauth_token_secret=")
								.append(oauth_token_secret);
						bun.putString("contentValue", sb.toString());
						bun.putInt("eb", 1);
						openActivity(PlaceDetailActivity.class, bun);
						transitionLeft();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		play_qinyou_button.setOnClickListener(this);

		play_xinyuan_button.setOnClickListener(this);
		play_xihuan_button.setOnClickListener(this);
		play_time_button.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		textview_collect.setOnClickListener(this);
	};


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes the activity with the right-hand transition, and the super result
		// is still returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles the background bitmap and closes its source stream once the activity is
		// destroyed, nulling both so this cleanup is not repeated.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
