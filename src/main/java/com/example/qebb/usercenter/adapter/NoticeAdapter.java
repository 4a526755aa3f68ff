/*
 * Shows notices in a list, one row per NoticeData, recycling rows through a ViewHolder kept in
 * each view's tag. getView sets the description and time text, fills the name and avatar from the
 * notice's user when one is present, and shows a cover picture only when the notice has a cover.
 */
package com.example.qebb.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.usercenter.bean.notice.NoticeData;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<NoticeData> datas;

	private Context context;

	public List<NoticeData> getDatas() {
		return datas;
	}

	public void setDatas(List<NoticeData> datas) {
		this.datas = datas;
	}

	/**
	 * datas must be non-null, since getCount calls size on it.
	 */
	public NoticeAdapter(List<NoticeData> datas, Context context) {
		super();
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeData data = datas.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notice_layout, null);
			viewHolder.imageView_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			viewHolder.imageView_no_content = (ImageView) convertView.findViewById(R.id.imageView_no_content);
			viewHolder.textView_no_name = (TextView) convertView.findViewById(R.id.textView_no_name);
			viewHolder.textView_no_desn = (TextView) convertView.findViewById(R.id.textView_no_desn);
			viewHolder.textView_no_time = (TextView) convertView.findViewById(R.id.textView_no_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView_no_desn.setText(data.getDesn());
		viewHolder.textView_no_time.setText(data.getSizetime());
		// Both branches set the name and call displayImageView, so a recycled row is rebound
		// whether or not a user is present.
		if(data.getUser() != null){
			viewHolder.textView_no_name.setText(data.getUser().getNickname());
			ImageDownLoader.displayImageView(data.getUser().getOphotourl(), viewHolder.imageView_icon, null, null, 0, 0, 0);
		}else{
			viewHolder.textView_no_name.setText("");
			ImageDownLoader.displayImageView(null, viewHolder.imageView_icon, null, null, 0, 0, 0);
		}
		// A null cover hides the content image; otherwise it is made visible again, because a
		// recycled row may have hidden it.
		if(data.getCover() == null){
			viewHolder.imageView_no_content.setVisibility(View.GONE);
		}else{
			viewHolder.imageView_no_content.setVisibility(View.VISIBLE);
			ImageDownLoader.displayImageView(data.getCover().getPicpath(), viewHolder.imageView_no_content, null, null, 0, 0, 0);
		}
		return convertView;
	}

	/**
	 * Holds a row's views after the first inflate, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView imageView_icon; // 头像
		private ImageView imageView_no_content; // 消息内容
		private TextView textView_no_name; // 用户名
		private TextView textView_no_desn; // 相关信息描述
		private TextView textView_no_time; // 消息时间
	}

}
