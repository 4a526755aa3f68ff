/*
 * Reads a QR code from a still picture. The screen starts the camera, or falls back to the
 * gallery, and loads the returned image reduced by a power-of-two factor. It shows the image and
 * decodes it with zxing on a worker thread. The worker reports through handler on the main thread,
 * which stops the scan line and either finishes with RESULT_SCAN and the text in result_code or
 * shows a retry hint. photoFile survives recreation through the saved state, and shown holds the
 * previewed bitmap so it can be recycled when it is replaced or on destroy.
 */
package com.example.qebb.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码（邀请码）：拍一张照片（或从相册选一张），识别其中的二维码，
 * 以结果码 10086 和 "result_code" 返回识别出的内容
 */
@SuppressLint("HandlerLeak")
public class MyRecordActivity extends BaseActivity implements View.OnClickListener {

	/** 识别成功时返回的结果码 */
	public static final int RESULT_SCAN = 10086;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK = 2;
	/** 解码时图片最长边 */
	private static final int MAX_SIDE = 1024;

	private Button tv_cancel_navigation, registerbut_navigation;
	private RelativeLayout capture_crop_layout;
	private ImageView capture_preview, capture_scan_line;
	private TextView textView_scan_net;
	private File photoFile;
	private Bitmap shown;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			stopScanLine();
			// On success the text goes back to the caller under result_code with result code
			// RESULT_SCAN. On failure the screen stays open, so the user can try again by tapping
			// the crop area or choosing a photo.
			if (msg.what == R.id.decode_succeeded) {
				Intent data = new Intent();
				data.putExtra("result_code", (String) msg.obj);
				setResult(RESULT_SCAN, data);
				finish();
				transitionRight();
			} else if (msg.what == R.id.decode_failed) {
				textView_scan_net.setText(R.string.scan_tips);
				showShortToast("没有识别到二维码，请对准二维码重新拍摄");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		findViewById();
		initView();
		// A first start opens the camera right away. After recreation the camera is not reopened;
		// only the path of the pending photo is restored so that onActivityResult can read it.
		if (savedInstanceState == null) {
			takePicture();
		} else {
			String path = savedInstanceState.getString("photo");
			if (path != null) {
				photoFile = new File(path);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photo", photoFile.getAbsolutePath());
		}
	}

	@Override
	protected void findViewById() {
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
		capture_crop_layout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		capture_preview = (ImageView) findViewById(R.id.capture_preview);
		capture_scan_line = (ImageView) findViewById(R.id.capture_scan_line);
		textView_scan_net = (TextView) findViewById(R.id.textView_scan_net);
	}

	@Override
	protected void initView() {
		tv_cancel_navigation.setText(R.string.scan_invite_code);
		registerbut_navigation.setText(R.string.choose_photo);
		textView_scan_net.setText(R.string.scan_tips);
		tv_cancel_navigation.setOnClickListener(this);
		registerbut_navigation.setOnClickListener(this);
		capture_crop_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.registerbut_navigation:
			pickPicture();
			break;
		case R.id.capture_crop_layout:
			takePicture();
			break;
		}
	}

	/** 拍照，照片存入本应用的缓存目录 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			pickPicture();
			return;
		}
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		// The same file name is reused each time. Deleting the file first means the exists and
		// size check in onActivityResult passes only for a photo written by this capture.
		photoFile = new File(dir, "qr_scan.jpg");
		photoFile.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			Log.e("MyRecordActivity", "camera not available: " + e);
			pickPicture();
		}
	}

	/** 从相册选择二维码图片 */
	private void pickPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_PICK);
		} catch (Exception e) {
			showShortToast(R.string.sdcard_not_eist);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA) {
			// A non-empty file from this capture is preferred over the data extra.
			if (photoFile != null && photoFile.exists() && photoFile.length() > 0) {
				bitmap = decodeFile(photoFile.getAbsolutePath());
			} else if (data != null && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap) {
				// 相机未写入文件时只返回缩略图
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} else if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
			bitmap = decodeUri(data.getData());
		}
		if (bitmap == null) {
			showShortToast("图片读取失败");
			return;
		}
		// The old preview is detached from the ImageView before it is recycled, so the view never
		// draws a recycled bitmap. If the same bitmap comes back twice, it is not recycled.
		if (shown != null && shown != bitmap && !shown.isRecycled()) {
			capture_preview.setImageBitmap(null);
			shown.recycle();
		}
		shown = bitmap;
		capture_preview.setImageBitmap(bitmap);
		decode(bitmap);
	}

	private Bitmap decodeFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The first pass reads only the image size. The second pass decodes the pixels using the
		// sample size chosen from that size.
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private Bitmap decodeUri(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			// The bounds pass consumes the stream, so it is closed and a fresh stream is opened
			// for the real decode. The finally block closes whichever stream is open last.
			in.close();
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
			opts.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			Log.e("MyRecordActivity", "picture not read: " + e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private int sampleSize(int width, int height) {
		int size = 1;
		// The size keeps doubling while halving once more would still leave the longest side at or
		// above MAX_SIDE. For 4000 by 3000, 4000/2 = 2000 qualifies so size becomes 2, then 4000/4
		// = 1000 stops the loop, and the image decodes at about 2000 by 1500. Images under 2048 on
		// their longest side keep size 1.
		while (Math.max(width, height) / (size * 2) >= MAX_SIDE) {
			size *= 2;
		}
		return size;
	}

	/** 在后台线程识别图片中的二维码 */
	private void decode(final Bitmap bitmap) {
		textView_scan_net.setText(R.string.loading);
		startScanLine();
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int[] pixels = new int[width * height];
		// The pixels are copied on the main thread, so the worker works only on its own int array
		// and never on the bitmap, which may be recycled later.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = decodePixels(width, height, pixels);
				if (text != null) {
					handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
				} else {
					handler.sendEmptyMessage(R.id.decode_failed);
				}
			}
		}).start();
	}

	/** zxing 识别二维码，识别不出返回 null */
	static String decodePixels(int width, int height, int[] pixels) {
		// The hints limit the reader to QR codes, ask for the more thorough search and read the
		// content as UTF-8.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		MultiFormatReader reader = new MultiFormatReader();
		try {
			// Any exception here, including finding no code, falls through to the second attempt
			// below.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			// 再用全局直方图二值化试一次
		}
		try {
			// reset clears the state left by the failed attempt before the reader is used again.
			reader.reset();
			Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void startScanLine() {
		capture_scan_line.setVisibility(View.VISIBLE);
		// The line moves from the top of its parent down to 90 percent of the parent's height
		// every 1.5 seconds, restarting from the top each time.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		capture_scan_line.startAnimation(animation);
	}

	private void stopScanLine() {
		capture_scan_line.clearAnimation();
		capture_scan_line.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any decode results still queued so that the handler does not act on a destroyed
		// activity. The preview is detached before its bitmap is recycled.
		handler.removeCallbacksAndMessages(null);
		capture_preview.setImageBitmap(null);
		if (shown != null && !shown.isRecycled()) {
			shown.recycle();
			shown = null;
		}
	}
}
