package com.example.qebb.publish.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;

/**
 * 显示 头像照片或者发布消息的照片
 *
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ShowPhotoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imageView;
	private Button cancelButton, okButton;
	private String sdPath;
	private Context context;
	private Intent intent;
	private int flag;

	// Message 10 carries the Bitmap in obj. Other message codes are ignored.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Bitmap newbitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(newbitmap);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		context = ShowPhotoActivity.this;
		findViewById();
		// A failure in initView, such as an intent without extras, is only printed, and the
		// activity stays open with no image.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void findViewById() {
		imageView = (ImageView) findViewById(R.id.imageview_show);
		cancelButton = (Button) findViewById(R.id.tv_cancel_navigation);
		okButton = (Button) findViewById(R.id.registerbut_navigation);
	}

	protected void initView() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A VIEW intent of a file supplies the plain path of its data. Otherwise the "newPath"
		// extra is used. flag is read from extras either way, so extras must be present even for VIEW.
		if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
				&& "file".equals(intent.getData().getScheme())) {
			sdPath = intent.getData().getPath();
		}
		if (sdPath == null) {
			intent = this.getIntent();
			sdPath = intent.getExtras().getString("newPath");
		}

		flag = intent.getExtras().getInt("flag");
		sdPath.indexOf(FileUtils.SYSTEM_PATH);
		ImageDownLoader.showLocationImage(sdPath, imageView, 0,context);
		cancelButton.setText(R.string.count_string);
		cancelButton.setOnClickListener(this);
		okButton.setText("确定");
		okButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation: // 取消
			finish();
			transitionRight();
			break;
		case R.id.registerbut_navigation: // 保存
			if (imageView.getDrawable() != null) {
				Bimp.drr.add(sdPath);
				if (!"".equals(sdPath)) {
					FileUtils.saveImgToGallery(sdPath, context);
				}
				// flag 10 simply returns to the caller. Any other value opens SendMessageActivity
				// first. Nothing is added while the image view has no drawable.
				if (flag == 10) {
					finish();
					transitionLeft();
				} else {
					openActivity(SendMessageActivity.class);
					finish();
					transitionLeft();
				}
			}
			break;
		default:
			break;
		}
	}

}
