/*
 * Edits a signature passed in as the "signInfo" extra. On save, it returns the edited text under
 * the "sign" extra with RESULT_OK. onCreate binds the views, labels the two navigation buttons and
 * fills the field from the launching intent, and only then attaches listeners. That intent is kept
 * in a field and reused as the result. Cancel and the back key close the screen without setting a
 * result here.
 */
package com.example.qebb.usercenter.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;

public class SignActivity extends BaseActivity {

    private Button saveButton;
    private Button buttonCancel;
    private EditText signEditText;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sign);
        findViewById();
        initView();
        intent = this.getIntent();
        String signInfo = intent.getStringExtra("signInfo");
        signEditText.setText(signInfo);
        // Listeners are attached after the prefill, so a prefilled 30-character signature does not
        // trigger the length toast.
        setListeners();


    }


    /**
     * 添加监听器
     */
    private void setListeners(){
        signEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String signInfo = signEditText.getText().toString().trim();
                // Counts the UTF-16 chars of the trimmed text and warns only at exactly 30. Typing
                // the 30th character shows the toast, a 31st does not, and nothing here stops
                // further input.
                if (signInfo.toCharArray().length == 30) {
                    showShortToast(R.string.input_info_string);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved untrimmed, unlike the length check above.
                String signInfo = signEditText.getText().toString();
                // The result goes into the launching intent, so it still carries "signInfo" beside
                // the new "sign".
                intent.putExtra("sign",signInfo);
                setResult(RESULT_OK, intent);

                finish();
                transitionRight();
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
        signEditText = (EditText) findViewById(R.id.editText_sign);       //输入签名
        saveButton = (Button) findViewById(R.id.registerbut_navigation);     //保存按钮
        buttonCancel = (Button) findViewById(R.id.tv_cancel_navigation);    //取消按钮
    }

    @Override
    protected void initView() {

        saveButton.setText(R.string.setting_info_save);
        buttonCancel.setText(R.string.write_info_string);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first release of back is handled here; repeats and other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.finish();
            transitionRight();


            flag = true;
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }
}
