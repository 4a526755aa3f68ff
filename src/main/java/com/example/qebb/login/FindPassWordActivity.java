/*
 * Lets a user ask for a password reset by email. initView decodes the background image from a raw
 * stream and sets the title. setOnListener then attaches a text watcher that suggests mail domains
 * and previously stored user names. Tapping bt_forgetpass trims and validates the input, then
 * posts it as "email" to UserOauth/forget_password. A reply with code "1" opens
 * PlaceDetailActivity with the returned furl and closes this screen; any other reply shows the
 * server message. The decoded bitmap and its stream stay in fields so onDestroy can recycle and
 * close them.
 */
package com.example.qebb.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class FindPassWordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * bt_commit is the navigation bar's register button, hidden in initView; tv_cancel_navigation
	 * shows the title and also works as the back control.
	 */
	private Button tv_cancel_navigation, bt_forgetpass,bt_commit;
	private AutoCompleteTextView ed_emailOrphone_findpass;
	private boolean flags = false;
	private String emailOrphone_findpass;
	private Context context;
	private Bundle bundle;
	private String userName;
	private ArrayAdapter<String> adapter;
	/**
	 * Shared between the text watcher and the adapters: it is cleared and refilled on every text
	 * change, and each adapter is built on this same list.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	private Dialog dialog;
	/**
	 * Kept as fields, not locals, so onDestroy can close the stream and recycle the bitmap.
	 */
	private InputStream is;
	private Bitmap bm;
	private ImageView imageview_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass_word);
		context = this;
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, nameList);
		initView();
		setOnListener();
	}

	/**
	 * Must run after initView, because getEmail and the listener calls use views that initView
	 * looks up; the reverse order in onCreate would throw a NullPointerException.
	 */
	private void setOnListener() {
		getEmail();
		ed_emailOrphone_findpass.setOnClickListener(this);
		tv_cancel_navigation.setOnClickListener(this);
		bt_forgetpass.setOnClickListener(this);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
		bt_forgetpass = (Button) findViewById(R.id.bt_forgetpass);
		ed_emailOrphone_findpass = (AutoCompleteTextView) findViewById(R.id.ed_emailOrphone_findpass);
		bt_commit = (Button) findViewById(R.id.registerbut_navigation);
		bt_commit.setVisibility(View.GONE);
		imageview_bg = (ImageView) findViewById(R.id.imageview_bg);
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		    tv_cancel_navigation.setText("找回密码");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1080x1920 background
			// takes about 4.1 MB instead of 8.3 MB.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			is = getResources().openRawResource(R.drawable.login_bg);
			bm = BitmapFactory.decodeStream(is, null, opt);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			imageview_bg.setBackgroundDrawable(bd);
			
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		// Trimmed so surrounding spaces do not fail the checks below; stored in a field because
		// postDataToService reads it from there rather than taking a parameter.
		emailOrphone_findpass = ed_emailOrphone_findpass.getText().toString()
				.trim();
		if (TextUtils.isEmpty(emailOrphone_findpass)) {
			showShortToast("请输入邮箱！！！");
		} else {
			if (Util.isValidEmail(emailOrphone_findpass)) {
				postDataToService();
			} else {
				showShortToast("邮箱格式不正确！！！");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_forgetpass:
			getData();
			break;
		// The title button closes the screen with the same finish and right-slide transition as
		// the back key in onKeyUp.
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;

		default:
			break;
		}

	}

	// 判断服务器返回的数据是否正确
	public void getFlags(Map<String, String> map) {
		// The map comes from onSuccess; "1".equals(code) also copes with a null code, which falls
		// into the message branch.
		String code = map.get("code");
		if ("1".equals(code)) {
			bundle = new Bundle();
			// The server's furl is handed on as contentValue, together with is_forword set to
			// true, for PlaceDetailActivity to open.
			bundle.putString("contentValue", map.get("furl"));
			bundle.putBoolean("is_forword", true);
			openActivity(PlaceDetailActivity.class, bundle);
			finish();
			transitionLeft();

		} else {

			showShortToast(map.get("message"));
		}

		// Guarded so nothing happens when no dialog is set or it is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 提交数据给服务器
	 */
	public void postDataToService() {

		RequestParams param = new RequestParams();
		param.put("email", emailOrphone_findpass);
		RequstClient.post(new BaseApplication().getUri("UserOauth/forget_password"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								String strResult = getResult.toString();
								HashMap<String, String> map = new HashMap<String, String>();
								try {
									JSONObject jsonObject = new JSONObject(
											strResult);
									// getString throws if code, message or furl is absent, so a
									// reply missing any one of them goes to the catch block, shows
									// the network toast and never reaches getFlags.
									String code = jsonObject.getString("code");
									String message = jsonObject
											.getString("message");
									String furl = jsonObject.getString("furl");
									map.put("code", code);
									map.put("message", message);
									map.put("furl", furl);
								} catch (JSONException e) {
									e.printStackTrace();
									showShortToast(R.string.network_not_well);
									return;
								}
								getFlags(map);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Any exception thrown by the toast is swallowed so it does not
								// escape the failure callback.
								try {
									showShortToast(R.string.network_not_well);

								} catch (Exception e) {

								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						}));

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handles the back key on key-up: it finishes with the right-slide transition and returns
		// true so the superclass does not handle it too; other keys are passed to super.
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	/**
	 * 获取邮箱供自动补全用
	 */
	public String getEmail() {
		// Registers the watcher once; the returned userName field is not assigned in this class,
		// and setOnListener ignores the result.
		Log.i("RegisterActivity", "=====RegisterActivity");
		ed_emailOrphone_findpass.addTextChangedListener(new TextWatcher() {
			private String[] emailList = new String[] { "@qq.com", "@163.com",
					"@126.com" };

			/**
			 * 在改变之前发生调用
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * 在文本改变时发生
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 清除数据
				nameList.clear();
				Log.i("RegisterActivity", "=====RegisterActivity" + s.toString());
				String email = s.toString();
				// 如果包含@，后缀提示不在出现
				if (!email.contains("@")) {
					for (int i = 0; i < emailList.length; i++) {

						nameList.add(email + emailList[i]);
					}

					// 读取所有登录过改手机的用户名，并把用户名加到自动补全的用户名下
					String longhistory = PreferenceUtil.getInstance(
							FindPassWordActivity.this, "userName").getString(
							"userName", null);
					if (longhistory != null) {
						String[] hisArrays = longhistory.split(",");
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < hisArrays.length; i++) {
							list.add(hisArrays[i]);
						}
						nameList.addAll(list);
					}

					// A new adapter is bound on each change over the same nameList, and
					// showDropDown forces the list open without waiting for the view's threshold.
					adapter = new ArrayAdapter<String>(
							FindPassWordActivity.this,
							android.R.layout.simple_list_item_1, nameList);
					ed_emailOrphone_findpass.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					ed_emailOrphone_findpass.showDropDown();

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return userName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The isRecycled check avoids recycling twice; recycling frees the pixel memory of the
		// background decoded in initView.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		// The stream opened in initView is closed here; an IOException is only logged.
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (IOException e) {

			e.printStackTrace();
		}


	}

	@Override
	protected void onStop() {
		super.onStop();

	
	}

}
