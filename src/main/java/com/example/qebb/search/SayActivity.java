/*
 * Confirmation screen shown after a scenic spot is created. It hides the right navigation button,
 * and the left button (titled "创建成功") or the back key closes the screen with a right transition.
 * btn_wj opens ShowImageActivity with a top transition.
 */
package com.example.qebb.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.publish.ShowImageActivity;

/**
 *  喊话页面
 * @类名: SayActivity
 */
public class SayActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_wj;
	private Button leftButton, rightButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_say);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btn_wj=(Button) findViewById(R.id.btn_wj);
		leftButton=(Button) findViewById(R.id.tv_cancel_navigation);
		rightButton=(Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);

	}

	@Override
	protected void initView() {
		
		leftButton.setText("创建成功");
		btn_wj.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.btn_wj:
			openActivity(ShowImageActivity.class);
			transitionTop();
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		
		// Finishes on the back key but still passes the event to the superclass rather than
		// consuming it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			transitionRight();
		}
		
		return super.onKeyUp(keyCode, event);
	}

}
