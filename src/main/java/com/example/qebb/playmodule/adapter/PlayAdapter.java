/*
 * Binds PushList items to rows of a list view, using the item_play_layout row and a ViewHolder
 * kept in each row's tag. Each row shows the item's title and description. A price block appears
 * only when a price string is present. An image is loaded through Universal Image Loader, with
 * display options created once in the constructor. The ImageView's own tag is separate from the
 * row's holder tag and records the URL it was last asked to display.
 */
package com.example.qebb.playmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.playmodule.bean.PushList;
import com.example.qebb.tools.ImageDownLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlayAdapter extends BaseAdapter {

	private List<PushList> dataList;
	private LayoutInflater inflater;
	/**
	 * Built once from ImageDownLoader.setImageLoader in the constructor and shared by every
	 * displayImage call.
	 */
	private DisplayImageOptions options = null;

	public List<PushList> getDataList() {
		return dataList;
	}

	public void setDataList(List<PushList> dataList) {
		this.dataList = dataList;
	}

	public PlayAdapter(Context context, List<PushList> dataList) {
		super();
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
		options = ImageDownLoader.setImageLoader();
	}

	/**
	 * dataList must be non-null before the list view queries the count.
	 */
	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is none to recycle; its child views are looked up
		// once and stored in the holder.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_play_layout, null);
			holder = new ViewHolder();
			holder.play_list_title = (TextView) convertView
					.findViewById(R.id.play_list_title);
			holder.play_list_info = (TextView) convertView
					.findViewById(R.id.play_list_info);
			holder.play_money_number = (TextView) convertView
					.findViewById(R.id.play_money_number);
			holder.item_body_play = (ImageView) convertView
					.findViewById(R.id.imageView_play_detail);
			holder.play_money_body = (LinearLayout) convertView
					.findViewById(R.id.play_money_body);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PushList pushList = dataList.get(position);
		holder.play_list_title.setText(pushList.getTitle());
		// A null description is shown as empty text rather than the visible text
		// "null".
		holder.play_list_info.setText(pushList.getDesn() == null ? "" : "" + pushList.getDesn());
		// A null or empty price makes the block INVISIBLE rather than GONE, so the block still
		// takes up its space in the layout.
		if (pushList.getPrice() != null && !"".equals(pushList.getPrice())) {
			holder.play_money_body.setVisibility(LinearLayout.VISIBLE);
			holder.play_money_number.setText(pushList.getPrice());
		} else {
			holder.play_money_body.setVisibility(LinearLayout.INVISIBLE);
		}
		BaseApplication baseAplication = new BaseApplication();
		// This adapter uses picpath, while LookAdapter uses mpicpath; the result is both compared
		// with the view's tag and passed to the loader.
		String imageUrl = baseAplication.getImageUri(pushList.getPicpath());
		// only reload the image when the view now shows a different picture
		if (!imageUrl.equals(holder.item_body_play.getTag())) {
			holder.item_body_play.setTag(imageUrl);
			ImageLoader.getInstance()
					.displayImage(imageUrl, holder.item_body_play, options);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		private TextView play_list_title, play_list_info, play_money_number;
		private ImageView item_body_play;
		private LinearLayout play_money_body;
	}
}
