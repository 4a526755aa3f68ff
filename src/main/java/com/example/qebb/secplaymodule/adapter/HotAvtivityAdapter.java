/*
 * Binds a list of TypeList items to rows that each show one image, loaded from the item's picture
 * path. A row view is inflated only when the list offers none to reuse, and its ViewHolder is kept
 * in the view's tag so that later binds skip the lookup.
 */
package com.example.qebb.secplaymodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.playmodule.bean.TypeList;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

public class HotAvtivityAdapter extends BaseAdapter{

	private List<TypeList> typeLists;
	private LayoutInflater inflater;
	
	public HotAvtivityAdapter(List<TypeList> typeLists ,Context context) {
		this.typeLists = typeLists;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return typeLists.size();
	}

	@Override
	public Object getItem(int position) {
		return typeLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TypeList typeList = typeLists.get(position);
		ViewHolder viewHolder ;
		// A null convertView means there is no recycled row, so the layout is inflated and the
		// holder is attached as its tag; reused rows read the holder back from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hotlayout, null);
			viewHolder.imageView_hot = (ImageView)convertView.findViewById(R.id.imageView_hot);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String imgPath = new BaseApplication().getImageUri(typeList.getPicpath());
		// Unlike SecPlayAdapter, this adapter passes null where that adapter passes its ListView.
		// There is no tag check, so the image is requested again each time the row is bound.
		ImageDownLoader.displayImageView(imgPath, viewHolder.imageView_hot, null,
		null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		return convertView;
	}

	class ViewHolder {
		private ImageView imageView_hot;
	}
}
