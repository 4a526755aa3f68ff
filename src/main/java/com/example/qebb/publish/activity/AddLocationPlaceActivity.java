/*
 * Lets the user give a place a title and an address, pick one of eight fixed categories, and post
 * these with the location string and stored login tokens to the Map/add_scenic endpoint. onCreate
 * loads the tokens from preferences and the location and title from the intent extras. It then
 * looks up and wires the views. The confirm button checks the field lengths before addscenic posts
 * the request. The JSON response is turned into a Message for addHandler, which either returns the
 * new place id and title to the caller through setResult or shows the server's message.
 */
package com.example.qebb.publish.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLocationPlaceActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String ARG = "arg";

	Button leftButton, rightButton;

	// spinner 类型选择
	Spinner spinneTypes;
	ArrayAdapter<String> adapter;
	private static final String[] spinnerTypeArr = { "名胜古迹", "儿童乐园","公园户外","求知探索","郊游度假","运动小达人","走进艺术","亲子购物" };

	Dialog dialog;

	// 本地保存的登录凭证
	String oauth_token;
	String oauth_token_secret;

	// 输入的地址数据
	private EditText editTitle, editAddress;
	String locations;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceUtil prefer = PreferenceUtil.getInstance(this);
		// If no token is stored, the default "0" is sent to the server as is.
		oauth_token = prefer.getString("oauth_token", "0");
		oauth_token_secret = prefer.getString("oauth_token_secret", "0");

		Intent intent = getIntent();
		// The starting intent must carry extras, because bundle is used without a null check;
		// "locations" is later sent unchanged as pos_num.
		Bundle bundle = intent.getExtras();
		locations = bundle.getString("locations");
		title = bundle.getString("title");
		// The layout must be set before findViewById, since every view is looked up in it.
		setContentView(R.layout.activity_addlocation_place);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		rightButton = (Button) findViewById(R.id.registerbut_navigation);// 确定
		rightButton.setText("确定");
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);// 返回
		leftButton.setText("返回");
		spinneTypes = (Spinner) findViewById(R.id.spinner_types);
		editTitle = (EditText) findViewById(R.id.edit_title);
		editAddress = (EditText) findViewById(R.id.edit_address);

	}

	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerTypeArr);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spinneTypes.setAdapter(adapter);

		// The dialog is created once here and is dismissed in onSuccess.
		dialog = MyDialog.showProgressBarDialog(this);

		// "".equals(null) is false, so a null title falls through to the null check without
		// throwing; only a non-empty title prefills the field.
		if (!"".equals(title) && title != null) {
			editTitle.setText(title);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerbut_navigation:
			sendLocationAddress();
			break;
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		default:
			break;
		}
	}

	/**
	 * It is created as a field initializer while the activity is built, so it is bound to the main
	 * thread and handleMessage can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler addHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// arg1 holds the server code, and only 1 counts as success. Any other code, including
			// the 0 set on a JSON parse error, shows msg.obj as a toast.
			if (msg.arg1 == 1) {
				int id = msg.arg2;
				// The title is read from the field again when the message is handled, not taken
				// from the request.
				String title = editTitle.getText().toString().trim();
				startLastActivity(title, id);
				transitionRight();
			} else {
				String message = (String) msg.obj;
				showShortToast(message);
			}
		};
	};

	private void startLastActivity(String result, int id) {

		Intent intent = new Intent();

		intent.putExtra("result", result);

		// The id is passed as a string, so 42 becomes "42".
		intent.putExtra("id", id + "");

		setResult(RESULT_OK, intent);

		finish();

	}

	private void sendLocationAddress() {

		String textTitle = editTitle.getText().toString().trim();
		String textAddress = editAddress.getText().toString().trim();

		// The title is checked first. Lengths are counted after trim: the title must have 1 to 20
		// characters and the address 5 to 60, so a 4-character address gets the address toast.
		if (textTitle.length() >= 1 && textTitle.length() <= 20) {
			if (textAddress.length() >= 5 && textAddress.length() <= 60) {

				// 设置请求服务器的地址
				BaseApplication application = new BaseApplication();
				String url = application.getUri("Map/add_scenic");
				addscenic(url, oauth_token, oauth_token_secret, textTitle,
						locations, textAddress, (String) spinneTypes.getSelectedItem());

			} else {
				showShortToast("请填写具体的地址  \u263a ");
			}
		} else {
			showShortToast("标题不合法");
		}

	}

	public void addscenic(String url, String oauth_token,
			String oauth_token_secret, String title, String pos_num, String pos, String type) {

		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("title", title);
		param.put("pos_num", pos_num);
		param.put("pos", pos);
		param.put("type", type);

		RequstClient.post(url, param, new LoadCacheResponseLoginouthandler(
				this, new LoadDatahandler() {

					// This stays 0 unless code is 1, so arg2 is 0 on every other path.
					private int add_placeId;

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						final String strResult = getResult.toString();
						// The dialog is dismissed before parsing, so it closes even when the
						// response is not valid JSON.
						dialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(strResult);
							// A missing code, message or scenic_info key throws JSONException,
							// which is handled by the catch below.
							int code = jsonObject.getInt("code");
							final String message = jsonObject
									.getString("message");
							if (code == 1) {
								JSONObject addInfo = jsonObject
										.getJSONObject("scenic_info");
								add_placeId = addInfo.getInt("id");
							}

							Message msg = Message.obtain();
							msg.arg1 = code;
							msg.arg2 = add_placeId;
							msg.obj = message;
							// The result is sent to addHandler instead of touching views in the
							// callback.
							addHandler.sendMessage(msg);

						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.arg1 = 0;
							msg.obj = AddLocationPlaceActivity.this
									.getString(R.string.network_not_well);
							addHandler.sendMessage(msg);
						}

					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						try {
							// Any exception thrown while showing the toast is swallowed.
							showShortToast(R.string.network_not_well);
						} catch (Exception e) {
							return;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

}
