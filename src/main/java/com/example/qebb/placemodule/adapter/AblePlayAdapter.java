/*
 * Binds a list of AbleData items to list rows, each showing a title, subtitle, time string and
 * picture. getView inflates item_able_play_layout only for a new row and caches its child views in
 * a ViewHolder kept as the row's tag, so recycled rows skip the lookups. The list is held by
 * reference, so after setAbleDatas the owning list view has to be refreshed before the new rows
 * show.
 */
package com.example.qebb.placemodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.placemodule.bean.ableplay.AbleData;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

/***
 * 好去处 适配器
 */
public class AblePlayAdapter extends BaseAdapter{

	/**
	 * Backing list read directly by getCount, getItem and getView; it must be non-null before the
	 * list view asks for rows.
	 */
	private List<AbleData> ableDatas;
	private LayoutInflater inflater;
	
	public List<AbleData> getAbleDatas() {
		return ableDatas;
	}

	public void setAbleDatas(List<AbleData> ableDatas) {
		this.ableDatas = ableDatas;
	}

	public AblePlayAdapter(List<AbleData> ableDatas, Context context) {
		super();
		this.ableDatas = ableDatas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ableDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return ableDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = convertView;
		ViewHolder holder = null;
		AbleData ableData = ableDatas.get(position);
		if(rootView == null) {
			holder = new ViewHolder();
			rootView = inflater.inflate(R.layout.item_able_play_layout, null);
			holder.imageView_ableplay_images = (ImageView) rootView.findViewById(R.id.imageView_ableplay_images);
			holder.textView_ableplay_titles = (TextView) rootView.findViewById(R.id.textView_ableplay_titles);
			holder.textView_ableplay_desn = (TextView) rootView.findViewById(R.id.textView_ableplay_desn);
			holder.textView_ableplay_times = (TextView) rootView.findViewById(R.id.textView_ableplay_times);
			rootView.setTag(holder);
		}else {
			holder = (ViewHolder) rootView.getTag();
		}
		holder.textView_ableplay_titles.setText(ableData.getTitle());
		holder.textView_ableplay_desn.setText(ableData.getSubtitle());
		holder.textView_ableplay_times.setText(ableData.getStr_time());
		// The image view's tag holds the path it last started loading, and the load starts only
		// when this row's path differs. Rebinding the same row, for example after a refresh,
		// therefore does not restart the download.
		if(!ableData.getLpicpath().equals(holder.imageView_ableplay_images.getTag())){
			holder.imageView_ableplay_images.setTag(ableData.getLpicpath());
			ImageDownLoader.displayImageView(ableData.getLpicpath(), holder.imageView_ableplay_images, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		return rootView;
	}

	static class ViewHolder {
		private ImageView imageView_ableplay_images;
		
		private TextView textView_ableplay_titles;
		private TextView textView_ableplay_desn;
		private TextView textView_ableplay_times;
		private TextView textView_ableplay_timedistan;
	}

}
