/*
 * Fills a grid with NodeList images using the item_published_grida layout, with an inflater
 * supplied by the caller instead of one made from a Context. Each bind hides the imageview_write
 * view and loads the item's resolved image path. pic_default is passed for all three placeholder
 * images.
 */
package com.example.qebb.choiceness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.detailbeen.NodeList;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

public class FaceAdapter  extends BaseAdapter{
	private List<NodeList> nodelist;
	private LayoutInflater inflater;
	static class ViewHolder {
		private ImageView imageview_write;
		private ImageView item_grida_image;
	}
	public FaceAdapter(List<NodeList> nodelist,LayoutInflater inflater) {
		this.nodelist=nodelist;
		this.inflater = inflater;
	}
	@Override
	public int getCount() {
		return nodelist.size();
	}
	@Override
	public Object getItem(int arg0) {
		return nodelist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
    }

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder ;
		if (view==null) {
			holder=new ViewHolder();
			view = inflater.inflate(R.layout.item_published_grida, null);
			holder.imageview_write =(ImageView) view.findViewById(R.id.imageview_write);
			holder.item_grida_image=(ImageView) view.findViewById(R.id.item_grida_image);
			view.setTag(holder);
		}else {
				holder = (ViewHolder)view.getTag();
		}
		// This view is hidden on every bind, so no row, new or recycled, shows it.
		holder.imageview_write.setVisibility(View.GONE);
		NodeList imgList = nodelist.get(position);
		// There is no tag check here, so each bind requests the image again, even when a recycled
		// row already shows the same path.
		String imgPath = new BaseApplication().getImageUri(imgList.getLpicpath());
			ImageDownLoader.displayImageView(imgPath, holder.item_grida_image,null,null,R.drawable.pic_default,R.drawable.pic_default,R.drawable.pic_default);
		return view;	
	}
}
