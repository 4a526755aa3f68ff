/*
 * Lets the user pick gallery images or take a photo for a post, counting picks together with the
 * paths already in Bimp.drr so the total stays within twenty. loadImages fills imageList from
 * MediaStore, toggle keeps each item's isSelected in step with selectList, and confirm or a camera
 * result appends selectList to Bimp.drr before leaving. A camera shot goes into a new MediaStore
 * row and is then copied into FileUtils.PHOTO_DIR_FB_IMG. The row is then deleted, and the copy's
 * path goes to ShowPhotoActivity with flag.
 */
package com.example.qebb.publish;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.publish.activity.SendMessageActivity;
import com.example.qebb.publish.activity.ShowPhotoActivity;
import com.example.qebb.publish.been.ImageItem;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布玩记的第一步：从手机相册选择图片（按时间倒序，最多共20张），或拍照。
 * 入参 flag 为10（来自编辑玩记）时选完直接返回；否则进入（或回到已打开的）发布页。
 */
@SuppressWarnings("deprecation")
public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

	/** 一篇玩记最多的图片数 */
	private static final int MAX_NUM = 20;
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_PERMISSION = 101;

	private Context context;
	private Button tv_cancel_navigation;
	private Button registerbut_navigation;
	private GridView gridview_child;
	private ImageGridAdapter adapter;

	/**
	 * Stays 0 when the intent has no extras. After a camera shot, it is also forwarded to
	 * ShowPhotoActivity.
	 */
	private int flag;
	/** 相册中的图片，最新的在前 */
	private List<ImageItem> imageList = new ArrayList<ImageItem>();
	/** 本次选中的图片路径，按选择顺序 */
	private List<String> selectList = new ArrayList<String>();
	/** 拍照输出的位置 */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		context = this;
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			flag = bun.getInt("flag", 0);
		}
		// The system may destroy this activity while the camera app is in front. Without the saved
		// cameraUri, onActivityResult could not find the photo.
		if (savedInstanceState != null && savedInstanceState.getString("cameraUri") != null) {
			cameraUri = Uri.parse(savedInstanceState.getString("cameraUri"));
		}
		findViewById();
		initView();
		// If permission is not yet granted, this first load may find nothing.
		// onRequestPermissionsResult loads again after a grant.
		requestReadPermission();
		loadImages();
	}

	@Override
	protected void findViewById() {
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
		gridview_child = (GridView) findViewById(R.id.gridview_child);
	}

	@Override
	protected void initView() {
		tv_cancel_navigation.setText(R.string.choose_photo);
		tv_cancel_navigation.setOnClickListener(this);
		registerbut_navigation.setOnClickListener(this);
		adapter = new ImageGridAdapter();
		gridview_child.setAdapter(adapter);
		gridview_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid cell 0 is the camera, so gallery items sit one place later; for example,
				// position 3 maps to imageList index 2.
				if (position == 0) {
					takePhoto();
				} else {
					toggle(imageList.get(position - 1));
				}
			}
		});
		updateCount();
	}

	private String readPermission() {
		// API level 33 and above ask for READ_MEDIA_IMAGES, and older levels ask for
		// READ_EXTERNAL_STORAGE.
		return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	private void requestReadPermission() {
		// Runtime permissions only exist from API 23. Below that, the manifest grant is enough, so
		// nothing is requested.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(readPermission()) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { readPermission() }, REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On denial, nothing is reloaded, and the grid keeps whatever the first load found.
		if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	/**
	 * 读取相册中的全部图片，按修改/添加时间倒序
	 */
	private void loadImages() {
		// The list is cleared first, so a reload after a permission grant does not duplicate
		// entries.
		imageList.clear();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// Sorted newest first by DATE_MODIFIED, with DATE_ADDED breaking ties.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC, "
							+ MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					// Rows without a file path are skipped, so imageList can be shorter than the
					// cursor.
					if (path == null || "".equals(path)) {
						continue;
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(idIndex);
					item.imagePath = path;
					item.thumbnailPath = path;
					// Re-marks images picked before a reload, so they stay checked.
					item.isSelected = selectList.contains(path);
					imageList.add(item);
				}
			}
		} catch (SecurityException e) {
			Log.e("ShowImageActivity", "no permission to read images");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 已有图片数 + 本次选中数 */
	private int totalCount() {
		// For example, 15 paths in Bimp.drr plus 4 picked here gives 19, so one more pick is
		// allowed and the next is refused.
		return Bimp.drr.size() + selectList.size();
	}

	private void toggle(ImageItem item) {
		// Images already in Bimp.drr are never toggled here, so a path cannot be added twice or
		// deselected on this screen.
		if (Bimp.drr.contains(item.imagePath)) {
			// 发布页中已有这张图片
			showShortToast("这张图片已经添加过了");
			return;
		}
		if (item.isSelected) {
			item.isSelected = false;
			selectList.remove(item.imagePath);
		} else {
			// The limit is only checked when adding, so deselecting always works.
			if (totalCount() >= MAX_NUM) {
				showShortToast("最多只能选择" + MAX_NUM + "张图片");
				return;
			}
			item.isSelected = true;
			selectList.add(item.imagePath);
		}
		// The grid is redrawn so each checkbox matches isSelected, and then the button count is
		// refreshed.
		adapter.notifyDataSetChanged();
		updateCount();
	}

	private void updateCount() {
		registerbut_navigation.setText("完成(" + totalCount() + "/" + MAX_NUM + ")");
	}

	/**
	 * 拍照：照片先写入媒体库给出的位置，返回后复制到发布图片目录
	 */
	private void takePhoto() {
		// The camera also needs a free slot, because its photo is added on top of the current
		// picks.
		if (totalCount() >= MAX_NUM) {
			showShortToast("最多只能选择" + MAX_NUM + "张图片");
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showShortToast(R.string.sdcard_not_eist);
			return;
		}
		// The target is a new MediaStore row rather than a file path, so the camera app can write
		// through the content URI.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, photoName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			cameraUri = null;
		}
		if (cameraUri == null) {
			showShortToast(R.string.sdcard_not_eist);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// Lets the camera app write to cameraUri for this intent.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// With no camera app available, the empty MediaStore row that was just inserted is
			// removed.
			deleteCameraUri();
			showShortToast("没有可用的相机");
		}
	}

	private String photoName() {
		// Names are IMG_ followed by the current local time as yyyyMMdd_HHmmss, ending in .jpg.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	private void deleteCameraUri() {
		if (cameraUri != null) {
			try {
				getContentResolver().delete(cameraUri, null, null);
			} catch (Exception e) {
				Log.e("ShowImageActivity", "delete camera uri failed");
			}
			cameraUri = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraUri != null) {
			outState.putString("cameraUri", cameraUri.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// A cancelled or failed capture removes the placeholder MediaStore row, so it does not
		// appear in the gallery.
		if (resultCode != RESULT_OK) {
			deleteCameraUri();
			return;
		}
		String newPath = copyCameraPhoto();
		// The MediaStore row is deleted whether or not the copy worked. The copy in the post image
		// folder is the file that is kept.
		deleteCameraUri();
		if (newPath == null) {
			showShortToast(R.string.sdcard_not_eist);
			return;
		}
		// 已选的图片先加入，拍的照片在确认页加入
		Bimp.drr.addAll(selectList);
		Bundle bun = new Bundle();
		bun.putString("newPath", newPath);
		bun.putInt("flag", flag);
		// ShowPhotoActivity receives the new file path and flag, and this screen finishes, so Back
		// does not return to it.
		openActivity(ShowPhotoActivity.class, bun);
		finish();
		transitionLeft();
	}

	/**
	 * 把拍到的照片复制到发布图片目录，返回绝对路径，失败返回null
	 */
	private String copyCameraPhoto() {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = FileUtils.PHOTO_DIR_FB_IMG;
			if (!dir.exists()) {
				// If the folder cannot be created, opening the FileOutputStream throws, and the
				// method returns null.
				dir.mkdirs();
			}
			File file = new File(dir, photoName());
			in = getContentResolver().openInputStream(cameraUri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// A zero-length file counts as failure, and the method returns null.
			return file.length() > 0 ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			Log.e("ShowImageActivity", "copy camera photo failed");
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Log.e("ShowImageActivity", "close failed");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionBottom();
			break;
		case R.id.registerbut_navigation:
			confirm();
			break;
		default:
			break;
		}
	}

	/**
	 * 确定：选中的图片加入 Bimp.drr；来自编辑页（flag 10）直接返回，否则到发布页
	 */
	private void confirm() {
		// Confirming with no new picks only shows a hint and stays on this screen, even when
		// Bimp.drr already holds images.
		if (selectList.size() == 0) {
			showShortToast(R.string.select_choice_image);
			return;
		}
		// Picks are appended after any existing paths, in the order they were selected.
		Bimp.drr.addAll(selectList);
		if (flag != 10) {
			// 发布页已打开时回到它（它在 onRestart 中刷新图片），否则新开
			Intent intent = new Intent(context, SendMessageActivity.class);
			// With both flags set, an existing SendMessageActivity is reused and any screens above
			// it are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
		transitionLeft();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back behaves like cancel: nothing is added, and the bottom transition plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionBottom();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 第一格是拍照，其后是相册图片
	 */
	class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell holds the camera, so an empty gallery still shows a grid of one.
			return imageList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : imageList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_child_item, parent, false);
				holder = new ViewHolder();
				holder.child_image = (ImageView) convertView.findViewById(R.id.child_image);
				holder.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				// The camera cell can reuse a view that was loading a gallery image, so that load
				// is cancelled and the tag cleared before the icon is set.
				ImageLoader.getInstance().cancelDisplayTask(holder.child_image);
				holder.child_image.setTag(null);
				holder.child_image.setImageResource(R.drawable.camera);
				holder.child_checkbox.setVisibility(View.GONE);
			} else {
				ImageItem item = imageList.get(position - 1);
				// The tag holds the path already shown, so toggling a checkbox does not reload
				// every visible image.
				if (!item.imagePath.equals(holder.child_image.getTag())) {
					holder.child_image.setTag(item.imagePath);
					ImageDownLoader.showLocationImage(item.imagePath, holder.child_image,
							R.drawable.pic_default, context);
				}
				holder.child_checkbox.setVisibility(View.VISIBLE);
				// Images already in Bimp.drr show as checked even though they are not in
				// selectList.
				holder.child_checkbox.setChecked(item.isSelected || Bimp.drr.contains(item.imagePath));
			}
			return convertView;
		}
	}

	/**
	 * Cached on each cell through setTag, so findViewById runs only when a cell is first inflated.
	 */
	static class ViewHolder {
		ImageView child_image;
		CheckBox child_checkbox;
	}
}
