/*
 * Shows the avatars of users who liked an item, one ImageView per LoveUser. Each avatar loads from
 * the user's sphotourl, resolved by getImageUri, with default_user passed as every placeholder.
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
import com.example.qebb.choiceness.bean.LoveUser;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

public class LikeImageAdapter  extends BaseAdapter{
	private List<LoveUser> loveList;
	private LayoutInflater inflater;
	static class ViewHolder {
		private ImageView imageView;
	}
	public LikeImageAdapter(List<LoveUser> loveList, Context context) {
		this.loveList = loveList;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return loveList.size();
	}
	@Override
	public Object getItem(int position) {
		return loveList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Only a new row gets a fresh holder. The holder is then read from the tag for both new
		// and recycled rows.
		if(view == null){
			view = inflater.inflate(R.layout.item_loveuser_layout,null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView_loveuser);
			view.setTag(holder);
		}
		ViewHolder mHolder = (ViewHolder) view.getTag();
		LoveUser loveUser = loveList.get(position);
		String imagePath = new BaseApplication().getImageUri(loveUser.getSphotourl());
		// The tag stores the path last requested for this ImageView, so no reload happens when a
		// recycled row already shows the same avatar. For example, binding the same user twice
		// starts only one load.
		if(!imagePath.equals(mHolder.imageView.getTag())){
			mHolder.imageView.setTag(imagePath);
			ImageDownLoader.displayImageView(imagePath, mHolder.imageView,null,null,R.drawable.default_user,R.drawable.default_user,R.drawable.default_user);
		}
		return view;
	}
	

}
