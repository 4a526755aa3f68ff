/*
 * Lets the user edit a nickname: onCreate fills the text field from the "signInfo" extra, and the
 * save button trims the text, shows a toast for empty input or special characters, and otherwise
 * returns it as the "nickName" extra with RESULT_OK. Cancel and the back key close the screen
 * without setting a result.
 */
package com.example.qebb.usercenter.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.tools.Util;

/**
 * 	修改用户昵称
 */
public class NickNameActivity extends BaseActivity {
	// value
	private String nickName;
	// intent
	private Intent intent;
	// control
	private EditText nickNameText;
	private Button   saveButton;
	private Button   buttonCancel;
	// length
	private int      length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_nick_name);
		// findViewById must run before initView and setListeners, since both use the view fields
		// it assigns.
		findViewById();
		initView();
		// 初始化
		intent = getIntent();
		// The same intent is reused on save, so the result intent also carries the incoming
		// extras.
		String nowName = intent.getStringExtra("signInfo");
		nickNameText.setText(nowName);
		setListeners();
	}

	/*
		添加监听器
	 */
	private void setListeners() {
		// 设置text监听
		nickNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				nickName = nickNameText.getText().toString().trim();
				// Counts UTF-16 chars of the trimmed text, so leading and trailing spaces are
				// ignored.
				length = nickName.toCharArray().length;
				// This only warns and runs on each edit: "abc" (3) or a 16-char name shows the
				// toast, but save does not repeat the check.
				if (length >= 16 || length <= 3) {
					showShortToast(R.string.input_name_string);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 保存昵称按钮
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nickName = nickNameText.getText().toString().trim();
				if (!TextUtils.isEmpty(nickName)) {
					if (Util.hasSpecialCharacter(nickName)) {
						showShortToast("昵称中不能含有特殊字符···");
					} else {
						intent.putExtra("nickName", nickName);
						setResult(RESULT_OK, intent);
						finish();
						transitionRight();
					}
				} else {
					showShortToast("用户名不能为空···");
				}
			}
		});
		// 取消按钮
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				transitionRight();
			}
		});
	}
	
	@Override
	protected void findViewById() {
		// EditText
		nickNameText = (EditText) findViewById(R.id.editText_nickName);
		// Button
		saveButton       = (Button) findViewById(R.id.registerbut_navigation);
		buttonCancel = (Button) findViewById(R.id.tv_cancel_navigation);
	}
	@Override
	protected void initView() {
		buttonCancel.setText(R.string.update_name_string);
		saveButton.setText(R.string.setting_info_save);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first back event, with a repeat count of 0, closes the screen; returning true
		// consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			transitionRight();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
