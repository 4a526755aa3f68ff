/*
 * Shows a list of PUser entries, each as an item_sms_friend row with a nickname and an avatar, and
 * reuses rows through a ViewHolder kept in the view tag. Only the inflater is kept from the
 * context, and getView rebinds both widgets on every call.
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
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.detailbeen.PUser;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

public class SmsFriendAdapter extends BaseAdapter {
	private List<PUser> datas;
	private LayoutInflater inflater;

	public List<PUser> getDatas() {
		return datas;
	}

	public void setDatas(List<PUser> datas) {
		this.datas = datas;
	}

	public SmsFriendAdapter(List<PUser> datas, Context context) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// datas must be non-null; an empty list gives no rows.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when datas is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		PUser puBean = datas.get(position);
		ViewHolder viewHolder = null;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.item_sms_friend, null);
			viewHolder.imageView_sms_usericon = (ImageView) v.findViewById(R.id.imageView_sms_usericon);
			viewHolder.textView_sms_nickName = (TextView) v.findViewById(R.id.textView_sms_nickName);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		viewHolder.textView_sms_nickName.setText(puBean.getNickname());
		// The avatar URL is built from lphotourl on each bind, with default_user for all three
		// placeholder slots, and no tag comparison guards it, so displayImageView is called on
		// every bind.
		String SRC_Url = new BaseApplication().getImageUri(puBean.getLphotourl());
		ImageDownLoader.displayImageView(SRC_Url, viewHolder.imageView_sms_usericon, null, null, R.drawable.default_user, R.drawable.default_user,
				R.drawable.default_user);
		return v;
	}

	/**
	 * Static, so holders keep no reference to the adapter instance.
	 */
	static class ViewHolder {
		private ImageView imageView_sms_usericon;
		private TextView textView_sms_nickName;
	}
}
