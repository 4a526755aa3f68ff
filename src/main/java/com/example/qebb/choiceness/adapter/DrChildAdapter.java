/*
 * Shows a list of image path strings, one ImageView per row, with each path resolved by
 * getImageUri. Images load through Universal Image Loader using the options from
 * ImageDownLoader.setImageLoader. A ViewHolder stored in the row's tag keeps the child view for
 * recycled rows.
 */
package com.example.qebb.choiceness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.tools.ImageDownLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DrChildAdapter  extends BaseAdapter{
	private List<String> piclist;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	static class ViewHolder {
		private ImageView imageView_one_dr;
	}
	public DrChildAdapter(List<String> piclist, Context context) {
		this.piclist = piclist;
		this.inflater = LayoutInflater.from(context);
		// The display options and the loader instance are fetched once per adapter rather than
		// once per row.
		options = ImageDownLoader.setImageLoader();
		imageLoader = ImageLoader.getInstance();
	}
	public List<String> getPiclist() {
		return piclist;
	}
	public void setPiclist(List<String> piclist) {
		this.piclist = piclist;
	}
	@Override
	public int getCount() {
		return piclist.size();
	}
	@Override
	public Object getItem(int arg0) {
		return piclist.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if(view==null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_drchild_layout,null);
			
			holder.imageView_one_dr = (ImageView) view.findViewById(R.id.imageView_one_dr);
	
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		String imgPath = new BaseApplication().getImageUri(piclist.get(position));
		// The ImageView's own tag remembers the last path requested for it, so binding a row again
		// to the same path skips a second load. A different path replaces the tag and starts a new
		// load.
		if(!imgPath.equals(holder.imageView_one_dr.getTag())){
			holder.imageView_one_dr.setTag(imgPath);
			imageLoader.displayImage(imgPath, holder.imageView_one_dr,options);
		}
		return view;
	}

}
