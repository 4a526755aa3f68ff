/*
 * A Dialog with the CustomProgressDialog style and the customprogressdialog layout, whose
 * loadingImageView spins while the dialog window has focus. createDialog builds and centers the
 * dialog without showing it. setMessage fills id_tv_loadingmsg and returns the dialog so calls can
 * be chained.
 */
package com.example.qebb.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;

/**
 * 转圈的加载对话框(布局customprogressdialog, 样式CustomProgressDialog).
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 建一个加载对话框, 不显示 */
	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Gravity is set on the window attributes before the dialog is shown, so it opens
		// centered.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The plain constructors set no content view, so with them the lookup finds nothing and
		// the animation is skipped.
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (imageView != null) {
			if (hasFocus) {
				// The spin restarts each time focus returns and is cleared when focus is lost, so
				// it runs only while the window has focus.
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_round);
				imageView.startAnimation(animation);
			} else {
				imageView.clearAnimation();
			}
		}
	}

	/** 对话框中的提示文字 */
	public MyProgressDialog setMessage(String strMessage) {
		// Call this after createDialog; until the layout is set, the text view does not exist and
		// the message is dropped without notice.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
