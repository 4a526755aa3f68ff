/*
 * Shows related activities as rows with an image, title, description, scenic-spot name, distance
 * and price text, all read from SecActivityList items. Rows are recycled through a ViewHolder
 * stored in the view tag, and each image view's own tag remembers the image path it last
 * requested. setActivity_list only swaps the list reference, so the list view keeps its old rows
 * until notifyDataSetChanged is called.
 */
package com.example.qebb.secplaymodule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.secplaymodule.bean.SecActivityList;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

public class RelatedActivityAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<SecActivityList> activity_list;
	
	public List<SecActivityList> getActivity_list() {
		return activity_list;
	}
	/**
	 * Replaces only the reference; getCount and getView read the new list from the next layout or
	 * notifyDataSetChanged onward.
	 */
	public void setActivity_list(List<SecActivityList> activity_list) {
		this.activity_list = activity_list;
	}
	public RelatedActivityAdapter(List<SecActivityList> activity_list ,Context context) {
		this.activity_list = activity_list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return activity_list.size();
	}

	@Override
	public Object getItem(int position) {
		return activity_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SecActivityList secActivityList = activity_list.get(position);
		ViewHolder viewHolder ;
		// The holder is built only on first inflation; later binds of a recycled row take it from
		// the tag and overwrite every field below.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_mm_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView_mm_img = (ImageView)convertView.findViewById(R.id.imageView_mm_img);
			viewHolder.textView_mm_title = (TextView)convertView.findViewById(R.id.textView_mm_title);
			viewHolder.textView_mm_desn = (TextView)convertView.findViewById(R.id.textView_mm_desn);
			viewHolder.textView_fromsc = (TextView)convertView.findViewById(R.id.textView_fromsc);
			viewHolder.textView_we_distance = (TextView)convertView.findViewById(R.id.textView_we_distance);
			viewHolder.textView_mmPrice = (TextView)convertView.findViewById(R.id.textView_mmPrice);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null or empty title is set to empty text rather than left alone, so a recycled row
		// never keeps the title of the item it showed before.
		if(!TextUtils.isEmpty(secActivityList.getTitle())){
			viewHolder.textView_mm_title.setText(secActivityList.getTitle());
		}else{
			viewHolder.textView_mm_title.setText("");
		}
		// Appending "" shows null fields as "null". A missing scenic spot shows as empty
		// text.
		viewHolder.textView_mm_desn.setText(secActivityList.getA_object()+"");
		viewHolder.textView_fromsc.setText(secActivityList.getScenic() != null ? secActivityList.getScenic().getTitle()+"" : "");
		viewHolder.textView_we_distance.setText(secActivityList.getDistance()+"");
		viewHolder.textView_mmPrice.setText(secActivityList.getAct_price_desn()+"");
		String imgPath = new BaseApplication().getImageUri(secActivityList.getOpicpath());
		// The image view's tag holds the last path requested for it, and a freshly inflated view
		// has no tag, so its first bind always loads. When a recycled row is rebound to the same
		// path, the download is skipped. When the path differs, the tag is updated before the load
		// starts. For example, a row bound to path A, scrolled away and rebound to A loads once;
		// rebound to B, it loads B.
		if(!imgPath.equals(viewHolder.imageView_mm_img.getTag())){
			viewHolder.imageView_mm_img.setTag(imgPath);
			ImageDownLoader.displayImageView(imgPath, viewHolder.imageView_mm_img, null,
		      null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		return convertView;
	}
	
	static class ViewHolder {
		private ImageView imageView_mm_img;
		private TextView textView_mm_title;
		private TextView textView_mm_desn;
		private TextView textView_fromsc;
		private TextView textView_we_distance;
		private TextView textView_mmPrice;
		
	}

}
