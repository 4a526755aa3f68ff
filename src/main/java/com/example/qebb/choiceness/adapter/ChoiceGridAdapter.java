/*
 * Shows one image per PhotoList entry in a grid, inflating notes_list_item_layout for each cell
 * and loading its path through ImageDownLoader with no list binding and zero placeholder
 * resources. The context is used only to get the inflater, and the GridView argument is not kept.
 */
package com.example.qebb.choiceness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.PhotoList;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

/**
 * 帖子图片网格适配器
 *
 */
public class ChoiceGridAdapter extends BaseAdapter{
	private List<PhotoList> picList;
	private LayoutInflater inflater;
	
	public ChoiceGridAdapter(Context context, GridView mGridView,List<PhotoList> picList) {
		this.picList = picList;
		inflater = LayoutInflater.from(context);
	}



	@Override
	public int getCount() {
		return picList.size();
	}


	public Object getItem(int position) {
		return picList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		String imgPath = new BaseApplication().getImageUri(picList.get(position).getPicpath());
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			view=inflater.inflate(R.layout.notes_list_item_layout, null);
			holder.imageView = (ImageView) view.findViewById(R.id.notes_list_item_ImageView);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
			// Unlike ChoiceAdapter, the tag is overwritten and the image requested on every bind,
			// even when a recycled cell already shows the same path.
			holder.imageView.setTag(imgPath);
			ImageDownLoader.displayImageView(imgPath, holder.imageView, null, null, 0, 0, 0);
		return view;
	}
	
	// 每个item中的控件
	static class ViewHolder {
		private ImageView imageView;
	}
}
