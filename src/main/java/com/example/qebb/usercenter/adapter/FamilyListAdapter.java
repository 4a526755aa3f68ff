/*
 * Backs a list of family members whose rows show a nickname, a remark label and an avatar,
 * recycling row views through a ViewHolder kept in each view's tag. While binding each row,
 * getView compares the stored "user_id" preference with the uid given to the constructor. When
 * they match, the remark label gets a left edit icon and tapping the avatar opens that member's
 * user center with a left transition. Otherwise no icon is shown and avatar taps do nothing.
 */
package com.example.qebb.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.usercenter.bean.family.FimalyData;

import java.util.List;

public class FamilyListAdapter extends BaseAdapter {
	private List<FimalyData> data;
	private LayoutInflater inflater;
	private Context context;
	private BaseActivity activity;
	/**
	 * The uid whose family list is shown, compared against the stored user_id on every row bind.
	 */
	private String curId;
	public List<FimalyData> getData() {
		return data;
	}

	public void setData(List<FimalyData> data) {
		this.data = data;
	}

	public FamilyListAdapter(List<FimalyData> data, Context context,
			Activity activity, String uid) {
		super();
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// The cast means the passed activity must be a BaseActivity, or construction throws
		// ClassCastException.
		this.activity = (BaseActivity) activity;
		this.curId=uid;
	}

	@Override
	public int getCount() {
		// The list must be non-null whenever the ListView asks for a count.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		final FimalyData fd = data.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_familylist_layout, null);
			holder.family_image_user = (ImageView) view
					.findViewById(R.id.family_image_user);
			holder.textView_family_nickName = (TextView) view
					.findViewById(R.id.textView_family_nickName);
			holder.textView_family_bz = (TextView) view
					.findViewById(R.id.textView_family_bz);
			
			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.textView_family_nickName.setText(fd.getNickname());
		// A null or empty to_nickname falls back to the friend_name string resource.
		if(!"".equals(fd.getTo_nickname())&& fd.getTo_nickname()!=null)
		holder.textView_family_bz.setText(fd.getTo_nickname());
		else
			holder.textView_family_bz.setText(R.string.friend_name);
		  // Read on every bind so a change to the stored user_id shows up on the next redraw.
		  final String suid = PreferenceUtil.getInstance(context).getString("user_id", "");
		// Both branches set the icon so a recycled row never keeps the previous row's edit icon.
		if(!suid.equals(curId))
		setDrawableLeft(0,holder.textView_family_bz);
		else
			setDrawableLeft(R.drawable.edit_4,holder.textView_family_bz);	
		String imgPath = new BaseApplication().getImageUri(fd
				.getLphotourl());
		holder.family_image_user.setTag(imgPath);
		ImageDownLoader.displayImageView(imgPath,
				holder.family_image_user, null, null,
				R.drawable.default_user,R.drawable.default_user,R.drawable.default_user);
		holder.family_image_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the values captured when the row was bound, not values read at click
				// time.
				if(suid.equals(curId)){
					Bundle bun = new Bundle();
					bun.putString("uid", fd.getId());
					activity.openActivity(OtherUserCenterActivity.class,
							bun);
					activity.transitionLeft();
				}
				
			}
		});

		return view;
	}
	
	/**
	 * Passing 0 clears the left drawable; any other id is loaded and given bounds of its minimum
	 * size, since setCompoundDrawables draws nothing without bounds.
	 */
	private void setDrawableLeft(int drawable_icon,TextView textView){
		Drawable drawable;
		if(drawable_icon == 0){
			textView.setCompoundDrawables(null, null, null, null);
		}else{
			drawable = context.getResources().getDrawable(drawable_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	class ViewHolder {
		private ImageView family_image_user;
		private TextView textView_family_nickName;
		private TextView textView_family_bz;

	}
}
