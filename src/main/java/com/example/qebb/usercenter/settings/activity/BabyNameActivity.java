/*
 * Editing screen for a name. It is prefilled from the launching intent's "signInfo" extra and
 * returns the trimmed text as the "babyName" extra with RESULT_OK when saved. A text watcher warns
 * once the trimmed length reaches 16 characters but does not block further typing. Save rejects
 * empty text and text that Util.hasSpecialCharacter flags. Cancel, the back key and a successful
 * save all finish with transitionRight.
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

public class BabyNameActivity extends BaseActivity {

    /**
     * 昵称输入框
     */
    private EditText nickNameText;
    /**
     * 保存按钮
     */
    private Button saveButton;
    /**
     * 取消按钮
     */
    private Button buttonCancel;

    private Intent intent;
    /**
     * 用于存放更改后的用户名
     */
    private String nickName;
    /**
     * Character count of the trimmed text; only the text watcher sets it.
     */
    private int length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_nick_name);
        findViewById();
        initView();

        // The launching Intent is reused as the result, so the caller gets its own extras back
        // along with babyName.
        intent = getIntent();
        String nowName = intent.getStringExtra("signInfo");
        nickNameText.setText(nowName);

        //设置监听
        setListeners();

    }

    private void setListeners() {
        nickNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int start) {
                // Runs on every edit, so with 17 trimmed characters each further keystroke shows
                // the toast again; the text itself is never shortened.
                nickName = nickNameText.getText().toString().trim();
                length = nickName.toCharArray().length;
                if (length >= 16) {
                    showShortToast(R.string.input_name_string);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nickName = nickNameText.getText().toString().trim();
                // Trimming comes first, so input made only of spaces, such as "   ", counts as
                // empty and shows the empty-name toast.
                if (!TextUtils.isEmpty(nickName)) {
                    boolean has = Util.hasSpecialCharacter(nickName);
                    if(has) {
                        showShortToast("昵称中不能含有特殊字符···");
                    }else{
                        intent.putExtra("babyName", nickName);
                        setResult(RESULT_OK, intent);
                        finish();
                        transitionRight();
                    }
                }else {
                    showShortToast("用户名不能为空···");
                }

            }
        });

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
        nickNameText= (EditText) findViewById(R.id.editText_nickName);
        saveButton= (Button) findViewById(R.id.registerbut_navigation);
        buttonCancel= (Button) findViewById(R.id.tv_cancel_navigation);
    }

    @Override
    protected void initView() {
        buttonCancel.setText(R.string.update_name_string);
        saveButton.setText(R.string.setting_info_save);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = true;

        // Only a non-repeated back press finishes the screen and consumes the event by returning
        // true; every other key returns whatever super.onKeyUp returns.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            transitionRight();
        } else
            flag = super.onKeyUp(keyCode, event);

        return flag;
    }

}
