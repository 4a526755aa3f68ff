/*
 * Shows a list of ZdetailPics, each as an image with an optional caption. Images load through
 * Universal Image Loader using the shared display options from ImageDownLoader. Rows reuse views
 * through a ViewHolder kept as the view tag.
 */
package com.example.qebb.choiceness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.zdetail.ZdetailPics;
import com.example.qebb.tools.ImageDownLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChildImgAdapter extends BaseAdapter {

	private List<ZdetailPics> pics;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	
	public ChildImgAdapter(List<ZdetailPics> pics, Context context) {
		this.pics = pics;
		inflater = LayoutInflater.from(context);
		this.options = ImageDownLoader.setImageLoader();
		imageLoader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZdetailPics zdetailPics = pics.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_childztimg_layout,
					null);
			holder.imageView_child_ztdetail = (ImageView) convertView
					.findViewById(R.id.imageView_child_ztdetail);
			holder.textView_child_ztdetail_imgdesn = (TextView) convertView
					.findViewById(R.id.textView_child_ztdetail_imgdesn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only an exactly empty desn hides the caption. A null desn leaves it visible with no
		// text.
		if ("".equals(zdetailPics.getDesn())) {
			holder.textView_child_ztdetail_imgdesn.setVisibility(View.GONE);
		} else {
			holder.textView_child_ztdetail_imgdesn.setVisibility(View.VISIBLE);
		}

		holder.textView_child_ztdetail_imgdesn.setText(zdetailPics.getDesn());
		String imgPath = new BaseApplication().getImageUri(zdetailPics
				.getPicpath());
		// 用tag记录已显示的图片地址，避免重复加载
		if (!imgPath.equals(holder.imageView_child_ztdetail.getTag())) {
			// The URL stored as the tag lets a recycled row that shows the same picture skip a new
			// load. A different URL replaces the tag and starts displayImage.
			holder.imageView_child_ztdetail.setTag(imgPath);
			imageLoader.displayImage(imgPath, holder.imageView_child_ztdetail,
					options);
		}
		return convertView;
	}

	static class ViewHolder {
		private ImageView imageView_child_ztdetail;
		private TextView textView_child_ztdetail_imgdesn;
	}
}
