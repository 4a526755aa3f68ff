/*
 * Hosts the invite FamillyFragment inside a FrameLayout built in code rather than from a layout.
 * onCreate calls findViewById and then initView in that order. The fragment is first looked up by
 * tag and is only created if that lookup finds nothing. After the activity is recreated, the
 * fragment manager has already restored the fragment under the tag, so this order stops a second
 * copy from being added. The back key finishes the activity with a rightward transition.
 */
package com.example.qebb.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.fragment.FamillyFragment;

/**
 * 邀请亲友：承载邀请界面 FamillyFragment（扫码由该界面自己启动，结果直接回到它）
 */
public class InvitationActivity extends BaseActivity {

	private static final String TAG_INVITE = "invite";
	private FrameLayout container;
	private Fragment famillyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new FrameLayout(this);
		// Fragment transactions need a container id, so the FrameLayout gets a generated one.
		// View.generateViewId requires API level 17 or later.
		container.setId(View.generateViewId());
		setContentView(container);
		// 邀请界面的返回按钮通过 BaseApplication.exitActivity() 关闭本界面
		((BaseApplication) getApplication()).addActivity(this);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// Returns null on first launch. After recreation it returns the fragment the manager
		// restored.
		famillyFragment = getSupportFragmentManager().findFragmentByTag(TAG_INVITE);
	}

	@Override
	protected void initView() {
		if (famillyFragment == null) {
			// Runs only when the tag lookup failed, so at most one fragment with TAG_INVITE is
			// added from here.
			famillyFragment = FamillyFragment.newInstance(0);
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), famillyFragment, TAG_INVITE).commit();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() is called before transitionRight(). The key event is still passed to super
			// afterwards.
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
}
