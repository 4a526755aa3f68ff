/*
 * Shows the image paths held in Bimp.drr in a swipeable full-screen pager, opened at the index
 * passed as the "ID" extra. On the current image the user can edit a description or delete it.
 * initView copies the path list into drr for the adapter, tracks the current page in id, and reads
 * descriptions from Bimp.desn keyed by path. findViewById must run after initView, because it
 * wires listeners onto views that initView looks up. Deleting edits the shared Bimp lists and then
 * finishes. The back key, the cancel button and handler message 1 instead clear Bimp.bmp and reset
 * Bimp.max to 0 before finishing.
 */
package com.example.qebb.publish.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.publish.view.HackyViewPager;
import com.example.qebb.publish.view.PhotoView;
import com.example.qebb.publish.view.PhotoViewAttacher;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图片处理
 *
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Intent intent;
	private PopupWindow mPopupWindow;
	private TextView textViewEdit;
	private Dialog dialog;
	private String back_message;
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	/**
	 * Snapshot of Bimp.drr taken once in initView; the pager's item count and the paths it loads
	 * come from this copy, not from the live list.
	 */
	public ArrayList<String> drr = new ArrayList<String>();
	public List<String> del = new ArrayList<String>();
	private HackyViewPager imageViewPager;
	private SamplePagerAdapter adapter;
	/**
	 * id is the index of the page on screen, first read from the "ID" extra and then updated on
	 * each page change; deletion and description edits act on Bimp.drr at this index. max is
	 * copied from Bimp.max at the end of initView.
	 */
	public int max, count, id;
	private final int FLAG = 1;
	private Button tv_cancel_navigation;
	// 窗口高度和宽度
	private int windowWitdh;
	private int windowHeight;
	private TextView textView_fm;
	private String tagStr;
	private Button okButton;
	private ImageView setButton;
	private ProgressBar progress_loading;
	private DisplayImageOptions options;
	private int length;
	private int scale;
 
	RelativeLayout photo_relativeLayout ;
	RelativeLayout hind_part;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 runs the same exit cleanup as the back key and also dismisses the
			// description dialog.
			case 1:
				Bimp.bmp.clear();
				Bimp.max = 0;
				finish();
				transitionRight();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		context = PhotoActivity.this;
		// initView comes first because findViewById sets listeners on textViewEdit and setButton,
		// which are only assigned there.
		initView();
		findViewById();
	}

	@Override
	protected void findViewById() {
		textViewEdit.setOnClickListener(this);
		setButton.setOnClickListener(this);
		// The callback is static on PhotoViewAttacher, so it is replaced by each instance that
		// registers and is cleared again in onDestroy.
		PhotoViewAttacher.setListCallback(new PhotoViewAttacher.SingleClick() {

			@Override
			public void onListener(boolean isClick) {
				  Log.e("TAG", "isClick  :"+isClick) ;
			     // A tap reported as true hides the hind_part overlay and false shows it again,
			     // giving an unobstructed view of the photo.
			     if (isClick) {
			    	 hind_part.setVisibility(View.GONE);
				} else {
					hind_part.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerbut_navigation: // 设置
			// 设置PopupWindow窗口
			setPopwindow();
			break;
		case R.id.tv_cancel_navigation: // 返回
			// Leaving this way empties Bimp.bmp and zeroes Bimp.max but keeps Bimp.drr and
			// Bimp.desn.
			Bimp.bmp.clear();
			Bimp.max = 0;
			finish();
			transitionRight();
			break;
		case R.id.textview_edit_story: // 故事
			showTicklingDialog(tagStr);
			break;
		}
	}

	/**
	 * 创建PopupWindow
	 */
	private void setPopwindow() {
		View contentView = setPopWindowViews();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		windowWitdh = dm.widthPixels;
		windowHeight = dm.heightPixels;

		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setContentView(contentView);
		// The popup is half the screen wide, so a 1080-pixel-wide display gives a 540-pixel menu
		// dropping down from the settings button.
		mPopupWindow.setWidth(windowWitdh / 2);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that focus and outside touches can dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.showAsDropDown(setButton);
	}

	/**
	 * 设置PopupWindow数据
	 */
	private View setPopWindowViews() {
		// Both branches add the same delete entry, so the menu holds one row and position 0 is
		// delete.
		List<String> list = new ArrayList<String>();
		if (Bimp.drr.get(id) != null
				&& Bimp.drr.get(id).indexOf(
						BaseApplication.getApiUrl()) != -1) {
			list.add(getString(R.string.delete));
		} else {
			list.add(getString(R.string.delete));
		}
		View contentView = getLayoutInflater().inflate(
				R.layout.popwindow_edit_imageview, null);
		ListView popWindowListView = (ListView) contentView
				.findViewById(R.id.listView_edit_imageview);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, list);
		popWindowListView.setAdapter(arrayAdapter);
		popWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					// The description is removed while Bimp.drr still holds the path at id,
					// because the path is its key.
					if (Bimp.desn.containsKey(Bimp.drr.get(PhotoActivity.this.id))) {
						Bimp.desn.remove(Bimp.drr.get(PhotoActivity.this.id));
					}
					// Bimp.bmp may be shorter than Bimp.drr, so its entry is removed only when
					// index id exists.
					if (Bimp.bmp.size() > PhotoActivity.this.id) {
						Bimp.bmp.remove(PhotoActivity.this.id);
					}
					// Only paths containing the API URL, that is images already on the server, are
					// recorded in Bimp.delList; local files are just dropped.
					if (Bimp.drr.get(PhotoActivity.this.id) != null
							&& Bimp.drr
									.get(PhotoActivity.this.id)
									.indexOf(
											BaseApplication.getApiUrl()) != -1) {
						Bimp.delList.add(Bimp.drr
								.get(PhotoActivity.this.id));
					}
					// Removing the path shifts later entries down one index; Bimp.max drops by one
					// to match.
					Bimp.drr.remove(PhotoActivity.this.id);
					Bimp.max--;
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					// The pager is not refreshed after a delete; the activity closes and the
					// caller sees the updated Bimp lists.
					PhotoActivity.this.finish();
					PhotoActivity.this.transitionRight();
					break;
				case 1:
					textView_fm.setVisibility(View.VISIBLE);
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					break;
				}
			}
		});
		return contentView;
	}

	@Override
	protected void initView() {
		options = ImageDownLoader.getImageloader();
		textView_fm = (TextView) findViewById(R.id.textView_fm);
		progress_loading = (ProgressBar)findViewById(R.id.progress_loading) ;
		setButton = (ImageView) findViewById(R.id.registerbut_navigation);
		imageViewPager = (HackyViewPager) findViewById(R.id.imageview_viewpager);
		textViewEdit = (TextView) findViewById(R.id.textview_edit_story);
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		hind_part = (RelativeLayout)findViewById(R.id.hind_part) ;
		tv_cancel_navigation.setText(R.string.image_set);
		tv_cancel_navigation.setOnClickListener(this);
		intent = getIntent();
		// Without the extra, the pager opens on the first image.
		id = intent.getIntExtra("ID", 0);

		// 设置描述内容
		tagStr = Bimp.desn.get(Bimp.drr.get(id));
		// A missing or empty description shows the placeholder story text instead.
		if (tagStr != null && !"".equals(tagStr)) {
			textViewEdit.setText(tagStr);
		} else {
			textViewEdit.setText(R.string.photo_story_string);
		}

		// The copy is filled before the adapter is set, since getCount reads its size.
		for (int i = 0; i < Bimp.drr.size(); i++) {
			drr.add(Bimp.drr.get(i));
		}
		adapter = this.new SamplePagerAdapter();
		imageViewPager.setAdapter(adapter);
		// The current item is set after the adapter so the pager has pages to jump to.
		imageViewPager.setCurrentItem(id);

		imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pagerId) {
				// An open description dialog is closed on a page change, because its confirm
				// button writes to whatever id holds when clicked.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				PhotoActivity.this.id = pagerId;
				// Guards the lookup in case the page index is past the end of Bimp.drr.
				if (Bimp.drr.size() > PhotoActivity.this.id) {
					tagStr = Bimp.desn.get(Bimp.drr
							.get(PhotoActivity.this.id));
					if (tagStr != null && !"".equals(tagStr)) {
						textViewEdit.setText(tagStr);
					} else {
						textViewEdit.setText(R.string.photo_story_string);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		this.max = Bimp.max;
	}

	@SuppressLint("InflateParams")
	private void showTicklingDialog(String tagStr) {
		View view = getLayoutInflater().inflate(R.layout.edittext_dialog_talking, null);
		final EditText ticklingEdit = (EditText) view.findViewById(R.id.editText_dialog_talking);
		String edit = textViewEdit.getText().toString();
		ticklingEdit.setHint(R.string.edit_photo);
		// The editor is prefilled only with a real description; the placeholder text is left out
		// so it is not saved as one.
		if (edit != null && !"".equals(edit) && !getString(R.string.photo_story_string).equals(edit)) {
			ticklingEdit.setText(edit);
		}
		ticklingEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = ticklingEdit.getText().toString().trim();
				length = name.toCharArray().length;
				// Reaching 150 characters after trimming only shows a toast; typing is not
				// blocked.
				if (length >= 150) {
					showShortToast(R.string.input_desc_string);
				}
			}
		});
		// 创建对话框
		dialog = MyDialog.initDialog(context, "编辑图片", view, "确定", "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Confirming trims the text and shows the placeholder when the result is
						// empty.
						back_message = ticklingEdit.getText().toString().trim();
						if ("".equals(back_message)) {
							textViewEdit.setText(R.string.photo_story_string);
						} else {
							textViewEdit.setText(back_message);
						}
						// The trimmed text is stored even when empty, replacing an older
						// description with an empty string, which the label code treats like no
						// description.
						Bimp.desn.put(Bimp.drr.get(id), back_message);
					}
				}, null);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first back-key event, with repeat count 0, exits. The event is consumed after
		// the same cleanup as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Bimp.bmp.clear();
			Bimp.max = 0;
			finish();
			transitionRight();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	
	 /**
	 * 适配器
	 *
	 */
	class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Page count follows the snapshot, not the live Bimp.drr.
			return drr.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			try {
				// Paths containing the API URL are loaded as remote URIs. Others are treated as
				// local files.
				if (drr.get(id) != null
						&& drr.get(position).indexOf(
								BaseApplication.getApiUrl()) != -1) {
					// The loader instance is fetched the first time it is needed and reused
					// afterwards.
					if (imageLoader == null) {
						imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(drr.get(position), photoView,
								options);
					} else {
						imageLoader.displayImage(drr.get(position), photoView,
								options);
					}
				} else {
					 String imageUrl = (ImageDownloader.Scheme.FILE).wrap(drr.get(position));
					 ImageLoader.getInstance().displayImage(imageUrl, photoView,options,
							 new SimpleImageLoadingListener(){
						 @Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							progress_loading.setVisibility(View.VISIBLE);
						}
						 
						 @Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							progress_loading.setVisibility(View.GONE);
						}

						 @Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							progress_loading.setVisibility(View.GONE);
						}

						 @Override
						public void onLoadingCancelled(String imageUri, View view) {
							super.onLoadingCancelled(imageUri, view);
							progress_loading.setVisibility(View.GONE);
						}
					 });

				}
			} catch (Exception e) {
				// Any exception is only logged, and an empty PhotoView is still returned for the
				// page.
				Log.e("TAG", e.getMessage() + "");
			}
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page key is the view itself, so destroying a page just detaches that view.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches by identity because instantiateItem returns the added PhotoView as its key.
			return view == object;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the static tap callback so it no longer refers to this activity's hind_part view.
		PhotoViewAttacher.setListCallback(null);
		super.onDestroy();
	}

}
