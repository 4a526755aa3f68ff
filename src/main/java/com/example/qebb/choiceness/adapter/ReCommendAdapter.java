/*
 * Shows one background image per ZtObj, taken from its lpicpath resolved by getImageUri and loaded
 * with pic_default placeholders. getData and setData expose and replace the backing list. setData
 * does not notify the adapter, so the caller must do that for the rows to update.
 */
package com.example.qebb.choiceness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

public class ReCommendAdapter extends BaseAdapter {
	private List<ZtObj> data;
	private LayoutInflater inflater;
	private ListView listView;
	static class ViewHolder{
		private ImageView imageview_com_background;
	}
	public ReCommendAdapter(List<ZtObj> data, Context context) {
		super();
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}
	
	public List<ZtObj> getData() {
		return data;
	}
	public void setData(List<ZtObj> data) {
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// The item is read before the row is prepared, so an out-of-range position throws here
		// before any view is inflated.
		ZtObj list = data.get(position);
		if(view==null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_recommend_layout,null);
			holder.imageview_com_background = (ImageView) view.findViewById(R.id.imageView_com_background);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		String imgPath = new BaseApplication().getImageUri(list.getLpicpath());
		// Comparing the path with the ImageView's tag skips a reload when a recycled row already
		// holds the same path. A different path is stored in the tag before the load starts.
		if(!imgPath.equals(holder.imageview_com_background.getTag())){
			holder.imageview_com_background.setTag(imgPath);
			ImageDownLoader.displayImageView(imgPath, holder.imageview_com_background,null,listView,R.drawable.pic_default,R.drawable.pic_default,R.drawable.pic_default);
			
		}
		return view;

	}

}
