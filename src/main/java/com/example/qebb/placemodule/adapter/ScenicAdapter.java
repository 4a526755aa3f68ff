/*
 * Binds featured topic entries to rows of item_scenic_layout showing a title, description, creator
 * line, distance and picture. Child views are cached in a ViewHolder tag when a row is first
 * inflated. An entry with a user gets a "由 nickname 创建" creator line. Tapping that line opens the
 * user's OtherUserCenterActivity page through the hosting BaseActivity, passing the id as "uid".
 * An entry without a user gets blank creator text.
 */
package com.example.qebb.placemodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.placemodule.bean.ScenicList;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.usercenter.OtherUserCenterActivity;

import java.util.List;

/***
 * 精选专題 适配器
 */
public class ScenicAdapter extends BaseAdapter{

	private List<ScenicList> scenic_list;
	private LayoutInflater  inflater;
	/**
	 * Needed for openActivity. The constructor casts the passed Activity, so it must be a
	 * BaseActivity or a ClassCastException is thrown.
	 */
	private BaseActivity activity;
	
	public List<ScenicList> getScenic_list() {
		return scenic_list;
	}

	public void setScenic_list(List<ScenicList> scenic_list) {
		this.scenic_list = scenic_list;
	}

	public ScenicAdapter(List<ScenicList> scenic_list, Context context,Activity activity) {
		super();
		this.scenic_list = scenic_list;
		inflater = LayoutInflater.from(context);
		this.activity = (BaseActivity)activity;
	}

	@Override
	public int getCount() {
		return scenic_list.size();
	}

	@Override
	public Object getItem(int position) {
		return scenic_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = convertView;
		ViewHolder holder =null;
		
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.item_scenic_layout, null);
			holder = new ViewHolder();
			holder.imageView_choice = (ImageView) rootView.findViewById(R.id.imageView_choice); 
			holder.textView1_scenic_title = (TextView) rootView.findViewById(R.id.textView1_scenic_title);
			holder.textView_scenic_desn = (TextView) rootView.findViewById(R.id.textView_scenic_desn);
			holder.textView_from_user = (TextView) rootView.findViewById(R.id.textView_from_user);
			holder.textView_distance_sc = (TextView) rootView.findViewById(R.id.textView_distance_sc);

			rootView.setTag(holder);
		}else {
			holder = (ViewHolder)rootView.getTag();
		}
		final ScenicList scenic = scenic_list.get(position);
		holder.textView1_scenic_title.setText(scenic.getTitle());
		holder.textView_scenic_desn.setText(scenic.getDesn());
		// The creator text is set in both branches, so a recycled row never shows the previous
		// entry's creator. For example, a nickname xx gives "由  xx 创建", with two spaces after 由.
		if(scenic.getUser()!=null){
			holder.textView_from_user.setText("由  " + scenic.getUser().getNickname()+" 创建");
		}else{
			holder.textView_from_user.setText("");
		}
		holder.textView_distance_sc.setText(scenic.getDistance());
		// BaseApplication turns picpath into the address handed to ImageDownLoader. This load is
		// started on every bind, whatever the view showed before.
		String userImgStr1 = new BaseApplication().getImageUri(scenic.getPicpath()); 
		ImageDownLoader.displayImageView(userImgStr1, holder.imageView_choice, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		
		//点击创建者 (no creator: no listener, so a recycled row keeps none either)
		holder.textView_from_user.setOnClickListener(scenic.getUser() == null ? null : new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getUser was non-null at bind time, because the listener is attached only in that
				// case.
				String uid = scenic.getUser().getId();
				Bundle bun = new Bundle();
				bun.putString("uid", uid);
				activity.openActivity(OtherUserCenterActivity.class, bun);
			}
		});
		return rootView;
	}

	static class ViewHolder {
		private ImageView imageView_choice;
		private TextView textView1_scenic_title, textView_scenic_desn, textView_from_user,	textView_distance_sc;
	}

}
