/*
 * Binds travel guide posts to rows of item_placeinfo_layout showing the poster's nickname, the
 * post time, a description and a picture. Child views are cached in a ViewHolder tag when a row is
 * first inflated. Each item must carry a non-null user: binding reads the nickname from it, and
 * tapping the nickname sends its id as "uid" to OtherUserCenterActivity.
 */
package com.example.qebb.placemodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.placemodule.bean.placeinfo.PlaceInfoData;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.usercenter.OtherUserCenterActivity;

import java.util.List;

/***
 * 出行攻略 适配器
 */
public class PlaceInfoAdapter extends BaseAdapter{

	private List<PlaceInfoData> infoDatas;
	private LayoutInflater inflater;
	/**
	 * Kept so the nickname listener can build and start the OtherUserCenterActivity intent.
	 */
	private Context context;
	
	public List<PlaceInfoData> getInfoDatas() {
		return infoDatas;
	}

	public void setInfoDatas(List<PlaceInfoData> infoDatas) {
		this.infoDatas = infoDatas;
	}

	public PlaceInfoAdapter(List<PlaceInfoData> infoDatas, Context context) {
		super();
		this.infoDatas = infoDatas;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return infoDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return infoDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = convertView;
		ViewHolder  holder = null;
		if(rootView == null) {
			holder = new ViewHolder();
			rootView = inflater.inflate(R.layout.item_placeinfo_layout, null);
			holder.imageView_placeinfo_icon =  (ImageView) rootView.findViewById(R.id.imageView_placeinfo_icon); // 头像
			holder.textView_placeinfo_nickname = (TextView) rootView.findViewById(R.id.textView_placeinfo_nickname);// 昵称
			holder.textView_placeinfo_time = (TextView) rootView.findViewById(R.id.textView_placeinfo_time); //时间
			holder.textView_placeinfo_desn =(TextView) rootView.findViewById(R.id.textView_placeinfo_desn); // 描述
			rootView.setTag(holder);
		}else {
			holder = (ViewHolder) rootView.getTag();
		}
		final PlaceInfoData placeInfoData = infoDatas.get(position);
		holder.textView_placeinfo_nickname.setText(placeInfoData.getUser().getNickname());
		holder.textView_placeinfo_time.setText(placeInfoData.getTimes());
		holder.textView_placeinfo_desn.setText(placeInfoData.getDesn());
		// Both an empty and a null description hide the view. "".equals(null) is false, so the
		// null check decides that case. INVISIBLE keeps the view's space, so rows keep the same
		// layout with or without text. Visibility is set in both branches because a recycled row
		// may arrive hidden.
		if("".equals(placeInfoData.getDesn()) || placeInfoData.getDesn()== null){
			holder.textView_placeinfo_desn.setVisibility(View.INVISIBLE);
		}else{
			holder.textView_placeinfo_desn.setVisibility(View.VISIBLE);
		}
		// The tag is overwritten and the load started on every bind, with no check against the
		// path the view already holds.
		String imgPath =new BaseApplication().getImageUri(placeInfoData.getPicpath());
		holder.imageView_placeinfo_icon.setTag(imgPath);
		ImageDownLoader.displayImageView(imgPath, holder.imageView_placeinfo_icon, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		
		// A fresh listener on each bind captures this position's placeInfoData, so a recycled row
		// opens the user of the entry it now shows.
		holder.textView_placeinfo_nickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle();
				Intent intent = new Intent();
				intent.setClass(context, OtherUserCenterActivity.class);
				bun.putString("uid", placeInfoData.getUser().getId());
				intent.putExtras(bun);
				context.startActivity(intent);
			}
		});
		return rootView;
	}

	static class ViewHolder {
		private ImageView imageView_placeinfo_icon; // 头像
		private TextView textView_placeinfo_nickname;  // 昵称
		private TextView textView_placeinfo_time; // 时间
		private TextView textView_placeinfo_desn; // 描述
	}

}
