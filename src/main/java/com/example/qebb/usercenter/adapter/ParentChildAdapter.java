/*
 * Backs a ListView of Data records, one item_parent_child_time row each, showing the cover image,
 * photo count, title, place, remarks, comment and like counts, and two status badges. getView
 * reuses rows through a ViewHolder stored in the view tag, so every widget state it sets is set
 * again on each call to clear what the previous record left behind. The lock badge follows the
 * record's permit type. The flag badge follows its status, the Wi-Fi state and two preference
 * values. A click on the flag starts UpLoadingIntentService through PollingUtils with the stored
 * OAuth token pair and flips the "check" preference.
 */
package com.example.qebb.usercenter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.publish.service.UpLoadingIntentService;
import com.example.qebb.publish.tools.PollingUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;

import java.util.List;

/**
 * 亲子时光适配器
 * 
 */
public class ParentChildAdapter extends BaseAdapter {
	private Context context;
	private List<Data> listData;
	private LayoutInflater inflater;
	/**
	 * Passed to ImageDownLoader.displayImageView with each cover that is loaded from a URL.
	 */
	private ListView listView;

	public List<Data> getListData() {
		return listData;
	}

	public void setListData(List<Data> listData) {
		this.listData = listData;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * The inflater is built from this context once, so a later setContext does not change the
	 * inflater that getView uses.
	 */
	public ParentChildAdapter(List<Data> listData, Context context,
			ListView listView) {
		this.listData = listData;
		this.context = context;
		this.listView = listView;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Requires listData to be non-null; an empty list gives an empty ListView.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when listData is reordered or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder = null;
		final Data data = listData.get(position);
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// widgets are looked up once and kept in a ViewHolder stored as the view's tag.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.item_parent_child_time, null);
			viewHolder.imageView_firth_show = (ImageView) v
					.findViewById(R.id.imageView_firth_show);
			viewHolder.imageView_parent_child_flag = (ImageView) v
					.findViewById(R.id.imageView_parent_child_flag);
			viewHolder.textView_parent_child_photoNum = (TextView) v
					.findViewById(R.id.textView_parent_child_photoNum);
			viewHolder.textView_parent_child_title = (TextView) v
					.findViewById(R.id.textView_parent_child_title);
			viewHolder.textView_parent_child_place = (TextView) v
					.findViewById(R.id.textView_parent_child_place);
			viewHolder.textView_parent_child_who = (TextView) v
					.findViewById(R.id.textView_parent_child_who);
			viewHolder.textView_parent_child_commentnum = (TextView) v
					.findViewById(R.id.textView_parent_child_commentnum);
			viewHolder.textView_parent_child_likenum = (TextView) v
					.findViewById(R.id.textView_parent_child_likenum);
			viewHolder.image_lock = (ImageView) v
					.findViewById(R.id.image_lock);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// Permit type "4" shows the lock drawable, "3" shows the qinyou_show drawable, and any
		// other value, including null, hides the badge.
		if("4".equals(data.getPermit_type())) {
			viewHolder.image_lock.setVisibility(View.VISIBLE);
			viewHolder.image_lock.setImageResource(R.drawable.lock);
		} else if("3".equals(data.getPermit_type())) {
			viewHolder.image_lock.setVisibility(View.VISIBLE);
			viewHolder.image_lock.setImageResource(R.drawable.qinyou_show);
		} else {
			viewHolder.image_lock.setVisibility(View.GONE);
		}
		viewHolder.textView_parent_child_photoNum.setText(String
				.valueOf(data.getPic_num()));
		// String.valueOf turns a null title into the text "null" instead of throwing.
		viewHolder.textView_parent_child_title.setText(String.valueOf(data
				.getTitle()));
		// Without a scenic object the place text is cleared rather than left over from the
		// recycled row.
		if (data.getScenic() != null) {
			viewHolder.textView_parent_child_place.setText(data.getScenic()
					.getTitle());
		} else {
			viewHolder.textView_parent_child_place.setText("");
		}
		viewHolder.textView_parent_child_who.setText(data.getRemarks());
		viewHolder.textView_parent_child_commentnum.setText(data
				.getComment_num());
		viewHolder.textView_parent_child_likenum.setText(data.getLike_num());
		if ("1".equals(data.getStatus())) {
			// covers not on the server are still local files
			if (data.getCover().indexOf(BaseApplication.getApiUrl()) == -1) {
				// Clearing the tag means that if this row is later reused for a server cover, the
				// tag comparison below cannot match, so that image is always loaded.
				viewHolder.imageView_firth_show.setTag(null);
				ImageDownLoader.showLocationImage(data.getCover(),
						viewHolder.imageView_firth_show, R.drawable.pic_default,
						context);
			} else {
				String SRC_Url = new BaseApplication().getImageUri(data
						.getCover());
				// The tag holds the last URL requested for this ImageView. When it equals the new
				// URL, for example when the list scrolls back to the same row, the load is skipped
				// so the image is not fetched again.
				if (!SRC_Url.equals(viewHolder.imageView_firth_show.getTag())) {
					viewHolder.imageView_firth_show.setTag(SRC_Url);
					ImageDownLoader.displayImageView(
							SRC_Url,
							viewHolder.imageView_firth_show,
							null,
							listView,
							R.drawable.pic_default,
							R.drawable.pic_default,
							R.drawable.pic_default);
				}
			}

		} else {
			String SRC_Url = new BaseApplication().getImageUri(data.getCover());
			if (!SRC_Url.equals(viewHolder.imageView_firth_show.getTag())) {
				viewHolder.imageView_firth_show.setTag(SRC_Url);
				ImageDownLoader
						.displayImageView(
								SRC_Url,
								viewHolder.imageView_firth_show,
								null,
								listView,
								R.drawable.pic_default,
								R.drawable.pic_default,
								R.drawable.pic_default);
			}
		}
		// Reset first because the row may be recycled from a record that showed a badge.
		viewHolder.imageView_parent_child_flag.setVisibility(View.GONE);
		// The weitongbu badge appears only off Wi-Fi, for status "1", when preference isfabu
		// equals 5 and preference check is true; with check false the badge stays hidden.
		if (!NetWorks.isWifiConnected(context)
				&& "1".equals(data.getStatus())
				&& PreferenceUtil.getInstance(context).getInt("isfabu", 0) == 5) {
			if (!PreferenceUtil.getInstance(context).getBoolean("check", false)) {
				viewHolder.imageView_parent_child_flag.setVisibility(View.GONE);
			} else {
				viewHolder.imageView_parent_child_flag
						.setVisibility(View.VISIBLE);
				viewHolder.imageView_parent_child_flag
						.setImageResource(R.drawable.weitongbu);
			}
		}
		// Read on every getView call and captured by the click listener, so a click uses the
		// tokens that were stored when the row was last bound.
		final String oauth_token = PreferenceUtil.getInstance(context)
				.getString("oauth_token", "");
		final String oauth_token_secret = PreferenceUtil.getInstance(context)
				.getString("oauth_token_secret", "");
		// Status "3" shows the fabushibai badge and replaces any badge set just above.
		if ("3".equals(data.getStatus())) {
			viewHolder.imageView_parent_child_flag.setVisibility(View.VISIBLE);
			viewHolder.imageView_parent_child_flag
					.setImageResource(R.drawable.fabushibai);
		}
		// A new listener is attached on every bind, replacing the one from the previous record; a
		// GONE flag cannot be clicked, so the listener only acts while a badge is visible.
		viewHolder.imageView_parent_child_flag
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Off Wi-Fi with check true, the user must confirm before the service
						// starts; confirming also sets check to false and refreshes the list,
						// which hides the weitongbu badge. Off Wi-Fi with check false, the service
						// starts at once and check stays false. On Wi-Fi, it starts and check
						// becomes true.
						if (!NetWorks.isWifiConnected(context)) {
							if (PreferenceUtil.getInstance(context)
									.getBoolean("check", false)) {
								MyDialog.createConfirmDialog(context, "提示",
										"您当前不在WiFi网络下，是否继续发布?",
										"继续发布", "取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The same call appears in all three paths: interval
												// 40, the service class, action
												// "com.bbqn.intentservice", flag true and the token
												// pair.
												PollingUtils
														.startPollingService(
																context,
																40,
																UpLoadingIntentService.class,
																"com.bbqn.intentservice",
																true,
																oauth_token,
																oauth_token_secret);
												PreferenceUtil
														.getInstance(context)
														.saveBoolean("check",
																false);
												notifyDataSetChanged();
											}
										},
										new DialogInterface.OnClickListener() {
											// Cancel does nothing, so the preference and the list
											// stay as they are.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}, 0);
							} else {
								PollingUtils.startPollingService(context,
										40,
										UpLoadingIntentService.class,
										"com.bbqn.intentservice", true,
										oauth_token, oauth_token_secret);
								PreferenceUtil.getInstance(context)
										.saveBoolean("check", false);
							}
						} else {
							PollingUtils.startPollingService(context,
									40,
									UpLoadingIntentService.class,
									"com.bbqn.intentservice", true,
									oauth_token, oauth_token_secret);
							PreferenceUtil.getInstance(context).saveBoolean(
									"check", true);
						}
					}
				});

		return v;
	}

	/**
	 * Caches the row's widget references so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView imageView_firth_show;
		private TextView textView_parent_child_photoNum;
		private TextView textView_parent_child_title;
		private TextView textView_parent_child_place;
		private TextView textView_parent_child_who;
		private TextView textView_parent_child_commentnum;
		private TextView textView_parent_child_likenum;
		private ImageView imageView_parent_child_flag;
		private ImageView image_lock;

	}
}
