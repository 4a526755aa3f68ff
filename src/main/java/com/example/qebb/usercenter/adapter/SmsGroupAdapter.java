package com.example.qebb.usercenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.usercenter.bean.sms.group.SmsGroupData;
import com.example.qebb.views.CircleView;

import java.util.List;

/**
 * Adapter that shows one row per SmsGroupData. It keeps the caller's list by reference, so list
 * edits or setDatas only show after notifyDataSetChanged.
 */
public class SmsGroupAdapter extends BaseAdapter{
	private List<SmsGroupData> datas;
	private LayoutInflater inflater;
	public List<SmsGroupData> getDatas() {
		return datas;
	}
	public void setDatas(List<SmsGroupData> datas) {
		this.datas = datas;
	}
	public SmsGroupAdapter(List<SmsGroupData> datas, Context context) {
		super();
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The list must be non-null here; setDatas(null) makes this call throw.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SmsGroupData data = datas.get(position);
		// A new row inflates the layout once and caches its child views in the tag. Recycled rows
		// take them back from the tag instead of looking them up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_sms_group_layout, null);
			holder.imageView_sms_usericon = (ImageView) convertView.findViewById(R.id.imageView_sms_usericon);
			holder.textView_sms_nickName = (TextView) convertView.findViewById(R.id.textView_sms_nickName);
			holder.textView_sms_time = (TextView) convertView.findViewById(R.id.textView_sms_time);
			holder.textView_smsContent = (TextView) convertView.findViewById(R.id.textView_smsContent);
			holder.circleView_sms = (CircleView) convertView.findViewById(R.id.circleView_sms);
			holder.imageView_right = (ImageView) convertView.findViewById(R.id.imageView_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView_sms_time.setText(data.getSizetime());
		// Appending "" turns a null message into the literal text "null".
		holder.textView_smsContent.setText(data.getMessage()+"");
		// The nickname, its colour and the avatar are set only when the row has a user; without
		// one the name is cleared and the default avatar shown.
		if (data.getUser() != null) {
			// Only a user whose id equals the string "1130" gets this nickname colour.
			if ("1130".equals(data.getUser().getId())) {
				try {
					holder.textView_sms_nickName.setTextColor(Color.parseColor("#00b2a8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			holder.textView_sms_nickName.setText(data.getUser().getNickname());
			String imagePath = new BaseApplication().getImageUri(data.getUser().getLphotourl());
			// default_user is passed for all three placeholder slots.
			ImageDownLoader.displayImageView(imagePath, holder.imageView_sms_usericon,null, null, R.drawable.default_user, R.drawable.default_user, R.drawable.default_user);
		} else {
			holder.textView_sms_nickName.setText("");
			ImageDownLoader.displayImageView(null, holder.imageView_sms_usericon,null, null, R.drawable.default_user, R.drawable.default_user, R.drawable.default_user);
		}
		try {
			// A count above zero shows the red badge with the number and hides the arrow. Zero or
			// less shows the arrow instead. A null or non-numeric count throws here, the empty
			// catch swallows it, and neither view is touched.
			int readnum = Integer.parseInt(data.getUnread_num());
			if (readnum > 0) {
				holder.circleView_sms.setBackgroundColor(Color.RED);
				holder.circleView_sms.setVisibility(View.VISIBLE);
				holder.imageView_right.setVisibility(View.GONE);
				holder.circleView_sms.setNotifiText(readnum);
			} else {
				holder.circleView_sms.setVisibility(View.GONE);
				holder.imageView_right.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		return convertView;
	}
	static class ViewHolder{
		private ImageView imageView_sms_usericon;
		private TextView textView_sms_nickName;
		private TextView textView_sms_time;
		private TextView textView_smsContent;
		private CircleView circleView_sms;
		private ImageView imageView_right;
	}
}
