package com.example.qebb.usercenter.adapter;

import android.content.Context;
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

/**
 * Grid adapter that shows the mpicpath image of each NodeList. It keeps the caller's list by
 * reference.
 */
public class UserImageAdapter extends BaseAdapter{
	private List<NodeList> likes_list;
	private LayoutInflater inflater;
	
	public List<NodeList> getLikes_list() {
		return likes_list;
	}

	public void setLikes_list(List<NodeList> likes_list) {
		this.likes_list = likes_list;
	}

	public UserImageAdapter(List<NodeList> likes_list,Context context) {
		super();
		this.likes_list = likes_list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null, or this call throws.
		return likes_list.size();
	}

	@Override
	public Object getItem(int position) {
		return likes_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		NodeList like = likes_list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_likeimage_grid, null);
			holder.imageView_likeimage = (ImageView) convertView.findViewById(R.id.imageView_likeimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String uri = new BaseApplication().getImageUri(like.getMpicpath());
		// The image view's tag holds the last URI it was asked to load. A recycled cell already
		// showing this URI skips the reload. A different URI is stored first and then loaded.
		if (!uri.equals(holder.imageView_likeimage.getTag())) {
			holder.imageView_likeimage.setTag(uri);
			ImageDownLoader.displayImageView(uri, holder.imageView_likeimage,null,null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		return convertView;
	}
	
	class ViewHolder{
		private ImageView imageView_likeimage;
	}
}
